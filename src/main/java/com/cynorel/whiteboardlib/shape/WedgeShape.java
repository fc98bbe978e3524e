/*
 * Computes a right triangle for the dragged rectangle and keeps it as a PathShape outline. copy
 * and clone go through deepCopy, and both matrix methods rewrite the outline in place.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

// 楔形
public class WedgeShape extends PathShape {

    public WedgeShape() {
    }

    /**
     * Shared output of computePoints, holding three x, y pairs and overwritten on each call.
     */
    float[] points = new float[6];

    @Override
    public Shape copy() throws CloneNotSupportedException {
        return deepCopy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * The apex goes at the smaller x and smaller y, and the base runs along the larger y from the
     * smaller to the larger x, so the right angle sits at the lower left whichever way the drag
     * went. Example: left 100, top 0, right 20, bottom 50 takes the second branch and gives (20,
     * 0), (20, 50), (100, 50). If width or height is zero no branch runs, and all six values are
     * 0.
     */
    public float[] computePoints(float left, float top, float right, float bottom) {
        float x = 0;
        float y = 0;
        float baseRightX = 0;
        float baseY = 0;
        float baseLeftX = 0;
        if (bottom > top && right > left) {
            x = left;
            y = top;
            baseRightX = right;
            baseY = bottom;
            baseLeftX = left;
        } else if (bottom > top && right < left) {
            x = right;
            y = top;
            baseRightX = left;
            baseY = bottom;
            baseLeftX = right;
        } else if (bottom < top && right < left) {
            x = right;
            y = bottom;
            baseRightX = left;
            baseY = top;
            baseLeftX = right;

        } else if (bottom < top && right > left) {
            x = left;
            y = bottom;
            baseRightX = right;
            baseY = top;
            baseLeftX = left;
        }
        points[0] = x;
        points[1] = y;
        points[2] = baseLeftX;
        points[3] = baseY;
        points[4] = baseRightX;
        points[5] = baseY;
        return points;
    }

    public WedgeShape deepCopy() throws CloneNotSupportedException {
        // Fresh Path and Paint copies keep the copy independent of this shape.
        WedgeShape shape = (WedgeShape) super.copy();

        if (this.outline != null) shape.outline = new Path(this.outline);
        if (this.paint != null) shape.paint = new Paint(this.paint);
        if (this.fillPaint != null) shape.fillPaint = new Paint(this.fillPaint);

        return shape;
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        // mMatrix ends up equal to matrix, and the outline is transformed in place.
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
        return 18;
    }

}
