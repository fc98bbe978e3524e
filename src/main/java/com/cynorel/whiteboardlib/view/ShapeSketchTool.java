/*
 * Turns a touch drag into a whiteboard shape, showing a live preview and then committing it. On
 * touch down, handleTouchDown picks a shape class from document.drawMode, gives it a fresh Path
 * and copies of the tool paints, and adds it to document.undoShapes; drawSelf draws that list onto
 * the overlay while drawState is 0. Each handleMove resets currentPath and rebuilds it from the
 * stored start point to the current event point. handleUp commits the shape and switches to select
 * mode 3 when the drag is long enough; otherwise it removes the preview. The start point,
 * currentPath and result are shared between these handlers, so a down must come before any move or
 * up of the same gesture.
 */
package com.cynorel.whiteboardlib.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.shape.ArrowHeadShape;
import com.cynorel.whiteboardlib.shape.ArrowShape;
import com.cynorel.whiteboardlib.shape.ArrowShape2;
import com.cynorel.whiteboardlib.shape.ArrowShape3;
import com.cynorel.whiteboardlib.shape.ArrowShape4;
import com.cynorel.whiteboardlib.shape.ArcShape;
import com.cynorel.whiteboardlib.shape.BevelShape;
import com.cynorel.whiteboardlib.shape.BraceShape;
import com.cynorel.whiteboardlib.shape.CurveShape;
import com.cynorel.whiteboardlib.shape.CurveShape2;
import com.cynorel.whiteboardlib.shape.CylinderShape;
import com.cynorel.whiteboardlib.shape.GridShape;
import com.cynorel.whiteboardlib.shape.MultiPathShape;
import com.cynorel.whiteboardlib.shape.ParallelogramShape;
import com.cynorel.whiteboardlib.shape.PlainShape;
import com.cynorel.whiteboardlib.shape.PointStrokeElement;
import com.cynorel.whiteboardlib.shape.RectShape;
import com.cynorel.whiteboardlib.shape.RectangleShape;
import com.cynorel.whiteboardlib.shape.Shape;
import com.cynorel.whiteboardlib.shape.SplitLineShape;
import com.cynorel.whiteboardlib.shape.StarShape;
import com.cynorel.whiteboardlib.shape.StraightLineShape;
import com.cynorel.whiteboardlib.shape.TextShape;
import com.cynorel.whiteboardlib.shape.TrianglePointerShape;
import com.cynorel.whiteboardlib.shape.TriangleShape;
import com.cynorel.whiteboardlib.shape.WedgeShape;
import com.cynorel.whiteboardlib.shape.base.PathElement;
import com.cynorel.whiteboardlib.util.BusEvents;
import com.cynorel.whiteboardlib.util.DensityUtil;
import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.view.action.SelectionAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each drawing mode has its own typed field so that handleMove can call that class's point
 * builder; only the latest instance of each type is kept, while result points at whichever one the
 * current gesture created.
 */
public class ShapeSketchTool extends BaseSketchMode {

    /**
     * Stretched over the whole main canvas by drawOver, so setBackgroundBitmap must be called
     * before the first drawOver.
     */
    private Bitmap backgroundBitmap;

    private PathElement circleShape;// circle
    private CurveShape2 ovalShape;// oval
    private RectangleShape rectangleShape;// rect
    private StraightLineShape straightLineShape;
    private PlainShape dashedLineShape;// dashed line
    private ArrowShape arrowShape;
    private ArrowHeadShape arrowHeadShape;
    private ArcShape arcShape;
    private PointStrokeElement strokeElement;// freehand
    private TextShape textShape;// text
    private GridShape roundRectShape;// roundRect
    private CurveShape curveShape;
    private TrianglePointerShape trianglePointerShape;
    private SplitLineShape splitLineShape;
    private ArrowShape3 arrowShape3;
    private WedgeShape wedgeShape;
    private BevelShape bevelShape;
    private ParallelogramShape parallelogramShape;
    private RectShape rectShape;
    private StarShape starShape;
    private CylinderShape cylinderShape;
    private ArrowShape4 arrowShape4;
    private ArrowShape2 arrowShape2;
    private MultiPathShape triangleShape;
    private MultiPathShape braceShape;

    /**
     * The path of the shape being dragged. handleTouchDown makes a new one per gesture and assigns
     * it as that shape's outline (or path), so handleMove's reset and rebuild changes the
     * previewed shape in place.
     */
    public Path currentPath;
    /**
     * Written only in freehand mode, keyed by pointer id, holding event coordinates divided by
     * scale.
     */
    public Map<Integer, SketchView.TouchPoint> currentPoints = new HashMap<>();
    /**
     * Start point per pointer id in event coordinates divided by scale; handlePointerUp drops one
     * entry and handleUp clears them all.
     */
    private Map<Integer, SketchView.TouchPoint> startPoints = new HashMap<>();
    /**
     * Maps a pointer id to the shape it started, so that a pointer lifting early can take its
     * preview out of document.undoShapes.
     */
    private Map<Integer, Shape> itemsByPointer = new HashMap<>();

