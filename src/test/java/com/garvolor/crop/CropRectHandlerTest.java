/*
 * Tests CropRectHandler alone by feeding it MotionEvents and reading its crop rectangle and chosen
 * handle. The handler works within 1000×800 bounds. The first drag draws the rectangle; later
 * downs pick a corner, a side or the inside, which the following moves then act on.
 */
package com.garvolor.crop;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropRectHandlerTest {
    /**
     * 1000×800 are the bounds that the moves in movingTheRectangleStopsAtTheImageBounds run into,
     * such as a bottom of 800.
     */
    private final CropRectHandler handler = new CropRectHandler(new Point(1000, 800));

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        // The event is recycled after onTouch returns.
        handler.onTouch(event);
        event.recycle();
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void theFirstDragDrawsTheRectangleInAnyDirection() {
        // Dragging up and to the left still gives left 100, top 200, right 300, bottom 400.
        drag(300, 400, 100, 200);
        assertEquals(new RectF(100, 200, 300, 400), handler.getCropRect());
    }

    @Test
    public void handlesAreHitCornerFirstThenSideThenInside() {
        drag(100, 100, 300, 300);
        // Five px outside the corner (100,100) still hits it, so a corner counts before the top
        // side.
        touch(MotionEvent.ACTION_DOWN, 105, 95);
        assertEquals("left top corner", 7, handler.getHandleType());
        touch(MotionEvent.ACTION_DOWN, 200, 95);
        assertEquals("top side", 3, handler.getHandleType());
        touch(MotionEvent.ACTION_DOWN, 305, 200);
        assertEquals("right side", 4, handler.getHandleType());
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        assertEquals("inside", 1, handler.getHandleType());
        touch(MotionEvent.ACTION_DOWN, 600, 600);
        touch(MotionEvent.ACTION_MOVE, 650, 650);
        // A down at (600,600) lies outside every handle, so the move after it leaves the rectangle
        // as it was.
        assertEquals("a miss picks no handle and moves nothing", new RectF(100, 100, 300, 300), handler.getCropRect());
    }

    @Test
    public void edgeDragsKeepAtLeast50BetweenOppositeEdges() {
        drag(100, 100, 300, 300);
        // Dragging the left edge to 290 stops it at 250 = 300 − 50.
        drag(100, 200, 290, 200);
        assertEquals(new RectF(250, 100, 300, 300), handler.getCropRect());
        // Dragging the bottom-right corner to (120,120) is stopped on both axes: right at 250 + 50
        // = 300 and bottom at 100 + 50 = 150.
        drag(300, 300, 120, 120);
        assertEquals(new RectF(250, 100, 300, 150), handler.getCropRect());
    }

    @Test
    public void movingTheRectangleStopsAtTheImageBounds() {
        drag(100, 100, 300, 300);
        touch(MotionEvent.ACTION_DOWN, 200, 200);
        // Moving by (−50, +50) shifts the whole 200×200 rectangle.
        touch(MotionEvent.ACTION_MOVE, 150, 250);
        assertEquals("moved by the drag", new RectF(50, 150, 250, 350), handler.getCropRect());
        // The move to 95 would put left at −5, so left snaps to 0 and right to 200. The move to 80
        // then changes nothing horizontally.
        touch(MotionEvent.ACTION_MOVE, 95, 250);
        touch(MotionEvent.ACTION_MOVE, 80, 250);
        assertEquals("the overshooting edge snaps to 0 and the size stays", new RectF(0, 150, 200, 350), handler.getCropRect());
        // A +550 step would put the bottom at 900, so it snaps to 800 and the top to 600.
        touch(MotionEvent.ACTION_MOVE, 80, 800);
        touch(MotionEvent.ACTION_MOVE, 80, 900);
        assertEquals(new RectF(0, 600, 200, 800), handler.getCropRect());
    }
}
