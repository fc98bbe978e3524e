/*
 * Opens the whiteboard's crop from the More tools list on MainActivity and checks the crop popup's
 * two outcomes: an annotated save and a cancel. Setup turns on external storage and the all-files
 * app-op, clicks the tools entry at position 1 and drags a 300×200 rectangle, which shows
 * cropModelPop. The save test draws a blue stroke and clicks save. It then drives the
 * FilePickerActivity the crop starts for a result, picking a crops folder, passes the result back
 * to MainActivity and checks the saved PNG's size and stroke width. The cancel test checks that
 * both popups close.
 */
package com.garvolor.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.whiteboardlib.MainActivity;
import com.cynorel.whiteboardlib.fragment.WhiteboardFragment;
import com.solvaria.widget.picker.file.FilePickerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileInputStream;

/** J13: More tools → 截图 over the whiteboard, at 1.5 px a dp. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+hdpi")
public class ScreenshotCropTest {
    private MainActivity activity;
    private PopupWindow cropPopup;
    private CropViwe cropView;

    private static void idle() {
        // Runs all pending main-looper work, such as layouts and posted clicks, after each step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        // The event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Opens the crop with all-files access granted and drags the rectangle (100,100)-(400,300). */
    @Before
    public void openCropAndDragARectangle() {
        // Gives Robolectric an external storage directory for the saved file to land in.
        ShadowEnvironment.addExternalDir("sdcard");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                activity.getApplicationInfo().uid, activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
        idle();
        // The tools are inside a popup, so the test finds its list through the latest PopupWindow,
        // whose list needs an idle to lay out before view holders exist.
        activity.findViewById(com.cynorel.whiteboardlib.R.id.more_llt).performClick();
        idle();
        RecyclerView tools = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(com.cynorel.whiteboardlib.R.id.universal_rv);
        tools.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        // The crop opens as a newer popup, which now replaces the tools popup as the latest one.
        cropPopup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        cropView = cropPopup.getContentView().findViewById(R.id.crop_view);
        // The rectangle spans 300×200, which becomes the saved PNG's size.
        touch(cropView, MotionEvent.ACTION_DOWN, 100, 100);
        touch(cropView, MotionEvent.ACTION_MOVE, 400, 300);
        touch(cropView, MotionEvent.ACTION_UP, 400, 300);
        assertTrue(cropView.cropModelPop.isShowing());
    }

    @Test
    public void anAnnotatedCropIsSavedAsAPngIntoTheFolderPickedForIt() throws Exception {
        // Annotation mode opens paintPopup, where radiobutton3 and blue_rbn pick the stroke style
        // and the blue colour.
        cropView.cropModelPop.getContentView().findViewById(R.id.annotation_llt).performClick();
        View styles = cropView.cropModelPop.paintPopup.getContentView();
        styles.findViewById(R.id.radiobutton3).performClick();
        styles.findViewById(R.id.blue_rbn).performClick();
        // A horizontal stroke at y 200 from x 150 to 350. Relative to the crop's left edge at 100,
        // it covers columns 50 to 250, so column 100 crosses it.
        touch(cropView, MotionEvent.ACTION_DOWN, 150, 200);
        touch(cropView, MotionEvent.ACTION_MOVE, 250, 200);
        touch(cropView, MotionEvent.ACTION_MOVE, 350, 200);
        touch(cropView, MotionEvent.ACTION_UP, 350, 200);

        File folder = new File(WhiteboardFragment.photoDirPath, "crops");
        // Creating the folder first lets the picker list it.
        folder.mkdirs();
        cropView.cropModelPop.getContentView().findViewById(R.id.save_llt).performClick();
        // Save starts the picker for a result. The test builds that activity from the same intent
        // and later hands its result back to MainActivity.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup().get();
        idle();
        RecyclerView folders = picker.findViewById(com.solvaria.widget.R.id.picker_recycler);
        // the photo folder is shared by every test in this run: find "crops" among what others left there
        int at = 0;
        // Scans list positions until the item's name reads crops.
        while (!"crops".equals(((TextView) folders.findViewHolderForAdapterPosition(at).itemView
                .findViewById(com.solvaria.widget.R.id.picker_recycler_item_name)).getText().toString())) {
            at++;
        }
        folders.findViewHolderForAdapterPosition(at).itemView.performClick();
        picker.findViewById(com.solvaria.widget.R.id.picker_pick_btn).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Polls up to 250 × 20 ms, about 5 s, idling the main looper each time, until the crop
        // popup closes.
        for (int i = 0; i < 250 && cropPopup.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertFalse("closed once saved", cropPopup.isShowing());

        File[] saved = folder.listFiles();
        // Exactly one file is in the folder.
        assertEquals(1, saved.length);
        Bitmap png = BitmapFactory.decodeStream(new FileInputStream(saved[0]));
        assertEquals(300, png.getWidth());
        assertEquals(200, png.getHeight());
        int stroke = 0;
        // Counts pixels in column 100 that match the blue exactly, which gives the stroke's
        // thickness. At 1.5 px per dp, 13 dp is 19.5 px, and the range 17 to 21 allows for edge
        // pixels that are not exactly that colour.
        for (int y = 0; y < png.getHeight(); y++) {
            stroke += png.getPixel(100, y) == PaintStylePopup.colorBlue ? 1 : 0;
        }
        assertTrue("13 dp is about 20 px here, not " + stroke, stroke >= 17 && stroke <= 21);
    }

    @Test
    public void cancelClosesTheCrop() {
        // One cancel click must close both the crop popup and its action popup.
        cropView.cropModelPop.getContentView().findViewById(R.id.cancel_llt).performClick();
        assertFalse(cropPopup.isShowing());
        assertFalse(cropView.cropModelPop.isShowing());
    }
}