    public int strokeColor = Color.BLACK;
    public int strokeAlpha = 255;
    public float strokeSize;
    public float maxDistance = 50;

    /**
     * Integer divisor for the raw event coordinates stored in startPoints, currentPoints and the
     * freehand path; the default of 1 leaves them unchanged.
     */
    public int scale = 1;
    /**
     * Called directly on a text-mode touch down, so it must be set before drawMode 6 is used.
     */
    public SketchView.TextWindowCallback textListener;
    /**
     * Shape of the current gesture: set on each touch down, null after a text-mode down; handleUp
     * either commits it or removes it from the preview list.
     */
    Shape result;


    public ShapeSketchTool(View view, List<Shape> objects, Board board) {
        super(view, objects, board);
        initLineWidth();
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        backgroundBitmap = bitmap;
    }

    /**
     * Converts 2 dp to pixels with the view's context, so the default stroke width follows screen
     * density.
     */
    private void initLineWidth() {
        strokeSize = DensityUtil.dp2px(sketchView.getContext(), 2f);
    }

    /**
     * Every new shape gets a copy of this paint in handleTouchDown, so it must be set before the
     * first touch down.
     */
    public void setSecondaryPaint(Paint paint) {
        secondaryPaint = paint;
    }

    @Override
    public void onModeStart() {
        // Clears the preview list and sets drawState to 1, so drawSelf shows only committed shapes
        // via drawShapes until the next touch down.
        super.onModeStart();
        document.undoShapes.clear();
        drawState = 1;
        sketchView.refreshCanvas();
    }

    @Override
    public void clearBuffer() {
        super.clearBuffer();
    }

