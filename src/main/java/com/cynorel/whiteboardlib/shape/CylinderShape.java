/*
 * Builds a cylinder from a drag rectangle as three entries: the full top ellipse, a solid path for
 * the left side, the front half of the bottom ellipse and the right side, and the back half of the
 * bottom ellipse with a dash effect. buildEntries rebuilds the shared entries list on each call.
 * drawBody fills the area each entry encloses with fillPaint, and both matrix methods transform
 * every entry path in place.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;

import java.util.List;

public class CylinderShape extends MultiPathShape {

    @Override
    public void applyMatrix(Matrix matrix) {
        // After reset and postConcat, mMatrix holds only the given matrix; each entry path is
        // transformed in place, so repeated calls compound.
        mMatrix.reset();
        mMatrix.postConcat(matrix);
        for (StyledPath entry : entries) {
            entry.outline.transform(mMatrix);
        }
    }

    @Override
    public void applyMatrixInPlace(Matrix matrix) {
        mMatrix.reset();
        mMatrix.postConcat(matrix);
        for (StyledPath entry : entries) {
            entry.outline.transform(mMatrix);
        }
    }

    @Override
    public List<StyledPath> buildEntries(Path dirtyPath, Paint paint, float screenStartX, float screenStartY, float screenStopX, float screenStopY) {
        // Each branch handles one drag direction and orders the corners so the ellipses span min X
        // to max X, with the top ellipse at the smaller Y; all four build the same figure. If
        // start and stop share an X or a Y, no branch runs and entries comes back holding the
        // previous build.
        if (screenStopX > screenStartX && screenStopY > screenStartY) { // 右下
            Path cylPath = new Path();

            // entries is reused across builds, so it is cleared before the three new paths go in.
            entries.clear();

            // 上方椭圆的外接矩形，高度为总高的4.5/15
            RectF rectF = new RectF();
            rectF.left = screenStartX;
            rectF.top = screenStartY;
            rectF.right = screenStopX;
            // Each ellipse is 4.5/15 = 0.3 of the total height. For start (0,0) and stop (100,150)
            // the top box is (0,0,100,45) and the bottom box is (0,105,100,150).
            rectF.bottom = screenStartY + (screenStopY - screenStartY) / 15 * 4.5f;
            // 下方椭圆的外接矩形
            RectF rectF1 = new RectF();
            rectF1.left = screenStartX;
            rectF1.top = screenStopY - (screenStopY - screenStartY) / 15 * 4.5f;
            rectF1.right = screenStopX;
            rectF1.bottom = screenStopY;

            // 上方椭圆中线
            float y1 = (rectF.top + rectF.bottom) / 2;
            // 下方椭圆中线
            float y2 = (rectF1.top + rectF1.bottom) / 2;

            // y3 equals y1, so the right side ends at the top ellipse's middle line, level with
            // where the left side starts.
            float y3 = (rectF.top + rectF.bottom) / 2;

            // 上方椭圆
            Path upPath = new Path();

            // 下方椭圆的后半部分
            Path downPath = new Path();

            // The arc starts at the leftmost point and sweeps just under 360 degrees, because
            // arcTo treats the sweep modulo 360 and a full 360 would draw nothing.
            upPath.arcTo(rectF, -180, 359.9f);
            // 左侧边
            cylPath.moveTo(screenStartX, y1);
            // In the example the left side runs from (0,22.5) to (0,127.5), the bottom ellipse's
            // left point, so the arc that follows joins it with no gap.
            cylPath.lineTo(screenStartX, y2);

            // 下方椭圆：后半部分单独成虚线，前半部分并入圆柱轮廓
            downPath.arcTo(rectF1, -180, 180);
            // A positive sweep from -180 passes over the top of the box, which is the dashed back
            // half; a negative sweep passes under it, which is the solid front half, and ends at
            // the right point.
            cylPath.arcTo(rectF1, -180, -180);

            // 右侧边
            cylPath.lineTo(screenStopX, y3);

            // Each entry gets its own Paint copy, so later changes to the caller's paint or to one
            // entry do not reach the others.
            entries.add(new StyledPath(upPath, new Paint(paint)));// 上方椭圆
            entries.add(new StyledPath(cylPath, new Paint(paint))); // 圆柱侧边及底部
            Paint dotPaint = new Paint(paint);
            // Phase 0 starts the dash pattern at the start of the back-half arc.
            dotPaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
            entries.add(new StyledPath(downPath, dotPaint)); // 下方椭圆虚线部分
        } else if (screenStartX > screenStopX && screenStopY > screenStartY) { //左下
            Path cylPath = new Path();

            entries.clear();

            // 上方椭圆的外接矩形
            RectF rectF = new RectF();
            // Drag toward lower left: stop X is the left edge and start X the right edge.
            rectF.left = screenStopX;
            rectF.top = screenStartY;
            rectF.right = screenStartX;
            rectF.bottom = screenStartY + Math.abs(screenStopY - screenStartY) / 15.0f * 4.5f;
            // 下方椭圆的外接矩形
            RectF rectF1 = new RectF();
            rectF1.left = screenStopX;
            rectF1.top = screenStopY - Math.abs(screenStopY - screenStartY) / 15.0f * 4.5f;
            rectF1.right = screenStartX;
            rectF1.bottom = screenStopY;

            // 上方椭圆中线
            float y1 = (rectF.top + rectF.bottom) / 2;

            // 下方椭圆中线
            float y2 = (rectF1.top + rectF1.bottom) / 2;

            float y3 = (rectF.top + rectF.bottom) / 2;

            // 上方椭圆
            Path upPath = new Path();
            // 下方椭圆的后半部分
            Path downPath = new Path();

            upPath.arcTo(rectF, -180, 359.9f);
            // 左侧边
            cylPath.moveTo(screenStopX, y1);
            cylPath.lineTo(screenStopX, y2);

            downPath.arcTo(rectF1, -180, 180);
            cylPath.arcTo(rectF1, -180, -180);
            // 右侧边
            cylPath.lineTo(screenStartX, y3);

            entries.add(new StyledPath(upPath, new Paint(paint)));// 上方椭圆
            entries.add(new StyledPath(cylPath, new Paint(paint))); // 圆柱侧边及底部
            Paint dotPaint = new Paint(paint);
            dotPaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
            entries.add(new StyledPath(downPath, dotPaint)); // 下方椭圆虚线部分
        } else if (screenStartX > screenStopX && screenStartY > screenStopY) { //左上
            Path cylPath = new Path();

            entries.clear();

            // 上方椭圆的外接矩形
            RectF rectF = new RectF();
            // Drag toward upper left: the stop point is the top-left corner and the start point
            // the bottom-right.
            rectF.left = screenStopX;
            rectF.top = screenStopY;
            rectF.right = screenStartX;
            rectF.bottom = screenStopY + Math.abs(screenStartY - screenStopY) / 15.0f * 4.5f;
            // 下方椭圆的外接矩形
            RectF rectF1 = new RectF();
            rectF1.left = screenStopX;
            rectF1.top = screenStartY - Math.abs(screenStartY - screenStopY) / 15.0f * 4.5f;
            rectF1.right = screenStartX;
            rectF1.bottom = screenStartY;

            // 上方椭圆中线
            float y1 = (rectF.top + rectF.bottom) / 2;

            // 下方椭圆中线
            float y2 = (rectF1.top + rectF1.bottom) / 2;

            float y3 = (rectF.top + rectF.bottom) / 2;

            // 上方椭圆
            Path upPath = new Path();
            // 下方椭圆的后半部分
            Path downPath = new Path();

            upPath.arcTo(rectF, -180, 359.9f);
            // 左侧边
            cylPath.moveTo(screenStopX, y1);
            cylPath.lineTo(screenStopX, y2);

            downPath.arcTo(rectF1, -180, 180);
            cylPath.arcTo(rectF1, -180, -180);
            // 右侧边
            cylPath.lineTo(screenStartX, y3);

            entries.add(new StyledPath(upPath, new Paint(paint)));// 上方椭圆
            entries.add(new StyledPath(cylPath, new Paint(paint))); // 圆柱侧边及底部
            Paint dotPaint = new Paint(paint);
            dotPaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
            entries.add(new StyledPath(downPath, dotPaint)); // 下方椭圆虚线部分
        } else if (screenStartX < screenStopX && screenStopY < screenStartY) { //右上
            Path cylPath = new Path();

            entries.clear();

            // 上方椭圆的外接矩形
            RectF rectF = new RectF();
            // Drag toward upper right: start X is the left edge and stop Y the top.
            rectF.left = screenStartX;
            rectF.top = screenStopY;
            rectF.right = screenStopX;
            rectF.bottom = screenStopY + Math.abs(screenStartY - screenStopY) / 15.0f * 4.5f;

            // 下方椭圆的外接矩形
            RectF rectF1 = new RectF();
            rectF1.left = screenStartX;
            rectF1.top = screenStartY - Math.abs(screenStartY - screenStopY) / 15.0f * 4.5f;
            rectF1.right = screenStopX;
            rectF1.bottom = screenStartY;

            // 上方椭圆中线
            float y1 = (rectF.top + rectF.bottom) / 2;

            // 下方椭圆中线
            float y2 = (rectF1.top + rectF1.bottom) / 2;

            float y3 = (rectF.top + rectF.bottom) / 2;

            // 上方椭圆
            Path upPath = new Path();
            // 下方椭圆的后半部分
            Path downPath = new Path();

            upPath.arcTo(rectF, -180, 359.9f);
            // 左侧边
            cylPath.moveTo(screenStartX, y1);
            cylPath.lineTo(screenStartX, y2);

            downPath.arcTo(rectF1, -180, 180);
            cylPath.arcTo(rectF1, -180, -180);
            // 右侧边
            cylPath.lineTo(screenStopX, y3);

            entries.add(new StyledPath(upPath, new Paint(paint)));// 上方椭圆
            entries.add(new StyledPath(cylPath, new Paint(paint))); // 圆柱侧边及底部
            Paint dotPaint = new Paint(paint);
            dotPaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
            entries.add(new StyledPath(downPath, dotPaint)); // 下方椭圆虚线部分
        }
        // Returns the shared entries list itself, which the next build clears.
        return entries;
    }

    @Override
    public void drawBody(Canvas canvas) {
        // Region.setPath rasterises each entry path within a clip of its bounds, and
        // RegionIterator yields the rectangles covering that region, each drawn with fillPaint in
        // entry order.
        for (StyledPath entry : entries) {
            Region region = new Region();
            RectF rectF = new RectF();
            entry.outline.computeBounds(rectF, true);

            // The (int) casts truncate, so bounds from 10.6 to 100.7 clip at 10 to 100.
            Region clip = new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
            region.setPath(entry.outline, clip);
            RegionIterator regionIterator = new RegionIterator(region);
            Rect rect = new Rect();
            while (regionIterator.next(rect)) {
                canvas.drawRect(rect, fillPaint);
            }
        }
    }

    @Override
    public int getType() {
        return 25;
    }
}
