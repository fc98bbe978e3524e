/*
 * Hosts a whiteboard on a SurfaceView. Touch events go to the first mode in the controller's mode
 * chain. Each redraw locks the surface, paints the photo layers, the selection controls and an
 * offscreen shape bitmap, then posts the result. The Board in sketchData is the shared state: its
 * penSize picks the edit mode, its layers and shapes are drawn, and its pens list with currentPen
 * backs undo and redo. The offscreen bitmaps are created lazily on the first draw and handed to
 * every mode, and the modes themselves are built by initRecords on the first refreshCanvas. Export
 * renders a board into a fitted bitmap by moving mainCanvas for the length of one draw.
 */
package com.cynorel.whiteboardlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.accel.Accelerator;
import com.cynorel.whiteboardlib.accel.AcceleratorManager;
import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.model.DrawItem;
import com.cynorel.whiteboardlib.model.Layer;
import com.cynorel.whiteboardlib.shape.CurveShape2;
import com.cynorel.whiteboardlib.shape.FilledPathShape;
import com.cynorel.whiteboardlib.shape.FreehandShape;
import com.cynorel.whiteboardlib.shape.ImageShape;
import com.cynorel.whiteboardlib.shape.MultiPathShape;
import com.cynorel.whiteboardlib.shape.PathShape;
import com.cynorel.whiteboardlib.shape.Shape;
import com.cynorel.whiteboardlib.shape.TextShape;
import com.cynorel.whiteboardlib.shape.base.PathElement;
import com.cynorel.whiteboardlib.canvas.SurfaceManager;
import com.cynorel.whiteboardlib.util.BitmapUtils;
import com.cynorel.whiteboardlib.util.BusEvents;
import com.cynorel.whiteboardlib.util.DensityUtil;
import com.cynorel.whiteboardlib.util.FloatArrays;
import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.util.ScreenUtil;
import com.cynorel.whiteboardlib.view.action.BaseAction;
import com.cynorel.whiteboardlib.view.action.GroupPaintAction;
import com.cynorel.whiteboardlib.view.action.HistoryAction;
import com.cynorel.whiteboardlib.view.action.InsertAction;
import com.cynorel.whiteboardlib.view.action.PaintAction;
import com.cynorel.whiteboardlib.view.action.SelectionAction;
import com.cynorel.whiteboardlib.view.action.ShapeMoveAction;
import com.cynorel.whiteboardlib.view.action.StateSwapAction;
import com.cynorel.whiteboardlib.view.action.ZOrderAction;
import com.cynorel.whiteboardlib.view.touch.EraserTouchHandler;
import com.cynorel.whiteboardlib.view.visitor.CanvasContext;
import com.cynorel.whiteboardlib.view.visitor.ShapeVisitor;
import com.cynorel.whiteboardlib.view.visitor.TouchContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own surface callback and its own touch listener, so surface lifecycle and input both
 * arrive here without extra wiring.
 */
public class SketchView extends SurfaceView implements SurfaceHolder.Callback, View.OnTouchListener {
    public static final String TAG = "SketchView";

    final int defaultMode = 2;
    /**
     * Created in the constructor only when the view is focusable. Its onScale callback scales
     * currentRecord.
     */
    public ScaleGestureDetector scaleDetector = null;

    /**
     * Offscreen bitmap of view size divided by scale, created on the first drawRecords or
     * drawSketch. Its canvas is given to every mode through setMainCanvas, and the bitmap is
     * stretched over the surface on each draw. resetAll recycles it and sets it to null so the
     * next draw rebuilds it.
     */
    public Bitmap mainBitmap;
    public Canvas mainCanvas;

    /**
     * Holds a colour resource id, not a colour value. drawBackground resolves it through the
     * resources each time it paints.
     */
    public int canvasBgColor = R.color.bg_whitebard;

    /**
     * Stays null when AcceleratorManager supplies no accelerator; the constructor attaches and
     * initialises it only when it is non-null.
     */
    public Accelerator drawEngine;

    /**
     * Taken from the measure spec sizes in onMeasure. Export bitmaps and getScaleToFit use these
     * rather than getWidth and getHeight.
     */
    public int viewWidth;
    public int viewHeight;

    /**
     * Lower-depth ARGB_4444 scratch bitmap, created lazily alongside the other offscreen bitmaps.
     */
    public Bitmap tempBitmap;
    public Canvas tempCanvas;

    /**
     * Lets refreshCanvas call initRecords exactly once, on the first redraw after sketchData is
     * available.
     */
    private boolean initialized = false;
    /**
     * Static, so it is shared by every SketchView. Touch coordinates are divided by it and
     * offscreen bitmaps are sized view/scale. For example, with scale 2 on a 1920x1080 view the
     * bitmaps are 960x540 and a touch at x=800 becomes curX=400.
     */
    public static int scale = 1; //画布绘图scale
    public static int currentState;
    /**
     * Overlay canvas handed to each mode through setOverlayCanvas. Its bitmap also becomes the
     * background bitmap of the stroke mode and, in drawRecords, of the shape tool.
     */
    public Canvas cacheCanvas;

    public Bitmap cacheBitmap;

    /**
     * Set to 1 by undo and redo. The next drawRecords or drawSketch empties undoShapes and puts it
     * back to 0.
     */
    int refreshFlag = 0;
    /**
     * Updated after every event in onTouch, so between events they equal the most recent curX and
     * curY.
     */
    public float lastX, lastY;

    private Map<Integer, TouchPoint> touchPoints = new HashMap<>();

