/*
 * Keeps a curve shape's outline and computes four corner points from a drag. computeControlPoints
 * normalizes the drag into a box and fills the shared curvePoints array. The matrix methods move
 * only the outline, and copy and clone both deep-copy the path and paints.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * Curve
 */
public class CurveShape extends PathShape {

    /**
     * Control points of the curve, as 4 (x, y) pairs
     */
    float[] curvePoints = new float[8];

    /**
     * Tension of curve
     */
    float tension = 0.5f;

    @Override
    public Shape copy() throws CloneNotSupportedException {
        return copyWithPath();
    }

    @Override
     public Object clone() throws CloneNotSupportedException {
        return copyWithPath();
    }

    /**
     * Returns curvePoints itself, which is overwritten on each call. controlFactor is half the
     * width that the tension leaves over. With tension 0.5 and width 100 it is 25, so start (0,0)
     * and end (100,80) give (25,0), (75,0), (100,80), (0,80): a top edge inset on both sides over
     * a full-width bottom edge. If start and end share an x or a y, no branch runs and all eight
     * values become 0.
     */
    public float[] computeControlPoints(float startX, float startY, float endX, float endY) {

        float offsetLength = Math.abs(endX - startX);
        float leftX = 0f, topY = 0f, rightX = 0f, bottomY = 0f, leftXInner = 0f, rightXInner = 0f;
        float controlFactor = (offsetLength - offsetLength * tension) / 2;
        if (endY > startY && endX > startX) {
            leftX = startX;
            topY = startY;
            rightX = endX;
            bottomY = endY;
            rightXInner = endX - controlFactor;
            leftXInner = startX + controlFactor;
        } else if (endY < startY && endX > startX) {
            leftX = startX;
            topY = endY;
            rightX = endX;
            bottomY = startY;
            rightXInner = endX - controlFactor;
            leftXInner = startX + controlFactor;
        } else if (endY > startY && endX < startX) {
            leftX = endX;
            topY = startY;
            rightX = startX;
            bottomY = endY;
            rightXInner = startX - controlFactor;
            leftXInner = endX + controlFactor;
        } else if (endY < startY && endX < startX) {
            leftX = endX;
            topY = endY;
            rightX = startX;
            bottomY = startY;
            rightXInner = startX - controlFactor;
            leftXInner = endX + controlFactor;
        }

        curvePoints[0] = leftXInner;
        curvePoints[1] = topY;
        curvePoints[2] = rightXInner;
        curvePoints[3] = topY;
        curvePoints[4] = rightX;
        curvePoints[5] = bottomY;
        curvePoints[6] = leftX;
        curvePoints[7] = bottomY;

        return curvePoints;
    }

    @Override
    public void applyMatrix(Matrix transformMatrix) {
        mMatrix.reset();
        mMatrix.postConcat(transformMatrix);

        // After the reset and postConcat, mMatrix equals transformMatrix; curvePoints is not
        // transformed.
        outline.transform(mMatrix);
    }

    @Override
    public void applyMatrixInPlace(Matrix transformMatrix) {
        mMatrix.reset();
        mMatrix.postConcat(transformMatrix);

        outline.transform(mMatrix);
    }

    /**
     * Replaces the outline and both paints with copies where they are set, so edits to the copy do
     * not reach this shape.
     */
    public CurveShape copyWithPath() throws CloneNotSupportedException {
        CurveShape copiedShape = (CurveShape) super.copy();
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
    public int getType() {
        return 16;
    }
}
