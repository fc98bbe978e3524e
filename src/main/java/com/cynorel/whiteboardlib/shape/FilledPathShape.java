/*
 * Holds a closed outline with a cached bounds rectangle and draws it as a fill plus a border. Each
 * matrix entry point moves the outline and then recomputes bounds from it, so bounds must be
 * non-null before any transform.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;

/**
 * Filled Path Shape
 */
public abstract class FilledPathShape extends Shape {

    /**
     * outline path
     */
    public Path outline;

    /**
     * bounds
     */
    public RectF bounds;

    public FilledPathShape() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copyShape();
    }

    @Override
    public void applyMatrix(Matrix transformMatrix) {
        applyTransform(transformMatrix);
        updateBounds();
    }

    @Override
    public void applyMatrixInPlace(Matrix transformMatrix) {
        applyTransform(transformMatrix);
        updateBounds();
    }

    public void transformBounds(Matrix transformMatrix) {
        applyTransform(transformMatrix);
        updateBounds();
    }

    /**
     * Writes the outline's exact bounds (second argument true) into the existing bounds object.
     */
    public void updateBounds() {
        outline.computeBounds(bounds, true);
    }

    /**
     * mapRect maps bounds through the matrix, but each caller then runs updateBounds, which
     * replaces it with the outline's exact bounds.
     */
    private void applyTransform(Matrix transformMatrix) {
        outline.transform(transformMatrix);
        transformMatrix.mapRect(bounds);
    }

    /**
     * Gives the copy its own outline and paints where they are set, so edits to the copy leave
     * this shape intact.
     */
    @Override
    public Shape copy() throws CloneNotSupportedException {
        FilledPathShape copiedShape = (FilledPathShape) super.copy();
        if (outline != null) {
            copiedShape.outline = new Path(outline);
        }
        if (paint != null) {
            Paint copiedPaint = new Paint(paint);
            copiedShape.paint = copiedPaint;
        }
        if (fillPaint != null) {
            Paint copiedFillPaint = new Paint(fillPaint);
            copiedShape.fillPaint = copiedFillPaint;
        }
        return copiedShape;
    }

    @Override
    public void draw(Canvas canvas) {
        //fill inside
        Region outlineRegion = new Region();
        RectF bounds = new RectF();
        // Quick control-point bounds serve only as the clip for the region; this local hides the
        // bounds field.
        outline.computeBounds(bounds, false);

        outlineRegion.setPath(outline, new Region((int) bounds.left,
                (int) bounds.top,
                (int) bounds.right,
                (int) bounds.bottom));

        RegionIterator iterator = new RegionIterator(outlineRegion);
        Rect r = new Rect();
        while (iterator.next(r)) {
            // The fill is drawn before the border, so the border stays on top of it.
            canvas.drawRect(r, fillPaint);
        }

        //draw border
        canvas.drawPath(outline, paint);
    }
}
