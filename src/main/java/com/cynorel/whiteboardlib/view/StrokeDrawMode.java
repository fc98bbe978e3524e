/*
 * Draws freehand strokes as they are touched, with one live stroke per pointer id. A down or
 * pointer-down starts a PointStrokeElement and records it in the history and in both element
 * lists. Each move passes points through appendPoint, which drops near-duplicates, lets the
 * stroke's brush extend its outline and hands the new segment to drawSegment. drawSegment paints
 * either into the draw engine's canvas or onto a locked region of the shared surface, using an
 * offscreen stroke layer, plus a snapshot layer and a translucent layer for pens with alpha below
 * 255. On lift the stroke is forgotten and, one second later, removed from the undo list.
 */
package com.cynorel.whiteboardlib.view;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.util.DensityUtil;
import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.model.PointData;
import com.cynorel.whiteboardlib.canvas.SurfaceManager;
import com.cynorel.whiteboardlib.stroke.TriangleStroke;
import com.cynorel.whiteboardlib.stroke.CurveStroke;
import com.cynorel.whiteboardlib.shape.PointStrokeElement;
import com.cynorel.whiteboardlib.shape.Shape;
import com.cynorel.whiteboardlib.view.action.SelectionAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class StrokeDrawMode extends BaseSketchMode {
    public int eraserMode = 1;
    Canvas cacheCanvas;
    private Canvas strokeCanvas;
    /**
     * Offscreen layer that collects the live strokes; for opaque pens startStroke first fills it
     * with a copy of the board, so drawSegment can copy it to the surface as it is.
     */
    private Bitmap strokeBitmap;
    private Canvas translucentCanvas;
    /**
     * Layer cleared and redrawn with every active stroke's full path on each segment when the pen
     * is translucent.
     */
    private Bitmap translucentBitmap;
    private Canvas previewCanvas;
    /**
     * Snapshot of the board taken at stroke start for translucent pens; drawn under
     * translucentBitmap, and cleared in handleUp.
     */
    private Bitmap previewBitmap;
    private Canvas backgroundCanvas;
    private Bitmap backgroundLayerBitmap;
    public float scaledPadding;
    public Path currentPath;
    public float defaultStrokeWidth = 50;
    boolean dirty = false;
    private PointStrokeElement currentStroke;
    /**
     * Passed to each new stroke's setPenType in startStroke, so a change affects only strokes
     * started afterwards.
     */
    private int penMode = 2;

    public int getPenMode() {
        return penMode;
    }

    public void setPenMode(int penMode) {
        this.penMode = penMode;
    }

    public Paint strokePaint;
    /**
     * Consumed by the thread from startDrawThread; each DrawTask taken is handed to drawSegment.
     */
    LinkedBlockingQueue<DrawTask> drawTaskQueue = new LinkedBlockingQueue<>();

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    /**
     * Drawn stretched over bitmapCanvas in drawSelf, which reads its width and height, so it must
     * be set before the first drawSelf call.
     */
    private Bitmap backgroundBitmap;

    public int needsRedraw = 0;
    private int pendingClear = 0;
    Paint copyPaint;
    Bitmap bitmap;
    Path activePath = new Path();

    private Map<Integer, SketchView.TouchPoint> pointerMarkers = new HashMap<>();
    public Map<Integer, SketchView.TouchPoint> pointerStates = new HashMap<>();

    public int strokeColor = Color.BLACK;
    public int strokeAlpha = 255;
    /**
     * Live stroke for each pointer id that is down; filled in startStroke, looked up in handleMove
     * and drawSegment, and emptied on pointer-up and up.
     */
    private Map<Integer, Shape> pointerStrokes = new HashMap<>();

    final int defaultDrawMode = 1;

    public StrokeDrawMode(View sketchView, List<Shape> drawnElements, Board board) {
        super(sketchView, drawnElements, board);
        initBitmaps();
    }

    /**
     * Every layer is sized to the view's current width and height, so the view must already have a
     * non-zero size, since Bitmap.createBitmap rejects a zero dimension. The draw thread is
     * started last, after all layers exist.
     */
    private void initBitmaps() {
        copyPaint = new Paint();
        // SRC mode makes a copy replace the destination pixels, alpha included, instead of
        // blending over them; drawSegment relies on this when it copies the stroke layer into the
        // draw engine.
        copyPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        copyPaint.setColor(Color.WHITE);
        copyPaint.setAntiAlias(true);
        copyPaint.setDither(true);
        copyPaint.setStyle(Paint.Style.FILL);

        activePath.setFillType(Path.FillType.WINDING);

        strokeBitmap = Bitmap.createBitmap(sketchView.getWidth(), sketchView.getHeight(), Bitmap.Config.ARGB_8888);
        strokeCanvas = new Canvas(strokeBitmap);
        // With clearBits 0 and setBits anti-alias plus bitmap filtering, both flags are forced on
        // for everything drawn to the stroke layer, whatever paint is used.
        strokeCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        strokeBitmap.setHasAlpha(true);

        backgroundLayerBitmap = Bitmap.createBitmap(sketchView.getWidth(), sketchView.getHeight(), Bitmap.Config.ARGB_8888);
        backgroundCanvas = new Canvas(backgroundLayerBitmap);

        bitmap = Bitmap.createBitmap(sketchView.getWidth(), sketchView.getHeight(), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(bitmap);
        translucentBitmap = Bitmap.createBitmap(sketchView.getWidth(), sketchView.getHeight(), Bitmap.Config.ARGB_8888);

        translucentCanvas = new Canvas(translucentBitmap);

        previewBitmap = Bitmap.createBitmap(sketchView.getWidth(), sketchView.getHeight(), Bitmap.Config.ARGB_8888);

        previewCanvas = new Canvas(previewBitmap);

        bitmap = Bitmap.createBitmap(sketchView.getWidth(), sketchView.getHeight(), Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(bitmap);


        // Two density-independent pixels converted to pixels for this device.
        scaledPadding = DensityUtil.dpToPx(sketchView.getContext(), 2);
        startDrawThread();
    }

    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }

    @Override
    public void onModeStart() {
        super.onModeStart();
        sketchView.getInstant().getState().drawMode = 2;
        // Raising needsRedraw and refreshing makes the view repaint once this mode is entered.
        needsRedraw = 1;
        sketchView.refreshCanvas();
    }

    @Override
    public void clearBuffer() {
        // Besides the base buffers, the main and bitmap canvases are cleared, and so is the draw
        // engine's content when one exists.
        super.clearBuffer();
        SketchView.clearCanvas(bitmapCanvas);
        SketchView.clearCanvas(mainCanvas);
        if (sketchView.drawEngine != null) {
            sketchView.drawEngine.clear();
        }
    }

    /**
     * Starts a stroke for the pointer at the event's action index, so the same code serves the
     * first down and later pointer-downs. No stroke is created unless document.drawMode is 2.
     */
    private void startStroke(MotionEvent event) {

        PointStrokeElement stroke = null;

        Logger.log(SketchView.TAG, "move_starttime-" + System.currentTimeMillis());

        // Runs only for the first pointer and without an engine: the current board is copied, over
        // the board's background colour, into the layer that drawSegment will show, which is the
        // stroke layer for opaque pens and the preview layer for translucent ones.
        if (sketchView.drawEngine == null && event.getPointerCount() == 1) {
            if (strokePaint.getAlpha() >= 255) {
                strokeCanvas.drawColor(sketchView.getResources().getColor(R.color.bg_whitebard));
                strokeCanvas.drawBitmap(sketchView.mainBitmap, 0, 0, null);
            } else {
                previewCanvas.drawColor(sketchView.getResources().getColor(R.color.bg_whitebard));
                previewCanvas.drawBitmap(sketchView.mainBitmap, 0, 0, null);
            }
        }

        needsRedraw = 0;
        // The pointer id, not the index, keys pointerStrokes, so later move events still find this
        // stroke after other pointers come and go.
        int id = event.getPointerId(event.getActionIndex());
        scaledStartX = scaledX;
        scaledStartY = scaledY;

        if (document.drawMode == 2) {
            currentStroke = new PointStrokeElement();
            currentStroke.setPenType(getPenMode());
            stroke = currentStroke;

            currentPath = new Path();

            PointData data = new PointData();
            data.toolType = event.getToolType(event.getActionIndex());
            data.eventTime = event.getEventTime();
            data.pressure = event.getPressure(event.getActionIndex());
            data.point = new PointF(scaledStartX, scaledStartY);

            Logger.log(SketchView.TAG, "Point-Down-" + scaledStartX + "-" + scaledStartY);

            // outline shares the brush's path, so appendPoint's isEmpty test tells whether the
            // brush has begun.
            currentStroke.outline = currentStroke.getBrush().getPath();

            // The first point is stored before appendPoint runs; because lastPoint is still null,
            // appendPoint skips its filters and calls beginStroke.
            currentStroke.points.add(data.copy());

            currentStroke.getBrush().setWidth(strokePaint.getStrokeWidth());

            Logger.log("getAlpha", "" + strokePaint.getAlpha());
            // A copy of strokePaint, so later changes to strokePaint do not reach this stroke.
            currentStroke.paint = new Paint(strokePaint);

            // Triangle brush paths are filled with a 1 px edge; curve brush paths are stroked at
            // the brush width.
            if (currentStroke.getBrush() instanceof TriangleStroke) {
                currentStroke.paint.setStyle(Paint.Style.FILL_AND_STROKE);
                currentStroke.paint.setStrokeWidth(1);
            } else if (currentStroke.getBrush() instanceof CurveStroke) {
                currentStroke.paint.setStyle(Paint.Style.STROKE);
                currentStroke.paint.setStrokeWidth(currentStroke.getBrush().getWidth());
            }

            pointerStrokes.put(id, currentStroke);

            appendPoint(data, currentStroke);

            // The stroke is added to history and to both element lists.
            SelectionAction selectionAction = new SelectionAction(document);
            selectionAction.addElement(stroke);
            pushAction(selectionAction);

            document.shapes.add(stroke);
            document.undoShapes.add(stroke);
        }
    }

    @Override
    public void handleDown(MotionEvent event) {
        startStroke(event);
    }

    @Override
    public void handlePointerDown(MotionEvent event) {
        startStroke(event);
    }

    @Override
    public void handleMove(MotionEvent event) {
        // Every pointer in the event is matched to its stroke by id. Only each pointer's current
        // sample is used; the historical samples are only counted in the log.
        if (document.drawMode == 2) {
            Logger.log(SketchView.TAG, "move_starttime-" + System.currentTimeMillis());
            int count = event.getPointerCount();
            for (int i = 0; i < count; i++) {
                int id = event.getPointerId(i);
                float x = event.getX(i);
                float y = event.getY(i);
                int historySize = event.getHistorySize();

                Logger.log(SketchView.TAG, "historySize" + historySize);

                // A pointer without a stroke is skipped; later pointers in the same event still get
                // their points.
                PointStrokeElement active = (PointStrokeElement) pointerStrokes.get(id);

                if (active == null) {
                    continue;
                }

                // Unlike in startStroke, the point is the raw event position, and it is stored in
                // points before appendPoint filters it.
                PointData data = new PointData();
                data.pressure = event.getPressure(i);
                data.point = new PointF(x, y);
                Logger.log(SketchView.TAG, "Point-move-" + x + "-" + y);
                data.toolType = event.getToolType(i);
                data.eventTime = event.getEventTime();
                active.points.add(data);
                appendPoint(data, active);
            }
        }
    }


    /**
     * Draws one new segment of a stroke. A point in the same integer pixel as the last one, or
     * less than 1 px from it, only replaces lastPoint and draws nothing. Example: last (10.2, 5.7)
     * and new (10.9, 5.1) both truncate to (10, 5) and return; last (10.9, 5) and new (11.1, 5)
     * fall in different pixels but are only 0.2 apart, so they also return.
     */
    private void appendPoint(PointData data, PointStrokeElement active) {
        // Fresh local path, separate from the field of the same name, that gathers this call's
        // segment paths.
        Path currentPath = new Path();
        if (active != null) {
            PointData lastPoint = active.lastPoint;

            if (lastPoint == null) {
                active.lastPoint = data.copy();
            } else {

                if ((int) active.lastPoint.point.x == (int) data.point.x
                        && (int) active.lastPoint.point.y == (int) data.point.y) {
                    active.lastPoint = data.copy();
                    return;
                }

                if (PointF.length(active.lastPoint.point.x - data.point.x, active.lastPoint.point.y - data.point.y) < 1) {
                    active.lastPoint = data.copy();
                    return;
                }
                // When computePressure rejects the point, it keeps the previous pressure so the segment's
                // width does not jump.
                if (active.computePressure(data)) {
                    active.lastPoint = data.copy();
                } else { //Update last segment pressures
                    data.pressure = new Float(active.lastPoint.pressure);
                    active.lastPoint = data.copy();
                }
            }

            RectF bounds;

            // An empty outline means the brush has no points yet, so the stroke is begun rather
            // than extended; the rectangle returned becomes the redraw bounds.
            if (active.outline.isEmpty()) {
                bounds = active.getBrush().beginStroke(data);
            } else {
                bounds = active.getBrush().extendStroke(data);
            }

            // A null result becomes a zero rectangle at the origin, which the padding below still
            // widens into a small area.
            if (bounds == null) {
                bounds = new RectF(0, 0, 0, 0);
            }

            // Pads by the brush width on every side; for example, bounds (100, 100, 120, 130) with
            // width 10 become (90, 90, 130, 140).
            bounds.left -= active.getBrush().getWidth();
            bounds.right += active.getBrush().getWidth();
            bounds.top -= active.getBrush().getWidth();
            bounds.bottom += active.getBrush().getWidth();

            // The brush's pending segment paths are merged into one path before the brush is
            // reset.
            List<Path> segments = active.getBrush().getPaths();
            for (int i = 0; i < segments.size(); i++) {
                currentPath.addPath(segments.get(i));
            }

            active.getBrush().reset();
            drawSegment(active, bounds, currentPath);
        }
    }

    // Inserts midpoints until no two neighbouring points are more than 20 apart
    public static List<PointF> interpolatePoints(PointF currentPoint, PointF nextPoint) {
        List<PointF> points = new ArrayList();
        points.add(currentPoint);
        points.add(nextPoint);
        boolean splitting = true;
        int maxDistance = 20;
        // After each insertion the scan restarts from index 0, and it ends only when a full pass
        // finds no gap over 20, so a gap of exactly 20 stays. Two equal points return just those
        // two points.
        while (splitting) {
            for (int i = 0; ; ) {
                if (i == points.size() - 1) {
                    splitting = false;
                    break;
                }
                float distance = StrokeDrawMode.distanceBetween(points.get(i), points.get(i + 1));
                if (distance > maxDistance) {
                    PointF midPoint = SketchView.midPoint(points.get(i).x, points.get(i).y, points.get(i + 1).x, points.get(i + 1).y);
                    points.add(i + 1, midPoint);
                    break;
                }
                i++;
            }
        }
        return points;
    }

    /**
     * Euclidean distance; for example, (0, 0) and (3, 4) give 5.
     */
    public static float distanceBetween(PointF sensorPoint1, PointF sensorPoint2) {
        return (float) Math.sqrt(Math.abs(Math.pow(sensorPoint1.x - sensorPoint2.x, 2)) +
                Math.abs(Math.pow(sensorPoint1.y - sensorPoint2.y, 2)));
    }

    @Override
    public void handlePointerUp(MotionEvent event) {
        // Only the lifting pointer's stroke ends, and the other pointers keep drawing. The shape
        // stays in document.shapes, while its undoShapes entry is removed a second later.
        pointerMarkers.remove(event.getPointerId(event.getActionIndex()));
        Shape oldStroke = pointerStrokes.get(event.getPointerId(event.getActionIndex()));
        pointerStrokes.remove(event.getPointerId(event.getActionIndex()));
        scheduleRemove(oldStroke);
    }

    @Override
    public void handleUp(MotionEvent event) {
        // The translucent snapshot is cleared first, so the refresh no longer shows it.
        previewCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        sketchView.refreshCanvas();
        document.undoShapes.clear();
        // The lifting pointer's stroke must be looked up before pointerStrokes is cleared below,
        // or the lookup would return null.
        Shape oldStroke = pointerStrokes.get(event.getPointerId(event.getActionIndex()));
        scheduleRemove(oldStroke);
        pointerMarkers.clear();
        pointerStrokes.clear();
        pendingClear = 1;
        try {
            // Blocks the calling thread for 60 ms before the engine and the stroke layer are
            // cleared.
            Thread.sleep(60);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (sketchView.drawEngine != null) {
            sketchView.drawEngine.clear();
        }
        SketchView.clearCanvas(strokeCanvas);
        strokeCanvas.drawColor(Color.TRANSPARENT);
    }


    /**
     * One pending drawSegment call, holding the stroke, its redraw bounds and the segment path, as
     * taken by the draw thread.
     */
    class DrawTask {
        public PointStrokeElement stroke;
        public RectF bounds;
        public Path path;
    }


    /**
     * Called from appendPoint and, for queued tasks, from the draw thread. The bounds get a
     * further 50 px on each side, so the earlier example (90, 90, 130, 140) becomes (40, 40, 180,
     * 190), which is the region locked on the surface.
     */
    private void drawSegment(PointStrokeElement active, RectF bounds, Path path) {
        Logger.log(SketchView.TAG, "move_starttime-" + System.currentTimeMillis());


        bounds.left -= 50;
        bounds.right += 50;
        bounds.top -= 50;
        bounds.bottom += 50;


        if (sketchView.drawEngine != null) {
            // With a draw engine, the segment is drawn onto the stroke layer and the whole layer
            // is copied into the engine's canvas through copyPaint, replacing what was there.
            active.drawPathReplace(strokeCanvas, path);
            sketchView.drawEngine.getCanvas().drawBitmap(strokeBitmap, 0, 0, copyPaint);
        } else {

            // For translucent pens, every active stroke is redrawn onto the cleared translucent layer as
            // a whole path, so overlapping segments are not composited twice.
            if (active.paint.getAlpha() < 255) {
                translucentCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                for (Integer key : pointerStrokes.keySet()) {
                    PointStrokeElement targetActive = (PointStrokeElement) pointerStrokes.get(key);
                    translucentCanvas.drawPath(targetActive.getBrush().getPath(), active.paint);
                }
            }
            // Opaque pens build up on the stroke layer, which already holds the board snapshot
            // from startStroke.
            active.drawPathOver(strokeCanvas, path);

            // Only the padded bounds are locked, so only that part of the surface is redrawn, and
            // the int casts truncate the float edges. lockCanvas can return null, for example when
            // the surface is not ready, and the frame is then skipped.
            Canvas canvas = SurfaceManager.getInstance().getSurfaceCanvas().lockCanvas(new Rect((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
            if (canvas != null) {
                // For translucent pens the layers go down in order: background colour, then the
                // board snapshot, then the freshly rebuilt translucent layer, so the stroke is
                // composited over the board only once.
                if (active.paint.getAlpha() < 255) {
                    canvas.drawColor(sketchView.getResources().getColor(R.color.bg_whitebard));
                    canvas.drawBitmap(previewBitmap, 0, 0, null);
                    canvas.drawBitmap(translucentBitmap, 0, 0, null);
                } else {
                    canvas.drawBitmap(strokeBitmap, 0, 0, null);
                }

                // Posting releases the lock, so it has to follow every lockCanvas that returned a
                // canvas.
                SurfaceManager.getInstance().getSurfaceCanvas().getSurfaceHolder().unlockCanvasAndPost(canvas);
            }
        }
        Logger.log(SketchView.TAG, "move_endtime-" + System.currentTimeMillis());
    }

    // Drops the finished stroke from the live element list one second later
    private void scheduleRemove(Shape oldStroke) {
        // timer emits a single 0 after one second on RxJava's computation scheduler, so the
        // removal runs off the touch thread.
        Observable.timer(1l, TimeUnit.SECONDS).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                removeElement(oldStroke, (Long) o);
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }

        });
    }

    /**
     * Removes the stroke from undoShapes only; document.shapes keeps it.
     */
    private void removeElement(Shape oldStroke, Long tick) {
        document.undoShapes.remove(oldStroke);
    }

    @Override
    public void drawSelf(Canvas sourceCanvas) {
        // mainCanvas is rebuilt from the background and every shape in document.shapes, and then
        // backgroundBitmap is painted scaled to fill bitmapCanvas.
        SketchView.clearCanvas(mainCanvas);
        sketchView.drawBackground(mainCanvas);
        for (Shape element : document.shapes) {
            element.draw(mainCanvas);
        }
        SketchView.clearCanvas(bitmapCanvas);
        bitmapCanvas.drawColor(Color.TRANSPARENT);

        bitmapCanvas.drawBitmap(backgroundBitmap, new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight()), new Rect(0, 0, bitmapCanvas.getWidth(), bitmapCanvas.getHeight()), null);
        needsRedraw = 0;
    }


    /**
     * Loops forever on a max-priority thread: take() blocks until a task is queued, and an
     * interrupt is only printed, so the loop keeps going.
     */
    private void startDrawThread() {
        Thread drawThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        DrawTask task = drawTaskQueue.take();
                        drawSegment(task.stroke, task.bounds, task.path);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        drawThread.setPriority(Thread.MAX_PRIORITY);
        drawThread.start();
    }

    @Override
    public void drawBack(Canvas sourceCanvas) {
    }

    @Override
    public void drawOver(Canvas sourceCanvas) {
    }

    @Override
    public int getModeId() {
        return 1;
    }

    volatile int threadState = 0;

    private LinkedBlockingQueue<MotionEvent> motionEventQueue = new LinkedBlockingQueue<>();

}
