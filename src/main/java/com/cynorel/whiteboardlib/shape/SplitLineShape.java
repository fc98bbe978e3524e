/*
 * A split line made of a horizontal line through the rectangle's vertical middle and a vertical
 * line through its horizontal middle. computeCoords supplies the four endpoints. copy and clone
 * both deep-copy the outline and paints, and the matrix methods transform the outline in place.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class SplitLineShape extends PathShape {
    float[] coords = new float[8];

    @Override
    public Shape copy() throws CloneNotSupportedException {
        return deepCopy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * Fills and returns one shared array that each call overwrites. Points 1 and 3 form the
     * horizontal line, and points 2 and 4 the vertical one. Example: (0,0) to (100,40) gives
     * (0,20), (50,0), (100,20), (50,40).
     */
    public float[] computeCoords(float startX, float startY, float endX, float endY) {
        float line1y = (startY + endY) / 2;
        float line2x = (startX + endX) / 2;
        coords[0] = startX;
        coords[1] = line1y;
        coords[2] = line2x;
        coords[3] = startY;
        coords[4] = endX;
        coords[5] = line1y;
        coords[6] = line2x;
        coords[7] = endY;
        return coords;
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        mMatrix.reset();
        mMatrix.postConcat(matrix);
        outline.transform(mMatrix);
    }

    /**
     * Fresh Path and Paint copies stop edits to the copy from reaching the original.
     */
    public SplitLineShape deepCopy() throws CloneNotSupportedException{
        SplitLineShape ds = (SplitLineShape)super.copy();
        if (this.outline != null) {
            ds.outline = new Path(this.outline);
        }
        if (this.paint != null) {
            ds.paint = new Paint(this.paint);
        }
        if (this.fillPaint != null) {
            ds.fillPaint = new Paint(this.fillPaint);
        }
        return ds;
    }

    @Override
    public void applyMatrixInPlace(Matrix matrix) {
        mMatrix.reset();
        mMatrix.postConcat(matrix);
        outline.transform(mMatrix);
    }

    @Override
    public int getType() {
        return 15;
    }
}
