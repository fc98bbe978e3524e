/*
 * Computes a six-vertex outline for the dragged rectangle and keeps it as a PathShape outline.
 * copy and clone go through deepCopy, and both matrix methods rewrite the outline in place.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class ParallelogramShape extends PathShape {

    public ParallelogramShape() {
    }

    /**
     * Shared output of computePoints, holding six x, y pairs and overwritten on each call.
     */
    float[] points = new float[12];
    float divisor = 4f;
    /**
     * The divisor 2 for the mid height.
     */
    float midDivisor = 2f;

    @Override
    public Shape copy() throws CloneNotSupportedException {
        return deepCopy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * Vertices run around the outline: top at one quarter and three quarters of the width, right
     * side at mid height, bottom at three quarters and one quarter, left side at mid height.
     * Example: left 0, top 0, right 80, bottom 40 gives (20, 0), (60, 0), (80, 20), (60, 40), (20,
     * 40), (0, 20). No sign checks are needed, because every formula is linear in the corners.
     */
    public float[] computePoints(float left, float top, float right, float bottom) {
        points[0] = left + (right - left) / divisor;
        points[1] = top;
        points[2] = left + (right - left) / divisor * 3;
        points[3] = top;
        points[4] = right;
        points[5] = (top + bottom) / midDivisor;
        points[6] = left + (right - left) / divisor * 3;
        points[7] = bottom;
        points[8] = left + (right - left) / divisor;
        points[9] = bottom;
        points[10] = left;
        points[11] = (top + bottom) / midDivisor;
        return points;
    }

    public ParallelogramShape deepCopy() throws CloneNotSupportedException {
        ParallelogramShape shape = (ParallelogramShape) super.copy();

        if (this.outline != null) shape.outline = new Path(this.outline);
        if (this.paint != null) shape.paint = new Paint(this.paint);
        if (this.fillPaint != null) shape.fillPaint = new Paint(this.fillPaint);

        return shape;
    }

    @Override
    public void applyMatrix(Matrix matrix) {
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
        return 20;
    }
}
