/*
 * Robolectric tests of the image picker and of the two whiteboard paths that use it. addImage
 * inserts a PNG into the media store and writes the file at the path the store reports, so the
 * picker's own query finds it. Some tests start MultiImageSelectorActivity directly through
 * startPicker. Others start MainActivity with startMain, press a button, and let pick replay the
 * requested intent into a picker and feed its result back. Checks read grid counts, folder row
 * texts, result extras, toasts and pixels of the sketch surface, and tearDown destroys
 * MainActivity and drops Picasso's shared instance after each test.
 */
package com.cynorel.whiteboardlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.whiteboardlib.adapter.FolderAdapter;
import com.cynorel.whiteboardlib.fragment.WhiteboardFragment;
import com.cynorel.whiteboardlib.model.FileNode;
import com.cynorel.whiteboardlib.model.ImageItem;
import com.cynorel.whiteboardlib.popup.MoreToolPopup;
import com.cynorel.whiteboardlib.view.ShadowDisplaySurfaceView;
import com.cynorel.whiteboardlib.view.SketchView;
import com.squareup.picasso.Picasso;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The image picker (MultiImageSelectorActivity with ImageAdapter and FolderAdapter) over images
 * that the test writes under external storage and lists in the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagePickerTest {

    /**
     * Lists a PNG in the media store under Pictures/folder and writes it, a solid colour, at the
     * file path the media store gave it; returns that path.
     */
    static String addImage(String folder, String name, int color) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/" + folder);
        // The media store chooses the file path from RELATIVE_PATH and DISPLAY_NAME; the DATA
        // column of the new row gives it back.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        String path;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            path = cursor.getString(0);
        }
        // The directory may not exist yet, and FileOutputStream fails without it.
        new File(path).getParentFile().mkdirs();
        // The 120x80 size matters to the insert test, which expects the image drawn centred at
        // half size.
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless and ignores the quality value, so the solid colour survives exactly.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return path;
    }

    private static MultiImageSelectorActivity startPicker(int mode) {
        // The camera cell is on, so grid position 0 is always the camera and images start at
        // position 1.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MultiImageSelectorActivity.class)
                .putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, true)
                .putExtra(MultiImageSelectorActivity.EXTRA_LOCATION, new int[]{0, 60, 1200, 700})
                .putExtra(MultiImageSelectorActivity.EXTRA_MODE, mode);
        // setup runs create, start and resume, so onCreate has already queried the media store
        // when this returns.
        return Robolectric.buildActivity(MultiImageSelectorActivity.class, intent).setup().get();
    }

    private static String rowName(ListView list, int row) {
        // Binds a row with no recycled view and joins its name and size texts with a space, e.g.
        // "a 2张".
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(R.id.name)).getText() + " "
                + ((TextView) view.findViewById(R.id.size)).getText();
    }

    @Test
    public void folderListSwitchesTheGrid() throws IOException {
        addImage("a", "1.png", Color.RED);
        String other = addImage("b", "2.png", Color.GREEN);
        addImage("a", "3.png", Color.BLUE);
        MultiImageSelectorActivity picker = startPicker(2);
        GridView grid = picker.findViewById(R.id.grid);
        ListView folders = picker.findViewById(R.id.folder_list);
        TextView category = picker.findViewById(R.id.category);
        assertEquals(4, grid.getAdapter().getCount()); // camera cell + all three images

        // The folder list starts hidden; a click on the category label shows it.
        category.performClick();
        assertEquals(View.VISIBLE, folders.getVisibility());
        // One row for all images plus one row for each of folders a and b.
        assertEquals(3, folders.getAdapter().getCount());
        assertEquals("所有图片 3张", rowName(folders, 0));
        // The three images may share a DATE_ADDED value, so the order of folders a and b is not
        // fixed; the test finds b's row instead of assuming it.
        int rowB = rowName(folders, 1).equals("b 1张") ? 1 : 2;
        // With rowB 1 the a row is 2; with rowB 2 it is 1.
        assertEquals("a 2张", rowName(folders, 3 - rowB));
        // Goes through the list's item click listener, which calls showFolder.
        folders.performItemClick(null, rowB, rowB);
        assertEquals(View.GONE, folders.getVisibility());
        assertEquals("b", category.getText().toString());
        // The camera cell plus b's single image.
        assertEquals(2, grid.getAdapter().getCount());
        // Position 1 is the first image after the camera cell.
        assertEquals(other, ((ImageItem) grid.getAdapter().getItem(1)).path);
    }

    @Test
    public void backgroundModeListsTheFirstFolderThenAll() throws IOException {
        addImage("a", "1.png", Color.RED);
        // Mode 3 lists the folder rows before the all row, so the row 0 that onCreate shows is
        // folder a, not all images.
        MultiImageSelectorActivity picker = startPicker(3);
        GridView grid = picker.findViewById(R.id.grid);
        ListView folders = picker.findViewById(R.id.folder_list);
        TextView category = picker.findViewById(R.id.category);
        assertEquals("a", category.getText().toString());
        assertEquals(Arrays.asList("a 1张", "所有图片 1张"), Arrays.asList(rowName(folders, 0), rowName(folders, 1)));
        // Row 1 is now the all row; its null folder makes the grid show every image.
        folders.performItemClick(null, 1, 1);
        assertEquals("所有图片", category.getText().toString());
        // The camera cell plus the one image.
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void tappingAnImageReturnsItsPathAndTheCameraCellNothing() throws IOException {
        String path = addImage("a", "1.png", Color.RED);
        MultiImageSelectorActivity picker = startPicker(2);
        GridView grid = picker.findViewById(R.id.grid);

        // Position 0 is the camera cell: getImage gives null and the picker stays open.
        grid.performItemClick(null, 0, 0);
        assertFalse(picker.isFinishing());
        grid.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Exactly one path, the file that addImage wrote.
        assertEquals(Arrays.asList(path),
                shadowOf(picker).getResultIntent().getStringArrayListExtra("select_result"));
    }

    @Test
    public void aFolderWithoutCoverOrChildrenListStillShowsTheAllPhotosRow() {
        // A node with only name and path: no cover image and a null children list.
        FileNode folder = new FileNode();
        folder.name = "a";
        folder.path = "/sdcard/a";
        ListView list = new ListView(RuntimeEnvironment.getApplication());
        FolderAdapter adapter = new FolderAdapter(RuntimeEnvironment.getApplication(), 2);
        adapter.setFolders(new ArrayList<>(Arrays.asList(folder)));
        list.setAdapter(adapter);
        // The all row counts no images, and the folder row shows * in place of a count; getView
        // has to cope with the missing cover.
        assertEquals(Arrays.asList("所有图片 0张", "a *张"), Arrays.asList(rowName(list, 0), rowName(list, 1)));
    }

    /**
     * Kept so tearDown can take the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> main;

    /**
     * Picasso's default instance is static and outlives the test, while Robolectric resets the
     * clock its stats thread orders messages by: each test gets its own instance.
     */
    @After
    public void tearDown() throws ReflectiveOperationException {
        if (main != null) {
            main.pause().stop().destroy();
        }
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        // The private static field is read by reflection and cleared before shutdown, so the next
        // test finds no instance.
        Picasso picasso = (Picasso) singleton.get(null);
        if (picasso != null) {
            singleton.set(null, null);
            picasso.shutdown();
        }
    }

    private SketchView startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the tasks posted to the main looper during setup, so the sketch view is laid out
        // before it is used.
        shadowOf(Looper.getMainLooper()).idle();
        return main.get().findViewById(R.id.sketch_view);
    }

    /** Opens the picker MainActivity started (in the given mode), taps a grid cell, returns its result. */
    private void pick(int mode, int cell) {
        // The intent the fragment started for a result; peek leaves it in the queue.
        Intent request = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        // The photo button asks for mode 2, the background button for mode 3.
        assertEquals(mode, request.getIntExtra(MultiImageSelectorActivity.EXTRA_MODE, 0));
        // The picker is built from that same intent, so it gets the same location and mode.
        MultiImageSelectorActivity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, request).setup().get();
        ((GridView) picker.findViewById(R.id.grid)).performItemClick(null, cell, cell);
        // Feeding the result back with the request intent lets the fragment's onActivityResult see
        // its own request code.
        shadowOf(main.get()).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Runs the posted work so the image is loaded and drawn before any pixel is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void photoButtonAndMoreToolsInsertThePickedImageCentredAndSelected() throws IOException {
        addImage("a", "1.png", Color.RED);
        SketchView sketchView = startMain();
        main.get().findViewById(R.id.btn_photo).performClick();
        pick(2, 1);
        int x = sketchView.getWidth() / 2, y = sketchView.getHeight() / 2;
        Bitmap shown = ShadowDisplaySurfaceView.surfaceBitmap(sketchView);
        // At half size the 120x80 image is 60x40, covering x-30 to x+30 and y-20 to y+20 around
        // the centre.
        assertEquals(Color.RED, shown.getPixel(x, y)); // 120x80, decoded at half size, centred
        // x+40 lies outside the image's 30-pixel half width, so the colour behind the image shows
        // there.
        assertEquals(0xFF1E3B33, shown.getPixel(x + 40, y));
        // y-20 is half of the 40-pixel height above the centre, the image's top edge.
        assertEquals(0xFF1486FA, shown.getPixel(x - 15, y - 20)); // the selection frame on its top edge
        // After an insertion the sketch is in edit mode 3.
        assertEquals(3, sketchView.getEditMode());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // popupState is static and may keep a value from an earlier test, so it is set before the
        // popup opens.
        MoreToolPopup.popupState = -1;
        main.get().findViewById(R.id.more_llt).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tool list lies in the content view of the popup that the more button opened.
        RecyclerView tools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.universal_rv);
        tools.findViewHolderForAdapterPosition(2).itemView.performClick(); // 插入图片
        pick(2, 1);
        // One shape per insertion: the photo button's and the more-tools one.
        assertEquals(2, sketchView.getInstant().getState().shapes.size());
    }

    @Test
    public void backgroundButtonSetsThePickedImageAsPageBackground() throws IOException {
        addImage("a", "1.png", Color.GREEN);
        SketchView sketchView = startMain();
        main.get().findViewById(R.id.btn_background).performClick();
        // Cell 1 is the only image, after the camera cell.
        pick(3, 1);
        assertEquals(Color.GREEN, ShadowDisplaySurfaceView.surfaceBitmap(sketchView).getPixel(10, 10));
        // The page background must stay on the surface after switching to each of these tools.
        for (int tool : new int[] {R.id.canvas_select_iv, R.id.manyou_llt, R.id.btn_drag}) {
            main.get().findViewById(tool).performClick();
            assertEquals("the background stays in every tool", Color.GREEN, ShadowDisplaySurfaceView.surfaceBitmap(sketchView).getPixel(10, 10));
        }
        WhiteboardFragment fragment = (WhiteboardFragment) main.get().getSupportFragmentManager().getFragments().get(0);
        // Saving the page to a file and decoding it checks that the background is in the saved
        // image too.
        File page = fragment.saveBitmap(WhiteboardFragment.photoDirPath, "background");
        assertEquals(Color.GREEN, BitmapFactory.decodeFile(page.getPath()).getPixel(10, 10));
    }

    @Test
    public void aResultWithoutAPathOnlyShowsTheFailureToast() throws IOException {
        SketchView sketchView = startMain();
        main.get().findViewById(R.id.btn_photo).performClick();
        // Read before any result is delivered, so this same request intent can be answered.
        Intent request = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        // A RESULT_OK with no select_result list at all.
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, new Intent());
        assertEquals("图片加载失败,请重试!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, sketchView.getInstant().getState().shapes.size());

        main.get().findViewById(R.id.btn_background).performClick();
        request = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        // A list that holds no path.
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<String>()));
        assertEquals("no background is read from an empty path", "图片加载失败,请重试!", ShadowToast.getTextOfLatestToast());

        // Listed in the media store as a PNG, then overwritten below.
        String broken = addImage("a", "broken.png", Color.RED);
        // Overwritten with one byte, so decoding fails although the path exists.
        try (OutputStream out = new FileOutputStream(broken)) {
            out.write(1); // a file that is no image
        }
        main.get().findViewById(R.id.btn_photo).performClick();
        request = shadowOf(main.get()).peekNextStartedActivityForResult().intent;
        shadowOf(main.get()).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<>(Arrays.asList(broken))));
        assertEquals("图片加载失败,请重试!", ShadowToast.getTextOfLatestToast());
        // No shape is added for any of the failed results.
        assertEquals(0, sketchView.getInstant().getState().shapes.size());
    }
}
