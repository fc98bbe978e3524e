/*
 * Freehand-drawn arc with type code 7 that keeps FreehandShape's point handling; copy and clone
 * both return copyWithPoints, so either way of duplicating it gives the same result.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;

/**
 * 弧线
 */
public class ArcShape extends FreehandShape {

    @Override
    public Shape copy() throws CloneNotSupportedException {
        return copyWithPoints();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyWithPoints();
    }

    /**
     * Delegates to FreehandShape; the override changes no behaviour.
     */
    @Override
    public void transformPoints(Matrix matrix) {
        super.transformPoints(matrix);
    }

    @Override
    public FreehandShape copyWithPoints() throws CloneNotSupportedException {
        return super.copyWithPoints();
    }

    @Override
    public int getType() {
        return 7;
    }
}
