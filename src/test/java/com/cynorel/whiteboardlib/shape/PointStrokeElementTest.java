/*
 * Checks point-stroke drawing in two ways. Each pen type from 1 to 5 must turn one zigzag point
 * list into an outline that spans the points. A CurveStroke that is reset and begun again must not
 * join its new segment to the old stroke's points.
 */
package com.cynorel.whiteboardlib.shape;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.cynorel.whiteboardlib.model.PointData;
import com.cynorel.whiteboardlib.stroke.CurveStroke;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointStrokeElementTest {

    @Test
    public void everyPenTypeOfThePenPopupBuildsAStroke() {
        List<PointData> points = new ArrayList<>();
        // Eleven points: x runs from 10 to 110 in steps of 10 and y switches between 50 and 57, so
        // the outline has width and a zigzag to follow.
        for (int i = 0; i <= 10; i++) {
            PointData p = new PointData();
            p.point = new PointF(10 + i * 10, 50 + (i % 2) * 7);
            points.add(p);
        }
        for (int penType = 1; penType <= 5; penType++) {
            PointStrokeElement element = new PointStrokeElement();
            element.setPenType(penType);
            element.getBrush().setWidth(8);
            element.updatePath(points);
            RectF bounds = new RectF();
            element.outline.computeBounds(bounds, true);
            // The outline's bounds must reach from x 10 or less to x 100 or more, and the pen type
            // is put in the message so a failing type is named.
            assertTrue("pen type " + penType + ": " + bounds, bounds.left <= 10 && bounds.right >= 100);
        }
    }

    private static PointData at(float x, float y) {
        PointData p = new PointData();
        p.point = new PointF(x, y);
        return p;
    }

    @Test
    public void aCurveStrokeStartedAgainDrawsNoLineFromTheLastStroke() {
        CurveStroke brush = new CurveStroke();
        brush.beginStroke(at(0, 0));
        brush.extendStroke(at(10, 0));
        brush.extendStroke(at(20, 0));
        brush.reset();
        brush.beginStroke(at(100, 100));
        brush.reset();
        RectF segment = brush.extendStroke(at(110, 100));
        // 105 lies halfway between the begun point 100 and the new 110, and the rectangle still
        // starts at (100, 100) although reset ran after beginStroke. No coordinate of the first
        // stroke, x 0 to 20, appears in it.
        assertEquals(new RectF(100, 100, 105, 100), segment);
    }
}
