/*
 * Remembers where newly added shapes sit in the full shape list, so undo removes them and redo
 * puts each back at its recorded index. recordIndices must run after the shapes are in allShapes,
 * because lastIndexOf returns -1 for a missing shape, and add at -1 throws.
 */
package com.cynorel.whiteboardlib.view.action;

import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.shape.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines operation of inserting some shapes at recorded positions.
 */
public class InsertAction extends BaseAction {

    private List<ShapeMoveAction.IndexedShape> entries = new ArrayList<>();

    public InsertAction(Board board) {
        super(board);
    }

    @Override
    public int getActionType() {
        return 4;
    }

    public void recordIndices(List<Shape> addedShapes, List<Shape> allShapes) {
        for (Shape shape : addedShapes) {
            // lastIndexOf takes the last occurrence if the same shape appears more than once.
            int index = allShapes.lastIndexOf(shape);

            ShapeMoveAction.IndexedShape indexedShape = new ShapeMoveAction.IndexedShape(index, shape);
            entries.add(indexedShape);
        }
    }

    public void redo(List<Shape> shapes) {
        board.currentPen = this;
        status = 1;
        // Entries are reinserted in recorded order. With ascending indices this rebuilds the
        // layout, e.g. shapes recorded at 3 and 5 go back to 3 first, then 5.
        for (ShapeMoveAction.IndexedShape indexedShape : entries) {
            shapes.add(indexedShape.index, indexedShape.shape);
        }
    }

    public void undo(List<Shape> shapes) {
        board.currentPen = this;
        status = 2;
        for (ShapeMoveAction.IndexedShape indexedShape : entries) {
            // remove(Object) drops the first equal occurrence of the shape.
            shapes.remove(indexedShape.shape);
        }
    }


}
