/*
 * Erases whiteboard shapes along the path of a touch gesture. Touch points are drawn as a trail,
 * filled in between moves and queued for a background EraserThread, which turns each point into an
 * eraser rectangle. Shapes whose bounds meet the rectangle are split into groups of three, and
 * each group goes to a pooled EraseTask on a shared executor. Each task cuts point strokes around
 * the rectangle or marks whole shapes for removal, collecting the results in shared static lists,
 * and the last task of a pass merges them into the stroke list under its lock. The processing flag
 * keeps one pass running at a time, and the pen-up records the list as it was before and after the
 * gesture as an undoable action.
 */
package com.cynorel.whiteboardlib.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import com.cynorel.whiteboardlib.DeviceInfo;
import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.thread.ThreadPools;
import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.model.PointData;
import com.cynorel.whiteboardlib.shape.FilledPathShape;
import com.cynorel.whiteboardlib.shape.FreehandShape;
import com.cynorel.whiteboardlib.shape.ImageShape;
import com.cynorel.whiteboardlib.shape.MultiPathShape;
import com.cynorel.whiteboardlib.shape.PathShape;
import com.cynorel.whiteboardlib.shape.PointStrokeElement;
import com.cynorel.whiteboardlib.shape.Shape;
import com.cynorel.whiteboardlib.shape.base.PathElement;
import com.cynorel.whiteboardlib.canvas.SurfaceManager;
import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.view.action.StateSwapAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * State is shared between the touch handlers, EraserThread and the EraseTasks on the pool; the
 * volatile fields, the static lists and the locks below carry data and order between them.
 */
public class EraserMode extends BaseSketchMode {

    /**
     * Makes the pendingSegments countdown and the merge in applyPendingErase one step across pool
     * threads. Being static, it is shared by every EraserMode instance.
     */
    private static Lock mergeLock = new ReentrantLock();

    /**
     * Split pieces made by collectEraseSegments during one pass, each carrying the index of the
     * stroke it came from. Several EraseTasks add to it at once, hence the synchronized list; it
     * is emptied after every merge.
     */
    static volatile List<Shape> baseElements =  Collections.synchronizedList(new ArrayList<>());
    /**
     * Shapes to take out of the stroke list when the pass merges. A point stroke that was cut is
     * listed here as well, so only its pieces remain.
     */
    static volatile List<Shape> deleteElements =  Collections.synchronizedList(new ArrayList<>());
    /**
     * Guards signalCondition, and in handleDown and EraserThread also the status checks around a
     * pen-up finish.
     */
    private static Lock signalLock = new ReentrantLock();
    /**
     * EraserThread waits on it while the point queue is empty; signal() wakes it after a point is
     * queued, after a merge, or at a pen-up that leaves work behind.
     */
    public static Condition signalCondition = signalLock.newCondition();
    /**
     * Checked only at the top of each turn of the worker's loop, so a waiting thread leaves only
     * after it is woken.
     */
    public static volatile int stopFlag = 0; //stopFlag!=0 时擦除线程退出

    /**
     * 1 from the moment EraserThread takes a point, if the stroke list is not empty, until that
     * pass merges; otherwise 0. While it is 1 the worker takes no more points, so passes never
     * overlap.
     */
    static volatile int processing = 0;


    /**
     * Renders the eraser trail on the overlay. setOverlayCanvas builds it, and eraseAt and
     * handleDown use it without a null check, so that call must come first.
     */
    private Painter engine;
    /**
     * When true, finish switches the view back to fallbackMode at the end of each gesture.
     */
    public boolean isBackHand = false;
    /**
     * Started by the first handleDown; later downs check isAlive before starting it.
     */
    EraserThread calcThread = new EraserThread();
    float offset = 0F;

    private MotionEvent lastEvent;
    /**
     * Previous move position. 0,0 marks the first point of a gesture, as set in handleDown.
     */
    float lastX, lastY;
    List<PointF> points = new ArrayList<>();

    /* Current action while erasing; finish records it, on EraserThread when it finishes the gesture. */
    volatile StateSwapAction currentSession;
    /**
     * Stroke count seen at the last drawSelf.
     */
    int size;

    /**
     * Gesture phase: 0 after a down, 1 while moving, 2 while the pen-up repaints and finishes, 3
     * when the pen lifted with work still pending and EraserThread must finish. drawSelf repaints
     * mainCanvas only in 0 and 2.
     */
    volatile int status = 0;

    private float defaultHalfWidth = 30;

    /**
     * Number of EraseTasks of the current pass that have not yet reported to applyPendingErase.
     */
    volatile Integer pendingSegments;
    /* Width of eraser. */
    private float eraserWidth = defaultHalfWidth * 2;
    /**
     * Width to height ratio of the eraser rectangle; buildEraseRect divides the width by it.
     */
    private float eraserRatio = 0.6f;

    /**
     * Ids of fingers down, in the order they touched; handleMove follows the earliest one still
     * present.
     */
    List<Integer> pointerIds = new ArrayList<>();
    /**
     * Points waiting for EraserThread. Capacity is 5120, and add on a full queue throws
     * IllegalStateException rather than blocking.
     */
    ArrayBlockingQueue<PointF> pointQueue = new ArrayBlockingQueue<>(5120);
    private volatile LinkedBlockingQueue<PointF> pendingPoints = new LinkedBlockingQueue<>();

    /**
     * 初始化
     */
    public EraserMode(View sketchView, List<Shape> strokes, Board board) {
        super(sketchView, strokes, board);
        // Registers mode id 5, the same value getModeId returns.
        setModeId(5);
    }

