/*
 * A freehand pen stroke that turns a list of sampled points into an outline through a BaseStroke
 * brush chosen by pen type. computePressure derives a new point's pressure from its speed relative
 * to lastPoint and tells the caller whether the point should update the path. updatePath then
 * replays all points through the brush. The two draw helpers paint a given path either replacing
 * the pixels beneath or blending over them.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.cynorel.whiteboardlib.model.PointData;
import com.cynorel.whiteboardlib.stroke.BaseStroke;
import com.cynorel.whiteboardlib.stroke.CurveStroke;
import com.cynorel.whiteboardlib.stroke.TriangleStroke;
import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.view.SketchView;

import java.util.ArrayList;
import java.util.List;

public class PointStrokeElement extends FreehandShape {
    public Path currentPath = new Path();
    public List<Path> paths = new ArrayList<>();
    /**
     * The previous sample that computePressure measures distance, time and pressure against.
     */
    public PointData lastPoint;
    float speed;
    public int penType;
    boolean smoothing = true;
    public int lineWidth = 4;
    RectF bounds = new RectF();
    BaseStroke brush;

    public BaseStroke getBrush() {
        return brush;
    }

    public void setBrush(BaseStroke brush) {
        this.brush = brush;
    }

    /**
     * Type 1 picks the triangle nib; every other pen type draws with CurveStroke. createBrush
     * returns null for types other than 1, 2 and 3.
     */
    public void setPenType(int penType) {
        this.penType = penType;
        if (penType == 1) {
            brush = new TriangleStroke();
        } else {
            brush = new CurveStroke();
        }
    }

    /**
     * Unlike setPenType, this does not change any element's brush, so callers must handle the null
     * case.
     */
    public static BaseStroke createBrush(int penType) {
        if (penType == 1) {
            return new TriangleStroke();
        } else if (penType == 3 || penType == 2) {
            return new CurveStroke();
        }
        return null;
    }

    /**
     * 生成平滑的画笔/平滑处理后的橡皮擦 的path
     */
    public void updatePath(List<PointData> points) {
        if (currentPath != null) {
            currentPath.reset();
        }
        if (outline != null) {
            outline.reset();
        } else {
            outline = new Path();
        }
        // The brush must be set first. The first point starts a new stroke and the rest extend it;
        // an empty list makes no brush calls.
        for (int i = 0; i < points.size(); i++) {
            PointData curPoint = points.get(i);
            if (i == 0) {
                brush.beginStroke(curPoint);
            } else {
                brush.extendStroke(curPoint);
            }
        }
        // outline is replaced by whatever path the brush now holds.
        outline = brush.getPath();
    }

    public void drawPathReplace(Canvas canvas, Path clipPath) {
        // SRC writes the paint's color and alpha straight over the destination, and the mode stays
        // set on the shared paint afterwards.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        canvas.drawPath(clipPath, paint);
    }

    public void drawPathOver(Canvas canvas, Path clipPath) {
        // Works on a copy, so the shared paint keeps its alpha and mode.
        Paint paintSrcOver = new Paint(paint);
        paintSrcOver.setAlpha(255);
        paintSrcOver.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        canvas.drawPath(clipPath, paintSrcOver);
    }

    /**
     * 计算压力值 pressure
     *
     * @param point
     * @return true: 进行路径更新
     * false: 过滤不进行路径更新
     */
    public boolean computePressure(PointData point) {
        boolean update = true;
        // Pressure is computed only when both points exist and have nonzero event times; otherwise
        // the point passes with update true.
        if (point != null && lastPoint != null && point.eventTime != 0 && lastPoint.eventTime != 0) {
            // A previous point without pressure counts as full pressure 1.
            if (lastPoint.pressure == null) lastPoint.pressure = new Float(1);
            //当前点到最后一个点的距离 点到点
            float distance = (new PointF(point.point.x - lastPoint.point.x, point.point.y - lastPoint.point.y)).length();
            float eventTime = point.eventTime - lastPoint.eventTime;
            // 移动距离过小或事件间隔过短时不更新
            if (Math.abs(point.point.x - lastPoint.point.x) < 2.5 && Math.abs(point.point.y - lastPoint.point.y) < 5
                    || eventTime < 5
                    ) {
                update = false;
            } else {
                // 速度
                speed = (distance * 1.5f) / eventTime;
                // Faster strokes lower the pressure. Example: 20
                // in 10 time units gives speed 3.0 and gap 0.08, so 0.6 becomes 0.52, and the
                // default 1 becomes 0.92, clamped to 0.8.
                float baseSpeed = 2.2f;
                // A speed below baseSpeed gives a negative gap that raises pressure: speed 1.2
                // gives gap -0.1, so 0.5 becomes 0.6.
                float pressureGap = 0.1f * (speed - baseSpeed);
                float pressure = lastPoint.pressure - pressureGap;
                // 最大0.8 最小0.25 设置压力值
                point.pressure = new Float(Math.min(0.8f, Math.max(0.25f, pressure)));
                Logger.log(SketchView.TAG, "penPoint.pressure-" + point.pressure);
            }
        } else {
            Logger.log(SketchView.TAG, "penPoint.pressure-" + point.eventTime);
        }
        // false asks the caller to skip the path update; lastPoint is not advanced here.
        return update;
    }

    @Override
    public int getType() {
        return 2;
    }

}
