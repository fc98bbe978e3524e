/*
 * Each test styles a shape with a red stroke paint and a blue fill paint, copies it through
 * copyShape, then changes or moves the copy. It then asserts that the original still has its
 * colours, outline, entries and points. Moves use a fresh translation of 100 along x, so positions
 * are checked as left edges or points shifted by exactly 100.
 */
package com.cynorel.whiteboardlib.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.cynorel.whiteboardlib.model.PointData;
import com.cynorel.whiteboardlib.shape.base.PathElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A copy, as the undo actions and copy/paste take it, is moved and recoloured without touching the original. */
@RunWith(RobolectricTestRunner.class)
public class ShapeCopyTest {

    /**
     * A new matrix on each call, so no test can change another test's translation.
     */
    private static Matrix move() {
        Matrix matrix = new Matrix();
        matrix.setTranslate(100, 0);
        return matrix;
    }

    /**
     * Both paints are newly created, so any change seen on the original's colours can only come
     * through something the copy shares with it.
     */
    private static <T extends Shape> T styled(T shape) {
        shape.paint = new Paint();
        shape.paint.setColor(Color.RED);
        shape.fillPaint = new Paint();
        shape.fillPaint.setColor(Color.BLUE);
        return shape;
    }

    /**
     * The left edge of the path's exact bounds, the one coordinate that a move along x changes.
     */
    private static float left(Path path) {
        RectF r = new RectF();
        path.computeBounds(r, true);
        return r.left;
    }

    @Test
    public void outlineShapesCopyTheirOutlineAndPaints() throws Exception {
        // One loop covers three FilledPathShape kinds, each given a 10 by 10 square outline at the
        // origin.
        for (FilledPathShape shape : new FilledPathShape[]{new GridShape(), new RectShape(), new CurveShape()}) {
            styled(shape).outline = new Path();
            shape.outline.addRect(0, 0, 10, 10, Path.Direction.CW);
            Paint fill = shape.fillPaint;
            FilledPathShape copy = (FilledPathShape) shape.copyShape();
            // Copying must not replace the original's fill paint object itself.
            assertSame("copying leaves the original's fill paint", fill, shape.fillPaint);
            copy.fillPaint.setColor(Color.GREEN);
            copy.paint.setColor(Color.GREEN);
            copy.outline.offset(100, 0);
            assertEquals(Color.BLUE, shape.fillPaint.getColor());
            assertEquals(Color.RED, shape.paint.getColor());
            // The original square still starts at x 0 although the copy's outline was offset by
            // 100.
            assertEquals(0, left(shape.outline), 0);
        }
    }

    @Test
    public void multiPathCopyHasItsOwnPaintAndEntries() throws Exception {
        CylinderShape shape = styled(new CylinderShape());
        // Entries are built for a 100 by 200 box at the origin, so the first entry's left edge
        // lies near 0 and should move to near 100 on the copy; the 0.5 tolerance allows for curve
        // bounds.
        shape.buildEntries(new Path(), shape.paint, 0, 0, 100, 200);
        CylinderShape copy = (CylinderShape) shape.copyShape();
        copy.paint.setColor(Color.GREEN);
        copy.applyMatrix(move());
        assertEquals(Color.RED, shape.paint.getColor());
        assertEquals(0, left(shape.entries.get(0).outline), 0.5f);
        assertEquals(100, left(copy.entries.get(0).outline), 0.5f);
    }

    @Test
    public void movingACopyLeavesTheOriginalsPoints() throws Exception {
        PathElement circle = styled(new PathElement());
        circle.path = new Path();
        circle.path.addCircle(50, 50, 10, Path.Direction.CW);
        circle.setGeometry(50, 50, 10);
        PathElement circleCopy = (PathElement) circle.copyShape();
        // applyMatrixInPlace on the copy must move its center from (50, 50) to (150, 50) and leave
        // the original's center where it was.
        circleCopy.applyMatrixInPlace(move());
        assertEquals(new PointF(50, 50), circle.center);
        assertEquals(new PointF(150, 50), circleCopy.center);

        StraightLineShape line = styled(new StraightLineShape());
        PointData p = new PointData();
        p.point = new PointF(5, 5);
        line.addPoint(p);
        StraightLineShape lineCopy = (StraightLineShape) line.copyShape();
        // The copied point must be a distinct object, or moving the copy would also move the
        // original's point.
        assertNotSame(line.points.get(0), lineCopy.points.get(0));
        lineCopy.applyMatrix(move());
        assertEquals(5, line.points.get(0).point.x, 0);
        assertEquals(105, lineCopy.points.get(0).point.x, 0);

        ImageShape image = styled(new ImageShape());
        image.bounds.set(0, 0, 10, 10);
        // The test expects the control points to follow the bounds after syncPoints: bottomRight
        // is (10, 10), the lower right corner of the bounds, and (110, 10) on the moved copy.
        image.syncPoints();
        ImageShape imageCopy = (ImageShape) image.copyShape();
        imageCopy.applyMatrix(move());
        assertEquals(new PointF(10, 10), image.controlPoints.bottomRight);
        assertEquals(new PointF(110, 10), imageCopy.controlPoints.bottomRight);
    }
}
