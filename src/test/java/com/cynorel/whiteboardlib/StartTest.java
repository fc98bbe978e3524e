/*
 * Launches MainActivity, checks that it opens on page 1 of 1 in edit mode 1, drags a stroke across
 * the sketch view and saves a PNG of the window. A surface view's pixels are not produced by
 * View.draw, so the shot is built in three layers. First comes the decor view, then the bitmap
 * that ShadowDisplaySurfaceView keeps for the sketch view, placed at the view's window position,
 * then every visible sibling stacked after the sketch view.
 */
package com.cynorel.whiteboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynorel.whiteboardlib.view.ShadowDisplaySurfaceView;
import com.cynorel.whiteboardlib.view.SketchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivity on a landscape tablet, draws a stroke on the page and writes
 * the window, with the whiteboard surface drawn in, to target/screenshots/whiteboard.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheWhiteboardAndWritesAScreenshot() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the work posted to the main looper, so the fragment's views and first page are set
        // up before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        SketchView sketchView = activity.findViewById(R.id.sketch_view);
        assertEquals("1 / 1", ((TextView) activity.findViewById(R.id.page_number_tv)).getText().toString());
        assertEquals(1, sketchView.getEditMode());

        long t = SystemClock.uptimeMillis();
        // The events go straight to the sketch view, so their coordinates are in its own space.
        // The 20 moves run from (230,305) to (800,400) and pass (500,350) at i = 10, the point
        // checked below.
        sketchView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 300, 0));
        for (int i = 1; i <= 20; i++) {
            sketchView.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 200 + i * 30, 300 + i * 5, 0));
        }
        sketchView.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, 800, 400, 0));
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        decor.draw(canvas);
        int[] at = new int[2];
        sketchView.getLocationInWindow(at);
        // The window offset puts the surface bitmap where the sketch view sits, so view
        // coordinates plus at[] address the same pixel in the shot.
        canvas.drawBitmap(ShadowDisplaySurfaceView.surfaceBitmap(sketchView), at[0], at[1], null);
        // the views stacked above the surface (the red pen button) are drawn again over it
        ViewGroup root = (ViewGroup) sketchView.getParent();
        int[] rootAt = new int[2];
        root.getLocationInWindow(rootAt);
        for (int i = root.indexOfChild(sketchView) + 1; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE) {
                canvas.save();
                canvas.translate(rootAt[0] + child.getX(), rootAt[1] + child.getY());
                child.draw(canvas);
                canvas.restore();
            }
        }
        // The point (500,350) in view space lies on the stroke, so its pixel must differ from the
        // colour an empty page shows.
        assertNotEquals("the stroke is on the page", 0xFF1E3B33, shot.getPixel(at[0] + 500, at[1] + 350));

        File out = new File("target/screenshots/whiteboard.png");
        // Creates target/screenshots if it is absent; without it, opening the FileOutputStream
        // would fail.
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, fos));
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }
}