    /**
     * Starts a gesture: records the start point, makes the shape for the current drawMode with an
     * empty path, and appends it to the preview list. Modes with no branch create nothing here.
     */
    private void handleTouchDown(MotionEvent event) {
        // Switches drawSelf to preview drawing for the rest of the gesture.
        drawState = 0;
        Logger.log("SketchView", "touch_down-x:" + event.getX() + "-y:" + event.getY());
        // Id of the pointer that caused this down event, used as the key in startPoints,
        // currentPoints and itemsByPointer.
        int pointerId = event.getPointerId(event.getActionIndex());
        // scaledX and scaledY come from the base class; the copies serve as the drag anchor for
        // handleMove and for the distance check in handleUp.
        scaledStartX = scaledX;
        scaledStartY = scaledY;
        if (document.drawMode == 2) { // freehand
            result = strokeElement = new PointStrokeElement();
            startPoints.put(pointerId, new SketchView.TouchPoint(event.getX(event.getActionIndex()) / scale, event.getY(event.getActionIndex()) / scale));
            currentPath = new Path();
            currentPoints.put(pointerId, new SketchView.TouchPoint(event.getX(event.getActionIndex()) / scale, event.getY(event.getActionIndex()) / scale));
            // The freehand start goes into both the element's own currentPath and the separate
            // outline path; drawSelf draws outline and resets currentPath each frame.
            strokeElement.currentPath.moveTo(event.getX(event.getActionIndex()) / scale, event.getY(event.getActionIndex()) / scale);
            currentPath.moveTo(event.getX(event.getActionIndex()) / scale, event.getY(event.getActionIndex()) / scale);
            strokeElement.outline = currentPath;
            strokeElement.paint = new Paint(secondaryPaint);
            // Only freehand strokes are tracked per pointer, so handlePointerUp can later find
            // and drop them.
            itemsByPointer.put(pointerId, strokeElement);
        } else if (document.drawMode == 3) { // straight line
            result = straightLineShape = new StraightLineShape();
            startPoints.put(pointerId, new SketchView.TouchPoint(event.getX(event.getActionIndex()) / scale, event.getY(event.getActionIndex()) / scale));
            currentPath = new Path();
            straightLineShape.outline = currentPath;
            straightLineShape.paint = new Paint(secondaryPaint);
        } else if (document.drawMode == 8) { // dashed line
            result = dashedLineShape = new PlainShape();
            startPoints.put(pointerId, new SketchView.TouchPoint(event.getX(event.getActionIndex()) / scale, event.getY(event.getActionIndex()) / scale));
            currentPath = new Path();
            dashedLineShape.outline = currentPath;
            dashedLineShape.paint = new Paint(secondaryPaint);
            // A square cap stretches each dash by half the stroke width at both ends.
            dashedLineShape.paint.setStrokeCap(Paint.Cap.SQUARE);

            // Dash interval of 10 px drawn, then 50 px gap, starting at phase 0.
            dashedLineShape.paint.setPathEffect(new DashPathEffect(new float[]{10,50}, 0));
        } else if (document.drawMode == 9) {
            arrowShape = new ArrowShape();
            startPoints.put(pointerId, new SketchView.TouchPoint(event.getX(event.getActionIndex()) / scale, event.getY(event.getActionIndex()) / scale));
            currentPath = new Path();
            // The arrow path starts at the anchor; handleMove resets it and moves there again
            // before building the arrow.
            currentPath.moveTo(scaledStartX, scaledStartY);
            arrowShape.outline = currentPath;
            result = arrowShape;
            arrowShape.paint = new Paint(secondaryPaint);
        } else if (document.drawMode == 11) {
            result = arrowHeadShape = new ArrowHeadShape();
            startPoints.put(pointerId, new SketchView.TouchPoint(event.getX(event.getActionIndex()) / scale, event.getY(event.getActionIndex()) / scale));
            currentPath = new Path();
            currentPath.moveTo(scaledStartX, scaledStartY);
            arrowHeadShape.outline = currentPath;
            arrowHeadShape.paint = new Paint(secondaryPaint);
        } else if (document.drawMode == 7) {
            result = arcShape = new ArcShape();
            startPoints.put(pointerId, new SketchView.TouchPoint(event.getX(event.getActionIndex()) / scale, event.getY(event.getActionIndex()) / scale));
            currentPath = new Path();
            arcShape.outline = currentPath;
            arcShape.paint = new Paint(secondaryPaint);
        } else if (document.drawMode == 4) { // circle
            result = circleShape = new PathElement();
            // The circle's center starts at the touch point. handleMove replaces it with the
            // real center and radius.
            circleShape.center.x = scaledStartX;
            circleShape.center.y = scaledStartY;
            currentPath = new Path();
            circleShape.path = currentPath;
            circleShape.paint = new Paint(secondaryPaint);
        } else if (document.drawMode == 10) { // oval
            ovalShape = new CurveShape2();
            currentPath = new Path();
            ovalShape.outline = currentPath;
            result = ovalShape;
            // Zero-size bounds at the touch point; handleMove widens them to the dragged
            // rectangle.
            ovalShape.bounds = new RectF(scaledStartX, scaledStartY, scaledStartX, scaledStartY);
            ovalShape.paint = new Paint(secondaryPaint);
        } else if (document.drawMode == 5) { // rect
            rectangleShape = new RectangleShape();
            currentPath = new Path();
            rectangleShape.outline = currentPath;
            result = rectangleShape;
            rectangleShape.bounds = new RectF(scaledStartX, scaledStartY, scaledStartX, scaledStartY);
            rectangleShape.paint = new Paint(secondaryPaint);
        } else if (document.drawMode == 13) { // round rect
            roundRectShape = new GridShape();
            currentPath = new Path();
            roundRectShape.outline = currentPath;
            result = roundRectShape;
            roundRectShape.bounds = new RectF(scaledStartX, scaledStartY, scaledStartX, scaledStartY);
            roundRectShape.paint = new Paint(secondaryPaint);
        } else if (document.drawMode == 6) { // text
            textShape = new TextShape();
            // Text position is kept as whole pixels, truncated from the float anchor.
            textShape.textX = (int) scaledStartX;
            textShape.textY = (int) scaledStartY;
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(secondaryPaint.getColor());
            textShape.textPaint = textPaint;
            // The callback gets the view and the new TextShape, which has a position and text
            // colour but no text yet.
            textListener.onTextWindowClick(sketchView, textShape);
            // The text window adds the text, so this gesture has no shape to commit.
            result = null;
            return;
        } else if (document.drawMode == 14) {
            currentPath = new Path();
            trianglePointerShape = new TrianglePointerShape();
            trianglePointerShape.outline = currentPath;
            trianglePointerShape.paint = new Paint(secondaryPaint);
            // Square caps and miter joins keep the corners of the polygon outlines sharp instead
            // of rounded.
            trianglePointerShape.paint.setStrokeCap(Paint.Cap.SQUARE);
            trianglePointerShape.paint.setStrokeJoin(Paint.Join.MITER);
            result = trianglePointerShape;
        } else if (document.drawMode == 16) {
            currentPath = new Path();
            curveShape = new CurveShape();
            curveShape.outline = currentPath;
            curveShape.paint = new Paint(secondaryPaint);
            curveShape.paint.setStrokeCap(Paint.Cap.SQUARE);
            curveShape.paint.setStrokeJoin(Paint.Join.MITER);
            result = curveShape;
        } else if (document.drawMode == 15) {
            currentPath = new Path();
            splitLineShape = new SplitLineShape();
            splitLineShape.outline = currentPath;
            splitLineShape.paint = new Paint(secondaryPaint);
            splitLineShape.paint.setStrokeCap(Paint.Cap.SQUARE);
            splitLineShape.paint.setStrokeJoin(Paint.Join.MITER);
            result = splitLineShape;
        } else if (document.drawMode == 17) {
            currentPath = new Path();
            arrowShape3 = new ArrowShape3();
            arrowShape3.outline = currentPath;
            arrowShape3.paint = new Paint(secondaryPaint);
            arrowShape3.paint.setStrokeCap(Paint.Cap.SQUARE);
            arrowShape3.paint.setStrokeJoin(Paint.Join.MITER);
            result = arrowShape3;
        } else if (document.drawMode == 18) {
            currentPath = new Path();
            wedgeShape = new WedgeShape();
            wedgeShape.outline = currentPath;
            wedgeShape.paint = new Paint(secondaryPaint);
            wedgeShape.paint.setStrokeCap(Paint.Cap.SQUARE);
            wedgeShape.paint.setStrokeJoin(Paint.Join.MITER);
            result = wedgeShape;
        } else if (document.drawMode == 19) {
            currentPath = new Path();
            bevelShape = new BevelShape();
            bevelShape.outline = currentPath;
            bevelShape.paint = new Paint(secondaryPaint);
            bevelShape.paint.setStrokeCap(Paint.Cap.SQUARE);
            bevelShape.paint.setStrokeJoin(Paint.Join.MITER);
            result = bevelShape;
        } else if (document.drawMode == 20) {
            currentPath = new Path();
            parallelogramShape = new ParallelogramShape();
            parallelogramShape.outline = currentPath;
            parallelogramShape.paint = new Paint(secondaryPaint);
            parallelogramShape.paint.setStrokeCap(Paint.Cap.SQUARE);
            parallelogramShape.paint.setStrokeJoin(Paint.Join.MITER);
            result = parallelogramShape;
        } else if (document.drawMode == 21) {
            currentPath = new Path();
            rectShape = new RectShape();
            rectShape.outline = currentPath;
            rectShape.paint = new Paint(secondaryPaint);
            rectShape.paint.setStrokeCap(Paint.Cap.SQUARE);
            rectShape.paint.setStrokeJoin(Paint.Join.MITER);
            result = rectShape;
        } else if (document.drawMode == 23) {
            currentPath = new Path();
            starShape = new StarShape();
            starShape.outline = currentPath;
            starShape.paint = new Paint(secondaryPaint);
            starShape.paint.setStrokeCap(Paint.Cap.SQUARE);
            starShape.paint.setStrokeJoin(Paint.Join.MITER);
            result = starShape;
        } else if (document.drawMode == 25) {
            currentPath = new Path();
            cylinderShape = new CylinderShape();
            cylinderShape.outline = currentPath;
            cylinderShape.paint = new Paint(secondaryPaint);
            cylinderShape.paint.setStrokeCap(Paint.Cap.SQUARE);
            cylinderShape.paint.setStrokeJoin(Paint.Join.MITER);
            result = cylinderShape;
        } else if (document.drawMode == 24) {
            currentPath = new Path();
            arrowShape4 = new ArrowShape4();
            arrowShape4.outline = currentPath;
            arrowShape4.paint = new Paint(secondaryPaint);
            arrowShape4.paint.setStrokeCap(Paint.Cap.SQUARE);
            arrowShape4.paint.setStrokeJoin(Paint.Join.MITER);
            result = arrowShape4;
        } else if (document.drawMode == 28) {
            currentPath = new Path();
            arrowShape2 = new ArrowShape2();
            arrowShape2.outline = currentPath;
            arrowShape2.paint = new Paint(secondaryPaint);
            arrowShape2.paint.setStrokeCap(Paint.Cap.SQUARE);
            arrowShape2.paint.setStrokeJoin(Paint.Join.MITER);
            result = arrowShape2;
        } else if (document.drawMode == 27) {
            currentPath = new Path();
            // The field is typed as MultiPathShape, so handleMove reaches this TriangleShape only
            // through buildEntries.
            triangleShape = new TriangleShape();
            triangleShape.outline = currentPath;
            triangleShape.paint = new Paint(secondaryPaint);
            triangleShape.paint.setStrokeCap(Paint.Cap.SQUARE);
            triangleShape.paint.setStrokeJoin(Paint.Join.MITER);
            result = triangleShape;
        } else if (document.drawMode == 26) {
            currentPath = new Path();
            braceShape = new BraceShape();
            braceShape.outline = currentPath;
            braceShape.paint = new Paint(secondaryPaint);
            braceShape.paint.setStrokeCap(Paint.Cap.SQUARE);
            braceShape.paint.setStrokeJoin(Paint.Join.MITER);
            result = braceShape;
        }

        // Runs for every branch except text, which returned early. new Paint(...) copies the
        // paint, so later changes to the tool's paints leave shapes already drawn unchanged.
        result.fillPaint = new Paint(paint);
        // Putting the shape into document.undoShapes is what makes drawSelf show it as a preview.
        document.undoShapes.add(result);
    }

