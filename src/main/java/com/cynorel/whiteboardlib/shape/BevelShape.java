/*
 * Computes the five vertices of a pentagon for the rectangle dragged between two corners and keeps
 * the shape as a PathShape outline. copy and clone both go through deepCopy, and both matrix
 * methods transform the outline in place. computePoints fills one shared array that callers read
 * as five x, y pairs.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class BevelShape extends PathShape {

    public BevelShape() {
    }

    /**
     * This array is reused on every computePoints call and returned directly, so a caller must
     * read or copy it before the next call.
     */
    float[] points = new float[10];
    final float top = 3;
    /**
     * Splits the width into sixths for placing the two bottom vertices.
     */
    final float divisor = 6;

    @Override
    public Shape copy() throws CloneNotSupportedException {
        return deepCopy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * Vertices in order are top centre, right side one third down, bottom at five sixths and at
     * one sixth of the width, and left side one third down. Example: left 0, top 0, right 60,
     * bottom 90 gives (30, 0), (60, 30), (50, 90), (10, 90), (0, 30). If width or height is zero
     * no branch runs and all ten values are 0.
     */
    public float[] computePoints(float left, float top, float right, float bottom) {
        float points1 = 0, points2 = 0, points3 = 0, points4 = 0, points5 = 0, points6 = 0;
        float points7 = 0, points8 = 0, points9 = 0, points10 = 0;
        if (bottom > top && right > left) {
            points1 = (left + right) / 2;
            points2 = top;
            points3 = right;
            points4 = top + (bottom - top) / 3;
            points5 = left + (right - left) / divisor * 5;
            points6 = bottom;
            points7 = left + (right - left) / divisor;
            points8 = bottom;
            points9 = left;
            points10 = top + (bottom - top) / 3;
        }


        // With right < left the same formulas run unchanged, so the vertices come out mirrored.
        // For example, left 60 and right 0 put the right-side vertex at x 0 and the left-side one
        // at x 60.
        if (bottom > top && right < left) {
            points1 = (left + right) / 2;
            points2 = top;
            points3 = right;
            points4 = top + (bottom - top) / 3;
            points5 = left + (right - left) / divisor * 5;
            points6 = bottom;
            points7 = left + (right - left) / divisor;
            points8 = bottom;
            points9 = left;
            points10 = top + (bottom - top) / 3;
        }


        // Dragged up: bottom is the smaller y, so it becomes the top vertex, and top holds the
        // bottom edge.
        if (bottom < top && right < left) {
            points1 = (left + right) / 2;
            points2 = bottom;
            points3 = left;
            points4 = bottom + Math.abs(bottom - top) / 3;
            points5 = right + Math.abs(right - left) / divisor * 5;
            points6 = top;
            points7 = right + Math.abs(right - left) / divisor;
            points8 = top;
            points9 = right;
            points10 = bottom + Math.abs(bottom - top) / 3;
        }


        if (bottom < top && right > left) {
            points1 = (left + right) / 2;
            points2 = bottom;
            points3 = right;
            points4 = bottom + Math.abs(bottom - top) / 3;
            points5 = left + Math.abs(right - left) / divisor * 5;
            points6 = top;
            points7 = left + (right - left) / divisor;
            points8 = top;
            points9 = left;
            points10 = bottom + Math.abs(bottom - top) / 3;
        }

        points[0] = points1;
        points[1] = points2;
        points[2] = points3;
        points[3] = points4;
        points[4] = points5;
        points[5] = points6;
        points[6] = points7;
        points[7] = points8;
        points[8] = points9;
        points[9] = points10;
        return points;
    }

    public BevelShape deepCopy() throws CloneNotSupportedException {
        // The path and paints are replaced with fresh copies, so transforming or restyling the
        // copy leaves this shape untouched.
        BevelShape shape = (BevelShape) super.copy();

        if (this.outline != null) shape.outline = new Path(this.outline);
        if (this.paint != null) shape.paint = new Paint(this.paint);
        if (this.fillPaint != null) shape.fillPaint = new Paint(this.fillPaint);

        return shape;
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        // mMatrix ends up equal to matrix, and the outline itself is rewritten.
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
        return 19;
    }
}
