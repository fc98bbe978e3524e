/*
 * Computes a five-pointed star inside the largest square that fits in the drag rectangle, anchored
 * at the start corner. Outer vertices lie on radius R, and inner ones lie on R/2, halfway between
 * them. Outer and inner vertices alternate in the returned array, with the center in the last
 * pair. copy and clone deep-copy the outline and paints.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class StarShape extends PathShape {
    /**
     * Holds 22 floats, ten vertices as x,y pairs plus the center, so a pointCount above 5 would
     * overrun it.
     */
    float[] points = new float[22];
    int pointCount = 5;

    @Override
    public Shape copy() throws CloneNotSupportedException {
        return deepCopy();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return deepCopy();
    }

    /**
     * 五角星
     */
    public float[] computeStarPoints(float startX, float startY, float endX, float endY) {
        PointF centerPoint;
        // 半径
        float R = Math.min(Math.abs(endX - startX), Math.abs(endY - startY)) / 2f;
        float cx = startX >= endX ? startX - R : startX + R;
        float cy = startY >= endY ? startY - R : startY + R;
        centerPoint = new PointF(cx, cy);

        float partStarR = R / 2;
        List<PointF> vertices = new ArrayList<>();

        // 相邻两个外顶点之间的度数
        float angle = 360f / pointCount;
        // 90 minus 72 puts the first outer tip at 18 degrees, so i = 1 lands at 90, straight up.
        // Inner vertices start at 54.
        float baseAngle =  90f - angle;
        // 恰好处于两个外角中间度数
        float innerBaseAngle = baseAngle + angle / 2;
        for (int i = 0; i < pointCount; i++) {
            PointF outerVertex = new PointF();
            PointF innerVertex = new PointF();
            float vertexAngle = i * angle;
            float outerVertexAngle = baseAngle + vertexAngle;
            outerVertex.x = (int) (R * Math.cos(toRadians(outerVertexAngle))) + centerPoint.x;
            // Sine is negated because screen y grows downward. Offsets are truncated to whole
            // pixels before the center is added: with R 30 and center (30,30), the first tip is
            // (58,21).
            outerVertex.y = (int) -(R * Math.sin(toRadians(outerVertexAngle))) + centerPoint.y;

            float innerVertexAngle = vertexAngle + innerBaseAngle;
            innerVertex.x = (int) (partStarR * Math.cos(toRadians(innerVertexAngle))) + centerPoint.x;
            innerVertex.y = (int) -(partStarR * Math.sin(toRadians(innerVertexAngle))) + centerPoint.y;
            vertices.add(outerVertex);
            vertices.add(innerVertex);
        }

        for (int i = 0; i < vertices.size(); i++) {
            PointF p = vertices.get(i);
            points[i * 2] = p.x;
            points[i * 2 + 1] = p.y;
        }
        // 最后两个值存放中心点
        points[20] = cx;
        points[21] = cy;
        return points;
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

    public StarShape deepCopy() throws CloneNotSupportedException{
        StarShape ds = (StarShape)super.copy();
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

    /**
     * Converts degrees to radians.
     */
    private double toRadians(float angdeg) {
        return angdeg / 180.0F * Math.PI;
    }

    @Override
    public int getType() {
        // Type code 23 identifies this shape.
        return 23;
    }
}
