/*
 * Records the list positions of some shapes, so redo can put each back at its recorded index. Undo
 * instead moves them to the end of the list, which the inline comment treats as the top of the
 * z-order. IndexedShape pairs a shape with its index and is also used by InsertAction and
 * ZOrderAction.
 */
package com.cynorel.whiteboardlib.view.action;

import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.shape.Shape;

import java.util.ArrayList;
import java.util.List;

public class ShapeMoveAction extends BaseAction {

    /**
     * One entry per recorded shape, in the order given to recordIndices.
     */
    private List<IndexedShape> entries = new ArrayList<>();

    public ShapeMoveAction(Board board) {
        super(board);
    }

    @Override
    public int getActionType() {
        return 5;
    }

    /**
     * A shape paired with its position in the full shape list.
     */
    public static class IndexedShape {
        public int index;
        public Shape shape;

        public IndexedShape(int index, Shape shape) {
            this.index = index;
            this.shape = shape;
        }
    }

    public void recordIndices(List<Shape> addedShapes, List<Shape> allShapes) {
        for (Shape shape : addedShapes) {
            // Gives -1 if the shape is not in allShapes.
            int index = allShapes.lastIndexOf(shape);

            IndexedShape indexedShape = new IndexedShape(index, shape);
            entries.add(indexedShape);
        }
    }

    public void redo(List<Shape> shapes) {
        status = 1;
        board.currentPen = this;
        for (IndexedShape indexedShape : entries) {
            // Removing first keeps the shape from appearing twice. The index then applies to the
            // shorter list, e.g. a shape at 4 in a 6-item list is reinserted at 4 among 5 items
            // and ends at 4 again.
            shapes.remove(indexedShape.shape);

            shapes.add(indexedShape.index, indexedShape.shape);
        }
    }

    public void undo(List<Shape> shapes) {
        status = 2;
        board.currentPen = this;
        for (IndexedShape indexedShape : entries) {
            shapes.remove(indexedShape.shape);

            // Moves the shape to the top of the z-order
            shapes.add(indexedShape.shape);
        }
    }

}
