/*
 * Computes a slanted four-vertex outline for the dragged rectangle, with the top edge shifted
 * right and the bottom edge shifted left by the same amount, and keeps it as a PathShape outline.
 * copy and clone go through deepCopy, and both matrix methods rewrite the outline in place.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class TrianglePointerShape extends PathShape {

    public TrianglePointerShape() {
    }

    /**
     * Shared output of computePoints, holding four x, y pairs and overwritten on each call.
     */
    float[] points = new float[8];
    /**
     * Slant angle in degrees, converted to radians before it is passed to Math.tan.
     */
    float angle = 30;

    @Override
    public Shape copy() throws CloneNotSupportedException {
        return deepCopy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * The slant is tan(angle) times the height. Example: left 0, top 0, right 200, bottom 100
     * gives a slant of about 57.7 and vertices (57.7, 0), (200, 0), (142.3, 100), (0, 100). Each
     * branch picks the smaller x and y, so the figure is the same whichever way the drag went. If
     * width or height is zero no branch runs, and points keeps its previous values.
     */
    public float[] computePoints(float left, float top, float right, float bottom) {
        float height;
        float slant;
        if (bottom > top && right > left) {
            height = Math.abs(bottom - top);
            slant = (float) Math.tan(angle * (Math.PI / 180)) * height;

            points[0] = left + slant;
            points[1] = top;
            points[2] = right;
            points[3] = top;
            points[4] = right - slant;
            points[5] = bottom;
            points[6] = left;
            points[7] = bottom;
        } else if (bottom > top && right < left) {
            height = Math.abs(bottom - top);
            slant = (float) Math.tan(angle * (Math.PI / 180)) * height;

            points[0] = right + slant;
            points[1] = top;
            points[2] = left;
            points[3] = top;
            points[4] = left - slant;
            points[5] = bottom;
            points[6] = right;
            points[7] = bottom;
        } else if (bottom < top && right < left) {
            height = Math.abs(bottom - top);
            slant = (float) Math.tan(angle * (Math.PI / 180)) * height;

            points[0] = right + slant;
            points[1] = bottom;
            points[2] = left;
            points[3] = bottom;
            points[4] = left - slant;
            points[5] = top;
            points[6] = right;
            points[7] = top;
        } else if (bottom < top && right > left) {
            height = Math.abs(bottom - top);
            slant = (float) Math.tan(angle * (Math.PI / 180)) * height;

            points[0] = left + slant;
            points[1] = bottom;
            points[2] = right;
            points[3] = bottom;
            points[4] = right - slant;
            points[5] = top;
            points[6] = left;
            points[7] = top;
        }
        return points;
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

    public TrianglePointerShape deepCopy() throws CloneNotSupportedException {
        // Fresh Path and Paint copies keep the copy's outline and styling apart from this shape's.
        TrianglePointerShape shape = (TrianglePointerShape) super.copy();

        if (this.outline != null) shape.outline = new Path(this.outline);
        if (this.paint != null) shape.paint = new Paint(this.paint);
        if (this.fillPaint != null) shape.fillPaint = new Paint(this.fillPaint);

        return shape;
    }

    @Override
    public int getType() {
        return 14;
    }

}
