/*
 * Asserts that the outline shapes move under each of the three matrix calls, and that a path shape
 * paints its fill before its stroke. Shapes are built empty and given a plain 60 by 60 square, or
 * entries for that box, so that each one is measured the same way: by the left edge of its
 * outline.
 */
package com.cynorel.whiteboardlib.shape;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShapeTransformTest {

    /**
     * Multi-path shapes are measured by their first entry. Every other shape is cast to
     * FilledPathShape, so each non-multi shape in the list below must be one.
     */
    private static float left(Shape shape) {
        Path path = shape instanceof MultiPathShape
                ? ((MultiPathShape) shape).entries.get(0).outline : ((FilledPathShape) shape).outline;
        RectF r = new RectF();
        path.computeBounds(r, true);
        return r.left;
    }

    @Test
    public void bothMatrixMethodsMoveEveryOutlineShape() {
        Shape[] shapes = {new RectShape(), new ArrowShape3(), new BevelShape(), new ParallelogramShape(),
                new SplitLineShape(), new StarShape(), new TrianglePointerShape(), new WedgeShape(),
                new CurveShape(), new ArrowShape2(), new ArrowShape4(), new BraceShape(),
                new CylinderShape(), new TriangleShape()};
        Matrix move = new Matrix();
        move.setTranslate(100, 0);
        for (Shape shape : shapes) {
            // Non-multi shapes are also cast to PathShape here, so each of them must be both a
            // PathShape and a FilledPathShape.
            if (shape instanceof MultiPathShape) {
                ((MultiPathShape) shape).buildEntries(new Path(), new Paint(), 0, 0, 60, 60);
            } else {
                ((PathShape) shape).outline = new Path();
                ((PathShape) shape).outline.addRect(0, 0, 60, 60, Path.Direction.CW);
            }
            float start = left(shape);
            shape.applyMatrix(move);
            assertEquals(shape.getClass().getSimpleName(), start + 100, left(shape), 0.5f);
            shape.applyMatrixInPlace(move);
            shape.transformPoints(move);
            // applyMatrix moves the square by 100, then applyMatrixInPlace and transformPoints
            // each add 100 more. A square starting at x 0 therefore ends at 300, and a call that
            // moved nothing would leave it at 100 or 200.
            assertEquals(shape.getClass().getSimpleName(), start + 300, left(shape), 0.5f);
        }
    }

    @Test
    public void pathShapeFillsWithFillPaintThenStrokes() {
        StarShape star = new StarShape();
        star.outline = new Path();
        star.outline.addRect(20, 20, 80, 80, Path.Direction.CW);
        star.paint = new Paint();
        star.paint.setStyle(Paint.Style.STROKE);
        star.paint.setStrokeWidth(4);
        star.paint.setColor(Color.RED);
        star.fillPaint = new Paint();
        star.fillPaint.setColor(Color.BLUE);
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        star.draw(new Canvas(bitmap));
        // With a 4 px stroke on the square's edge at x 20, the stroke covers about x 18 to 22. The
        // centre at 50 shows the blue fill, the edge shows red because the stroke is drawn over
        // the fill, and x 10, outside the square, keeps the bitmap's transparent 0.
        assertEquals(Color.BLUE, bitmap.getPixel(50, 50));
        assertEquals(Color.RED, bitmap.getPixel(20, 50));
        assertEquals(0, bitmap.getPixel(10, 50));
    }
}
