/*
 * Draws a box in oblique view inside the drag rectangle. The top face has four corners, and the
 * bottom face is the same corners moved down by 70% of the rectangle's height. buildEntries
 * rebuilds the shared entries list with the hidden edges (dashed) and the visible outline (solid),
 * each with its own paint. drawBody fills the area of each entry's path with fillPaint, and the
 * matrix methods transform those same paths in place.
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

public class ArrowShape4 extends MultiPathShape {
    @Override
    public List<StyledPath> buildEntries(Path temp, Paint paint,
                                         float startX, float startY, float endX, float endY) {
        // Cleared first so that rebuilding on each drag step does not pile up old paths.
        entries.clear();

        // 顶面的四个角点
        float[] vA = new float[2]; // 左上
        float[] vB = new float[2]; // 右上
        float[] vC = new float[2]; // 左下
        float[] vD = new float[2]; // 右下

        // 底面的四个角点 (顶面整体下移 shift)
        float[] eA = new float[2];
        float[] eB = new float[2];
        float[] eC = new float[2];
        float[] eD = new float[2];

        // 起止点重合于某一轴时保持为 0，所有角点都停在原点
        float shift = 0;

        // Screen y grows downward. Each branch orders the corners so the top face sits at the
        // smaller y and vC at the smaller x. Example for start (0,0) and end (100,100): vA is
        // (30,0), vB (100,0), vC (0,30), vD (70,30) and shift is 70, so eC ends at (0,100), level
        // with the end point.
        if (endY > startY && endX > startX) {//第一象限
            vA[0] = startX + Math.abs(endX - startX) * 0.3f;
            vA[1] = startY;
            vB[0] = endX;
            vB[1] = startY;
            vC[0] = startX;
            vC[1] = startY + Math.abs(endY - startY) * 0.3f;
            vD[0] = startX + (endX - startX) * 0.7f;
            vD[1] = vC[1];
            shift = Math.abs(endY - startY) * 0.7f;
        } else if (endY > startY && endX < startX) {//第二象限
            vA[0] = endX + Math.abs(endX - startX) * 0.3f;
            vA[1] = startY;
            vB[0] = startX;
            vB[1] = startY;
            vC[0] = endX;
            vC[1] = startY + Math.abs(endY - startY) * 0.3f;
            vD[0] = startX - Math.abs(endX - startX) * 0.3f;
            vD[1] = vC[1];
            shift = Math.abs(endY - startY) * 0.7f;
        } else if (endY < startY && endX < startX) {//第三象限
            vA[0] = endX + Math.abs(endX - startX) * 0.3f;
            vA[1] = endY;
            vB[0] = startX;
            vB[1] = endY;
            vC[0] = endX;
            vC[1] = endY + Math.abs(endY - startY) * 0.3f;
            vD[0] = startX - Math.abs(endX - startX) * 0.3f;
            vD[1] = vC[1];
            shift = Math.abs(endY - startY) * 0.7f;
        } else if (endY < startY && endX > startX) {//第四象限
            vA[0] = startX + Math.abs(endX - startX) * 0.3f;
            vA[1] = endY;
            vB[0] = endX;
            vB[1] = endY;
            vC[0] = startX;
            vC[1] = endY + Math.abs(endY - startY) * 0.3f;
            vD[0] = endX - Math.abs(endX - startX) * 0.3f;
            vD[1] = vC[1];
            shift = Math.abs(endY - startY) * 0.7f;
        }

        // Bottom corners keep the x of the top ones; only y moves, by shift.
        eA[0] = vA[0];
        eA[1] = vA[1] + shift;
        eB[0] = vB[0];
        eB[1] = vB[1] + shift;
        eC[0] = vC[0];
        eC[1] = vC[1] + shift;
        eD[0] = vD[0];
        eD[1] = vD[1] + shift;

        // hiddenEdges：以虚线绘制的被遮挡的棱
        Path hiddenEdges = new Path();
        // Draws the back vertical edge vA to eA, then the bottom's back edges eC to eA to eB.
        hiddenEdges.moveTo(vA[0], vA[1]);
        hiddenEdges.lineTo(vA[0], vA[1]);
        hiddenEdges.lineTo(eA[0], eA[1]);
        Path p2 = new Path();
        p2.moveTo(eC[0], eC[1]);
        p2.lineTo(eC[0], eC[1]);
        p2.lineTo(eA[0], eA[1]);
        p2.lineTo(eB[0], eB[1]);
        hiddenEdges.addPath(p2);

        // outlinePath：以实线绘制的可见轮廓与棱
        Path outlinePath = new Path();
        // Traces the silhouette vA, vB, eB, eD, eC, vC and back to vA, then adds the front edges
        // vD-eD, vC-vD and vD-vB as separate contours.
        outlinePath.moveTo(vA[0], vA[1]);
        outlinePath.lineTo(vA[0], vA[1]);
        outlinePath.lineTo(vB[0], vB[1]);
        outlinePath.lineTo(eB[0], eB[1]);
        outlinePath.lineTo(eD[0], eD[1]);
        outlinePath.lineTo(eC[0], eC[1]);
        outlinePath.lineTo(vC[0], vC[1]);
        outlinePath.lineTo(vA[0], vA[1]);
        outlinePath.moveTo(vD[0], vD[1]);
        outlinePath.lineTo(eD[0], eD[1]);
        outlinePath.moveTo(vC[0], vC[1]);
        outlinePath.lineTo(vD[0], vD[1]);
        outlinePath.moveTo(vD[0], vD[1]);
        outlinePath.lineTo(vB[0], vB[1]);

        // Using copies keeps the dash effect off the caller's paint.
        Paint dashPaint = new Paint(paint);
        Paint strokePaint = new Paint(paint);
        dashPaint.setPathEffect(new DashPathEffect(dashIntervals, 0));

        entries.add(new StyledPath(hiddenEdges, dashPaint));
        entries.add(new StyledPath(outlinePath, strokePaint));
        return entries;
    }

    @Override
    public void drawBody(Canvas canvas) {
        // Each path becomes a Region clipped to its bounds truncated to ints. The iterator yields
        // that region as rectangles, which are filled one by one with fillPaint.
        for (StyledPath entry : entries) {
            Region region = new Region();
            RectF boundsF = new RectF();
            entry.outline.computeBounds(boundsF, false);
            Rect bounds = new Rect((int) boundsF.left, (int) boundsF.top, (int) boundsF.right, (int) boundsF.bottom);
            region.setPath(entry.outline, new Region(bounds));
            RegionIterator iterator = new RegionIterator(region);
            Rect rect = new Rect();
            while (iterator.next(rect)) {
                canvas.drawRect(rect, fillPaint);
            }
        }
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        // After reset and postConcat, mMatrix equals matrix. The paths change in place, so
        // repeated calls compound.
        mMatrix.reset();
        mMatrix.postConcat(matrix);
        for (StyledPath entry : entries) {
            entry.outline.transform(mMatrix);
        }
    }

    /**
     * Like applyMatrix, this transforms the current paths in place.
     */
    @Override
    public void applyMatrixInPlace(Matrix matrix) {
        mMatrix.reset();
        mMatrix.postConcat(matrix);
        for (StyledPath entry : entries) {
            entry.outline.transform(mMatrix);
        }
    }

    @Override
    public int getType() {
        // Type code 24 identifies this shape.
        return 24;
    }
}
