package com.cynorel.whiteboardlib.shape;

import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.cynorel.whiteboardlib.model.PointData;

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
            assertTrue("pen type " + penType + ": " + bounds, bounds.left <= 10 && bounds.right >= 100);
        }
    }
}