    @Override
    public int getModeId() {
        // Always reports 7; setModeId passes its value to the base class, and this getter ignores
        // it.
        return 7;
    }

    @Override
    public void setModeId(int modeId) {
        super.setModeId(modeId);
    }

    /**
     * Each touch down starts a new shape and appends a new preview.
     */
    @Override
    public void handleDown(MotionEvent event) {
        handleTouchDown(event);
    }

    /**
     * Rebuilds the preview for the current drawMode from the anchor scaledStartX/Y to the raw
     * event point (not divided by scale), then asks the view to redraw. Freehand and text modes
     * have no branch here, so nothing changes for them.
     */
    @Override
    public void handleMove(MotionEvent event) {
        // Only the event's primary pointer index moves the shape.
        if (event.getActionIndex() > 0) {
            return;
        }
        // ignore secondary pointers

        float endX;
        float endY;
        // Modes 3 and 8 build the same straight path; the dashes in mode 8 come from the paint set
        // on touch down.
        if (document.drawMode == 3) {
            endX = event.getX();
            endY = event.getY();
            currentPath.reset();
            currentPath.moveTo(scaledStartX, scaledStartY);
            currentPath.lineTo(endX, endY);
            sketchView.refreshCanvas();
        } else if (document.drawMode == 8) {
            endX = event.getX();
            endY = event.getY();
            currentPath.reset();
            currentPath.moveTo(scaledStartX, scaledStartY);
            currentPath.lineTo(endX, endY);
            sketchView.refreshCanvas();
        } else if (document.drawMode == 9) {
            endX = event.getX();
            endY = event.getY();
            currentPath.reset();
            currentPath.moveTo(scaledStartX, scaledStartY);
            arrowShape.buildArrow(currentPath, scaledStartX, scaledStartY, endX, endY);
            sketchView.refreshCanvas();
        } else if (document.drawMode == 11) {
            endX = event.getX();
            endY = event.getY();
            currentPath.reset();
            currentPath.moveTo(scaledStartX, scaledStartY);

            // buildArrow gets the anchor and end point; appendArrowHead then gets the end point
            // first and the anchor second.
            arrowHeadShape.buildArrow(currentPath, scaledStartX, scaledStartY, endX, endY);
            arrowHeadShape.appendArrowHead(currentPath, endX, endY, scaledStartX, scaledStartY);
            sketchView.refreshCanvas();
        } else if (document.drawMode == 7) {
            endX = event.getX();
            endY = event.getY();
            // Builds a four-point polyline: a point 50 px to the side of the start, the start, the
            // end, and a point 50 px to the side of the end. For start (0,0) and end (100,100) the
            // side points are about (35.36,-35.36) and (135.36,64.64).
            double[] leftArrowPoints = computeArrowPoints(scaledStartX, scaledStartY, endX, endY, 50);
            currentPath.reset();
            currentPath.moveTo((float) leftArrowPoints[0], (float) leftArrowPoints[1]);
            currentPath.lineTo(scaledStartX, scaledStartY);
            currentPath.lineTo(endX, endY);
            currentPath.lineTo((float) leftArrowPoints[2], (float) leftArrowPoints[3]);
            sketchView.refreshCanvas();
        } else if (document.drawMode == 4) {

            endX = event.getX();
            endY = event.getY();
            currentPath.reset();

            // The circle fits in a square of side 2r at the start corner, on the side toward the
            // drag. Start (100,100), end (160,140) gives a=60, b=40, r=20, centre (120,120); end
            // (40,70) gives r=15, centre (85,85).
            float a = Math.abs(endX - scaledStartX);
            float b = Math.abs(scaledStartY - endY);
            float r = Math.min(a, b) / 2;
            float cx, cy;
            if (scaledStartX < endX) {
                cx = scaledStartX + r;
            } else {
                cx = scaledStartX - r;
            }
            if (scaledStartY < endY) {
                cy = scaledStartY + r;
            } else {
                cy = scaledStartY - r;
            }
            // Stores the centre and radius on the element as well as in the path, so the shape
            // keeps its geometry apart from the drawn path.
            circleShape.setGeometry(cx, cy, r);
            currentPath.addCircle(cx, cy, r, Path.Direction.CW);
            sketchView.refreshCanvas();
        } else if (document.drawMode == 10) {
            //oval
            currentPath.reset();

            endX = event.getX();
            endY = event.getY();

            // record the diagonal corners of the bounding rectangle
            ovalShape.bounds.set(
                    scaledStartX < endX ? scaledStartX : endX,
                    scaledStartY < endY ? scaledStartY : endY,
                    scaledStartX > endX ? scaledStartX : endX,
                    scaledStartY > endY ? scaledStartY : endY);
            // addOval traces the ellipse inscribed in the bounds just set.
            currentPath.addOval(ovalShape.bounds, Path.Direction.CCW);
            sketchView.refreshCanvas();
        } else if (document.drawMode == 5) { // rect
            currentPath.reset();

            endX = event.getX();
            endY = event.getY();

            // record the diagonal corners of the bounding rectangle
            rectangleShape.bounds.set(
                    scaledStartX < endX ? scaledStartX : endX,
                    scaledStartY < endY ? scaledStartY : endY,
                    scaledStartX > endX ? scaledStartX : endX,
                    scaledStartY > endY ? scaledStartY : endY);

            // The stored bounds and the drawn path always hold the same rectangle.
            currentPath.addRect(rectangleShape.bounds, Path.Direction.CCW);
            sketchView.refreshCanvas();
        }else if (document.drawMode == 13) { // round rect
            currentPath.reset();

            endX = event.getX();
            endY = event.getY();

            // record the diagonal corners of the bounding rectangle
            roundRectShape.bounds.set(
                    scaledStartX < endX ? scaledStartX : endX,
                    scaledStartY < endY ? scaledStartY : endY,
                    scaledStartX > endX ? scaledStartX : endX,
                    scaledStartY > endY ? scaledStartY : endY);

            // The corner radii are read from the shape's own r1 and r2 fields.
            currentPath.addRoundRect(roundRectShape.bounds,roundRectShape.r1, roundRectShape.r2, Path.Direction.CCW);
            sketchView.refreshCanvas();
        }
        else if (document.drawMode == 6) {
            // text is placed on touch down
        } else if (document.drawMode == 14) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            // The returned array holds x,y pairs; the path visits four points and closes. The
            // lineTo to the same point as moveTo adds a zero-length first segment.
            float[] fo = trianglePointerShape.computePoints(scaledStartX, scaledStartY, endX, endY);
            currentPath.moveTo(fo[0], fo[1]);
            currentPath.lineTo(fo[0], fo[1]);
            currentPath.lineTo(fo[2], fo[3]);
            currentPath.lineTo(fo[4], fo[5]);
            currentPath.lineTo(fo[6], fo[7]);
            currentPath.close();

            sketchView.refreshCanvas();
        } else if (document.drawMode == 16) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            // Same pattern as the mode 14 branch: four x,y pairs from the shape joined and closed.
            float[] fo = curveShape.computeControlPoints(scaledStartX, scaledStartY, endX, endY);
            currentPath.moveTo(fo[0], fo[1]);
            currentPath.lineTo(fo[0], fo[1]);
            currentPath.lineTo(fo[2], fo[3]);
            currentPath.lineTo(fo[4], fo[5]);
            currentPath.lineTo(fo[6], fo[7]);
            currentPath.close();

