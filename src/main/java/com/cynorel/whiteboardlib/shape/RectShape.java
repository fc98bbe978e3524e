/*
 * A PathShape rectangle that computes the eight handle points of its outline into a reused buffer,
 * makes copies and clones with their own outline and paints, and transforms its outline by a given
 * matrix.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class RectShape extends PathShape {

    /**
     * Output buffer of outlinePoints holding eight x,y pairs. It is overwritten on every call and
     * returned by reference, so a caller must read it before the next call.
     */
    float pts[] = new float[16];

    @Override
    public Shape copy() throws CloneNotSupportedException {
        return deepCopy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * 获取矩形的八个点（四个角和各边中点），从左上角开始，顺时针。
     */
    public float[] outlinePoints(float startX, float startY, float endX, float endY) {
        // Example: start (0,0) and end (10,20) give mid (5,10) and the points (0,0), (5,0),
        // (10,0), (10,10), (10,20), (5,20), (0,20), (0,10).
        float midX = (startX + endX) / 2;
        float midY = (startY + endY) / 2;

        pts[0] = startX;
        pts[1] = startY;
        pts[2] = midX;
        pts[3] = startY;
        pts[4] = endX;
        pts[5] = startY;
        pts[6] = endX;
        pts[7] = midY;
        pts[8] = endX;
        pts[9] = endY;
        pts[10] = midX;
        pts[11] = endY;
        pts[12] = startX;
        pts[13] = endY;
        pts[14] = startX;
        pts[15] = midY;

        return pts;
    }

    public RectShape deepCopy() throws CloneNotSupportedException {
        // The outline and both paints are then replaced with new objects built from this shape's,
        // so editing the copy's Path or Paint objects leaves this shape's own unchanged.
        RectShape cs = (RectShape)super.copy();
        if (outline != null){
            cs.outline = new Path(outline);
        }
        if (paint != null){
            cs.paint = new Paint(paint);
        }
        if (fillPaint != null){
            cs.fillPaint = new Paint(fillPaint);
        }
        return cs;
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        // Both matrix methods transform outline directly with the given matrix, so outline must
        // not be null.
        mMatrix.reset();
        mMatrix.postConcat(matrix);
        outline.transform(mMatrix);
    }

    @Override
    public void applyMatrixInPlace(Matrix matrix) {
        mMatrix.reset();
        mMatrix.postConcat(matrix);
        outline.transform(mMatrix);
    }

    @Override
    public int getType() {
        return 21;
    }
}
