/*
 * Records the positions of target shapes, so redo can return each to its recorded index. Undo
 * moves all of them to the front of the list, which the inline comment treats as the bottom of the
 * z-order. Undo sets status 0, while redo sets 1.
 */
package com.cynorel.whiteboardlib.view.action;

import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.shape.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines operation of changing z-order for some shapes.
 */
public class ZOrderAction extends BaseAction {

    /**
     * Each recorded shape with its index from recordIndices, in the order given.
     */
    private List<ShapeMoveAction.IndexedShape> moves = new ArrayList<>();

    public ZOrderAction(Board board) {
        super(board);
    }

    @Override
    public int getActionType() {
        return 6;
    }

    public void recordIndices(List<Shape> targetShapes, List<Shape> allShapes) {
        for (Shape shape : targetShapes) {
            int index = allShapes.lastIndexOf(shape);

            ShapeMoveAction.IndexedShape indexedShape = new ShapeMoveAction.IndexedShape(index, shape);
            moves.add(indexedShape);
        }
    }

    public void redo(List<Shape> shapes) {
        status = 1;
        board.currentPen = this;
        for (ShapeMoveAction.IndexedShape indexedShape : moves) {
            // The shape is removed before reinsertion so it is not listed twice.
            shapes.remove(indexedShape.shape);

            shapes.add(indexedShape.index, indexedShape.shape);
        }
    }

    public void undo(List<Shape> shapes) {
        status = 0;
        board.currentPen = this;
        // Each shape is inserted at 0 in turn, so the last one in moves ends up first, e.g. moves
        // A then B gives [B, A, ...].
        for (ShapeMoveAction.IndexedShape indexedShape : moves) {
            shapes.remove(indexedShape.shape);

            // Moves the shape to the bottom of the z-order
            shapes.add(0, indexedShape.shape);
        }
    }
}
