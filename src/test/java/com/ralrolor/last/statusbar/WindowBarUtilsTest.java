/*
 * Checks that WindowBarUtils.setBarAppearance sets the window's status and navigation bar colours.
 * It also checks that the content view's padding becomes the status bar height on top and 0 at the
 * bottom.
 */
package com.ralrolor.last.statusbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ralrolor.last.utils.statusbar.metrics.BarDimens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WindowBarUtilsTest {

    @Test
    public void coloursTheBarsAndPadsTheContentBelowTheStatusBar() throws InterruptedException {
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // The decor view's first child is the view whose padding is checked.
        View content = ((ViewGroup) window.getDecorView()).getChildAt(0);
        // A nonzero bottom padding beforehand shows that the call resets it to 0.
        content.setPadding(0, 0, 0, 33);

        WindowBarUtils.setBarAppearance(window, Color.RED, Color.BLUE, false, true);
        assertEquals(Color.RED, window.getStatusBarColor());
        assertEquals(Color.BLUE, window.getNavigationBarColor());

        // the padding is checked every 50 ms on a background timer and set on the main thread
        int statusBar = BarDimens.getStatusBarHeight(window.getContext());
        assertTrue(statusBar > 0);
        // Polls up to 100 × 20 ms, idling the main looper so the posted padding change can run.
        for (int i = 0; i < 100 && content.getPaddingTop() != statusBar; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(statusBar, content.getPaddingTop());
        assertEquals(0, content.getPaddingBottom());
    }
}
