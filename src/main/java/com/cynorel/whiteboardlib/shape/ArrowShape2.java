/*
 * Builds and draws a pyramid wireframe inside the rectangle dragged between (left, top) and
 * (right, bottom). buildEntries fills the inherited entries list with one dashed StyledPath and
 * one solid StyledPath, drawBody fills every entry's area with fillPaint, and applyMatrix rewrites
 * the stored paths in place. Each of the four drag directions has its own branch, and all four
 * give the same figure in the normalised box: apex at top centre, base corners at the lower left,
 * two thirds across the bottom and three fifths down the right side, and a rear corner one third
 * across at that height. Only buildEntries fills entries, so it must run before drawing or
 * transforming.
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

public class ArrowShape2 extends MultiPathShape {

    @Override
    public List<StyledPath> buildEntries(Path path, Paint p, float left, float top, float right, float bottom) {
        // Drag down and right. Example: left 0, top 0, right 90, bottom 100 gives apex (45, 0),
        // base corners (0, 100), (60, 100) and (90, 60), and a rear corner (30, 60) that only the
        // dashed lines use. If width or height is zero no branch matches, and entries is returned
        // unchanged with the last figure built.
        if (bottom > top && right > left) {
            // Clearing first keeps one figure per call; without it each rebuild during a drag
            // would add another pair of paths.
            entries.clear();
            float[] points = new float[2];
            float[] points3 = new float[2];
            float[] points4 = new float[2];
            float[] points5 = new float[2];

            points[0] = (left + right) / 2;
            points[1] = top;

            points3[0] = left;
            points3[1] = bottom;

            points4[0] = left + (right - left) / 3 * 2;
            points4[1] = bottom;

            points5[0] = right;
            points5[1] = top + (bottom - top) / 5 * 3;

            //填充路径
            Path filledShape = new Path();
            // The solid outline runs from the apex to the lower left, lower middle and right side,
            // then back to the apex. The apex-to-lower-middle subline is added as a second contour
            // so that front edge is drawn as well.
            filledShape.moveTo(points[0], points[1]);
            filledShape.lineTo(points3[0], points3[1]);
            filledShape.lineTo(points4[0], points4[1]);
            filledShape.lineTo(points5[0], points5[1]);
            filledShape.lineTo(points[0], points[1]);

            Path subline = new Path();
            subline.moveTo(points[0], points[1]);
            subline.lineTo(points4[0], points4[1]);
            filledShape.addPath(subline);

            // The rear corner's edges to the lower left and to the right side, plus the edge from
            // the apex down to it, form the dashed set.
            Path dashedLines = new Path();
            dashedLines.moveTo(points3[0], points3[1]);
            dashedLines.lineTo(left + (right - left) / 3, points5[1]);
            dashedLines.lineTo(points5[0], points5[1]);

            Path dashedLine = new Path();
            dashedLine.moveTo(points[0], points[1]);
            dashedLine.lineTo(left + (right - left) / 3, points5[1]);
            dashedLines.addPath(dashedLine);

            // Only a copy of p gets the dash effect, so the caller's Paint and the solid entry's
            // Paint stay undashed.
            Paint paint = new Paint(p);
            paint.setPathEffect(new DashPathEffect(dashIntervals, 0));

            // The list order is dashed then solid, and drawBody fills them in that order.
            entries.add(new StyledPath(dashedLines, paint));

            entries.add(new StyledPath(filledShape, new Paint(p)));
        }

        // Drag down and left. Here right is the smaller x, so offsets start from right and use the
        // absolute width. Example: left 90, top 0, right 0, bottom 100 gives apex (45, 0), P5 (0,
        // 100), P4 (60, 100), P3 (90, 60) and rear corner P2 (30, 60), which is the same figure as
        // the first branch.
        if (bottom > top && right < left) {
            entries.clear();
            float[] points = new float[2];
            float[] points2 = new float[2];
            float[] points3 = new float[2];
            float[] points4 = new float[2];
            float[] points5 = new float[2];

            points[0] = (left + right) / 2;
            points[1] = top;

            points2[0] = right + Math.abs(right - left) / 3;
            points2[1] = top + Math.abs(bottom - top) / 5 * 3;

            points3[0] = left;
            points3[1] = top + Math.abs(bottom - top) / 5 * 3;

            points4[0] = right + Math.abs(right - left) / 3 * 2;
            points4[1] = bottom;

            points5[0] = right;
            points5[1] = bottom;

            //填充路径
            Path filledShape = new Path();
            filledShape.moveTo(points[0], points[1]);
            filledShape.lineTo(points5[0], points5[1]);
            filledShape.lineTo(points4[0], points4[1]);
            filledShape.lineTo(points3[0], points3[1]);
            filledShape.lineTo(points[0], points[1]);

            Path subline = new Path();
            subline.moveTo(points[0], points[1]);
            subline.lineTo(points4[0], points4[1]);
            filledShape.addPath(subline);

            Path dashedLines = new Path();
            dashedLines.moveTo(points5[0], points5[1]);
            dashedLines.lineTo(points2[0], points2[1]);
            dashedLines.lineTo(points[0], points[1]);

            Path dashedLine = new Path();
            dashedLine.moveTo(points2[0], points2[1]);
            dashedLine.lineTo(points3[0], points3[1]);
            dashedLines.addPath(dashedLine);

            Paint paint = new Paint(p);
            paint.setPathEffect(new DashPathEffect(dashIntervals, 0));

            entries.add(new StyledPath(dashedLines, paint));

            entries.add(new StyledPath(filledShape, new Paint(p)));
        }

        // Drag up and left. Here bottom and right are the smaller y and x, so the apex sits on
        // bottom and the base on top. Once the box is normalised, the figure matches the first
        // branch.
        if (bottom < top && right < left) {
            entries.clear();
            float[] points = new float[2];
            float[] points2 = new float[2];
            float[] points3 = new float[2];
            float[] points4 = new float[2];
            float[] points5 = new float[2];

            points[0] = (left + right) / 2;
            points[1] = bottom;

            points2[0] = right + Math.abs(right - left) / 3;
            points2[1] = bottom + Math.abs(bottom - top) / 5 * 3;

            points3[0] = left;
            points3[1] = bottom + Math.abs(bottom - top) / 5 * 3;

            points4[0] = right + Math.abs(right - left) / 3 * 2;
            points4[1] = top;

            points5[0] = right;
            points5[1] = top;

            //填充路径
            Path filledShape = new Path();
            filledShape.moveTo(points[0], points[1]);
            filledShape.lineTo(points5[0], points5[1]);
            filledShape.lineTo(points4[0], points4[1]);
            filledShape.lineTo(points3[0], points3[1]);
            filledShape.lineTo(points[0], points[1]);

            Path subline = new Path();
            subline.moveTo(points[0], points[1]);
            subline.lineTo(points4[0], points4[1]);
            filledShape.addPath(subline);

            Path dashedLines = new Path();
            dashedLines.moveTo(points5[0], points5[1]);
            dashedLines.lineTo(points2[0], points2[1]);
            dashedLines.lineTo(points[0], points[1]);

            Path dashedLine = new Path();
            dashedLine.moveTo(points2[0], points2[1]);
            dashedLine.lineTo(points3[0], points3[1]);
            dashedLines.addPath(dashedLine);

            Paint paint = new Paint(p);
            paint.setPathEffect(new DashPathEffect(dashIntervals, 0));

            entries.add(new StyledPath(dashedLines, paint));

            entries.add(new StyledPath(filledShape, new Paint(p)));
        }

        // Drag up and right. X offsets start from left and y offsets from bottom, which gives the
        // same figure as the other branches.
        if (bottom < top && right > left) {
            entries.clear();
            float[] points = new float[2];
            float[] points2 = new float[2];
            float[] points3 = new float[2];
            float[] points4 = new float[2];
            float[] points5 = new float[2];


            points[0] = (left + right) / 2;
            points[1] = bottom;


            points2[0] = left + Math.abs(right - left) / 3;
            points2[1] = bottom + Math.abs(bottom - top) / 5 * 3;

            points3[0] = right;
            points3[1] = bottom + Math.abs(bottom - top) / 5 * 3;

            points4[0] = left + Math.abs(right - left) / 3 * 2;
            points4[1] = top;

            points5[0] = left;
            points5[1] = top;

            //填充路径
            Path filledShape = new Path();
            filledShape.moveTo(points[0], points[1]);
            filledShape.lineTo(points5[0], points5[1]);
            filledShape.lineTo(points4[0], points4[1]);
            filledShape.lineTo(points3[0], points3[1]);
            filledShape.lineTo(points[0], points[1]);

            Path subline = new Path();
            subline.moveTo(points[0], points[1]);
            subline.lineTo(points4[0], points4[1]);
            filledShape.addPath(subline);

            Path dashedLines = new Path();
            dashedLines.moveTo(points5[0], points5[1]);
            dashedLines.lineTo(points2[0], points2[1]);
            dashedLines.lineTo(points[0], points[1]);

            Path dashedLine = new Path();
            dashedLine.moveTo(points2[0], points2[1]);
            dashedLine.lineTo(points3[0], points3[1]);
            dashedLines.addPath(dashedLine);

            Paint paint = new Paint(p);
            paint.setPathEffect(new DashPathEffect(dashIntervals, 0));

            entries.add(new StyledPath(dashedLines, paint));

            entries.add(new StyledPath(filledShape, new Paint(p)));
        }

        // Returns the inherited list itself rather than a copy, so a caller holding it sees later
        // rebuilds.
        return entries;
    }


    /**
     * 绘制填充
     */
    @Override
    public void drawBody(Canvas canvas) {
        for (StyledPath sp : entries) {
            // Each path becomes a Region clipped to the path's own bounds, because Region.setPath
            // needs a clip region. The bounds are truncated to int.
            Region region = new Region();
            RectF rectF = new RectF();
            sp.outline.computeBounds(rectF, true);
            region.setPath(sp.outline, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            RegionIterator iterator = new RegionIterator(region);
            Rect r = new Rect();

            // The region is walked as disjoint rectangles, and each is filled with fillPaint.
            // Every entry's enclosed area is painted this way, the dashed one included.
            while (iterator.next(r)) {
                canvas.drawRect(r, fillPaint);
            }
        }
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        // Resetting and then post-concatenating leaves mMatrix equal to matrix. Each path is
        // transformed in place, so repeated calls build up on the geometry, and a later
        // buildEntries discards them.
        mMatrix.reset();
        mMatrix.postConcat(matrix);
        for (StyledPath sp : entries) {
            sp.outline.transform(mMatrix);
        }
    }

    @Override
    public void applyMatrixInPlace(Matrix matrix) {
        // Same behaviour as applyMatrix: the paths are changed in place, not composed later.
        mMatrix.reset();
        mMatrix.postConcat(matrix);
        for (StyledPath sp : entries) {
            sp.outline.transform(mMatrix);
        }
    }

    @Override
    public int getType() {
        return 28;
    }
}
