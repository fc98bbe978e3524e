/*
 * Records which shapes a selection covered so they can be removed from a list and later added
 * back.
 */
package com.cynorel.whiteboardlib.view.action;

import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.shape.Shape;
import com.cynorel.whiteboardlib.view.StrokeDrawMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 选区事件，记录选区涉及到了哪些图形元素
 *
 */

public class SelectionAction extends BaseAction {

    /**
     * 选区元素
     */
    private List<Shape> elements = new ArrayList<>();

    public SelectionAction(Board board){
        super(board);
    }


    public void addElements(List<Shape> slideViewElements){
        elements.addAll(slideViewElements);
    }

    public void addElement(Shape element){
        elements.add(element);
    }


    @Override
    public int getActionType() {
        return 3;
    }

    /**
     * Sets the needsRedraw flag of mode 1, marks this action as current with status 1, and removes
     * every entry equal to any recorded shape.
     */
    public void removeElements(List<Shape> elementList){
        ((StrokeDrawMode)board.sketchView.getInstant().getModeById(1)).needsRedraw = 1;
        board.currentPen = this;
        status = 1;
        elementList.removeAll(elements);
    }

    /**
     * Appends the recorded shapes at the end of the list, so their earlier positions are not kept;
     * status becomes 2.
     */
    public void restoreElements(List<Shape> elementList){
        board.currentPen = this;
        status = 2;
        elementList.addAll(elements);
    }




}