    /**
     * The renderer draws on the view's overlay canvas and bitmap, which exist only from the first
     * draw on and are made anew after resetAll, so it is set up whenever they are handed in.
     */
    @Override
    public void setOverlayCanvas(Canvas canvas) {
        super.setOverlayCanvas(canvas);
        createEngine(sketchView, canvas, sketchView.cacheBitmap);
        engine.init();
        // createEngine has just replaced any previous renderer, so the stored width is applied to
        // the new one.
        setEraserWidth(eraserWidth);
    }


    // 设置橡皮擦宽度
    public void setEraserWidth(float width) {
        // Stored so setOverlayCanvas can apply it to a renderer made later; before the first
        // canvas only this field changes.
        eraserWidth = width;

        Painter renderEngine = engine;

        if (renderEngine != null) {

            // Each renderer takes the width through its own setter; a Painter of another type
            // keeps its size.
            if (renderEngine instanceof BrushPainter) {
                ((BrushPainter) renderEngine).setBrushSize(width);

            } else if (renderEngine instanceof StrokeRenderer) {
                ((StrokeRenderer) renderEngine).setStrokeWidth(width);

            }
        }
    }

    /**
     * 设置笔迹渲染引擎
     */
    private void createEngine(SketchView sketchView, Canvas canvas, Bitmap overlayBitmap) {
        // The render engine is chosen by device brand. Both renderers receive the same view,
        // canvas and overlay bitmap.
        if (Build.BRAND.equals(DeviceInfo.Brands.ALT_RENDER_BRAND)) {
            engine = new BrushPainter(sketchView, canvas, overlayBitmap);
        } else {
            engine = new StrokeRenderer(sketchView, canvas, overlayBitmap);
        }
    }


