/*
 * Records an edit of existing shapes so it can be undone and redone in place. saveOldElements
 * keeps the live shapes and a copy of each taken before the edit, and saveNewElements keeps copies
 * taken after it. undo and redo walk the live list by index and write the matching copy's outline,
 * path, paint, points or image transform back into each live shape. The shapes therefore stay in
 * the board's lists and only their contents change. Both methods mark the action as the board's
 * current one and set its status.
 */
package com.cynorel.whiteboardlib.view.action;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.model.PointData;
import com.cynorel.whiteboardlib.shape.CurveShape2;
import com.cynorel.whiteboardlib.shape.FilledPathShape;
import com.cynorel.whiteboardlib.shape.FreehandShape;
import com.cynorel.whiteboardlib.shape.GridShape;
import com.cynorel.whiteboardlib.shape.ImageShape;
import com.cynorel.whiteboardlib.shape.MultiPathShape;
import com.cynorel.whiteboardlib.shape.PathShape;
import com.cynorel.whiteboardlib.shape.PointStrokeElement;
import com.cynorel.whiteboardlib.shape.RectangleShape;
import com.cynorel.whiteboardlib.shape.Shape;
import com.cynorel.whiteboardlib.shape.base.PathElement;
import com.cynorel.whiteboardlib.view.SketchView;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存上一步图形对象的集合，从而实现撤销或重做功能。
 *
 */

public class HistoryAction extends BaseAction {


    /**
     * Snapshots taken by saveOldElements, indexed like workElements: undo reads oldElements.get(i)
     * for workElements.get(i).
     */
    public List<Shape> oldElements = new ArrayList<>();
    /**
     * Snapshots taken by saveNewElements, which redo reads with the same index pairing.
     */
    public List<Shape> newElements = new ArrayList<>();
    /**
     * The live shapes themselves, not copies; undo and redo write into these objects.
     */
    public List<Shape> workElements = new ArrayList<>();



    public HistoryAction(Board board){
        super(board);
    }

