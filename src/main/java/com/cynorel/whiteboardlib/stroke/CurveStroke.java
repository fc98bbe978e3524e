/*
 * Turns input points into a smooth line made of segments that join the midpoints of successive
 * inputs. beginStroke records the first point and adds a zero-length segment there. Each
 * extendStroke then adds one segment to both the paths list and the combined path, and returns the
 * bounds of that segment alone. lastInput and smoothed carry the state from call to call, so
 * beginStroke must run before extendStroke.
 */
package com.cynorel.whiteboardlib.stroke;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.cynorel.whiteboardlib.model.PointData;

/**
 * 用二次贝塞尔曲线连接相邻输入点的中点，绘制平滑笔迹
 */
public class CurveStroke extends BaseStroke{

    private PointData lastInput;
    private PointData smoothed;
    private float width;

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    /**
     * 以第一个点开始一条笔迹
     */
    @Override
    public RectF beginStroke(PointData point) {
        lastInput = point.copy();
        // A new stroke starts with a straight line again, not a curve from the last stroke's end.
        smoothed = null;

        // 从画布上点下第一个点开始
        Path npath = new Path();
        npath.moveTo(lastInput.point.x, lastInput.point.y);
        // Moving and drawing to the same point gives a zero-length contour, so the stroke holds
        // its first point before the input has moved.
        npath.lineTo(lastInput.point.x, lastInput.point.y);

        // 在整体路径中也追加初始点
        path.moveTo(lastInput.point.x, lastInput.point.y);
        path.lineTo(lastInput.point.x, lastInput.point.y);

        RectF r = new RectF();
        // 计算本段路径的矩形区域
        npath.computeBounds(r, true);
        // 把本段路径加入路径列表
        getPaths().add(npath);
        return r;
    }

    /**
     * 通过多次延伸线段的方式达到曲线的效果
     */
    @Override
    public RectF extendStroke(PointData point) {
        // The first extension is a straight line from the first point to a midpoint. Each later
        // extension starts where the previous segment ended.
        if (smoothed == null) {
            Path npath = new Path();
            npath.moveTo(lastInput.point.x, lastInput.point.y);

            path.moveTo(lastInput.point.x, lastInput.point.y);

            this.smoothed = new PointData();
            // 取当前点与上一个点中心点作为canvas里面的下一个点
            this.smoothed.point = midpoint(this.lastInput.point, point.point);
            lastInput = point.copy();
            // lineTo的方式让path线段达到中点
            npath.lineTo(this.smoothed.point.x, this.smoothed.point.y);
            path.lineTo(this.smoothed.point.x, this.smoothed.point.y);
            RectF r = new RectF();
            npath.computeBounds(r, true);
            getPaths().add(npath);
            return r;
        } else {
            Path npath = new Path();
            npath.moveTo(this.smoothed.point.x, this.smoothed.point.y);
            // Example: for inputs (0,0), (10,0), (10,10), the first extension draws from (0,0) to
            // (5,0). The second curves from (5,0), with control point (10,0), to (10,5).
            this.smoothed.point = this.midpoint(this.lastInput.point, point.point);
            // 通过画二次贝塞尔曲线的方式达到使曲线更平滑的目的
            npath.quadTo(this.lastInput.point.x, this.lastInput.point.y, this.smoothed.point.x, this.smoothed.point.y);

            path.quadTo(lastInput.point.x, lastInput.point.y, this.smoothed.point.x, this.smoothed.point.y);

            this.lastInput = point.copy();

            RectF r = new RectF();
            npath.computeBounds(r, true);
            getPaths().add(npath);
            return r;
        }
    }

    private PointF midpoint(PointF p1, PointF p2) {
        PointF ret = new PointF();
        ret.x = 0.5f * (p1.x + p2.x);
        ret.y = 0.5f * (p1.y + p2.y);
        return ret;
    }
}
