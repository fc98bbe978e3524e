/*
 * Path shape for a triangular arrow head. computeArrowPoints turns a drag's start and stop points
 * into three vertices written into one reused array. The copy methods give each copy its own
 * outline and paints, and both matrix methods rewrite the outline in place through mMatrix.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class ArrowShape3 extends PathShape {
    float[] arrowPoints = new float[6];

    // 计算箭头三角形的三个顶点：尖点在上方，两个底角在下方
    public float[] computeArrowPoints(float screenStartX, float screenStartY, float screenStopX, float screenStopY) {
        float xm, y1, x2, y2, x3, y3;
        // The apex sits at the middle X on the smaller Y, and the base corners sit at both X
        // values on the larger Y. Start (0,0) and stop (10,20) give [5,0, 0,20, 10,20], and
        // dragging up from (0,20) to (10,0) gives the same array. Equal Y values take the else
        // branch and give a flat triangle.
        if (screenStopY > screenStartY) {
            xm = (screenStartX + screenStopX) / 2;
            y1 = screenStartY;
            x2 = screenStopX;
            y2 = screenStopY;
            x3 = screenStartX;
            y3 = screenStopY;
        } else {
            xm = (screenStartX + screenStopX) / 2;
            y1 = screenStopY;
            x2 = screenStopX;
            y2 = screenStartY;
            x3 = screenStartX;
            y3 = screenStartY;
        }

        arrowPoints[0] = xm;
        arrowPoints[1] = y1;
        arrowPoints[2] = x3;
        arrowPoints[3] = y3;
        arrowPoints[4] = x2;
        arrowPoints[5] = y2;

        // Each call returns the same field array, so the next call overwrites results a caller
        // still holds.
        return arrowPoints;
    }

    @Override
    public int getType() {
        return 17;
    }

    @Override
    public Shape copy() throws CloneNotSupportedException {
        return copyArrowShape();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyArrowShape();
    }

    public ArrowShape3 copyArrowShape() throws CloneNotSupportedException {
        ArrowShape3 arrowShape = (ArrowShape3) super.copy();
        if (outline != null) {
            arrowShape.outline = new Path(outline);
        }
        if (paint != null) {
            arrowShape.paint = new Paint(paint);
        }
        if (fillPaint != null) {
            arrowShape.fillPaint = new Paint(fillPaint);
        }
        return arrowShape;
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        // Reset so only the given matrix applies; the outline changes in place, so repeated calls
        // compound.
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
}
