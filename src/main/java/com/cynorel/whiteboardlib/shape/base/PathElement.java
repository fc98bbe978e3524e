/*
 * A path shape with a tracked center and half-width. draw fills the area that path encloses as
 * many rectangles in fillPaint, then strokes path with paint. All three matrix methods map only
 * the center through the matrix and recompute halfWidth from the current bounds of path, leaving
 * path itself as it is.
 */
package com.cynorel.whiteboardlib.shape.base;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;

import com.cynorel.whiteboardlib.shape.Shape;

public class PathElement extends Shape {

    public PointF center = new PointF();
    public float halfWidth;
    public Path path;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public void draw(Canvas canvas) {
        // 把path转换为region，用多个矩形来填充图形
        Region region = new Region();
        RectF bounds = new RectF();
        // path must be non-null here and in updateBounds. The int casts truncate, so bounds (1.7,
        // 2.3, 10.9, 8.6) give the clip rectangle (1, 2, 10, 8).
        path.computeBounds(bounds, false);
        // 以path的外接矩形作为裁剪区域，得到path的填充区域
        region.setPath(path, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
        RegionIterator iter = new RegionIterator(region);
        Rect r = new Rect();
        // 遍历region里面的所有矩形，依次填充，从外面看来就是一个整体的fillColor了
        while (iter.next(r)){
            canvas.drawRect(r, fillPaint);
        }
        // 画路径，描边色
        canvas.drawPath(path, paint);
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        updateBounds(matrix);
    }

    @Override
    public void applyMatrixInPlace(Matrix matrix) {
        updateBounds(matrix);
    }

    public void transform(Matrix matrix){
        updateBounds(matrix);
    }

    @Override
    public Shape copy() throws CloneNotSupportedException {
        // center is copied without a null check, so it must be set, while path and the paints are
        // copied only when present.
        PathElement ps = (PathElement)super.copy();
        ps.center = new PointF(center.x, center.y);
        if (path != null){
            ps.path = new Path(path);
        }
        if (paint != null){
            ps.paint = new Paint(paint);
        }
        if (fillPaint != null){
            ps.fillPaint = new Paint(fillPaint);
        }
        return ps;
    }

    public void setGeometry(float x, float y, float halfWidth) {
        center.x = x;
        center.y = y;
        this.halfWidth = halfWidth;
    }

    private void updateBounds(Matrix matrix) {
        float[] result = {
                center.x,
                center.y,
        };
        // Example: center (10,10) under a translate of (5,0) becomes (15,10).
        matrix.mapPoints(result);
        center.x = result[0];
        center.y = result[1];

        RectF rf = new RectF();
        path.computeBounds(rf, true);
        // halfWidth is half the width of the path's bounds, so bounds from x=20 to x=60 give 20.
        // The height is not used.
        this.halfWidth = (rf.right-rf.left)/2;
    }

    @Override
    public int getType() {
        return 4;
    }
}
