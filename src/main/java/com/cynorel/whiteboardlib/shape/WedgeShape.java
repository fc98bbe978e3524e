package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

// 楔形
public class WedgeShape extends PathShape {

    public WedgeShape() {
    }

    /**
     * Three points in the form x,y pairs: apex, bottom-left and bottom-right.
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
     * Normalizes the drag so the apex is always at the upper-left corner, with the base along the
     * lower edge.
     */
    public float[] computePoints(float left, float top, float right, float bottom) {
        // If width or height is zero, no branch runs and all three points are (0,0).
        float x = 0;
        float y = 0;
        float k = 0;
        float b = 0;
        float c = 0;
        if (bottom > top && right > left) {
            x = left;
            y = top;
            k = right;
            b = bottom;
            c = left;
        } else if (bottom > top && right < left) {
            x = right;
            y = top;
            k = left;
            b = bottom;
            c = right;
        } else if (bottom < top && right < left) {
            x = right;
            y = bottom;
            k = left;
            b = top;
            c = right;

        } else if (bottom < top && right > left) {
            x = left;
            y = bottom;
            k = right;
            b = top;
            c = left;
        }
        // The apex and one base corner share x, so one side is vertical.
        points[0] = x;
        points[1] = y;
        points[2] = c;
        points[3] = b;
        points[4] = k;
        points[5] = b;
        // Returns the shared array, which the next call overwrites.
        return points;
    }

    public WedgeShape deepCopy() throws CloneNotSupportedException {
        WedgeShape shape = (WedgeShape) super.copy();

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
        // Type code for this shape.
        return 18;
    }

}
