/*
 * Pans and pinch-zooms the board by transforming every shape in place. handleDown opens a history
 * entry holding the shapes' state before the gesture. Each move translates all shapes by the first
 * pointer's change, and once a second pointer lands more than 10 px away, moves also go through a
 * ScaleGestureDetector that scales around the pinch focus. handleUp stores the shapes' state after
 * the gesture in the same entry, and drawSelf marks each touching pointer with a circle on the
 * overlay.
 */
package com.cynorel.whiteboardlib.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.shape.FreehandShape;
import com.cynorel.whiteboardlib.shape.GridShape;
import com.cynorel.whiteboardlib.shape.ImageShape;
import com.cynorel.whiteboardlib.shape.MultiPathShape;
import com.cynorel.whiteboardlib.shape.PathShape;
import com.cynorel.whiteboardlib.shape.RectangleShape;
import com.cynorel.whiteboardlib.shape.CurveShape2;
import com.cynorel.whiteboardlib.shape.Shape;
import com.cynorel.whiteboardlib.shape.base.PathElement;
import com.cynorel.whiteboardlib.view.action.HistoryAction;

import java.util.List;

public class ZoomPanMode extends BaseSketchMode {
    public Paint pointerPaint;
    private HistoryAction transformCommand;
    /**
     * 1 while panning with one pointer and 2 once a pinch has started; set only in handleDown and
     * handlePointerDown.
     */
    private int gestureState;
    private float lastTouchX = 0, lastTouchY = 0;
    public ScaleGestureDetector scaleDetector = null;
    private MotionEvent lastTouchEvent;
    /**
     * True after a move that had two or more pointers, or just after a pointer lifts; translate
     * skips the pan while it is set.
     */
    boolean multiTouchActive = false;

    /**
     * Circles are drawn with half this value, which gives a 10 px radius.
     */
    private static float pointerCircleRadius = 20;

