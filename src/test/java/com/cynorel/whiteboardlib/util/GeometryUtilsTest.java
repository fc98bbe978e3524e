/*
 * Checks GeometryUtils.segmentsIntersect against the diagonal from (0, 0) to (10, 10), using four
 * second segments: one crossing it, one sharing an end, one parallel and one collinear.
 */
package com.cynorel.whiteboardlib.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeometryUtilsTest {

    @Test
    public void segmentsIntersectOnlyWhenTheyCrossOrTouch() {
        PointF a = new PointF(0, 0), b = new PointF(10, 10);
        assertTrue(GeometryUtils.segmentsIntersect(a, b, new PointF(0, 10), new PointF(10, 0)));
        assertTrue("a shared end point counts", GeometryUtils.segmentsIntersect(a, b, b, new PointF(20, 0)));
        assertFalse("boxes overlap, but both ends lie on one side",
                GeometryUtils.segmentsIntersect(a, b, new PointF(0, 1), new PointF(8, 9)));
        // Both segments lie on y = x, but this one starts at (11, 11), past the diagonal's end at
        // (10, 10).
        assertFalse("collinear and apart", GeometryUtils.segmentsIntersect(a, b, new PointF(11, 11), new PointF(12, 12)));
    }
}
