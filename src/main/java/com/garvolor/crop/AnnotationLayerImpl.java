/*
 * Draws finger strokes into a screen-sized bitmap and limits each stroke to a crop rectangle.
 * onTouch keeps per-pointer maps of the last touch point and the last curve end. Each move event
 * draws one quadratic segment per finger, from the previous midpoint to the new midpoint, with the
 * last touch point as the control point. Each segment is then trimmed or dropped by testing its
 * ends against the inset crop rectangle. setCropRect must be called before move events arrive,
 * because the clipping reads the rectangle on every segment. The host view shows the bitmap
 * returned by getBitmap and is invalidated after each draw.
 */
package com.garvolor.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.cynorel.whiteboardlib.util.DensityUtil;
import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.util.ScreenUtil;

import java.util.HashMap;
import java.util.Map;

public class AnnotationLayerImpl implements AnnotationLayer {
    final String TAG = this.getClass().getName();
    View view;
    Canvas canvas;
    /**
     * prevX and prevY are copied from curX and curY on each down event; the move loop declares its
     * own local curX and curY and does not write these fields.
     */
    public float prevX, prevY, curX, curY;
    Context context;
    Bitmap bitmap;
    RectF cropRect;
    /**
     * Maps a pointer id to the path started at its down event; entries are removed on that
     * pointer's up and all are cleared on the final up.
     */
    private Map<Integer, Path> pointPaths;
    /**
     * Last touch point per pointer id, divided by scale; it is the control point of that pointer's
     * next curve.
     */
    private Map<Integer, PointF> lastPoints = new HashMap<Integer, PointF>();

    public Paint strokePaint;
    public Path currentPath;
    /**
     * End point of the last drawn curve per pointer id; the next curve for that pointer starts
     * here.
     */
    public Map<Integer, PointF> midPoints = new HashMap<Integer, PointF>();

    public int strokeColor = PaintStylePopup.colorRed;
    public int strokeAlpha = 255;
    /**
     * Divisor applied to touch coordinates when they are stored on down and after each move.
     */
    public int scale = 1;
    public float strokeWidthDp = 2.0f;
    private float boundsInset = 2f;//inset of the crop rectangle used when clipping strokes

