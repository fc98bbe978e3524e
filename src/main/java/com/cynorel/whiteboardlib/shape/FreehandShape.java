/*
 * Keeps a stroke as an outline path plus a list of anchor points. The three matrix methods share
 * the same steps: pack the points into an x,y array, map it through the matrix, and write the
 * values back. None of them touches the outline. copy and clone deep-copy the outline, the paints
 * and every point, and draw strokes the outline.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.model.PointData;

import java.util.ArrayList;
import java.util.List;

/**
 * Shape with path
 */
public abstract class FreehandShape extends Shape {

    /**
     * outline path
     */
    public Path outline;

    /**
     * Anchor points
     */
    public List<PointData> points = new ArrayList<PointData>();

    public FreehandShape() {
    }

    @Override
    public Shape copy() throws CloneNotSupportedException {
        return this.copyWithPoints();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copyWithPoints();
    }

    @Override
    public void applyMatrix(Matrix transformMatrix) {
        // Point j sits at indices 2j and 2j+1, so two points need an array of length 4. An empty
        // list gives an empty array and changes nothing.
        float[] point = new float[points.size() * 2];
        for (int j = 0; j < points.size(); j++) {
            point[j * 2] = points.get(j).point.x;
            point[j * 2 + 1] = points.get(j).point.y;
        }
        transformMatrix.mapPoints(point);
        for (int j = 0; j < points.size(); j++) {
            points.get(j).point.x = point[j * 2];
            points.get(j).point.y = point[j * 2 + 1];
        }
    }

    /**
     * Same packing and mapping as applyMatrix.
     */
    public void transformPoints(Matrix transformMatrix) {
        float[] point = new float[points.size() * 2];
        for (int j = 0; j < points.size(); j++) {
            point[j * 2] = this.points.get(j).point.x;
            point[j * 2 + 1] = this.points.get(j).point.y;
        }
        transformMatrix.mapPoints(point);
        for (int j = 0; j < points.size(); j++) {
            points.get(j).point.x = point[j * 2];
            points.get(j).point.y = point[j * 2 + 1];
        }
    }

    @Override
    public void applyMatrixInPlace(Matrix transformMatrix) {
        float[] point = new float[points.size() * 2];
        for (int j = 0; j < points.size(); j++) {
            point[j * 2] = points.get(j).point.x;
            point[j * 2 + 1] = points.get(j).point.y;
        }
        transformMatrix.mapPoints(point);
        for (int j = 0; j < points.size(); j++) {
            points.get(j).point.x = point[j * 2];
            points.get(j).point.y = point[j * 2 + 1];
        }
    }

    public void addPoint(PointData point) {
        points.add(point);
    }

    /**
     * super.copy supplies the base copy. The outline and paints are replaced with copies where
     * set, and the point list is rebuilt from each point's copy, so moving the copy's points
     * leaves these where they are.
     */
    public FreehandShape copyWithPoints() throws CloneNotSupportedException {
        FreehandShape copiedShape = (FreehandShape) super.copy();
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

        copiedShape.points = new ArrayList<PointData>();
        for (PointData p : this.points) {
            copiedShape.points.add(p.copy());
        }
        return copiedShape;
    }

    @Override
    public void draw(Canvas canvas) {
        // A copy of paint is set to SRC_OVER blending, so the shape's own transfer mode is ignored
        // here and its paint stays unchanged. Alpha is taken from paint again before the outline
        // is stroked.
        Paint paintClone=new Paint(paint);
        paintClone.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
        Logger.log("getAlpha","alpha-draw:"+paint.getAlpha());
        paintClone.setAlpha(paint.getAlpha());
        canvas.drawPath(outline, paintClone);
    }
}