            sketchView.refreshCanvas();
        } else if (document.drawMode == 15) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            // Four x,y pairs from the shape, joined in order and closed.
            float[] fo = splitLineShape.computeCoords(scaledStartX, scaledStartY, endX, endY);
            currentPath.moveTo(fo[0], fo[1]);
            currentPath.lineTo(fo[0], fo[1]);
            currentPath.lineTo(fo[2], fo[3]);
            currentPath.lineTo(fo[4], fo[5]);
            currentPath.lineTo(fo[6], fo[7]);
            currentPath.close();

            sketchView.refreshCanvas();
        } else if (document.drawMode == 17) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            // Only three x,y pairs are used here, so the closed outline is a triangle.
            float[] fo = arrowShape3.computeArrowPoints(scaledStartX, scaledStartY, endX, endY);
            currentPath.moveTo(fo[0], fo[1]);
            currentPath.lineTo(fo[0], fo[1]);
            currentPath.lineTo(fo[2], fo[3]);
            currentPath.lineTo(fo[4], fo[5]);
            currentPath.close();

            sketchView.refreshCanvas();
        }
        else if (document.drawMode == 18) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            // Three x,y pairs, joined and closed.
            float[] fo = wedgeShape.computePoints(scaledStartX, scaledStartY, endX, endY);
            currentPath.moveTo(fo[0], fo[1]);
            currentPath.lineTo(fo[0], fo[1]);
            currentPath.lineTo(fo[2], fo[3]);
            currentPath.lineTo(fo[4], fo[5]);
            currentPath.close();

            sketchView.refreshCanvas();
        } else if (document.drawMode == 19) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            // Five x,y pairs, joined and closed.
            float[] fo = bevelShape.computePoints(scaledStartX, scaledStartY, endX, endY);
            currentPath.moveTo(fo[0], fo[1]);
            currentPath.lineTo(fo[0], fo[1]);
            currentPath.lineTo(fo[2], fo[3]);
            currentPath.lineTo(fo[4], fo[5]);
            currentPath.lineTo(fo[6], fo[7]);
            currentPath.lineTo(fo[8], fo[9]);
            currentPath.close();

            sketchView.refreshCanvas();
        } else if (document.drawMode == 20) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            // Six x,y pairs, joined and closed.
            float[] fo = parallelogramShape.computePoints(scaledStartX, scaledStartY, endX, endY);
            currentPath.moveTo(fo[0], fo[1]);
            currentPath.lineTo(fo[0], fo[1]);
            currentPath.lineTo(fo[2], fo[3]);
            currentPath.lineTo(fo[4], fo[5]);
            currentPath.lineTo(fo[6], fo[7]);
            currentPath.lineTo(fo[8], fo[9]);
            currentPath.lineTo(fo[10], fo[11]);
            currentPath.close();

            sketchView.refreshCanvas();
        } else if (document.drawMode == 21) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            // The array holds 16 floats, that is 8 points. The points at indices 0, 4, 8 and 12
            // form the closed outline; the others are joined in pairs as two extra lines.
            float[] fo = rectShape.outlinePoints(scaledStartX, scaledStartY, endX, endY);
            currentPath.moveTo(fo[0], fo[1]);
            currentPath.lineTo(fo[0], fo[1]);
            currentPath.lineTo(fo[4], fo[5]);
            currentPath.lineTo(fo[8], fo[9]);
            currentPath.lineTo(fo[12], fo[13]);
            currentPath.close();

            // Separate line from the point at indices 2-3 to the point at indices 10-11.
            Path pathA = new Path();
            pathA.moveTo(fo[2], fo[3]);
            pathA.lineTo(fo[2], fo[3]);
            pathA.lineTo(fo[10], fo[11]);

            // Separate line from the point at indices 6-7 to the point at indices 14-15.
            Path pathB = new Path();
            pathB.moveTo(fo[6], fo[7]);
            pathB.lineTo(fo[6], fo[7]);
            pathB.lineTo(fo[14], fo[15]);

            currentPath.addPath(pathA);
            currentPath.addPath(pathB);

            // Closes the last contour of the combined path after the two lines are added.
            currentPath.close();

            sketchView.refreshCanvas();
        } else if (document.drawMode == 23) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            // Ten x,y pairs, joined in order and closed.
            float[] fo = starShape.computeStarPoints(scaledStartX, scaledStartY, endX, endY);
            currentPath.moveTo(fo[0], fo[1]);
            currentPath.lineTo(fo[0], fo[1]);
            currentPath.lineTo(fo[2], fo[3]);
            currentPath.lineTo(fo[4], fo[5]);
            currentPath.lineTo(fo[6], fo[7]);
            currentPath.lineTo(fo[8], fo[9]);
            currentPath.lineTo(fo[10], fo[11]);
            currentPath.lineTo(fo[12], fo[13]);
            currentPath.lineTo(fo[14], fo[15]);
            currentPath.lineTo(fo[16], fo[17]);
            currentPath.lineTo(fo[18], fo[19]);
            currentPath.close();

            sketchView.refreshCanvas();
        }
        else if (document.drawMode == 25) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            // For these multi-path shapes the shape fills currentPath itself from the anchor and
            // end point, and receives secondaryPaint too.
            cylinderShape.buildEntries(currentPath, secondaryPaint, scaledStartX, scaledStartY, endX, endY);

            sketchView.refreshCanvas();
        }
        else if (document.drawMode == 24) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            arrowShape4.buildEntries(currentPath, secondaryPaint, scaledStartX, scaledStartY, endX, endY);

            sketchView.refreshCanvas();
        }
        else if (document.drawMode == 28) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            arrowShape2.buildEntries(currentPath, secondaryPaint, scaledStartX, scaledStartY, endX, endY);

            sketchView.refreshCanvas();
        }
        else if (document.drawMode == 27) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            triangleShape.buildEntries(currentPath, secondaryPaint, scaledStartX, scaledStartY, endX, endY);

            sketchView.refreshCanvas();
        }
        else if (document.drawMode == 26) {
            endX = event.getX();
            endY = event.getY();

            currentPath.reset();
            braceShape.buildEntries(currentPath, secondaryPaint, scaledStartX, scaledStartY, endX, endY);

            sketchView.refreshCanvas();
        }
    }

    /**
     * Euclidean distance worked out in double precision: (0,0) to (3,4) gives 5.
     */
    public static float distance(PointF p1, PointF p2) {
        return (float) Math.sqrt(Math.pow((double) p2.x - p1.x, 2) + Math.pow((double) p2.y - p1.y, 2));
    }

    /**
     * A pointer lifting while others stay down drops its start point and, if it started a freehand
     * stroke, that stroke's preview. For other modes itemsByPointer has no entry, so the lookup
     * gives null.
     */
    @Override
    public void handlePointerUp(MotionEvent event) {
        // Only action index 0 is handled; other lifting pointers leave all state untouched.
        if (event.getActionIndex() > 0) {
            return;
        }// ignore secondary pointers

        startPoints.remove(event.getPointerId(event.getActionIndex()));
        Shape shape = itemsByPointer.get(event.getPointerId(event.getActionIndex()));
        itemsByPointer.remove(event.getPointerId(event.getActionIndex()));
        document.undoShapes.remove(shape);
    }

    /**
     * Ends the gesture: clears the per-pointer maps, redraws, then commits result or removes its
     * preview according to the drag length.
     */
    @Override
    public void handleUp(MotionEvent event) {
        if (event.getActionIndex() > 0) {
            return;
        }

        // ignore 2nd or more finger release event
        startPoints.clear();
        itemsByPointer.clear();
        sketchView.refreshCanvas();
        // A shape, if the touch down made one, is committed only if the event point is more than
        // 50 px from the start on either axis. Smaller movements count as a tap, and the preview
        // is removed.
        if (result != null && (Math.abs(scaledStartX - event.getX()) > 50 || Math.abs(scaledStartY - event.getY()) > 50)) {
            // The committed shape is wrapped in a SelectionAction and handed to the base class's
            // pushAction.
            SelectionAction action = new SelectionAction(document);
            action.addElement(result);
            pushAction(action);
            // document.shapes is the committed list; the shape also stays in document.undoShapes
            // until onModeStart clears it.
            document.shapes.add(result);
            // The shape to select is taken from index 0 of document.undoShapes, not from result.
            Shape s = document.undoShapes.get(0);
            BusEvents.postDefault();
            // Switches the view to mode 3 and casts that mode to SelectMode, so mode 3 must be a
            // SelectMode.
            sketchView.getInstant().setMode(3);
            ((SelectMode) sketchView.getInstant().getModeById(3)).selectShape(s);
        } else {
            // A tap removes the preview it added; after a text-mode down result is null and this
            // is asked to remove null.
            document.undoShapes.remove(result);
        }
    }

    /**
     * Set to 0 by handleTouchDown and to 1 by onModeStart.
     */
    public int drawState = 0;// 0: drawing, 1: drawn

    /**
     * While drawing, clears the overlay and redraws every preview in document.undoShapes;
     * otherwise leaves drawing to the base class's drawShapes.
     */
    @Override
    public void drawSelf(Canvas canvas) {
        if (drawState == 0) {
            // The whole overlay is wiped each frame because every preview is drawn again from the
            // list.
            SketchView.clearCanvas(overlayCanvas);
            for (int i = 0; i < document.undoShapes.size(); i++) {
                Shape shape = document.undoShapes.get(i);
                shape.getType();
                if (shape instanceof PointStrokeElement) {
                    PointStrokeElement item = (PointStrokeElement) shape;
                    // Freehand strokes are drawn from their outline path with their own paint,
                    // then their currentPath is reset.
                    overlayCanvas.drawPath(item.outline, item.paint);
                    item.currentPath.reset();
                } else if (shape instanceof Shape) {
                    // Every other shape draws itself onto the overlay.
                    shape.draw(overlayCanvas);
                } else if (shape instanceof TextShape) {
                    TextShape t = (TextShape) shape;
                    if (t.text != null) {
                        StaticLayout layout = new StaticLayout(t.text,
                                t.textPaint,
                                t.textAlign,
                                Layout.Alignment.ALIGN_NORMAL, 1f, 0f, true);
                        overlayCanvas.translate(t.textX, t.textY);
                        layout.draw(overlayCanvas);
                        overlayCanvas.translate(-t.textX, -t.textY);
                    }
                }
            }
        } else {
            drawShapes();
        }
    }

    @Override
    public void drawBack(Canvas canvas) {
        sketchView.drawBackground(canvas);
    }

    @Override
    public void drawOver(Canvas canvas) {
        // Scales the whole bitmap to the main canvas size, from (0,0) to its width and height,
        // with no paint.
        canvas.drawBitmap(backgroundBitmap, new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), new Rect(0, 0, mainCanvas.getWidth(), mainCanvas.getHeight()), null);
    }

    /**
     * Returns two points, each offset arrowLegLength from one end of the segment at right angles
     * to it: {startX', startY', endX', endY'}. The side is chosen by the sign of the angle.
     */
    public double[] computeArrowPoints(float x1, float y1, float x2, float y2, float arrowLegLength) {
        // Angle of the segment measured from the y axis. When y2 equals y1 the division gives an
        // infinity and atan gives ±π/2, so the offset is purely vertical: for a rightward line of
        // length L=50 both points sit 50 px above the ends.
        double atan = Math.atan((double) (x2 - x1) / (y2 - y1));
        Logger.log(SketchView.TAG, "angle:" + atan);


        // b equals π/2 minus atan, so offsetX = L·cos(atan) and offsetY = L·sin(atan), which is a
        // vector at right angles to the segment.
        double b = Math.PI - atan - 0.5 * Math.PI;
        double offsetX = arrowLegLength * Math.sin(b);
        double offsetY = arrowLegLength * Math.cos(b);


        double k1, k2;
        // A positive angle moves right and up; otherwise left and down. Both ends use the same
        // rule, so the two points lie on the same side.
        if (atan > 0) {
            k1 = y1 - offsetY;
            k2 = x1 + offsetX;

        } else {
            k1 = y1 + offsetY;
            k2 = x1 - offsetX;
        }

        double k3, k4;
        if (atan > 0) {
            k3 = y2 - offsetY;
            k4 = x2 + offsetX;

        } else {
            k3 = y2 + offsetY;
            k4 = x2 - offsetX;
        }

        // Ordered x then y for the start point, then x then y for the end point, matching how
        // handleMove reads them.
        return new double[]{k2, k1, k4, k3};
    }

    /**
     * Extra pointers start no shapes; only handleDown opens a gesture.
     */
    @Override
    public void handlePointerDown(MotionEvent event) {

    }
}