    public RectF getRectF() {
        return cropRect;
    }
    @Override
    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }


    /**
     * The bitmap covers the whole screen and uses ARGB_8888, so pixels with no stroke stay
     * transparent when the host draws it over the image.
     */
    public AnnotationLayerImpl(Context context, View view) {
        this.context = context;
        this.view = view;
        Point screenSize = ScreenUtil.getScreenSize(context);
        this.bitmap = Bitmap.createBitmap(screenSize.x, screenSize.y, Bitmap.Config.ARGB_8888);
        this.canvas = new Canvas(bitmap);
        pointPaths = new HashMap<Integer, Path>();
        strokePaint = new Paint();
        strokePaint.setFilterBitmap(true);
        strokePaint.setStrokeMiter(2.3f);
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(strokeColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(DensityUtil.dpToPx(context, strokeWidthDp));
        // The final width is boundsInset dp, so changing boundsInset also changes the starting
        // stroke width.
        setAnnotationWidth(DensityUtil.dpToPx(context, boundsInset));
    }

    @Override
    public void onTouch(MotionEvent event) {

        // Masking removes the pointer index bits, so a second finger's down or up arrives as
        // ACTION_POINTER_DOWN or ACTION_POINTER_UP.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            //当第一个指头按下的时候，记录第一个指头的坐标
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // The pointer id stays the same for one finger across events, so it keys all maps;
                // the action index is only valid inside this event.
                int pointerId = event.getPointerId(event.getActionIndex());
                prevX = curX;
                prevY = curY;
                currentPath = new Path();
                // Both the last point and the midpoint start at the touch point, so the first
                // curve begins exactly where the finger landed.
                lastPoints.put(pointerId, new PointF(event.getX(event.getActionIndex()) / scale, event.getY(event.getActionIndex()) / scale));
                midPoints.put(pointerId, new PointF(event.getX(event.getActionIndex()) / scale, event.getY(event.getActionIndex()) / scale));
                currentPath.moveTo(event.getX(event.getActionIndex()) / scale, event.getY(event.getActionIndex()) / scale);
                pointPaths.put(pointerId, currentPath);
                break;

            // Only the lifted finger's last point and path are removed; its midpoint is kept and
            // is overwritten if that id goes down again.
            case MotionEvent.ACTION_POINTER_UP:
                lastPoints.remove(event.getPointerId(event.getActionIndex()));
                pointPaths.remove(event.getPointerId(event.getActionIndex()));
                break;

            case MotionEvent.ACTION_UP:

                // On the final finger up all per-pointer state is cleared; strokes already drawn
                // stay in the bitmap.
                lastPoints.clear();
                pointPaths.clear();
                view.invalidate();
                midPoints.clear();
                break;
            case MotionEvent.ACTION_MOVE:
                // Each active pointer is drawn on its own, reading and updating only its own map
                // entries.
                for (int i = 0; i < event.getPointerCount(); i++) {
                    int pointer = event.getPointerId(i);
                    float curX = event.getX(i);
                    float curY = event.getY(i);
                    // A last point must exist for this pointer, so every pointer seen here must
                    // have had a down event since the last full up.
                    PointF lastPoint = lastPoints.get(pointer);
                    //起点为多个点的中点
                    float midCurX = (lastPoint.x + curX) / 2;
                    float midCurY = (lastPoint.y + curY) / 2;


                    PointF midPoint = midPoints.get(pointer);
                    float midLastX = midPoint.x;
                    float midLastY = midPoint.y;
                    // If the midpoint equals the last point (the finger did not move), both
                    // coordinates are nudged by 0.01 so the curve has a nonzero length to measure.
                    if (lastPoint.x == midCurX && lastPoint.y == midCurY) {
                        midCurX = (float) (midCurX + 0.01);
                        midCurY = (float) (midCurY + 0.01);
                    }
                    Path path = new Path();
                    path.moveTo(midLastX, midLastY);
                    // Ending at the midpoint rather than the touch point smooths the joins between
                    // successive segments.
                    path.quadTo((lastPoint.x), (lastPoint.y), (midCurX), (midCurY));
                    PathMeasure pathMeasure = new PathMeasure();
                    pathMeasure.setPath(path, false);
                    // The curve length bounds the sampling loops below.
                    float leng = pathMeasure.getLength();

                    RectF pathRect = new RectF();
                    RectF rect = getRectF();
                    // getRectF must not be null here; for example, a crop rect of (0,0,100,100)
                    // gives an inset rect of (2,2,98,98).
                    RectF insetRect = new RectF(rect.left + boundsInset, rect.top + boundsInset, rect.right - boundsInset, rect.bottom - boundsInset);
                    path.computeBounds(pathRect, false);

                    Logger.log(TAG, "i==" + "新的");
                    float[] posStart = new float[2];
                    float[] posend = new float[2];
                    // The start is sampled at distance 0.001 rather than 0.
                    pathMeasure.getPosTan(0.001f, posStart, null);
                    pathMeasure.getPosTan(pathMeasure.getLength(), posend, null);
                    // Entering case: the segment starts outside the inset rect and ends inside it,
                    // so only the part from the first inside sample to the end is kept.
                    if (!insetRect.contains(posStart[0], posStart[1]) && insetRect.contains(posend[0], posend[1])) {

                        // Samples every 0.1 units from distance 1 and tests against the full crop
                        // rect, not the inset one; if no sample is inside, the whole curve is
                        // kept.
                        for (float j = 1; j <= leng; j = j + 0.1f) {
                            float[] pos = new float[2];
                            pathMeasure.getPosTan(j, pos, null);
                            if (getRectF().contains(pos[0], pos[1])) {
                                path = new Path();
                                pathMeasure.getSegment(j, pathMeasure.getLength(), path, true);
                                break;
                            }
                        }
                    } else if (insetRect.contains(posStart[0], posStart[1]) && !insetRect.contains(posend[0], posend[1])) {
                        Logger.log(TAG, "结束点不在框内");
                        // For example, with a length of 10 and the first outside sample at 6.001,
                        // the segment from 0 to 6.001 is drawn.
                        for (float j = 0.001f; j <= leng; j = j + 0.1f) {
                            float[] pos = new float[2];
                            pathMeasure.getPosTan(j, pos, null);
                            if (!insetRect.contains(pos[0], pos[1])) {
                                path = new Path();
                                Logger.log(TAG, "结束点不在框内 j==" + j + " leng==" + leng);
                                pathMeasure.getSegment(0, j, path, true);
                                break;
                            }


                        }
                    } else if (!insetRect.contains(posStart[0], posStart[1]) || !insetRect.contains(posend[0], posend[1])) {
                        path.reset();
                    }
                    Logger.log(TAG, "pointX==" + lastPoint.x + " midlex ==" + midCurX);
                    // The stroke goes into the layer's bitmap, and invalidating the host view
                    // makes its onDraw copy that bitmap to the screen.
                    this.canvas.drawPath(path, strokePaint);
                    view.invalidate();
                    lastPoints.put(pointer, new PointF(event.getX(i) / scale, event.getY(i) / scale));
                    // The stored midpoint includes the 0.01 nudge when it was applied, so the next
                    // curve starts where this one ended.
                    midPoints.put(pointer, new PointF(midCurX, midCurY));
                }
                break;
        }
    }

    @Override
    public Bitmap getBitmap() {
        return this.bitmap;
    }

    /**
     * 设置画笔颜色
     *
     * @param color (RGB)
     */
    @Override
    public void setAnnotationColor(int color) {
        // Only strokes drawn after this call use the new color; pixels already in the bitmap keep
        // theirs.
        strokePaint.setColor(color);
    }

    /**
     * 设置画笔宽度
     *
     * @param width
     */
    @Override
    public void setAnnotationWidth(int width) {
        // The width arrives in pixels (see AnnotationListener).
        strokePaint.setStrokeWidth(width);

    }
}