    /**
     * Called for the first contact and for each move to a new position. It draws the trail through
     * engine and queues points for EraserThread; the erasing itself happens on that thread, one
     * rectangle per queued point.
     */
    public void eraseAt(MotionEvent event, Canvas canvas, float x, float y) {
        if (event == null) return;
        if (canvas == null) return;
        // Returns for pen-up and for an action of -1, so no point is added once the finger lifts.
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == -1) return;
        engine.addPoint(x, y);
        RectF area = buildEraseRect(x, y);
        // lastX and lastY are zero only at the first contact, as reset in handleDown. Later moves
        // fill the gap from the previous point, so fast strokes leave no unerased holes.
        if (lastX != 0 && lastY != 0) {
            PointF last = new PointF(lastX, lastY);
            PointF current = new PointF(x, y);
            // The points interpolatePoints returns for the segment from the last position to the
            // current one are each queued and so each get their own erase rectangle.
            List<PointF> result = StrokeDrawMode.interpolatePoints(last, current);
            points.addAll(result);
            for (PointF point : result) {
                // Points are queued only while the worker runs; handleDown starts it before
                // calling this.
                if (calcThread.isAlive()) {
                    enqueuePoint(point);
                }
            }
        } else {
            RectF rectFAll = new RectF();
            rectFAll.left = area.left - offset;
            rectFAll.right = area.right + offset;
            rectFAll.top = area.top - offset;
            rectFAll.bottom = area.bottom + offset;
            PointF pointF = new PointF(x, y);
            // First contact of a gesture: only the touch point itself is queued.
            if (calcThread.isAlive()) {
                enqueuePoint(pointF);
            }
            points.add(pointF);

        }
    }

    /**
     * The rectangle is eraserWidth wide and eraserWidth / eraserRatio tall, centred on the point.
     * With width 60 and ratio 0.6, left and right are x-30 and x+30, halfHeight is 60 / 0.6 / 2 =
     * 50, giving a 60 by 100 box.
     */
    private RectF buildEraseRect(float x, float y) {
        RectF rectF = new RectF();
        rectF.left = x - eraserWidth / 2;
        rectF.right = x + eraserWidth / 2;
        float halfHeight = rectF.width() / eraserRatio / 2;
        rectF.top = y - halfHeight;
        rectF.bottom = y + halfHeight;
        return rectF;
    }

    /**
     * The point is queued before the worker is woken, so a thread waiting on an empty queue finds
     * it when it wakes.
     */
    private void enqueuePoint(PointF point) {
        pointQueue.add(point);
        signal();
    }

    /**
     * signalAll must be called with the Condition's lock held, so the lock is taken just for the
     * call.
     */
    public static void signal() {
        try {
            signalLock.lock();
            signalCondition.signalAll();
        } finally {
            signalLock.unlock();
        }
    }

    /**
     * 笔画擦除
     *
     * @param rectFAll
     */
    public void eraseStrokes(RectF rectFAll) {

        // Runs on EraserThread. Shapes whose bounds meet the rectangle are found first; with none,
        // no task will reach applyPendingErase, so the pass ends here by clearing processing and
        // the busy flag.
        List<Shape> shapeList = findIntersecting(rectFAll, shapes);

        if (shapeList.size() == 0) {
            processing = 0;
            clearBusyFlag();
            return;
        }

        Logger.log("EraserMode", "mAllStrokeRecordList.size\uff1a" + shapes.size());
        int size = shapeList.size();

        List<List<Shape>> groups = Collections.synchronizedList(new ArrayList<>());
        List<Shape> group = Collections.synchronizedList(new ArrayList<Shape>());
        // 每三个元素分为一组，每组交给一个任务处理
        int segmentSize = 3;
        // Seven hits give groups of 3, 3 and 1, so pendingSegments becomes 3.
        for (int i = 0; i < size; i++) {

            if (i % segmentSize == 0) {
                group = Collections.synchronizedList(new ArrayList<Shape>());
                groups.add(group);
            }
            group.add(shapeList.get(i));
        }
        // Set before any task is submitted, so an early task cannot count down to zero while
        // others are still being queued.
        pendingSegments = groups.size();


        for (int i = 0; i < groups.size(); i++) {

            // Every task gets the same stroke list and this mode; a pooled task is reused with
            // fresh data.
            EraseTask task = EraseTask.obtain(shapes, EraserMode.this);
            task.setData(groups.get(i), rectFAll);

            // Tasks run on ThreadPools.executor; their results meet only in baseElements,
            // deleteElements and applyPendingErase.
            ThreadPools.executor.execute(task);

        }


    }

    /**
     * Clears the view's dirty flag, which EraserThread set when the pass began.
     */
    private void clearBusyFlag() {
       sketchView.dirty = false;
    }

    //查找与擦除区域相交的元素
    public static List<Shape> findIntersecting(RectF rectFAll, List<Shape> allShapeList) {

        // A coarse filter: each shape's path bounds, grown by half its stroke width, are tested
        // against the rectangle. A hit only means the shape may be erased, and
        // collectEraseSegments decides. Images are tested in their own coordinates, and shapes of
        // other types are not returned.
        List<Shape> intersectingList = new ArrayList<>();

        RectF bounds = new RectF();
        PathMeasure pathMeasure = new PathMeasure();
        for (int i = 0; i < allShapeList.size(); i++) {
            Shape shape = allShapeList.get(i);
            // Half the stroke width, since the path runs through the middle of the drawn line: a
            // stroke 8 wide along x=100 covers 96 to 104.
            float offset = shape.paint.getStrokeWidth() / 2;
            shape.getType();

            boolean intersects;
            if (shape instanceof PointStrokeElement) {
                PointStrokeElement pointStrokeElement = (PointStrokeElement) shape;
                pointStrokeElement.outline.computeBounds(bounds, false);
                bounds.left -= offset;
                bounds.top -= offset;
                bounds.right += offset;
                bounds.bottom += offset;
                intersects = bounds.intersects(rectFAll.left, rectFAll.top,
                        rectFAll.right, rectFAll.bottom) || rectFAll.contains(bounds);
            } else if (shape instanceof FreehandShape) {
                FreehandShape freehandShape = (FreehandShape) shape;
                freehandShape.outline.computeBounds(bounds, false);
                bounds.left -= offset;
                bounds.top -= offset;
                bounds.right += offset;
                bounds.bottom += offset;
                intersects = bounds.intersects(rectFAll.left, rectFAll.top,
                        rectFAll.right, rectFAll.bottom) || rectFAll.contains(bounds);
            } else if (shape instanceof PathElement) {
                PathElement pathElement = (PathElement) shape;
                pathElement.path.computeBounds(bounds, false);
                bounds.left -= offset;
                bounds.top -= offset;
                bounds.right += offset;
                bounds.bottom += offset;
                intersects = bounds.intersects(rectFAll.left, rectFAll.top,
                        rectFAll.right, rectFAll.bottom) || rectFAll.contains(bounds);
            } else if (shape instanceof PathShape) {
                PathShape pathShape = (PathShape) shape;
                pathShape.outline.computeBounds(bounds, false);
                bounds.left -= offset;
                bounds.top -= offset;
                bounds.right += offset;
                bounds.bottom += offset;
                intersects = bounds.intersects(rectFAll.left, rectFAll.top,
                        rectFAll.right, rectFAll.bottom) || rectFAll.contains(bounds);
            } else if (shape instanceof MultiPathShape) {
                MultiPathShape multiPathShape = (MultiPathShape) shape;
                // Counts as a hit if any one of its styled paths meets the rectangle.
                intersects = false;

                for (MultiPathShape.StyledPath element : multiPathShape.entries) {

                    element.outline.computeBounds(bounds, false);
                    bounds.left -= offset;
                    bounds.top -= offset;
                    bounds.right += offset;
                    bounds.bottom += offset;
                    if (bounds.intersects(rectFAll.left, rectFAll.top,
                            rectFAll.right, rectFAll.bottom) || rectFAll.contains(bounds)) {
                        intersects = true;
                    }
                }
            } else if (shape instanceof FilledPathShape) {
                FilledPathShape filledPathShape = (FilledPathShape) shape;
                filledPathShape.outline.computeBounds(bounds, false);
                bounds.left -= offset;
                bounds.top -= offset;
                bounds.right += offset;
                bounds.bottom += offset;
                intersects = bounds.intersects(rectFAll.left, rectFAll.top,
                        rectFAll.right, rectFAll.bottom) || rectFAll.contains(bounds);
            } else if (shape instanceof ImageShape) {
                ImageShape imageShape = (ImageShape) shape;
                //将擦除区域映射到图片自身坐标系
                Matrix matrix = new Matrix();
                // The inverse of bitmapMatrix takes view coordinates into the bitmap's own, where
                // imageShape.bounds lies. mapRect yields the box around the mapped corners, so
                // under rotation the box tested is larger than the rotated rectangle.
                imageShape.bitmapMatrix.invert(matrix);
                RectF rectFImage = new RectF();
                matrix.mapRect(rectFImage, rectFAll);
                intersects = imageShape.bounds.intersects(
                        rectFImage.left, rectFImage.top,
                        rectFImage.right, rectFImage.bottom);
            } else {
                intersects = false;
            }
            if (intersects) {
                intersectingList.add(shape);
            }

        }


        return intersectingList;
    }

    /**
     * Every EraseTask calls this once its group is done. mergeLock makes the countdown and the final
     * merge atomic, so only the task that brings pendingSegments to zero applies the results.
     */
    private static void applyPendingErase(List<Shape> strokes, EraserMode mode) {

        try {
            mergeLock.lock();
            // The guard keeps the count from going below zero.
            if (mode.pendingSegments > 0) {
                mode.pendingSegments = mode.pendingSegments - 1;

                Logger.log("EraserMode", "startEngList_threadId-allWordSize-1::" + mode.pendingSegments);
            }
            // 所有分组处理完毕后统一插入分割后的元素并删除被擦除的元素
            if (mode.pendingSegments == 0) {
                // Drawing the list holds its lock too, so it never shows a merge half done.
                synchronized (strokes) {
                    if (baseElements.size() >= 1) {
                        // Sorted by recorded index, pieces of one stroke in the order they were made.
                        Collections.sort(baseElements, (a, b) -> a.insertIndex - b.insertIndex);
                        for (int i = baseElements.size() - 1; i >= 0; i--) {
                            Shape shape = baseElements.get(i);

                            // Each split piece goes right after the stroke it came from, using the
                            // index recorded when the piece was made. Pieces are inserted from the
                            // highest index down and before the originals are removed, so no insert
                            // shifts a stroke whose pieces are still to come.
                            strokes.add(shape.insertIndex + 1, shape);
                        }
                    }

                    Logger.log("EraserMode", "Eraser-addBaseElements-" + baseElements.size() + "deleteElements-" + deleteElements.size());


                    // Runs after the inserts, which rely on the recorded indices still pointing at
                    // the originals.
                    strokes.removeAll(deleteElements);
                }
                // Cleared for the next pass; every task of this pass has already added to them by
                // now.
                baseElements.clear();
                deleteElements.clear();

                // Ends the pass, and the signal lets EraserThread take its next point.
                processing = 0;
                mode.clearBusyFlag();
                signal();
            }
        } finally {
            mergeLock.unlock();
        }
    }

    /*
     * @param rectFAll 判断区域
     * @param elements 判断集合
     * @param allElements 全部元素
     */
    public static void collectEraseSegments(RectF rectFAll,
                                            List<Shape> elements, List<Shape> allElements) {

        // Runs on a pool thread for one group. A point stroke is cut around its points that lie in
        // the rectangle: the runs outside become new pieces in baseElements and the original goes
        // to deleteElements. Any other kind is removed whole when a sample on its path, or for
        // images its box, falls in the rectangle. allElements is only read here, to record
        // indices.
        boolean intersects = false;

        int size = 0;

        RectF bounds = new RectF(), segBounds = new RectF();
        PathMeasure pathMeasure = new PathMeasure();


        Iterator<Shape> iterator = elements.iterator();
        while (iterator.hasNext()) {
            size += 1;
            Shape shape = iterator.next();
            float offset = shape.paint.getStrokeWidth() / 2;
            shape.getType();

            check:
            {
                if (shape instanceof PointStrokeElement) {
                    PointStrokeElement pointStrokeElement = (PointStrokeElement) shape;
                    pointStrokeElement.outline.computeBounds(bounds, false);
                    bounds.left -= offset;
                    bounds.top -= offset;
                    bounds.right += offset;
                    bounds.bottom += offset;

                    // select tells whether the previous point lay inside the rectangle, and
                    // leftIndex where the current outside run began. For 10 points with 3 and 4
                    // inside: at 3 a piece of points 0 to 2 is made, at 5 leftIndex becomes 5, and
                    // at point 9 a piece of 5 to 9 is made, after which the original is marked for
                    // removal.
                    boolean select = false;
                    int leftIndex = 0;

                    // 按擦除区域把笔迹分割成若干段
                    for (int i = 0; i < pointStrokeElement.points.size(); i++) {

                        PointData point = pointStrokeElement.points.get(i);

                        if (rectFAll.contains(point.point.x, point.point.y)) {
                            // A piece ends where an inside run begins, so a stroke that starts
                            // inside has no piece before it. Pieces made here have no minimum
                            // length.
                            if (select == false && i > 0) {

                                PointStrokeElement shapeBase = new PointStrokeElement();
                                shapeBase.setPenType(pointStrokeElement.penType);
                                shapeBase.getBrush().setWidth(pointStrokeElement.getBrush().getWidth());

                                shapeBase.points.clear();
                                shapeBase.paint = new Paint(pointStrokeElement.paint);
                                for (PointData point1 : pointStrokeElement.points.subList(leftIndex, i)) {
                                    shapeBase.points.add(point1.copy());
                                }
                                shapeBase.updatePath(shapeBase.points);

                                // Index of the original in the full list, read before the merge
                                // changes it; applyPendingErase inserts the piece right after it.
                                shapeBase.insertIndex = allElements.indexOf(pointStrokeElement);
                                baseElements.add(shapeBase);
                            }

                            intersects = true;
                            select = true;
                        } else {

                            if (i == 0) {
                                leftIndex = i;
                            }

                            if (select == true) {
                                leftIndex = i;
                            }

                            //最后一个点，保留擦除区域之后的部分
                            if (i == pointStrokeElement.points.size() - 1 && intersects) {

                                // The tail piece is kept only with more than two points, so tiny
                                // leftovers vanish. If the last point lies inside, this branch is
                                // never reached and there is no tail.
                                if (pointStrokeElement.points.subList(leftIndex, pointStrokeElement.points.size()).size() > 2) {

                                    PointStrokeElement shapeBase = new PointStrokeElement();
                                    shapeBase.setPenType(pointStrokeElement.penType);
                                    shapeBase.getBrush().setWidth(pointStrokeElement.getBrush().getWidth());

                                    shapeBase.points.clear();
                                    shapeBase.paint = new Paint(pointStrokeElement.paint);
                                    //分割后元素
                                    shapeBase.points.addAll(pointStrokeElement.points.subList(leftIndex, pointStrokeElement.points.size()));
                                    shapeBase.updatePath(shapeBase.points);


                                    shapeBase.insertIndex = allElements.indexOf(pointStrokeElement);
                                    baseElements.add(shapeBase);

                                }
                            }
                            select = false;
                        }
                    }

                } else if (shape instanceof FreehandShape) {
                    FreehandShape freehandShape = (FreehandShape) shape;
                    freehandShape.outline.computeBounds(bounds, false);
                    bounds.left -= offset;
                    bounds.top -= offset;
                    bounds.right += offset;
                    bounds.bottom += offset;

                    if (bounds.intersects(rectFAll.left, rectFAll.top,
                            rectFAll.right, rectFAll.bottom) || rectFAll.contains(bounds)) {

                        // The bounds only narrow the search: the path is sampled every 20 units
                        // and the shape is removed if any sample lies in the rectangle. A path
                        // shorter than 10 leaves the labelled block before the final test, so it
                        // is kept.
                        pathMeasure.setPath(freehandShape.outline, false);
                        float pathLeng = pathMeasure.getLength();
                        if (pathLeng < 10) {
                            break check;
                        }

                        Logger.log("EraserMode", "pathLeng-" + pathLeng);
                        intersects = false;
                        float step = 20;   //每次取点的间隔
                        float currentPos = 0;//当前位置
                        float[] tan = new float[2];//当前点坐标
                        // currentPos grows before each sample, so the first sample is at 20, not
                        // 0. PathMeasure clamps the distance to the length, so the end is sampled
                        // too: a path 50 long is sampled at 20, 40 and 50.
                        while (currentPos <= pathLeng) {
                            currentPos += step;
                            pathMeasure.getPosTan(currentPos, tan, null);
                            if (rectFAll.contains(tan[0], tan[1]) && elements.contains(shape)) {
                                intersects = true;
                            }
                        }
                    } else {
                        intersects = false;
                    }
                } else if (shape instanceof PathElement) {
                    PathElement pathElement = (PathElement) shape;
                    pathElement.path.computeBounds(bounds, false);
                    bounds.left -= offset;
                    bounds.top -= offset;
                    bounds.right += offset;
                    bounds.bottom += offset;

                    if (bounds.intersects(rectFAll.left, rectFAll.top,
                            rectFAll.right, rectFAll.bottom) || rectFAll.contains(bounds)) {

                        // Same sampling as for freehand shapes, with a finer step of 10.
                        pathMeasure.setPath(pathElement.path, false);
                        float pathLeng = pathMeasure.getLength();
                        if (pathLeng < 10) {
                            break check;
                        }

                        Logger.log("EraserMode", "pathLeng-" + pathLeng);
                        intersects = false;
                        float step = 10;   //每次取点的间隔
                        float currentPos = 0;//当前位置
                        float[] tan = new float[2];//当前点坐标
                        while (currentPos <= pathLeng) {
                            currentPos += step;
                            pathMeasure.getPosTan(currentPos, tan, null);
                            if (rectFAll.contains(tan[0], tan[1]) && elements.contains(shape)) {
                                intersects = true;
                            }
                        }
                    } else {
                        intersects = false;
                    }
                } else if (shape instanceof PathShape) {
                    PathShape pathShape = (PathShape) shape;
                    pathShape.outline.computeBounds(bounds, false);
                    bounds.left -= offset;
                    bounds.top -= offset;
                    bounds.right += offset;
                    bounds.bottom += offset;

                    if (!bounds.intersects(rectFAll.left, rectFAll.top,
                            rectFAll.right, rectFAll.bottom) && !rectFAll.contains(bounds)) {
                        intersects = false;
                    } else {

                        // Sampled every 30; positions are cut to whole numbers before the
                        // containment test.
                        pathMeasure.setPath(pathShape.outline, false);
                        float pathLeng = pathMeasure.getLength();
                        if (pathLeng < 10) {
                            break check;
                        }

                        Logger.log("EraserMode", "pathLeng-" + pathLeng);
                        intersects = false;
                        float step = 30;   //每次取点的间隔
                        float currentPos = 0;//当前位置
                        float[] tan = new float[2];//当前点坐标
                        while (currentPos <= pathLeng) {
                            currentPos += step;
                            pathMeasure.getPosTan(currentPos, tan, null);
                            if (rectFAll.contains((int) tan[0], (int) tan[1]) && elements.contains(shape)) {
                                intersects = true;
                            }
                        }
                    }
                } else if (shape instanceof MultiPathShape) {
                    MultiPathShape multiPathShape = (MultiPathShape) shape;
                    intersects = false;

                    // Each styled path is tested on its own, and any hit removes the whole shape.
                    for (MultiPathShape.StyledPath element : multiPathShape.entries) {

                        element.outline.computeBounds(bounds, false);
                        bounds.left -= offset;
                        bounds.top -= offset;
                        bounds.right += offset;
                        bounds.bottom += offset;
                        if (!bounds.intersects(rectFAll.left, rectFAll.top,
                                rectFAll.right, rectFAll.bottom) && !rectFAll.contains(bounds)) {
                            continue;
                        }

                        pathMeasure.setPath(element.outline, false);
                        float pathLeng = pathMeasure.getLength();
                        // Unlike the single-path kinds, a path shorter than 10 here counts as a
                        // hit and marks the shape for removal.
                        if (pathLeng < 10) {
                            intersects = true;
                            continue;
                        }

                        Logger.log("EraserMode", "pathLeng-" + pathLeng);
                        float step = 30;   //每次取点的间隔
                        float currentPos = 0;//当前位置
                        float[] tan = new float[2];//当前点坐标
                        while (currentPos <= pathLeng) {
                            currentPos += step;
                            pathMeasure.getPosTan(currentPos, tan, null);
                            if (rectFAll.contains((int) tan[0], (int) tan[1]) && elements.contains(shape)) {
                                intersects = true;
                            }
                        }

                        //StyledPath 可能含有多个contour，逐个检查
                        while (pathMeasure.nextContour()) {

                            pathLeng = pathMeasure.getLength();
                            if (pathLeng < 10) {
                                intersects = true;
                                continue;
                            }

                            Logger.log("EraserMode", "pathLeng-" + pathLeng);
                            currentPos = 0;
                            while (currentPos <= pathLeng) {
                                currentPos += step;
                                pathMeasure.getPosTan(currentPos, tan, null);
                                if (rectFAll.contains((int) tan[0], (int) tan[1]) && elements.contains(shape)) {
                                    intersects = true;
                                }
                            }
                        }
                    }

                } else if (shape instanceof FilledPathShape) {
                    FilledPathShape filledPathShape = (FilledPathShape) shape;
                    filledPathShape.outline.computeBounds(bounds, false);
                    bounds.left -= offset;
                    bounds.top -= offset;
                    bounds.right += offset;
                    bounds.bottom += offset;

                    if (!bounds.intersects(rectFAll.left, rectFAll.top,
                            rectFAll.right, rectFAll.bottom) && !rectFAll.contains(bounds)) {
                        intersects = false;
                    } else {

                        pathMeasure.setPath(filledPathShape.outline, false);
                        float pathLeng = pathMeasure.getLength();
                        // A short filled outline is listed for removal right here, since the
                        // labelled block is left before the shared add below.
                        if (pathLeng < 10) {
                            deleteElements.add(shape);
                            break check;
                        }

                        Logger.log("EraserMode", "pathLeng-" + pathLeng);
                        float step = 30;   //每次取点的间隔
                        float currentPos = 0;//当前位置
                        intersects = false;
                        float[] tan = new float[2];//当前点坐标
                        while (currentPos <= pathLeng) {
                            currentPos += step;
                            pathMeasure.getPosTan(currentPos, tan, null);
                            if (rectFAll.contains((int) tan[0], (int) tan[1]) && elements.contains(shape)) {
                                intersects = true;
                            }
                        }
                    }
                } else if (shape instanceof ImageShape) {
                    ImageShape imageShape = (ImageShape) shape;
                    //将擦除区域映射到图片自身坐标系
                    Matrix matrix = new Matrix();
                    imageShape.bitmapMatrix.invert(matrix);
                    RectF rectFImage = new RectF();
                    matrix.mapRect(rectFImage, rectFAll);
                    // Only the mapped box is compared, so any overlap removes the whole image.
                    intersects = imageShape.bounds.intersects(
                            rectFImage.left, rectFImage.top,
                            rectFImage.right, rectFImage.bottom);
                } else {
                    intersects = false;
                }

                // The whole shape is listed for removal; for a cut point stroke this removes the
                // original, whose pieces are already in baseElements.
                if (intersects == true) {
                    deleteElements.add(shape);

                }
                Logger.log("EraserMode", "createElementDraw.points-" + baseElements.size() + "-" + deleteElements.size());
            }
            // Reset so the next shape starts unmarked; break check lands just before this line,
            // skipping the add.
            intersects = false;

        }
        Logger.log("EraserMode", "chishu-while (iterator.hasNext()):" + size);

    }

    /**
     * Only the first finger starts a gesture; a down with a higher action index is recorded for
     * handleMove and returns.
     */
    @Override
    public void handleDown(MotionEvent event) {

        Logger.log("EraserMode", "point-id-add:" + event.getPointerId(event.getActionIndex()));
        pointerIds.add(event.getPointerId(event.getActionIndex()));
        Logger.log("EraserMode", "event.getPointerCount-childDown-index" + event.getActionIndex() + "id:" + event.getPointerId(event.getActionIndex()));
        int index = event.getActionIndex();
        if (index > 0) {
            return;
        }
        float x = event.getX();
        float y = event.getY();

        // Clears mainCanvas and has the renderer save and clear its trail before the new gesture
        // draws.
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        sketchView.refreshCanvas();
        engine.saveAndClear();

        // The stroke list is recorded before erasing so that finish can tell whether anything
        // changed and record an undoable action. A touch that comes before the last gesture has
        // finished erasing joins that gesture's action. Up to the status reset this holds
        // signalLock, as EraserThread does while it finishes a pen-up, so a touch in that finish
        // waits for it and starts its own action.
        signalLock.lock();
        if (currentSession == null) {
            currentSession = new StateSwapAction(document);
            currentSession.addBeforeState(shapes);
        }

        Logger.log("EraserMode", "ERASER_childDown");
        if (calcThread.isAlive() != true) {
            Logger.log("EraserMode", "calculationThreed.start()");
            calcThread.start();
        }
        status = 0;
        signalLock.unlock();
        // Zeroed so eraseAt treats the next point as a first contact and does not interpolate from
        // the previous gesture.
        lastX = 0;
        lastY = 0;
        lastEvent = event;
        points.add(new PointF(lastEvent.getX(), lastEvent.getY()));
        // Erasing starts only on a single-finger down.
        if (lastEvent.getPointerCount() <= 1) {
            eraseAt(lastEvent, overlayCanvas, x, y);
        }

    }

    @Override
    public void handlePointerDown(MotionEvent event) {
        // Extra fingers are only recorded; one of them erases only after the fingers before it
        // lift.
        pointerIds.add(event.getPointerId(event.getActionIndex()));
        Logger.log("EraserMode", "point-id-add:" + event.getPointerId(event.getActionIndex()));
        Logger.log("EraserMode", "event.getPointerCount-childPointDown-index:" + event.getActionIndex() + "-id:" + event.getPointerId(event.getActionIndex()));
    }

    @Override
    public void handleMove(MotionEvent event) {
        // Erases at the earliest-down finger still in the event; if none of the recorded ids is
        // found, index 0 is used.
        int number = event.getPointerCount();
        int index = 0;
        for (int i = 0; i < number; i++) {
            Logger.log("EraserMode", "event.getPointerCount-index:" + i + "id" + event.getPointerId(i));
        }
        if (pointerIds.size() == 0) return;
        Logger.log("EraserMode", "point-id-move:" + pointerIds.get(0));
        Logger.log("EraserMode", "point-id-getPointerindex:" + 0);
        // 使用仍然按下的第一个手指
        for (Integer id : pointerIds) {
            int pointerIndex = event.findPointerIndex(id);
            if (pointerIndex != -1) {
                index = pointerIndex;
                break;
            }
        }
        float x = event.getX(index);
        float y = event.getY(index);

        // A repeat of the last position queues nothing.
        if (x != lastX || y != lastY) {
            eraseAt(event, overlayCanvas, x, y);
        }

        lastX = x;
        lastY = y;
        // Status 1 stops drawSelf from repainting mainCanvas while the trail is drawn.
        status = 1;

    }

    @Override
    public void handlePointerUp(MotionEvent event) {
        Logger.log("EraserMode", "event.getPointerCount-childPointUp");

        // Removes the lifted finger's id, so handleMove then follows the next one in touch order.
        int actionIndex = event.getActionIndex();

        // 使用迭代器安全地遍历和删除
        Iterator<Integer> iterator = pointerIds.iterator();
        while (iterator.hasNext()) {
            int pointId = iterator.next();
            if (pointId == event.getPointerId(actionIndex)) {
                Logger.log("EraserMode", "point-id-remove:" + pointId);
                iterator.remove();  // 安全删除
            }
        }
    }

    @Override
    public void handleUp(MotionEvent event) {

        // All fingers are gone, so the id list starts empty for the next gesture.
        pointerIds.clear();

        Logger.log("EraserMode", "preRectf-Up");

        // If the worker has already drained the queue and no erase pass is in flight, the gesture
        // finishes here after a short pause. Otherwise status 3 leaves the finishing to EraserThread.
        if (pointQueue.isEmpty() && processing == 0) {
            status = 2;
            redrawCanvas();

            try {
                // Blocks the calling thread for 200 ms, keeping the trail on the overlay that long
                // before clearCanvas removes it.
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            engine.clearCanvas();
            // The action is recorded and the mode switched back only when no erase pass is in
            // flight.
            if (processing == 0) finish();
        } else {
            // 仍有未处理的点，交给擦除线程完成后续收尾
            status = 3;
            signal();
        }

    }

    /**
     * 擦除笔迹完成. The after-state is taken here, once the gesture's queued points and erase
     * passes have all been applied.
     */
    private void finish() {
        // Before and after lists are compared slot by slot by identity; an action is pushed when
        // the counts differ or any slot holds another object. A gesture that cut and removed
        // nothing leaves the lists equal, and no action is recorded.
        if (currentSession != null) {
            currentSession.addAfterState(shapes);

            if (currentSession.beforeState.size() == shapes.size()) {
                for (int i = 0; i < shapes.size(); i++) {
                    if (shapes.get(i) != currentSession.beforeState.get(i)) {
                        pushAction(currentSession);
                        break;
                    }
                }
            } else {
                pushAction(currentSession);
            }

            // Cleared so the next handleDown opens a new action.
            currentSession = null;
        }

        Logger.log("EraserMode", isBackHand + "isBackHand");
        if (isBackHand == true) {

            // Switches the view to fallbackMode's id.
            sketchView.getInstant().setMode(((BaseSketchMode) fallbackMode).getModeId());

        }
    }

    @Override
    public void drawSelf(Canvas canvas) {
        // Repaints mainCanvas from the stroke list only at a gesture's start or end, holding the
        // list's lock so a merge cannot change it midway.
        if (status == 2 || status == 0) {

            SketchView.clearCanvas(mainCanvas);
            mainCanvas.drawColor(sketchView.getResources().getColor(R.color.bg_whitebard));
            synchronized (shapes) {
                drawShapes();
            }
        }


        size = shapes.size();
    }

    @Override
    public void drawBack(Canvas canvas) {

        sketchView.drawBackground(canvas);
    }

    private void redrawCanvas() {

        // The surface and mainCanvas are repainted from the same list, so the shown image
        // and the cached layer agree after erasing.
        Canvas lockCanvas = SurfaceManager.getInstance().getSurfaceCanvas().lockCanvas(null);
        // With no canvas returned nothing is drawn, mainCanvas included.
        if (lockCanvas != null) {
            lockCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            sketchView.drawBackground(lockCanvas);


            mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            sketchView.drawBackground(mainCanvas);
            synchronized (shapes) {
                for (int i = 0; i < shapes.size(); i++) {

                    Shape stroke = shapes.get(i);

                    stroke.draw(lockCanvas);
                    stroke.draw(mainCanvas);
                }
            }
            // Posting shows the frame and pairs with the lockCanvas above.
            SurfaceManager.getInstance().getSurfaceCanvas().getSurfaceHolder().unlockCanvasAndPost(lockCanvas);
        }
    }


    @Override
    public void clearBuffer() {
        super.clearBuffer();

        // Both the overlay layer and the main layer are wiped.
        SketchView.clearCanvas(overlayCanvas);
        SketchView.clearCanvas(mainCanvas);

        // A reset replaces undoShapes with the board's shapes.
        document.undoShapes.clear();
        document.undoShapes.addAll(document.shapes);

    }


    @Override
    public void onModeStart() {
        super.onModeStart();
        // Status 0 lets drawSelf repaint on the first frame in this mode.
        status = 0;

    }

    @Override
    public void drawOver(Canvas canvas) {

    }



    @Override
    public int getModeId() {
        // Matches the id set in the constructor.
        return 5;
    }


    /**
     * Holds a pressure value and an edge type given at construction.
     */
    public static class EdgeInfo {
        int edgeType = 0;
        float pressure;

        public EdgeInfo(float pressure, int edgeType) {
            this.pressure = pressure;
            this.edgeType = edgeType;
        }
    }

    /**
     * 擦除线程：从队列中取点并计算擦除区域
     */
    class EraserThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Loops until stopFlag turns non-zero. While a pass runs it goes straight round the
            // loop again; applyPendingErase clears processing and signals when the pass merges.
            while (stopFlag == 0) {
                // 上一次擦除尚未完成时等待
                if (processing == 1) {
                    continue;
                }
                // peek returns null at once when the queue is empty. The thread then finishes a
                // pending pen-up (status 3) and sleeps on signalCondition until enqueuePoint,
                // applyPendingErase or the pen-up signals it. A point leaves the queue only once
                // processing is set, so while a point is being handled the pen-up sees either a
                // queued point or a running pass, and leaves the finishing to this thread.
                PointF point = pointQueue.peek();
                if (point == null) {
                    Logger.log("EraserMode",
                            "\u62c9\u53d6\u64e6\u9664\u7ebf\u7a0b\u8fd0\u884c\u4e2d-p==null");
                    try {
                        // The check and the wait hold signalLock, so no signal is lost between them.
                        signalLock.lock();
                        if (status == 3) {
                            status = 2;
                            redrawCanvas();
                            Thread.sleep(80);
                            engine.clearCanvas();
                            finish();
                        }
                        if (pointQueue.isEmpty() && status != 3) signalCondition.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    signalLock.unlock();
                    continue;
                }
                Logger.log("EraserMode", "\u62c9\u53d6\u64e6\u9664\u7ebf\u7a0b\u8fd0\u884c\u4e2d");
                // One rectangle per queued point, centred on it.
                RectF area = buildEraseRect(point.x, point.y);
                if (processing == 0) {
                    // With no strokes processing stays 0, and eraseStrokes finds nothing and
                    // returns at once.
                    if (!shapes.isEmpty()) {
                        processing = 1;
                        // dirty marks the view busy until clearBusyFlag.
                        sketchView.dirty = true;
                    }
                    pointQueue.poll();
                    eraseStrokes(area);
                }
            }
        }
    }


    /**
     * One unit of an erase pass: a group of up to three shapes and the rectangle, run on the pool.
     * Instances are reused through a free list headed by sPool and linked by nextPooled.
     */
    public static class EraseTask implements Runnable {

        public static EraseTask sPool; // 池头指针
        public static int sPoolSize; // 池中条目数量
        public static final Object sPoolLock = new Object();
        static Lock lock = new ReentrantLock();

        public RectF area;
        public List<Shape> elements;
        EraseTask nextPooled;
        public int refCount = 0;
        Lock stateLock = new ReentrantLock();
        public volatile int taskState = 0;
        List<Shape> strokes;
        private volatile EraserMode eraserMode;


        public EraseTask(List<Shape> list, EraserMode eraserMode) {
            this.strokes = list;
            this.eraserMode = eraserMode;
        }

        //获取对象，从池中获取，如果池中没有对象 则新建返回。
        public static EraseTask obtain(List<Shape> list, EraserMode eraser) {
            // Pops the head of the free list under sPoolLock and clears its link, so the task
            // holds no stale neighbour.
            synchronized (sPoolLock) {
                if (sPool != null) {
                    EraseTask t = sPool;
                    sPool = t.nextPooled;
                    t.nextPooled = null;
                    t.strokes = list;
                    t.eraserMode = eraser;
                    sPoolSize--;
                    return t;
                }
            }
            // With the pool empty a new task is created, outside the lock.
            return new EraseTask(list, eraser);
        }

        //回收对象，当使用完对象后，将对象缓存到池中。
        public void recycle() {

            //从单链表中插入一个元素
            synchronized (sPoolLock) {
                // Pushes this task on the head of the free list.
                nextPooled = sPool;
                sPool = this;
                sPoolSize += 1;
            }
        }

        public void setData(List<Shape> list, RectF rect) {

            // Clears the group list left from an earlier use before taking the new one.
            if (elements != null && !elements.isEmpty()) {
                elements.clear();
            }
            elements = list;
            area = rect;
        }


        @Override
        public void run() {

            // Collects what to cut or remove for this group, then reports to the countdown; the
            // report must follow the collection, as the last report merges the shared lists.
            collectEraseSegments(area, elements, strokes);

            applyPendingErase(strokes, eraserMode);
            // Once its group is done, the group is cleared and the task goes back to the pool.
            elements.clear();
            recycle();
        }

    }
}
