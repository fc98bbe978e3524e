/*
 * Records the stroke paints of a set of shapes before and after an edit, and writes either set
 * back onto the live shapes for undo and redo. Both apply methods pair shapes, originalPaints and
 * modifiedPaints by list index. So captureOriginalPaints and captureModifiedPaints must receive
 * the shapes in the same order. For a MultiPathShape, the paint of each path entry is restored by
 * position instead of the shape's own paint. Each apply sets status, makes this action the board's
 * currentPen and schedules a redraw of the view.
 */
package com.cynorel.whiteboardlib.view.action;

import android.graphics.Paint;
import android.view.View;

import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.shape.MultiPathShape;
import com.cynorel.whiteboardlib.shape.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines operation of changing paint attributes of targets shapes,
 * including the paints of each path in multi-path shapes.
 */
public class GroupPaintAction extends BaseAction {

    /**
     * Copies of the shapes taken before the edit, one per shape, in the same order as shapes.
     */
    private List<Shape> originalPaints = new ArrayList<>();
    /**
     * Copies of the shapes taken after the edit, built from the same list as shapes, so entry i
     * always matches shapes entry i.
     */
    private List<Shape> modifiedPaints = new ArrayList<>();
    /**
     * The live shapes that paints are written back to; only captureModifiedPaints fills it, so
     * applying before that call changes nothing.
     */
    List<Shape> shapes = new ArrayList<>();

    public GroupPaintAction(Board board) {
        super(board);

    }

    @Override
    public int getActionType() {
        return 2;
    }

    public void captureOriginalPaints(List<Shape> originalShapes) {
        for (Shape s : originalShapes) {
            try {
                originalPaints.add(s.copyShape());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    public void captureModifiedPaints(List<Shape> afterShapes) {

        shapes.addAll(afterShapes);

        for (Shape s : shapes) {
            try {
                modifiedPaints.add(s.copyShape());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
    }

    public void applyOriginalPaints(View v) {
        status = 1;
        board.currentPen = this;

        // Index i pairs the live shape with its snapshot, e.g. live shape 2 receives the paint
        // stored in originalPaints entry 2.
        for (int i = 0; i < shapes.size(); i++) {
            Shape s = shapes.get(i);
            if (s instanceof MultiPathShape) {
                MultiPathShape mps = (MultiPathShape) s;
                MultiPathShape mpsOriginal = (MultiPathShape) originalPaints.get(i);
                // The loop runs over the live shape's entries but reads snapshot entry j, so the
                // snapshot needs at least as many path entries as the live shape.
                for (int j = 0; j < mps.entries.size(); j++) {
                    MultiPathShape.StyledPath sp = mpsOriginal.entries.get(j);
                    MultiPathShape.StyledPath mps_sp = mps.entries.get(j);
                    // A new Paint copy is assigned so later edits to the live paint leave the
                    // snapshot unchanged and the action can be applied again.
                    mps_sp.paint = new Paint(sp.paint);
                }
            } else {
                s.paint = new Paint(originalPaints.get(i).paint);
            }

        }

        // postInvalidate schedules a redraw and may be called from outside the UI thread.
        v.postInvalidate();
    }

    /**
     * Mirrors applyOriginalPaints but reads modifiedPaints and marks status 2.
     */
    public void applyModifiedPaints(View v) {
        status = 2;
        board.currentPen = this;
        for (int i = 0; i < shapes.size(); i++) {
            Shape s = shapes.get(i);
            if (s instanceof MultiPathShape) {
                MultiPathShape mps = (MultiPathShape) s;
                MultiPathShape mpsModified = (MultiPathShape) modifiedPaints.get(i);
                for (int j = 0; j < mps.entries.size(); j++) {
                    MultiPathShape.StyledPath sp = mpsModified.entries.get(j);
                    MultiPathShape.StyledPath mps_sp = mps.entries.get(j);
                    mps_sp.paint = new Paint(sp.paint);
                }
            } else {
                s.paint = new Paint(modifiedPaints.get(i).paint);
            }

        }

        v.postInvalidate();
    }

}