    /**
     * Must run before the edit so the copies hold the prior state; it appends, so a second call
     * adds the shapes again.
     */
    public void saveOldElements(List<Shape> oldSlideViewElements){
        workElements.addAll(oldSlideViewElements);
        Logger.log(SketchView.TAG,"saveOldElement-workElementList:"+toString());
        Logger.log(SketchView.TAG,"saveOldElement-workElementList.size:"+oldSlideViewElements.size());
        // The first matching type wins, so a shape of several of these types is copied as the
        // earliest one. Undo pairs copies with live shapes by index, so each shape in the list is
        // expected to match a branch and add exactly one copy.
        for(Shape element:oldSlideViewElements){
            if(element instanceof FreehandShape){
                FreehandShape stroke = (FreehandShape) element;
                // A FreehandShape is stored as a PointStrokeElement with copied points, outline
                // and paint; undo casts it back to FreehandShape.
                PointStrokeElement copyStroke = new PointStrokeElement();
                for(PointData point:stroke.points){
                    copyStroke.addPoint(point.copy());
                }
                copyStroke.outline = new Path(stroke.outline);
                copyStroke.paint = new Paint(stroke.paint);
                oldElements.add(copyStroke);
            } else if(element instanceof PathElement){
                PathElement stroke = (PathElement) element;
                PathElement copyStroke = new PathElement();
                // Only the path is copied, into a fresh PathElement.
                copyStroke.path = new Path(stroke.path);
                oldElements.add(copyStroke);
            } else if(element instanceof PathShape) {
                PathShape stroke = (PathShape) element;
                PathShape copyStroke = null;
                try {
                    // Builds an empty instance of the same runtime class, which needs an
                    // accessible no-argument constructor; only the outline is then copied.
                    copyStroke = stroke.getClass().newInstance();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }

                copyStroke.outline = new Path(stroke.outline);
                oldElements.add(copyStroke);
            } else if(element instanceof MultiPathShape) {
                MultiPathShape stroke =(MultiPathShape)element;
                MultiPathShape copyStroke = null;
                try {
                    // Copying is left to copyShape; if it throws, the stack trace is printed and
                    // null is stored.
                    copyStroke = (MultiPathShape)element.copyShape();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                oldElements.add(copyStroke);
            } else if(element instanceof FilledPathShape){
                FilledPathShape stroke = (FilledPathShape) element;
                // The snapshot of a FilledPathShape is a CurveShape2 that holds only a copy of the
                // outline; undo reads it back as a FilledPathShape.
                CurveShape2 copyStroke = new CurveShape2();
                copyStroke.outline = new Path(stroke.outline);
                oldElements.add(copyStroke);
            }else if(element instanceof ImageShape){
                // A CloneNotSupportedException is swallowed and no copy is added.
                try {
                    ImageShape shape = (ImageShape)element.copyShape();
                    oldElements.add(shape);
                } catch (CloneNotSupportedException e) {
                }
            }

        }
    }

    /**
     * Call after the edit. It fills only newElements and leaves workElements as saveOldElements
     * set it, so redo needs that earlier call.
     */
    public void saveNewElements(List<Shape> newSlideViewElements){

        // Uses the same per-type copying as saveOldElements, except that CurveShape2, GridShape
        // and RectangleShape each get their own branch and there is no FilledPathShape branch;
        // each of these three copies carries only the outline.
        for(Shape element:newSlideViewElements){
            if(element instanceof FreehandShape){
                FreehandShape stroke = (FreehandShape) element;
                PointStrokeElement copyStroke = new PointStrokeElement();
                for(PointData point:stroke.points){
                    copyStroke.addPoint(point.copy());
                }
                copyStroke.outline = new Path(stroke.outline);
                copyStroke.paint = new Paint(stroke.paint);
                newElements.add(copyStroke);
            } else if(element instanceof PathElement){
                PathElement stroke = (PathElement) element;
                PathElement copyStroke = new PathElement();
                copyStroke.path = new Path(stroke.path);
                newElements.add(copyStroke);
            } else if(element instanceof PathShape) {
                PathShape stroke = (PathShape) element;
                PathShape copyStroke = null;
                try {
                    copyStroke = stroke.getClass().newInstance();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                }

                copyStroke.outline = new Path(stroke.outline);
                newElements.add(copyStroke);
            } else if(element instanceof MultiPathShape) {
                MultiPathShape stroke =(MultiPathShape)element;
                MultiPathShape copyStroke = null;
                try {
                    copyStroke = (MultiPathShape)element.copyShape();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                newElements.add(copyStroke);
            } else if(element instanceof CurveShape2){
                CurveShape2 stroke = (CurveShape2) element;
                CurveShape2 copyStroke = new CurveShape2();
                copyStroke.outline = new Path(stroke.outline);
                newElements.add(copyStroke);
            }else if(element instanceof GridShape){
                GridShape stroke = (GridShape) element;
                GridShape copyStroke = new GridShape();
                copyStroke.outline = new Path(stroke.outline);
                newElements.add(copyStroke);
            }else if(element instanceof RectangleShape){
                RectangleShape stroke = (RectangleShape) element;
                RectangleShape copyStroke = new RectangleShape();
                copyStroke.outline = new Path(stroke.outline);
                newElements.add(copyStroke);
            }else if(element instanceof ImageShape){
                try {
                    ImageShape shape = (ImageShape)element.copyShape();
                    newElements.add(shape);
                } catch (CloneNotSupportedException e) {
                }
            }
        }
    }

    /**
     * Restores each live shape in place from the pre-edit copy at the same index, then asks the
     * view to redraw.
     */
    public void undo(List<Shape> strokePoints,View slideView){
        Logger.log(SketchView.TAG,"workElementList.size:"+workElements.size());
        Logger.log(SketchView.TAG,"workElementList-undo:"+toString());
        // Marks this action as the board's current one before anything is restored.
        board.currentPen = this;
        if(workElements != null){
            for(int i=0;i<workElements.size();++i) {
                Shape currentElement = workElements.get(i);
                // oldElements must hold at least as many entries as workElements, or get(i) throws
                // IndexOutOfBoundsException.
                Shape oldElement = oldElements.get(i);
                // Branches are tested in the same order as in saveOldElements, so the copy at this
                // index has the type the cast expects.
                if (currentElement instanceof FreehandShape) {
                    FreehandShape currentStroke = (FreehandShape) currentElement;
                    FreehandShape oldStroke = (FreehandShape) oldElement;
                    // Fresh Path and Paint copies keep the snapshot apart from the live stroke, so
                    // undo can run again after a redo.
                    currentStroke.outline = new Path(oldStroke.outline);
                    currentStroke.paint = new Paint(oldStroke.paint);
                    // The points are copied, so a later edit of the live stroke leaves the
                    // snapshot as it was.
                    currentStroke.points = new ArrayList<>();
                    for(PointData point:oldStroke.points){
                        currentStroke.addPoint(point.copy());
                    }
                } else if (currentElement instanceof PathElement) {
                    PathElement currentStroke = (PathElement) currentElement;
                    PathElement oldStroke = (PathElement) oldElement;
                    currentStroke.path = new Path(oldStroke.path);
                } else if (currentElement instanceof PathShape) {
                    PathShape currentStroke = (PathShape) currentElement;
                    PathShape oldStroke = (PathShape) oldElement;
                    currentStroke.outline = new Path(oldStroke.outline);
                } else if (currentElement instanceof MultiPathShape) {
                    MultiPathShape oldStroke = (MultiPathShape) oldElement;
                    // The copy writes its entries into the live shape instead of replacing the
                    // shape.
                    oldStroke.copyEntriesTo((MultiPathShape) currentElement);
                } else if (currentElement instanceof FilledPathShape) {
                    FilledPathShape currentStroke = (FilledPathShape) currentElement;
                    FilledPathShape oldStroke = (FilledPathShape) oldElement;
                    currentStroke.outline = new Path(oldStroke.outline);
                }else if(currentElement instanceof ImageShape){
                    ImageShape currentStroke = (ImageShape) currentElement;
                    ImageShape oldStroke = (ImageShape) oldElement;
                    // The matrix and control points are copied, so later in-place transforms leave
                    // the snapshot as it was.
                    currentStroke.bitmapMatrix = new Matrix(oldStroke.bitmapMatrix);
                    currentStroke.controlPoints = oldStroke.controlPoints.copyCorners();
                }
            }
            // postInvalidate queues a redraw and may be called off the UI thread.
            slideView.postInvalidate();
            // 1 marks the action as undone; redo sets 2, and a new action starts at 0.
            status = 1;
        }
    }

    /**
     * Mirror of undo that writes the post-edit copies from newElements back into the live shapes.
     */
    public void redo(View slideView){
        board.currentPen = this;
        if(workElements != null) {
            for (int i = 0; i < workElements.size(); ++i) {
                Shape currentElement = workElements.get(i);
                // newElements.get(i) is paired with workElements.get(i), so the list given to
                // saveNewElements must hold the same shapes in the same order.
                Shape newElement = newElements.get(i);
                if (currentElement instanceof FreehandShape) {
                    FreehandShape currentStroke = (FreehandShape) currentElement;
                    FreehandShape newStroke = (FreehandShape) newElement;
                    currentStroke.outline = new Path(newStroke.outline);
                    currentStroke.paint = new Paint(newStroke.paint);
                    // Points are rebuilt from copies so the stored snapshot is not shared with the
                    // live stroke.
                    currentStroke.points = new ArrayList<>();
                    for(PointData point:newStroke.points){
                        currentStroke.addPoint(point.copy());
                    }
                } else if (currentElement instanceof PathElement) {
                    PathElement currentStroke = (PathElement) currentElement;
                    PathElement newStroke = (PathElement) newElement;
                    currentStroke.path = new Path(newStroke.path);
                } else if (currentElement instanceof PathShape) {
                    PathShape currentStroke = (PathShape) currentElement;
                    PathShape newStroke = (PathShape) newElement;
                    currentStroke.outline = new Path(newStroke.outline);
                } else if (currentElement instanceof MultiPathShape) {
                    MultiPathShape currentStroke =(MultiPathShape)currentElement;
                    MultiPathShape newStroke = (MultiPathShape) newElement;
                    // Writes the copy's entries into the live shape, as in undo.
                    newStroke.copyEntriesTo(currentStroke);
                } else if(currentElement instanceof FilledPathShape){
                    FilledPathShape currentStroke = (FilledPathShape) currentElement;
                    FilledPathShape newStroke = (FilledPathShape) newElement;
                    currentStroke.outline = new Path(newStroke.outline);
                }else if(currentElement instanceof ImageShape){
                    ImageShape currentStroke = (ImageShape) currentElement;
                    ImageShape newStroke = (ImageShape) newElement;
                    currentStroke.bitmapMatrix = new Matrix(newStroke.bitmapMatrix);
                    currentStroke.controlPoints = newStroke.controlPoints.copyCorners();
                }
            }

            slideView.postInvalidate();
            status = 2;
        }
    }

    @Override
    public int getActionType() {
        // Type code that identifies this history action; SelectionAction uses 3.
        return 7;
    }


}
