/*
 * Snapshots the fill paints of shapes before and after an edit, and writes either set back for
 * undo and redo. Snapshots are matched to shapes by list position, so both capture calls need the
 * shapes in the same order. captureModifiedPaints must come before either apply, since only it
 * fills shapes. Only fillPaint is restored; the other state held by the copies is ignored.
 */
package com.cynorel.whiteboardlib.view.action;

import android.graphics.Paint;
import android.view.View;

import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.shape.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines operation of changing paint attributes of targets shapes.
 */
public class PaintAction extends BaseAction {

    private List<Shape> originalPaints = new ArrayList<>();
    private List<Shape> modifiedPaints = new ArrayList<>();
    /**
     * Live target shapes, filled by captureModifiedPaints and indexed like both snapshot lists.
     */
    List<Shape> shapes = new ArrayList<>();

    public PaintAction(Board board) {
        super(board);

    }

    @Override
    public int getActionType() {
        return 8;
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

        for (int i = 0; i < shapes.size(); i++) {
            // The Paint is copied so the snapshot stays untouched and can be reapplied after
            // further undo and redo.
            shapes.get(i).fillPaint = new Paint(originalPaints.get(i).fillPaint);
        }

        // Schedules a redraw so the restored fills appear.
        v.postInvalidate();
    }

    public void applyModifiedPaints(View v) {
        // Status 2 marks that the modified fills are the ones shown.
        status = 2;
        board.currentPen = this;
        for (int i = 0; i < shapes.size(); i++) {
            shapes.get(i).fillPaint = new Paint(modifiedPaints.get(i).fillPaint);
        }

        v.postInvalidate();
    }

}
