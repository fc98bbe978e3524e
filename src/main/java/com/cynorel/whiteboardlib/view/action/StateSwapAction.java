package com.cynorel.whiteboardlib.view.action;

import android.view.View;

import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.shape.Shape;
import com.cynorel.whiteboardlib.view.StrokeDrawMode;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines operation of changing state of all shapes to before state and after state.
 */
public class StateSwapAction extends BaseAction {

    /**
     * Both lists are snapshots of list membership only; the Shape objects are shared, so later
     * edits to a shape show in both states.
     */
    public List<Shape> beforeState = new ArrayList<>();
    public List<Shape> afterState = new ArrayList<>();

    public StateSwapAction(Board board) {
        super(board);

    }

    @Override
    public int getActionType() {
        return 1;
    }

    public void addBeforeState(List<Shape> before) {
        beforeState.addAll(before);
    }

    public void addAfterState(List<Shape> after) {
        afterState.addAll(after);
    }

    public void applyBefore(List<Shape> shapes, View v) {
        board.currentPen = this;
        status = 1;

        // The live list is emptied and refilled in place, so callers holding a reference to it see
        // the swap.
        shapes.clear();
        shapes.addAll(beforeState);

        // The cast fails if mode 1 is not a StrokeDrawMode; setting needsRedraw tells it the whole
        // shape list changed.
        StrokeDrawMode mode = (StrokeDrawMode) board.sketchView.getInstant().getModeById(1);
        mode.needsRedraw = 1;

        v.postInvalidate();
    }

    public void applyAfter(List<Shape> shapes, View v) {
        board.currentPen = this;
        status = 2;

        shapes.clear();
        shapes.addAll(afterState);

        StrokeDrawMode mode = (StrokeDrawMode) board.sketchView.getInstant().getModeById(1);
        mode.needsRedraw = 1;

        v.postInvalidate();
    }

}
