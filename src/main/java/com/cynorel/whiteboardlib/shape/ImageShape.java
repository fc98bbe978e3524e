/*
 * Places a Bitmap on the board. bounds holds the image's own frame, bitmapMatrix maps that frame
 * to board coordinates, and controlPoints holds the four frame corners already mapped. syncPoints
 * rebuilds the corners from bounds. Every transform post-concatenates onto bitmapMatrix and maps
 * the current corners by the same matrix, which keeps the corners and the matrix in step.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.cynorel.whiteboardlib.view.SelectMode.ControlPoints;

/**
 * 图片
 */

public class ImageShape extends Shape {
    public Bitmap bitmap;
    /**
     * 当前图像映射到画板坐标系上的矩阵
     */
    public Matrix bitmapMatrix = new Matrix();

    /**
     * 初始图片边框
     */
    public RectF bounds = new RectF();
    /**
     * 边框宽度,默认为3
     */
    public float borderWidth = 3f;

    public ControlPoints controlPoints = new ControlPoints();

    /**
     * 当 bounds 修改地时候，需要更新 controlPoints
     */
    public void syncPoints() {
        // Corners are set clockwise from top left in image space, then mapped through bitmapMatrix
        // so they land where draw puts the image.
        controlPoints.topLeft.x = bounds.left;
        controlPoints.topLeft.y = bounds.top;

        controlPoints.topRight.x = bounds.right;
        controlPoints.topRight.y = bounds.top;

        controlPoints.bottomRight.x = bounds.right;
        controlPoints.bottomRight.y = bounds.bottom;

        controlPoints.bottomLeft.x = bounds.left;
        controlPoints.bottomLeft.y = bounds.bottom;

        float[] points = controlPoints.toArray();
        bitmapMatrix.mapPoints(points);
        controlPoints.fromArray(points);
    }

    @Override
    public Object clone() {
        return copy();
    }

    @Override
    public void draw(Canvas c) {
        c.drawBitmap(bitmap, bitmapMatrix, paint);
    }


    public void transform(Matrix matrix) {
        // postConcat applies matrix after the existing mapping, so board-space moves stack on top
        // of earlier ones.
        bitmapMatrix.postConcat(matrix);

        // The corners are mapped by matrix alone because they are already in board space. Mapping
        // them through bitmapMatrix here would apply earlier transforms a second time.
        float[] points = controlPoints.toArray();
        matrix.mapPoints(points);
        controlPoints.fromArray(points);
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        bitmapMatrix.postConcat(matrix);

        float[] points = controlPoints.toArray();
        matrix.mapPoints(points);
        controlPoints.fromArray(points);
    }

    /**
     * Post-concatenates, the same as transform.
     */
    @Override
    public void applyMatrixInPlace(Matrix matrix) {
        bitmapMatrix.postConcat(matrix);

        float[] points = controlPoints.toArray();
        matrix.mapPoints(points);
        controlPoints.fromArray(points);
    }

    @Override
    public Shape copy() {
        ImageShape shape = new ImageShape();
        shape.bounds = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
        // The Bitmap is shared by reference, while the matrix, bounds and paint are new objects.
        shape.bitmap = bitmap;
        shape.bitmapMatrix = new Matrix(bitmapMatrix);
        shape.paint = new Paint(paint);
        shape.borderWidth = borderWidth;

        shape.controlPoints = controlPoints.copyCorners();

        return shape;
    }

    @Override
    public int getType() {
        return 12;
    }
}
