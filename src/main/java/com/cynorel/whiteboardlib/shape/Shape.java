/*
 * Abstract base for drawable shapes with stroke and fill paints. copy is a shallow Object.clone
 * that subclasses override to copy their mutable fields. copyShape and clone both go through copy,
 * so those overrides apply to every copy path.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public abstract class Shape implements Transformable, Cloneable {
    public Paint paint;
    public Paint fillPaint;
    public int orientation = 0;
    public int alpha = 0;
    public int insertIndex;

    public abstract int getType();

    public abstract void draw(Canvas canvas);

    public Shape copy() throws CloneNotSupportedException {
        return (Shape) super.clone();
    }

    public Shape copyShape() throws CloneNotSupportedException {
        return copy();
    }

    public void transformPoints(Matrix matrix) {
        applyMatrixInPlace(matrix);
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