    /**
     * The four control icons are decoded once per view at construction time, using the view's
     * resources.
     */
    public Bitmap copyIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mark_copy);
    public Bitmap deleteIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mark_delete);
    public Bitmap rotateIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mark_rotate);
    public Bitmap resetIcon = BitmapFactory.decodeResource(getResources(), R.drawable.mark_reset);
    /**
     * Each rect starts at the icon's size at the origin. drawControlIcons moves it to its corner,
     * and handleControlTouch tests touches against the last position drawn.
     */
    public RectF copyRect = new RectF(0, 0, copyIcon.getWidth(), copyIcon.getHeight());
    public RectF deleteRect = new RectF(0, 0, deleteIcon.getWidth(), deleteIcon.getHeight());
    public RectF rotateRect = new RectF(0, 0, rotateIcon.getWidth(), rotateIcon.getHeight());
    public RectF resetRect = new RectF(0, 0, resetIcon.getWidth(), resetIcon.getHeight());
    /**
     * setBackgroundByBitmap replaces these with the background's size and the view's size;
     * drawBackground includes them in its log line.
     */
    public Rect srcRect = new Rect();
    public Rect dstRect = new Rect();
    /**
     * Passed to BitmapUtils.decodeScaledFile when a background is loaded from external storage.
     */
    public float decodeScale = 0.5f;

    /**
     * initPaints gives strokePaint this colour. updateStrokeColor rebuilds it from strokeAlpha and
     * strokeColor.
     */
    public int strokeArgb = Color.BLACK;

    /**
     * Last colour given to setStrokeColor, as opposed to the colour currently on strokePaint.
     */
    public int strokeColor = Color.BLACK;
    /**
     * Alpha in the range 0 to 255 that updateStrokeColor combines with strokeColor's RGB channels.
     */
    public int strokeAlpha = 255;
    public float defaultStrokeLimit = 50;
    //save start touch point
    public float downX, downY;

    /**
     * Set after super() and after getInstant(), so anything those calls run cannot read it yet.
     */
    public Context mContext;
    /**
     * Design resolution given to drawEngine.init, independent of the view's measured size.
     */
    private final int designWidth = 1920;
    private final int designHeight = 1080;
    /**
     * Controller for this view, created on demand by getInstant.
     */
    private SketchController instance;

    /**
     * Last value passed to setEditMode. The active mode that drawing and touch logic check is
     * sketchData.penSize, which getEditMode returns.
     */
    public int editMode = 1;
    private Map<Integer, DrawItem> touchRecords = new HashMap<>();

    //save current touch point
    public float curX, curY;
    /**
     * Stored by setTextWindowCallback for text-window clicks.
     */
    public TextWindowCallback textWindowCallback;

    /**
     * Receives the clicked view together with the TextShape it belongs to.
     */
    public interface TextWindowCallback {
        public void onTextWindowClick(View v, TextShape textShape);
    }

    /**
     * Registers for surface callbacks, binds this view to its controller, then prepares the
     * surface manager and the optional accelerator before the paints are built. The modes are not
     * created here but on the first refreshCanvas, once a board has been set.
     */
    public SketchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        getInstant().setSketchView(this);
        mContext = context;

        SurfaceManager.getInstance().init(this);
        // initIfSupported may leave no accelerator, hence the null check below before it is used.
        AcceleratorManager.getInstance().initIfSupported();
        drawEngine = AcceleratorManager.getInstance().getAccelerator();
        if (drawEngine != null) {
            drawEngine.attachContext();
            drawEngine.init(designWidth, designHeight);
        }
        initPaints(context);
        // The touch listener and the scale detector exist only for a focusable view; otherwise
        // onTouch is never called.
        if (this.isFocusable()) {
            this.setOnTouchListener(this);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.OnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // Scales the selected layer about its centre; scaleCurrentRecord reads
                    // currentRecord directly.
                    scaleCurrentRecord(detector);
                    return true;
                }

                @Override
                public boolean onScaleBegin(ScaleGestureDetector detector) {
                    // Returning true accepts the gesture, so the detector goes on to report
                    // onScale.
                    return true;
                }

                @Override
                public void onScaleEnd(ScaleGestureDetector detector) {
                }
            });
        }
    }


    /**
     * Returns the view's own editMode field, which can differ from getEditMode's
     * sketchData.penSize.
     */
    public int getViewEditMode() {
        return editMode;
    }

    /**
     * Builds the mode chain in a fixed order, with the stroke mode first and the shape tool last,
     * then links the modes and the touch handlers. The stroke mode gets strokePaint; the shape
     * tool gets fillPaint as its paint and strokePaint as its secondary one. Every mode is built
     * over the same board and the same shapes list.
     */
    public void initRecords(Board doc) {
        // refreshCanvas checks this flag so that setup happens only once.
        initialized = true;
        StrokeDrawMode strokeDrawMode;
        strokeDrawMode = new StrokeDrawMode(this, doc.shapes, doc);
        strokeDrawMode.setStrokePaint(strokePaint);
        ShapeSketchTool shapeTool = new ShapeSketchTool(this, doc.shapes, doc);
        shapeTool.setSecondaryPaint(strokePaint);
        shapeTool.setPaint(fillPaint);
        getInstant().addMode(strokeDrawMode)
                .addMode(new SelectMode(this, doc.shapes, doc))
                .addMode(new ZoomPanMode(this, doc.shapes, doc))
                .addMode(new EraserMode(this, doc.shapes, doc))
                .addMode(new PhotoLayerMode(this, doc.shapes, doc))
                .addMode(shapeTool)
                .linkModes();

        // The eraser handler is added after the modes, and linkHandlers must follow the last
        // addTouchHandler so the chain includes it.
        getInstant().addTouchHandler(new EraserTouchHandler(this));
        getInstant().touchChain.linkHandlers();
    }

    /**
     * Lazily creates one SketchController per view. The lock is on SketchController.class, so it
     * is shared by every view.
     */
    public SketchController getInstant() {

        if (instance == null) {
            synchronized (SketchController.class) {
                if (instance == null) {
                    instance = new SketchController();
                }
            }
        }
        return instance;
    }

    /**
     * Casts each child to BaseSketchMode, so every mode added in initRecords must be one.
     */
    public void notifyCanvasChanged(Board doc) {
        for (ShapeVisitor mode : getInstant().modes.children) {
            ((BaseSketchMode) mode).setDocument(doc);
        }
    }


    public void setTextWindowCallback(TextWindowCallback textWindowCallback) {
        this.textWindowCallback = textWindowCallback;
    }


    public int getCanvasBg() {
        return canvasBgColor;
    }

    public void setCanvasBg(int canvasBg) {
        this.canvasBgColor = canvasBg;
    }

    /**
     * The stroke type is stored on the board as drawMode, so it changes when the board is swapped.
     */
    public int getStrokeType() {
        return sketchData.drawMode;
    }

    public void setStrokeType(int sType) {
        sketchData.drawMode = sType;
    }


    /**
     * Clears the selected layer so the old board's controls are not drawn, then gives the new
     * board to the controller and to every mode. The surface is not redrawn here.
     */
    public void setSketchData(Board sketchData) {
        this.sketchData = sketchData;
        this.currentRecord = null;
        getInstant().setState(this.sketchData);
        notifyCanvasChanged(this.sketchData);
    }

    /**
     * Takes a thumbnail of the current board before swapping to the new one. While no board has
     * been set it does nothing, so the first board must come through setSketchData.
     */
    public void updateSketch(Board board) {

        if (this.sketchData != null) {
            this.sketchData.cacheBitmap = getThumbnailResultBitmap();
            setSketchData(board);
        }
    }

    /**
     * Unit choices: the stroke width is 2dp, the guide width is a raw 10px, the border is 0.8dp
     * and the static minScaleDistance is 20dp. fillPaint starts transparent.
     */
    public void initPaints(Context context) {

        strokeSize = DensityUtil.dip2px(mContext, 2);
        guidePaint = new Paint();
        guidePaint.setAntiAlias(true);
        guidePaint.setDither(true);
        guidePaint.setColor(getResources().getColor(R.color.white60));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(10);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeMiter(5);
        strokePaint.setColor(strokeArgb);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(strokeSize);
        borderPaint = new Paint();
        borderPaint.setColor(Color.GRAY);
        borderPaint.setStrokeWidth(ScreenUtil.dp2px(mContext, 0.8f));
        borderPaint.setStyle(Paint.Style.STROKE);

        // Static, so the last view to run initPaints sets it for all views.
        minScaleDistance = ScreenUtil.dp2px(context, 20f);
        fillPaint = new Paint();
        fillPaint.setFilterBitmap(true);
        fillPaint.setStrokeMiter(2.3f);
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(getContext().getResources().getColor(R.color.transparent));
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Recomputes strokeArgb and reapplies the current width. strokePaint's colour is left as it
     * was.
     */
    public void setStrokeAlpha(int alpha) {
        this.strokeAlpha = alpha;
        updateStrokeColor();
        strokePaint.setStrokeWidth(strokeSize);
    }

    public void setStrokeSize(float size) {
        strokeSize = size;
        strokePaint.setStrokeWidth(strokeSize);
    }

    /**
     * Reads the paint's alpha before setColor, which would replace it with the new colour's own
     * alpha, and puts it back afterwards. For example, with paint alpha 128 and Color.RED passed
     * in, the paint ends up red at alpha 128.
     */
    public void setStrokeColor(int color) {
        this.strokeColor = color;
        int old = strokePaint.getAlpha();
        strokePaint.setColor(color);
        strokePaint.setAlpha(old);

    }

    public Paint guidePaint;

    /**
     * For example, strokeAlpha 128 with strokeColor 0xFF112233 gives strokeArgb 0x80112233.
     */
    public void updateStrokeColor() {
        strokeArgb = Color.argb(strokeAlpha, Color.red(strokeColor),
                Color.green(strokeColor), Color.blue(strokeColor));

    }

    /**
     * Uses the spec sizes without looking at the spec mode, so under wrap_content the view takes
     * all the space it is offered.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public boolean touchDisabled = false;
    /** Set while the eraser works through its queued points. */
    public volatile boolean dirty;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // While touch is disabled, returning false stops this listener from consuming the event.
        if (touchDisabled) {

            return false;
        }
        Logger.log(TAG, "event.getEventTime()-" + event.getEventTime());


        // Every event reaches the first mode three times: touch() before the switch, one
        // action-specific call inside it, and afterTouch() after it. Each call gets a fresh
        // TouchContext carrying penSize.
        getInstant().modes.children.get(0).touch(new TouchContext(event, sketchData.penSize));
        getLocationInWindow(location);
        // Uses the action index so that pointer-down and pointer-up read the finger that changed.
        // For a move event the action index is 0, so the first pointer is tracked.
        curX = event.getX(event.getActionIndex()) / scale;
        curY = event.getY(event.getActionIndex()) / scale;


        event.getToolType(0);

        // The mask strips the pointer index bits, so POINTER_DOWN and POINTER_UP match whichever
        // finger caused them.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // The touch handler chain receives only the first down of a gesture from here.
                getInstant().touchChain.onTouchEvent(event);
                Logger.log(TAG, "ACTION_DOWN" + System.currentTimeMillis());
                // postStateOn on the first down pairs with postStateOff on the final up.
                BusEvents.postStateOn();
                getInstant().modes.children.get(0).beginTouch(new TouchContext(event, sketchData.penSize));
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                getInstant().modes.children.get(0).pointerUp(new TouchContext(event, sketchData.penSize));
                onGestureEnd();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                getInstant().modes.children.get(0).pointerDown(new TouchContext(event, sketchData.penSize));
                // onTouchDown also runs for a second finger, so it resets downX and downY and can
                // reselect a layer.
                onTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                Logger.log(TAG, "ACTION_MOVE-" + System.currentTimeMillis());
                getInstant().modes.children.get(0).moveTouch(new TouchContext(event, sketchData.penSize));
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                BusEvents.postStateOff();
                getInstant().modes.children.get(0).endTouch(new TouchContext(event, sketchData.penSize));

                onGestureEnd();
                break;
        }

        // Runs after the switch, so even without a move event the next event sees this one's
        // position as its last.
        lastX = curX;
        lastY = curY;
        getInstant().modes.children.get(0).afterTouch(new TouchContext(event, sketchData.penSize));
        // Returning true consumes every event, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }


    /**
     * Locks the surface through SurfaceManager and posts it through surfaceHolder. A
     * BadSurfaceTypeException skips the drawing and the listener call, while the finally block
     * still posts. After each completed draw onDrawChangedListener is told.
     */
    public void refreshCanvas() {
        Logger.log(TAG, "haveInitWhiteBoard");
        Canvas canvas = null;
        try {
            canvas = SurfaceManager.getInstance().getSurfaceCanvas().lockCanvas(null);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            // The modes are built here rather than in the constructor because they need a board,
            // and sketchData is set only after construction.
            if (!initialized) {
                initRecords(sketchData);
            }
            drawAll(canvas);
            if (onDrawChangedListener != null) {
                onDrawChangedListener.onDrawChanged();
            }
        } catch (SurfaceHolder.BadSurfaceTypeException e) {
        } finally {
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Stretches the background independently on each axis to fill the canvas. For example, a
     * 1000x1000 image on a 1920x1080 canvas scales by 1.92 horizontally and 1.08 vertically. With
     * no background bitmap it fills the canvas with canvasBgColor.
     */
    public void drawBackground(Canvas canvas) {
        if (sketchData.bufferBitmap != null) {
            Matrix matrix = new Matrix();
            float scaleX = (float) canvas.getWidth() / (float) sketchData.bufferBitmap.getWidth();
            float scaleY = (float) canvas.getHeight() / (float) sketchData.bufferBitmap.getHeight();
            matrix.postScale(scaleX, scaleY);
            canvas.drawBitmap(sketchData.bufferBitmap, matrix, null);
            Log.d(TAG, "drawBackground:src= " + srcRect.toString()+";dst="+dstRect.toString());
        } else {
            canvas.drawColor(getContext().getResources().getColor(canvasBgColor));
        }
    }

    public void drawAll(Canvas canvas) {
        drawRecords(canvas, true);
    }

    /**
     * Wipes the surface to the whiteboard background colour without touching the board, the
     * offscreen bitmaps or the modes.
     */
    public void clear() {
        Canvas canvas = null;
        try {
            canvas = SurfaceManager.getInstance().getSurfaceCanvas().lockCanvas(null);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            canvas.drawColor(getResources().getColor(R.color.bg_whitebard));
            if (onDrawChangedListener != null) {
                onDrawChangedListener.onDrawChanged();
            }
        } catch (SurfaceHolder.BadSurfaceTypeException e) {
        } finally {
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }


    /**
     * Drawing order is layers, then selection controls, then the first mode's drawCanvas, then
     * mainBitmap stretched over the canvas, then endCanvas. Layers are drawn in list order, so the
     * last layer is on top; setCurPhotoRecord relies on this by moving the selected layer to the
     * end.
     */
    public void drawRecords(Canvas canvas, boolean canShowCtrl) {
        getInstant().modes.children.get(0).beginCanvas(new CanvasContext(canvas, sketchData.penSize));
        if (sketchData != null) {
            for (Layer element : sketchData.layers) {
                if (element != null) {
                    Log.d(getClass().getSimpleName(), "drawRecord" + element.bitmap.toString());
                    canvas.drawBitmap(element.bitmap, element.matrix, null);
                }
            }
            // Controls are drawn only when canShowCtrl is set, edit mode 2 is active and a layer
            // is selected.
            if (!canShowCtrl || sketchData.penSize != 2) {
            } else if (currentRecord != null) {
                // Overwrites the static upper zoom limit with the selected layer's fit scale, so
                // scaleCurrentRecord lets each photo grow only as far as its own fit scale.
                maxScale = currentRecord.scale;
                // The corners are computed once and shared, so the border and the icons line up
                // exactly.
                float[] corners = getRecordCorners(currentRecord);
                drawSelectionBorder(canvas, corners);
                drawControlIcons(canvas, corners);
            }


            // The first draw creates mainBitmap at full ARGB_8888 depth filled with the background
            // colour, and hands its canvas to every mode. The view must already have a non-zero
            // size, because Bitmap.createBitmap rejects a zero width or height.
            if (mainBitmap == null) {
                mainBitmap = Bitmap.createBitmap(getWidth() / scale, getHeight() / scale, Bitmap.Config.ARGB_8888);
                mainCanvas = new Canvas(mainBitmap);
                mainCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                mainCanvas.drawColor(getResources().getColor(R.color.bg_whitebard));
                for (ShapeVisitor mode : getInstant().modes.children) {
                    ((BaseSketchMode) mode).setMainCanvas(mainCanvas);
                }
            }
            if (cacheBitmap == null) {
                cacheBitmap = Bitmap.createBitmap(getWidth() / scale, getHeight() / scale, Bitmap.Config.ARGB_8888);
                cacheCanvas = new Canvas(cacheBitmap);
                cacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                cacheCanvas.drawColor(getResources().getColor(R.color.bg_whitebard));
                for (ShapeVisitor mode : getInstant().modes.children) {
                    ((BaseSketchMode) mode).setOverlayCanvas(cacheCanvas);
                    // These casts assume mode id 1 is the StrokeDrawMode and id 7 is the
                    // ShapeSketchTool that initRecords created.
                    if (((BaseSketchMode) mode).getModeId() == 1) {
                        ((StrokeDrawMode) mode).setBackgroundBitmap(cacheBitmap);
                    }
                    if (((BaseSketchMode) mode).getModeId() == 7) {
                        ((ShapeSketchTool) mode).setBackgroundBitmap(cacheBitmap);
                    }
                }
            }

            if (tempBitmap == null) {
                tempBitmap = Bitmap.createBitmap(getWidth() / scale, getHeight() / scale, Bitmap.Config.ARGB_4444);
                tempCanvas = new Canvas(tempBitmap);
            }
            // The mode draws onto mainCanvas before mainBitmap is composited below, so its latest
            // strokes appear in this same frame.
            getInstant().modes.children.get(0).drawCanvas(new CanvasContext(canvas, sketchData.penSize));
            {
                // This runs after drawCanvas, so the mode sees the undoShapes snapshot that undo
                // or redo filled during this one draw, and only then is the snapshot emptied.
                switch (refreshFlag) {
                    case 1:
                        sketchData.undoShapes.clear();
                        refreshFlag = 0;
                        break;
                }
                // Scales mainBitmap up to the surface size. With scale 2, a 960x540 bitmap fills a
                // 1920x1080 canvas.
                canvas.drawBitmap(mainBitmap, new Rect(0, 0, mainCanvas.getWidth() , mainCanvas.getHeight()),
                        new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
            }
            {
                getInstant().modes.children.get(0).endCanvas(new CanvasContext(canvas, sketchData.penSize));
            }
        }
    }

    /**
     * Renders a given board without going through the modes: it draws the layers, builds any
     * missing offscreen bitmaps, then draws each shape itself onto mainCanvas using whatever
     * transform the caller has set on mainCanvas. If this runs before drawRecords, mainBitmap is
     * created as ARGB_4444 with no background fill, and only the stroke mode receives cacheBitmap.
     */
    public void drawSketch(Canvas canvas, boolean canShowCtrl, Board sketchData) {
        if (sketchData != null) {
            //绘制照片
            for (Layer element : sketchData.layers) {
                if (element != null) {
                    Log.d(getClass().getSimpleName(), "drawRecord" + element.bitmap.toString());
                    canvas.drawBitmap(element.bitmap, element.matrix, null);
                }
            }

            if (!canShowCtrl || sketchData.penSize != 2) {

            } else if (currentRecord != null) {
                maxScale = currentRecord.scale;
                float[] corners = getRecordCorners(currentRecord);
                drawSelectionBorder(canvas, corners);
                drawControlIcons(canvas, corners);
            }

            if (mainBitmap == null) {
                mainBitmap = Bitmap.createBitmap(getWidth() / scale, getHeight() / scale, Bitmap.Config.ARGB_4444);
                mainCanvas = new Canvas(mainBitmap);
                for (ShapeVisitor mode : getInstant().modes.children) {
                    ((BaseSketchMode) mode).setMainCanvas(mainCanvas);
                }
            }

            if (cacheBitmap == null) {
                cacheBitmap = Bitmap.createBitmap(getWidth() / scale, getHeight() / scale, Bitmap.Config.ARGB_4444);
                cacheCanvas = new Canvas(cacheBitmap);
                cacheCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                        Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                cacheCanvas.drawColor(getResources().getColor(R.color.bg_whitebard));
                for (ShapeVisitor mode : getInstant().modes.children) {
                    ((BaseSketchMode) mode).setOverlayCanvas(cacheCanvas);
                    if (((BaseSketchMode) mode).getModeId() == 1) {
                        ((StrokeDrawMode) mode).setBackgroundBitmap(cacheBitmap);
                    }
                }
            }

            if (tempBitmap == null) {
                tempBitmap = Bitmap.createBitmap(getWidth() / scale, getHeight() / scale, Bitmap.Config.ARGB_4444);
                tempCanvas = new Canvas(tempBitmap);
            }

            switch (refreshFlag) {
                case 1:
                    sketchData.undoShapes.clear();
                    refreshFlag = 0;
                    break;
            }
            // Shapes are drawn in list order, so later shapes cover earlier ones.
            for (Shape shape : sketchData.shapes) {
                shape.draw(mainCanvas);
            }
            // Stretched over the whole canvas as drawRecords does, so the shapes line up with the
            // background and the layers.
            canvas.drawBitmap(mainBitmap,new Rect(0,0, mainCanvas.getWidth(), mainCanvas.getHeight()),
                    new Rect(0, 0, canvas.getWidth(), canvas.getHeight()),null);
        }
    }

    /**
     * Clears every pixel inside the canvas clip to transparent. undo and redo use it on both
     * offscreen canvases so that the next draw starts from empty bitmaps.
     */
    public static void clearCanvas(Canvas canvas) {
        Paint eraserPaint = new Paint();                                                            //初始化画笔
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));                   //设置为清除模式
        canvas.drawPaint(eraserPaint);                                                              //清屏
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));                     //再把paint恢复原状（否则，之后在此paint上设置的透明度不管用）
    }

    /**
     * Expects corners in the layout produced by getRecordCorners: top-left, top-right,
     * bottom-right and bottom-left as x,y pairs, closed back to the first point.
     */
    public void drawSelectionBorder(Canvas canvas, float[] corners) {
        Path path = new Path();
        path.moveTo(corners[0], corners[1]);
        path.lineTo(corners[2], corners[3]);
        path.lineTo(corners[4], corners[5]);
        path.lineTo(corners[6], corners[7]);
        path.lineTo(corners[0], corners[1]);
        canvas.drawPath(path, borderPaint);
    }

    /**
     * Places copy at the top-left corner, delete at top-right, rotate at bottom-right and reset at
     * bottom-left, each centred on its corner. For example, a 40x40 icon at corner (100,200)
     * occupies (80,180) to (120,220). The rects are moved as well so that later touches hit the
     * icons where they were drawn.
     */
    public void drawControlIcons(Canvas canvas, float[] corners) // 画控件
    {
        float x = corners[0] - copyRect.width() / 2;
        float y = corners[1] - copyRect.height() / 2;
        copyRect.offsetTo(x, y);
        canvas.drawBitmap(copyIcon, x, y, null);
        x = corners[2] - deleteRect.width() / 2;
        y = corners[3] - deleteRect.height() / 2;
        deleteRect.offsetTo(x, y);
        canvas.drawBitmap(deleteIcon, x, y, null);
        x = corners[4] - rotateRect.width() / 2;
        y = corners[5] - rotateRect.height() / 2;
        rotateRect.offsetTo(x, y);
        canvas.drawBitmap(rotateIcon, x, y, null);
        x = corners[6] - resetRect.width() / 2;
        y = corners[7] - resetRect.height() / 2;
        resetRect.offsetTo(x, y);
        canvas.drawBitmap(resetIcon, x, y, null);
    }

    /**
     * Returns ten floats, the four bound corners followed by the centre, all mapped to screen
     * space by currentRecord's matrix. Every caller in this class passes currentRecord.
     */
    public float[] getRecordCorners(Layer element) {
        float[] dst = new float[10];
        float[] src = new float[10];
        RectF bounds = element.bounds;
        src[0] = bounds.left;
        src[1] = bounds.top;
        src[2] = bounds.right;
        src[3] = bounds.top;
        src[4] = bounds.right;
        src[5] = bounds.bottom;
        src[6] = bounds.left;
        src[7] = bounds.bottom;
        src[8] = bounds.centerX();
        src[9] = bounds.centerY();
        currentRecord.matrix.mapPoints(dst, src);
        return dst;
    }

    /**
     * Divides the larger view dimension by the larger image dimension. For example, a 1920x1080
     * view and an 800x600 bitmap give 1920/800 = 2.4.
     */
    public float getFitScale(RectF bounds) {
        float vw = getWidth();
        float vh = getHeight();
        float iw = bounds.width();
        float ih = bounds.height();
        return Math.max(vw, vh) / Math.max(iw, ih);
    }

    /**
     * Appends the shape to the board's redoShapes list, then redraws.
     */
    public void addStroke(Shape shape) {
        sketchData.redoShapes.add(shape);
        refreshCanvas();
    }

    /**
     * In edit mode 2 the stored point is multiplied back by scale, because layer matrices and icon
     * rects are in view pixels. The control icons are checked first, then the layer already
     * selected, and only then the other layers.
     */
    public void onTouchDown(MotionEvent event) {
        Logger.log("SketchView", "touch_down-x:" + event.getX() + "-y:" + event.getY());
        downX = curX;
        downY = curY;
        if (sketchData.penSize == 2) {
            float[] point = new float[2];
            point[0] = downX * scale;
            point[1] = downY * scale;
            if (!handleControlTouch(point)) {
                if (!hitTest(currentRecord, point)) {
                    selectRecordAt(point);
                } else {
                    // A hit on the selected layer keeps that selection and sets selectState to 1.
                    selectState = 1;
                }
            }
        }
    }

    /**
     * Searches from the end of the list, which is the topmost layer, and the first hit wins. On a
     * miss selectState becomes 0 but currentRecord is left as it was. On a hit, setCurPhotoRecord
     * moves the layer to the top and redraws.
     */
    public void selectRecordAt(float[] point) {
        Layer tmpRecordNode = null;
        for (int i = sketchData.layers.size() - 1; i >= 0; i--) {
            tmpRecordNode = sketchData.layers.get(i);
            if (hitTest(tmpRecordNode, point)) {
                break;
            } else {
                tmpRecordNode = null;
            }
        }
        if (tmpRecordNode != null) {
            setCurPhotoRecord(tmpRecordNode);
            selectState = 1;
        } else {
            selectState = 0;
        }
    }

    /**
     * Tests are done in the order rotate, delete, copy, reset, and the first match wins when icons
     * overlap on a small layer. The rects hold the position from the last drawControlIcons call,
     * so with no selected layer (none drawn, or just deleted) no icon is hit.
     */
    public boolean handleControlTouch(float[] point) {
        if (currentRecord == null) {
            return false;
        }
        if (rotateRect.contains(point[0], (int) point[1])) {
            // Marks that the rotate icon was hit, setting selectState to 3.
            selectState = 3;
            return true;
        }
        if (deleteRect.contains(point[0], (int) point[1])) {
            // Only removes the layer from the list; its bitmap is kept.
            sketchData.layers.remove(currentRecord);
            setCurPhotoRecord(null);
            selectState = 0;
            return true;
        }
        if (copyRect.contains(point[0], (int) point[1])) {
            // createRecord centres the copy, but its matrix is then replaced with the source
            // layer's matrix shifted by 20dp on each axis. setCurPhotoRecord is what adds the copy
            // to the layers.
            Layer newElement = createRecord(currentRecord.bitmap);
            newElement.matrix = new Matrix(currentRecord.matrix);
            newElement.matrix.postTranslate(ScreenUtil.dp2px(mContext, 20), ScreenUtil.dp2px(mContext, 20));
            setCurPhotoRecord(newElement);
            selectState = 0;
            return true;
        }
        if (resetRect.contains(point[0], (int) point[1])) {
            // Resetting drops any rotation and scale before re-centring. For example, 800x600
            // bounds on a 1920x1080 view translate to (560,240).
            currentRecord.matrix.reset();
            currentRecord.matrix.setTranslate(getWidth() / 2 - currentRecord.bounds.width() / 2,
                    getHeight() / 2 - currentRecord.bounds.height() / 2);
            selectState = 0;
            return true;
        }
        return false;
    }

    /**
     * Maps the touch back through the inverse matrix into the layer's own bitmap space, so rotated
     * or scaled layers are tested against their untransformed bounds. If the matrix cannot be
     * inverted, Matrix.invert leaves inverse as identity and the raw point is tested. A null layer
     * never hits.
     */
    public boolean hitTest(Layer element, float[] point) {
        if (element != null) {
            float[] pts = new float[2];
            Matrix inverse = new Matrix();
            element.matrix.invert(inverse);
            inverse.mapPoints(pts, point);
            return element.bounds.contains(pts[0], pts[1]);
        } else {
            return false;
        }
    }

    /**
     * Only records the position; onTouch sets the same values again after the switch.
     */
    public void onTouchMove(MotionEvent event) {
        lastX = curX;
        lastY = curY;
    }

    public static PointF midPoint(float x1, float y1, float x2, float y2) {
        return new PointF((x2 + x1) / 2, (y2 + y1) / 2);
    }

    /**
     * Static upper limit on a layer's diagonal as a multiple of its bitmap diagonal. drawRecords
     * and drawSketch overwrite it with the selected layer's fit scale.
     */
    public static float maxScale = 4;
    /**
     * A layer's diagonal may shrink to this fraction of its bitmap diagonal, and also not below
     * minScaleDistance.
     */
    public static float minScale = 0.2f;
    public static float minScaleDistance;

    /**
     * Compares the on-screen diagonal, from the top-left corner to the bottom-right corner
     * (indices 4 and 5), with the bitmap's own diagonal before applying the step about the centre.
     * For example, a 300x400 bitmap has a diagonal of 500; with maxScale 2.4 it may grow while the
     * screen diagonal is at most 1200, and shrink while it is at least 100. The check happens
     * before the step, so one step can pass the limit. A factor of exactly 1 changes nothing.
     * currentRecord must be non-null.
     */
    public void scaleCurrentRecord(ScaleGestureDetector detector) {
        float[] points = getRecordCorners(currentRecord);
        float movedPointsLength = (float) Math.sqrt(Math.pow(points[0] - points[4], 2) + Math.pow(points[1] - points[5], 2));
        double originalPictureLength = Math.sqrt(Math.pow(currentRecord.bounds.width(), 2)
                + Math.pow(currentRecord.bounds.height(), 2));

        float s = detector.getScaleFactor();
        if ((s < 1 && movedPointsLength >= minScale * originalPictureLength
                && movedPointsLength >= minScaleDistance) ||
                (s > 1 && movedPointsLength <= originalPictureLength * maxScale)) {
            Log.e(s + "", s + "");
            currentRecord.matrix.postScale(s, s, points[8], points[9]);
        }
    }

    /**
     * Values set in this class are 0 for nothing selected, 1 for a layer selected, and 3 for the
     * rotate icon hit.
     */
    public int selectState;

    public static double length(PointF point) {
        return Math.sqrt(point.x * point.x + point.y * point.y);
    }

    /**
     * Renders the current board with no overlay bitmap.
     */
    public Bitmap getResultBitmap() {
        return renderResult(null, sketchData);
    }


    /**
     * The save and restore around each board returns mainCanvas to its earlier matrix after
     * renderResultOnto has changed it, so no board's transform carries into the next. Both
     * offscreen canvases must already exist.
     */
    public List<Bitmap> renderBitmaps(List<Board> docList) {
        List<Bitmap> bitmaps = new ArrayList<>();
        // Both offscreen canvases are cleared once here. renderResultOnto clears them again after
        // each board so boards do not bleed into each other.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        cacheCanvas.save();

        for (Board data : docList) {
            mainCanvas.save();
            bitmaps.add(renderResultOnto(null, data));
            mainCanvas.restore();
        }
        cacheCanvas.restore();
        return bitmaps;
    }

    /**
     * Unions the bounds of every shape, grouped by type id, each cast to the class its id maps to;
     * types not listed are ignored. The accumulators start at 0, so the result always contains the
     * origin. For example, shapes spanning (100,100) to (500,400) give (0,0,500,400). With no
     * shapes the result is an empty rect at the origin.
     */
    public RectF getContentBounds(List<Shape> shapes) {
        float minX = 0, maxX = 0, minY = 0, maxY = 0;
        for (Shape shape : shapes) {
            switch (shape.getType()) {
                case 1:
                case 2:
                case 3:
                case 7:
                case 9:
                case 11:
                    FreehandShape fd = (FreehandShape) shape;
                    RectF rectF = new RectF();
                    fd.outline.computeBounds(rectF, false);
                    minX = Math.min(minX, rectF.left);
                    maxX = Math.max(maxX, rectF.right);
                    minY = Math.min(minY, rectF.top);
                    maxY = Math.max(maxY, rectF.bottom);
                    break;
                case 4:
                    PathElement pathElement = (PathElement) shape;
                    RectF mRectf = new RectF();
                    pathElement.path.computeBounds(mRectf, true);
                    RectF mPathRectf = new RectF(mRectf.left, mRectf.top, mRectf.right, mRectf.bottom);
                    minX = Math.min(minX, mPathRectf.left);
                    maxX = Math.max(maxX, mPathRectf.right);
                    minY = Math.min(minY, mPathRectf.top);
                    maxY = Math.max(maxY, mPathRectf.bottom);
                    break;
                case 5:
                case 13:
                    FilledPathShape filledPathShape = (FilledPathShape) shape;
                    RectF mRectf1 = new RectF();
                    filledPathShape.outline.computeBounds(mRectf1, true);
                    RectF mPathRectf1 = new RectF(mRectf1.left, mRectf1.top, mRectf1.right, mRectf1.bottom);
                    minX = Math.min(minX, mPathRectf1.left);
                    maxX = Math.max(maxX, mPathRectf1.right);
                    minY = Math.min(minY, mPathRectf1.top);
                    maxY = Math.max(maxY, mPathRectf1.bottom);
                    break;
                case 10:
                    CurveShape2 csl = (CurveShape2) shape;
                    RectF cRectF = new RectF();
                    csl.outline.computeBounds(cRectF, true);
                    RectF mRectF = new RectF(cRectF.left, cRectF.top, cRectF.right, cRectF.bottom);
                    minX = Math.min(minX, mRectF.left);
                    maxX = Math.max(maxX, mRectF.right);
                    minY = Math.min(minY, mRectF.top);
                    maxY = Math.max(maxY, mRectF.bottom);
                    break;
                case 12:
                    ImageShape fs = (ImageShape) shape;
                    float[] x = new float[]{
                            fs.controlPoints.topLeft.x,
                            fs.controlPoints.topRight.x,
                            fs.controlPoints.bottomRight.x,
                            fs.controlPoints.bottomLeft.x};
                    float[] y = new float[]{
                            fs.controlPoints.topLeft.y,
                            fs.controlPoints.topRight.y,
                            fs.controlPoints.bottomRight.y,
                            fs.controlPoints.bottomLeft.y};
                    minX = Math.min(minX, FloatArrays.minOf(x));
                    maxX = Math.max(maxX, FloatArrays.maxOf(x));
                    minY = Math.min(minY, FloatArrays.minOf(y));
                    maxY = Math.max(maxY, FloatArrays.maxOf(y));
                    break;

                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 23:
                    PathShape ps = (PathShape) shape;
                    RectF pRectF = new RectF();
                    ps.outline.computeBounds(pRectF, true);
                    RectF pRectf = new RectF(pRectF.left, pRectF.top, pRectF.right, pRectF.bottom);
                    System.out.println("mPathRectf-" + pRectF.toString());
                    minX = Math.min(minX, pRectf.left);
                    maxX = Math.max(maxX, pRectf.right);
                    minY = Math.min(minY, pRectf.top);
                    maxY = Math.max(maxY, pRectf.bottom);
                    break;
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                    MultiPathShape multiPathShape = (MultiPathShape) shape;
                    // This per-shape union starts at left and top 100000 and at right and bottom
                    // 0, so the min and max below take the real bounds from the first path. With
                    // no entries it stays inverted, and only its right and bottom of 0 affect the
                    // totals.
                    RectF cRectf = new RectF(100000, 100000, 0, 0);
                    for (MultiPathShape.StyledPath path : multiPathShape.entries) {
                        RectF rectFc = new RectF();
                        path.outline.computeBounds(rectFc, false);

                        Logger.log(TAG, "cRectf" + rectFc.toString());
                        cRectf.left = Math.min(rectFc.left, cRectf.left);
                        cRectf.top = Math.min(rectFc.top, cRectf.top);
                        cRectf.right = Math.max(rectFc.right, cRectf.right);
                        cRectf.bottom = Math.max(rectFc.bottom, cRectf.bottom);
                    }
                    minX = Math.min(cRectf.left, minX);
                    minY = Math.min(cRectf.top, minY);
                    maxX = Math.max(cRectf.right, maxX);
                    maxY = Math.max(cRectf.bottom, maxY);
                    break;
            }
        }
        return new RectF(minX, minY, maxX, maxY);
    }

    /**
     * Returns 1 when the content is strictly smaller than the view on both axes; otherwise returns
     * the smaller axis ratio. For example, 3840x1080 content on a 1920x1080 view gives min(0.5,
     * 1.0) = 0.5.
     */
    public float getScaleToFit(RectF bounds) {
        float width = bounds.width();
        float height = bounds.height();
        if (width < viewWidth && height < viewHeight) {
            return 1;
        } else {
            return Math.min(viewWidth / width, viewHeight / height);
        }
    }

    /**
     * The casts truncate toward zero, so 12.7 becomes 12 and -3.5 becomes -3.
     */
    public PointF getTopLeft(RectF bounds) {
        int left = (int) (bounds.left);
        int top = (int) (bounds.top);
        return new PointF(left, top);
    }

    /**
     * Draws a board into a new view-sized RGB_565 bitmap, which has no alpha. Translating by
     * -topLeft and then scaling about topLeft maps a point p to scale*(p - topLeft). For example,
     * with content (0,0,3840,1080) and scale 0.5, the point (3840,1080) lands at (1920,540).
     * mainCanvas and cacheCanvas must already exist from an earlier draw. The result is passed
     * through BitmapUtils.scaleBitmap with 1280 limits.
     */
    public Bitmap renderResult(Bitmap shapeBitmap, Board board) {
        Logger.log(TAG, "getResultBitmap");
        Bitmap dst = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        RectF dstBounds = getContentBounds(board.shapes);
        float rRight = dstBounds.right;
        float rLeft = dstBounds.left;
        float rBottom = dstBounds.bottom;
        float rTop = dstBounds.top;
        float scale = getScaleToFit(dstBounds);
        Logger.log(TAG, "scale-" + scale);
        PointF topLeft = getTopLeft(dstBounds);
        Point pivot = new Point();
        pivot.x = viewWidth / 2;
        pivot.y = viewHeight / 2;
        float translateX = 0 - topLeft.x;
        float translateY = 0 - topLeft.y;
        Canvas c = new Canvas(dst);
        // Both offscreen canvases are cleared before the transform so that nothing already drawn
        // on screen ends up in the export.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainCanvas.save();
        cacheCanvas.save();
        mainCanvas.translate(translateX, translateY);
        mainCanvas.scale(scale, scale, topLeft.x, topLeft.y);
        // The layers are composited in order: background first, then the board's layers and shapes
        // through drawSketch, then the optional overlay bitmap.
        drawBackground(c);
        drawSketch(c, false, board);
        if (shapeBitmap != null) {
            c.drawBitmap(shapeBitmap, 0, 0, null);
        }

        // The export content is wiped from the offscreen bitmaps before the transforms are
        // restored, so the next on-screen draw does not show it.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        cacheCanvas.restore();
        mainCanvas.restore();

        dst = BitmapUtils.scaleBitmap(dst, true, 1280, 1280);
        return dst;
    }

    /**
     * Works like renderResult but without saving or restoring the offscreen canvases, so the
     * caller must bracket each call; renderBitmaps does this with save and restore on mainCanvas.
     */
    public Bitmap renderResultOnto(Bitmap shapeBitmap, Board sketchData) {
        Logger.log(TAG, "getResultBitmap");
        Bitmap syntheticBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565);
        RectF dstBounds = getContentBounds(sketchData.shapes);
        float rRight = dstBounds.right;
        float rLeft = dstBounds.left;
        float rBottom = dstBounds.bottom;
        float rTop = dstBounds.top;
        float scale = getScaleToFit(dstBounds);
        Logger.log(TAG, "scale-" + scale);
        PointF topLeft = getTopLeft(dstBounds);
        Point pivot = new Point();
        pivot.x = viewWidth / 2;
        pivot.y = viewHeight / 2;
        float translateX = 0 - topLeft.x;
        float translateY = 0 - topLeft.y;
        Canvas c = new Canvas(syntheticBitmap);
        // Translate, then scale, as renderResult does, so the content's top-left lands at 0,0.
        mainCanvas.translate(translateX, translateY);
        mainCanvas.scale(scale, scale, topLeft.x, topLeft.y);

        drawBackground(c);

        drawSketch(c, false, sketchData);
        if (shapeBitmap != null) {
            c.drawBitmap(shapeBitmap, 0, 0, null);
        }

        // Clearing after each board lets the next board start on empty offscreen bitmaps.
        cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        mainCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        syntheticBitmap = BitmapUtils.scaleBitmap(syntheticBitmap, true, 1280, 1280);

        return syntheticBitmap;
    }

    /**
     * Stores the thumbnail on the board itself, where updateSketch also writes it before a board
     * swap.
     */
    public void updateThumbnail() {
        sketchData.cacheBitmap = getThumbnailResultBitmap();
    }

    /**
     * Renders the board at full size first, then passes it to BitmapUtils.scaleBitmap with 200dp
     * limits on both sides.
     */
    public Bitmap getThumbnailResultBitmap() {
        Bitmap dst = getResultBitmap();
        dst = BitmapUtils.scaleBitmap(dst, true,
                ScreenUtil.dp2px(mContext, 200),
                ScreenUtil.dp2px(mContext, 200));

        return dst;
    }

    /**
     * Keeps only the five most recent actions. A sixth push drops index 0, which is why undo
     * cannot reach further back than that. As in BaseSketchMode.pushAction, the undone entries
     * after currentPen (and currentPen itself at status 1) are dropped first.
     */
    public void pushAction(BaseAction action) {
        int index = sketchData.pens.lastIndexOf(sketchData.currentPen);
        if (index >= 0)
            sketchData.pens.subList(sketchData.currentPen.status == 1 ? index : index + 1, sketchData.pens.size()).clear();
        sketchData.currentPen = action;
        sketchData.pens.add(action);
        // For example, pushing F onto [A,B,C,D,E] removes A.
        if (sketchData.pens.size() > 5)
            sketchData.pens.remove(0);
    }

    /**
     * Reverts one action, chosen by currentPen's status. At status 1 it reverts the action before
     * currentPen; at status 0 or 2 it reverts currentPen itself. Each action type id is cast to
     * one class, and for types 4, 5 and 6 undo calls the action's redo while redo calls its undo,
     * so the two dispatch chains must stay mirrored when either is edited.
     */
    public void undo() {
        if (sketchData.pens.size() == 0 || sketchData.currentPen == null)
            return;

        // For example, with pens [A] and currentPen A at status 1, there is no earlier action to
        // revert, so nothing happens.
        if (sketchData.pens.lastIndexOf(sketchData.currentPen) == 0 && sketchData.currentPen.status != 0 && sketchData.currentPen.status != 2)
            return;
        // Runs before reverting so that a selection in progress is ended first.
        finishCurrentAction();
        if (sketchData.currentPen.status == 1) {
            int index = sketchData.pens.lastIndexOf(sketchData.currentPen);
            if (index >= 1) {
                BaseAction action = sketchData.pens.get(--index);
                if (action.getActionType() == 3) {
                    ((SelectionAction) action).removeElements(sketchData.shapes);
                } else if (action.getActionType() == 2) {
                    ((GroupPaintAction) action).applyOriginalPaints(this);
                } else if (action.getActionType() == 5) {
                    ((ShapeMoveAction) action).redo(sketchData.shapes);
                } else if (action.getActionType() == 6) {
                    ((ZOrderAction) action).redo(sketchData.shapes);
                } else if (action.getActionType() == 4) {
                    ((InsertAction) action).redo(sketchData.shapes);
                } else if (action.getActionType() == 1) {
                    ((StateSwapAction) action).applyBefore(sketchData.shapes, this);
                } else if (action.getActionType() == 7) {
                    ((HistoryAction) action).undo(sketchData.shapes, this);
                }else if(action.getActionType() == 8){
                    ((PaintAction) action).applyOriginalPaints(this);
                }
            }
        } else if (sketchData.currentPen.status == 0 || sketchData.currentPen.status == 2) {

            if (sketchData.currentPen.getActionType() == 3) {

                ((SelectionAction) sketchData.currentPen).removeElements(sketchData.shapes);
            } else if (sketchData.currentPen.getActionType() == 2) {
                ((GroupPaintAction) sketchData.currentPen).applyOriginalPaints(this);
            } else if (sketchData.currentPen.getActionType() == 5) {
                ((ShapeMoveAction) sketchData.currentPen).redo(sketchData.shapes);
            } else if (sketchData.currentPen.getActionType() == 6) {
                ((ZOrderAction) sketchData.currentPen).redo(sketchData.shapes);
            } else if (sketchData.currentPen.getActionType() == 4) {
                ((InsertAction) sketchData.currentPen).redo(sketchData.shapes);
            } else if (sketchData.currentPen.getActionType() == 1) {
                ((StateSwapAction) sketchData.currentPen).applyBefore(sketchData.shapes, this);
            } else if (sketchData.currentPen.getActionType() == 7) {
                ((HistoryAction) sketchData.currentPen).undo(sketchData.shapes, this);
            }else if(sketchData.currentPen.getActionType() == 8){
                ((PaintAction) sketchData.currentPen).applyOriginalPaints(this);
            }
        }

        // Snapshots the shapes for the draw below. Because refreshFlag is then set, drawRecords
        // empties the snapshot again once the mode has drawn.
        sketchData.undoShapes.clear();
        sketchData.undoShapes.addAll(sketchData.shapes);
        // Only while the stroke mode is active is it told to rebuild from the shapes on its next
        // draw.
        if (getInstant().getState().penSize == 1) {
            ((StrokeDrawMode) getInstant().getModeById(1)).needsRedraw = 1;
        }
        // Both offscreen canvases must exist; clearing them makes the redraw below start from
        // empty bitmaps.
        clearCanvas(cacheCanvas);
        clearCanvas(mainCanvas);

        refreshFlag = 1;
        refreshCanvas();

    }

    /**
     * Only while mode 3 is active is anything reset, through SelectMode.resetState.
     */
    private void finishCurrentAction() {
        if (getInstant().getState().penSize == 3) {
            ((SelectMode) getInstant().getModeById(3))
                    .resetState();
        }
    }

    /**
     * Like undo, this returns at once while no action is recorded. With status 1 the index steps
     * back so that currentPen itself is reapplied. Otherwise the action after it is applied. For
     * example, with pens [A,B,C] and currentPen B: status 1 reapplies B, any other
     * status applies C. When currentPen is last, nothing is applied, but the canvases are still
     * cleared and redrawn.
     */
    public void redo() {
        if (sketchData.currentPen == null)
            return;

        finishCurrentAction();
        // In edit mode 1 the stroke mode is restarted before the action is reapplied.
        if (getEditMode() == 1)
            ((StrokeDrawMode) getInstant().getModeById(1)).onModeStart();

        int index = sketchData.pens.lastIndexOf(sketchData.currentPen);
        if (sketchData.currentPen.status == 1) {
            index = --index;
        }
        // The index must stay below the last position; this is the case in which currentPen is
        // last and nothing is applied.
        if (index < sketchData.pens.size() - 1) {
            BaseAction action = sketchData.pens.get(++index);
            if (action.getActionType() == 3) {

                ((SelectionAction) action).restoreElements(sketchData.shapes);
            } else if (action.getActionType() == 2) {
                ((GroupPaintAction) action).applyModifiedPaints(this);
            } else if (action.getActionType() == 5) {
                ((ShapeMoveAction) action).undo(sketchData.shapes);
            } else if (action.getActionType() == 6) {
                ((ZOrderAction) action).undo(sketchData.shapes);
            } else if (action.getActionType() == 4) {
                ((InsertAction) action).undo(sketchData.shapes);
            } else if (action.getActionType() == 1) {
                ((StateSwapAction) action).applyAfter(sketchData.shapes, this);
            } else if (action.getActionType() == 7) {
                ((HistoryAction) action).redo(this);
            }
            else if(action.getActionType() == 8){
                ((PaintAction) action).applyModifiedPaints(this);
            }
        }
        // undoShapes is not cleared first, so the current shapes are appended to it. The draw
        // below empties it again because refreshFlag is 1.
        sketchData.undoShapes.addAll(sketchData.shapes);
        clearCanvas(cacheCanvas);
        clearCanvas(mainCanvas);
        refreshFlag = 1;
        refreshCanvas();
    }

    /**
     * Returns 0 when the board has no pens list.
     */
    public int getHistoryActionSize() {
        if (sketchData.pens != null)
            return sketchData.pens.size();
        else
            return 0;
    }

    public int getRecordCount() {
        return sketchData.shapes.size();
    }

    /**
     * Counts the board's redoShapes, the list that addStroke appends to.
     */
    public int getStrokeRecordCount() {
        return sketchData.redoShapes != null ? sketchData.redoShapes.size() : 0;
    }

    /**
     * For example, a width of 2.6px reports as 3.
     */
    public int getStrokeSize() {
        return Math.round(strokeSize);
    }

    /**
     * Sets the width on strokePaint when the paint exists and always stores it, so a later
     * initPaints does not use this value.
     */
    public void setSize(int size) {
        if (strokePaint != null) {
            strokePaint.setStrokeWidth(size);
        }
        strokeSize = size;
    }

    /**
     * Recycles each layer bitmap and the background, records an InsertAction from the shapes
     * before the lists are cleared, then drops the selection and recycles both offscreen bitmaps.
     * mainBitmap and cacheBitmap must exist here, because they are recycled without a check.
     * refreshCanvas recreates them, and clear then paints the surface with the plain background
     * colour.
     */
    public void resetAll() {
        for (Layer element : sketchData.layers) {
            if (element != null && element.bitmap != null && !element.bitmap.isRecycled()) {
                element.bitmap.recycle();
                element.bitmap = null;
            }
        }
        if (sketchData.bufferBitmap != null && !sketchData.bufferBitmap.isRecycled()) {
            sketchData.bufferBitmap.recycle();
            sketchData.bufferBitmap = null;
        }
        InsertAction insertAction = new InsertAction(sketchData);
        insertAction.recordIndices(sketchData.shapes, sketchData.shapes);
        pushAction(insertAction);
        sketchData.redoShapes.clear();
        sketchData.layers.clear();
        sketchData.shapes.clear();

        currentRecord = null;
        mainCanvas = null;
        mainBitmap.recycle();
        mainBitmap = null;
        cacheCanvas = null;
        cacheBitmap.recycle();
        cacheBitmap = null;
        System.gc();
        refreshCanvas();
        clear();
    }

    /**
     * Called after each completed refreshCanvas and clear.
     */
    public OnDrawChangedListener onDrawChangedListener;

    public void setOnDrawChangedListener(OnDrawChangedListener listener) {
        this.onDrawChangedListener = listener;
    }

    public void setBackgroundByPath(Bitmap bitmap) {
        setBackgroundByBitmap(bitmap);
    }

    /**
     * Loads from the file system or from assets depending on the path. If nothing can be loaded, a
     * short toast is shown and the background stays as it was.
     */
    public void setBackgroundByPath(String imagePath) {
        Bitmap bitmap = loadBitmap(imagePath);
        if (bitmap != null) {
            setBackgroundByBitmap(bitmap);
        } else {
            Toast.makeText(mContext, "图片文件路径有误！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置白板背景图片
     *
     * @param bitmap
     */
    public void setBackgroundByBitmap(Bitmap bitmap) {
        // The bitmap must be non-null, because its size is read straight away. The view is redrawn
        // at once.
        sketchData.bufferBitmap = bitmap;
        srcRect = new Rect(0, 0, sketchData.bufferBitmap.getWidth(), sketchData.bufferBitmap.getHeight());
        dstRect = new Rect(0, 0, viewWidth, viewHeight);
        refreshCanvas();
    }

    /**
     * Any path containing the external storage directory's path is decoded as a file at
     * decodeScale; every other path is read as an asset.
     */
    public Bitmap loadBitmap(String path) {
        if (path.contains(Environment.getExternalStorageDirectory().toString())) {
            return loadFileBitmap(path);
        } else {
            return loadAssetBitmap(path);
        }
    }

    /**
     * Builds a layer centred in the view whose bounds are the bitmap's size and whose scale is the
     * fit scale; the layer is not added to the board. For example, an 800x600 bitmap on a
     * 1920x1080 view gets translate (560,240) and scale 2.4. Integer division truncates odd sizes.
     */
    public Layer createRecord(Bitmap bitmap) {
        Layer element = new Layer();
        element.bitmap = bitmap;
        element.bounds = new RectF(0, 0, element.bitmap.getWidth(), element.bitmap
                .getHeight());
        element.scale = getFitScale(element.bounds);
        element.matrix = new Matrix();

        element.matrix.postTranslate(getWidth() / 2 - bitmap.getWidth() / 2,
                getHeight() / 2 - bitmap.getHeight() / 2);
        return element;
    }

    /**
     * The selected photo layer. It is the layer drawn with a border and icons, and the one moved
     * by scaling and the control icons.
     */
    public Layer currentRecord;

    /**
     * Removing and then adding moves the layer to the end of the list, so it is drawn on top and
     * found first by selectRecordAt.
     */
    public void setCurPhotoRecord(Layer curRecord) {
        sketchData.layers.remove(curRecord);
        sketchData.layers.add(curRecord);
        currentRecord = curRecord;
        refreshCanvas();
    }

    /**
     * Returns null when the file does not exist, which setBackgroundByPath reports with a toast.
     */
    public Bitmap loadFileBitmap(String path) {
        File file = new File(path);
        if (file.exists()) {
            return BitmapUtils.decodeScaledFile(mContext, path, decodeScale);
        }
        return null;
    }

    public Bitmap loadAssetBitmap(String path) {
        return BitmapUtils.decodeAsset(mContext, path);
    }

    public int getEditMode() {
        return sketchData.penSize;
    }

    static public interface OnDrawChangedListener {

        public void onDrawChanged();
    }

    /**
     * For the mode whose id equals the current penSize, clears its buffer when switching to a
     * different mode; while penSize is 3, the select mode's buffer is cleared once per child. Only
     * on an actual change is the new mode started, penSize updated and the view redrawn. For
     * example, going from 1 to 3 clears the stroke mode, starts mode 3 and redraws. editMode is
     * stored every time.
     */
    public void setEditMode(int action) {
        editMode = action;
        for (ShapeVisitor mode : getInstant().modes.children) {
            if (((BaseSketchMode) mode).getModeId() == sketchData.penSize) {
                if (action != ((BaseSketchMode) mode).getModeId()) {
                    ((BaseSketchMode) mode).clearBuffer();
                }
            }
            if (sketchData.penSize == 3) {
                getInstant().getModeById(3).clearBuffer();
            }
        }
        if (sketchData.penSize != action) {
            getInstant().getModeById(action).onModeStart();
            sketchData.penSize = action;
            refreshCanvas();
        }


    }

    /**
     * Pair of boxed coordinates; toString prints it as "x-...-y-..." for logging.
     */
    public static class TouchPoint {
        public Float x;
        public Float y;

        public TouchPoint(Float x, Float y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public String toString() {
            return "x-" + x + "-y-" + y;
        }
    }

    /**
     * Filled by getLocationInWindow on every touch event.
     */
    int[] location = new int[2];

    /**
     * Posts a background-only frame as soon as the surface exists, unlocking through
     * SurfaceManager's holder, then performs a full redraw, which also builds the modes on the
     * first call.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Canvas canvas = null;
        try {
            canvas = SurfaceManager.getInstance().getSurfaceCanvas().lockCanvas(null);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            drawBackground(canvas);

        } catch (SurfaceHolder.BadSurfaceTypeException e) {
        } finally {
            SurfaceManager
                    .getInstance()
                    .getSurfaceCanvas()
                    .getSurfaceHolder()
                    .unlockCanvasAndPost(canvas);
        }
        refreshCanvas();
    }

    /**
     * Size changes are not handled here, so the offscreen bitmaps keep the size they were created
     * with.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Empty hook, called on the final up and on each pointer up.
     */
    public void onGestureEnd() {
    }

    /**
     * Taken from getHolder in the constructor. refreshCanvas and clear post through it even though
     * they lock through SurfaceManager.
     */
    public SurfaceHolder surfaceHolder;
    /**
     * Draws the selection outline 0.8dp wide in gray.
     */
    public Paint borderPaint;


    public Paint fillPaint;
    public Paint strokePaint;
    /**
     * Current stroke width in pixels; it starts at 2dp and is changed by setStrokeSize and
     * setSize.
     */
    public float strokeSize;

    /**
     * The active board. Most methods read it without a null check, so setSketchData must be called
     * before touch input or drawing.
     */
    public Board sketchData; //画笔当前笔迹状态

}