    public ZoomPanMode(View view, List<Shape> drawnElements, Board board) {
        super(view, drawnElements, board);

        pointerPaint = new Paint();
        pointerPaint.setAntiAlias(true);
        pointerPaint.setDither(true);
        // Outline circles with a 10 px stroke in the white60 colour mark the touching pointers.
        pointerPaint.setColor(view.getResources().getColor(R.color.white60));
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStrokeWidth(10);

        scaleDetector = new ScaleGestureDetector(view.getContext(), new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                applyScale(detector);
                // postInvalidate asks for a repaint in a way that is valid from any thread.
                view.postInvalidate();
                return true;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector keep reporting the gesture; returning false
                // would make it ignore the pinch.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });


    }


    public void applyScale(ScaleGestureDetector detector) {
        // The factor is relative to the previous scale event, so repeated calls compound: 1.1
        // followed by 1.1 scales by 1.21 in total.
        float scale = detector.getScaleFactor();
        scale(scale, scale, detector.getFocusX(), detector.getFocusY());
    }

    public void drawBackground(Canvas sourceCanvas) {
        sourceCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * Moves all elements by the pointer's change since the last event. While a second pointer is
     * down the pan is skipped, so a pinch does not also drag the board; the position and flag
     * below are still updated, so the finger left after a pinch pans from its next move.
     */
    public void translate(MotionEvent event) {
        Matrix m = new Matrix();
        // Delta since the last event for pointer index 0; for example, last (100, 200) and now
        // (130, 190) shift every shape by (30, -10). When the pan is skipped, the identity matrix
        // is still applied to every shape.
        if (!multiTouchActive) m.postTranslate(event.getX() - lastTouchX, event.getY() - lastTouchY);
        // Shapes of a type not listed below are not moved.
        for (Shape e : shapes) {
            if (e instanceof FreehandShape) {
                FreehandShape ep = ((FreehandShape) e);
                ep.outline.transform(m);
                ep.applyMatrix(m);
            } else if (e instanceof PathElement) {
                PathElement ep = ((PathElement) e);
                ep.path.transform(m);
                ep.applyMatrixInPlace(m);
            } else if (e instanceof PathShape) {
                ((PathShape) e).applyMatrix(m);
            } else if (e instanceof MultiPathShape) {
                ((MultiPathShape) e).applyMatrix(m);
            } else if (e instanceof CurveShape2) {
                ((CurveShape2) e).applyMatrix(m);
            } else if (e instanceof RectangleShape) {
                ((RectangleShape) e).applyMatrix(m);
            } else if (e instanceof GridShape) {
                ((GridShape) e).applyMatrix(m);
            } else if (e instanceof ImageShape) {
                ((ImageShape) e).transform(m);
            }
        }
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        // Sets the flag for the next call from this event's pointer count.
        if (event.getPointerCount() >= 2) {
            multiTouchActive = true;
        } else {
            multiTouchActive = false;
        }
    }

    /**
     * Scales about the focus point, which stays fixed: with factor 2 and focus (100, 100), the
     * point (150, 100) moves to (200, 100). Both canvases are cleared first so the old sizes are
     * not left behind.
     */
    public void scale(float scaleX, float scaleY, float focusX, float focusY) {
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        Matrix m = new Matrix();
        m.postScale(scaleX, scaleY, focusX, focusY);

        for (Shape e : shapes) {
            if (e instanceof FreehandShape) {
                FreehandShape ep = ((FreehandShape) e);
                ep.outline.transform(m);
                ep.applyMatrixInPlace(m);
            } else if (e instanceof PathElement) {
                PathElement ep = ((PathElement) e);
                ep.path.transform(m);
                ep.applyMatrixInPlace(m);
            } else if (e instanceof PathShape) {
                ((PathShape) e).applyMatrixInPlace(m);
            } else if (e instanceof MultiPathShape) {
                ((MultiPathShape) e).applyMatrixInPlace(m);
            } else if (e instanceof CurveShape2) {
                ((CurveShape2) e).applyMatrixInPlace(m);
            } else if (e instanceof RectangleShape) {
                ((RectangleShape) e).applyMatrixInPlace(m);
            } else if (e instanceof GridShape) {
                ((GridShape) e).applyMatrixInPlace(m);
            } else if (e.getType() == 12) {
                ((ImageShape) e).transform(m);
            }
        }
    }

    @Override
    public void onModeStart() {
        bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    @Override
    public void clearBuffer() {
        SketchView.clearCanvas(mainCanvas);
        SketchView.clearCanvas(bitmapCanvas);
        document.undoShapes.clear();
        // undoShapes is refilled with the same entries as shapes, in the same order.
        document.undoShapes.addAll(shapes);
    }

    /**
     * Needs at least two pointers, since index 1 is read; for example, (0, 0) and (6, 8) give 10.
     */
    public float getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public void handleDown(MotionEvent event) {
        multiTouchActive = false;
        // The entry is pushed at gesture start with only the old state; handleUp adds the new
        // state, so handleUp depends on this having run first.
        transformCommand = new HistoryAction(document);
        transformCommand.saveOldElements(shapes);
        pushAction(transformCommand);
        // State 1 is a pan; handlePointerDown raises it to 2 once a second pointer appears.
        gestureState = 1;
        lastTouchX = event.getX();
        lastTouchY = event.getY();
    }

    @Override
    public void handlePointerDown(MotionEvent event) {
        float distance = getPointerDistance(event);
        // A second pointer far enough from the first switches to pinch scaling
        if (gestureState == 1 && distance > 10) {
            gestureState = 2;
        }
    }


    @Override
    public void handleMove(MotionEvent event) {
        lastTouchEvent = event;
        // Scaling happens before the translate below, so one move event can both scale and pan;
        // the pan part is skipped while multiTouchActive is set.
        if (gestureState == 2) {
            scaleDetector.onTouchEvent(event);
        }
        SketchView.clearCanvas(bitmapCanvas);
        translate(event);
        sketchView.refreshCanvas();
    }

    @Override
    public void handlePointerUp(MotionEvent event) {
        // Setting the flag makes the next move skip the pan, because lastTouchX and lastTouchY may
        // still hold a lifted pointer's position and the pointer at index 0 can change.
        multiTouchActive = true;
        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        SketchView.clearCanvas(overlayCanvas);
    }

    @Override
    public void handleUp(MotionEvent event) {
        // The positions after the gesture are stored in the same history entry started in
        // handleDown.
        transformCommand.saveNewElements(shapes);
        overlayCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        SketchView.clearCanvas(overlayCanvas);
    }

    @Override
    public void drawSelf(Canvas cacheCanvas) {
        SketchView.clearCanvas(overlayCanvas);
        // The circles come from the last move event, so they stay where the pointers last moved.
        drawPointers(lastTouchEvent, overlayCanvas);
        drawShapes();
    }

    public void drawPointers(MotionEvent event, Canvas overlayCanvas) {
        if (event != null && overlayCanvas != null) {
            // 1 is ACTION_UP; no circles are drawn for that action or for -1.
            if (event.getAction() == -1 || event.getAction() == 1) return;

            for (int i = 0; i < event.getPointerCount(); i++) {
                overlayCanvas.drawCircle(event.getX(i), event.getY(i), pointerCircleRadius / 2, pointerPaint);
            }
        }
    }

    @Override
    public void drawBack(Canvas sourceCanvas) {
        sketchView.drawBackground(sourceCanvas);
    }

    @Override
    public void drawOver(Canvas sourceCanvas) {
    }

    @Override
    public int getModeId() {
        return 4;
    }
}
