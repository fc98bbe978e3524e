/*
 * Robolectric tests that drive the whiteboard screen as a user would. Each test starts
 * MainActivity, takes its first fragment as the WhiteboardFragment, then taps buttons and
 * dispatches touch sequences. It checks the sketch view's edit mode, record count, icons, popups,
 * toasts and the pixels of its surface bitmap. The helpers share a running event clock and run the
 * main looper after each action, so posted work lands before the assertions. Work the app does on
 * other threads, such as the eraser and file export, is waited on by polling with short sleeps and
 * a cap on tries.
 */
package com.cynorel.whiteboardlib.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.whiteboardlib.MainActivity;
import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.popup.FillingPopup;
import com.cynorel.whiteboardlib.popup.GraphicalPopup;
import com.cynorel.whiteboardlib.popup.MoreToolPopup;
import com.cynorel.whiteboardlib.popup.OperatePopupWindow;
import com.cynorel.whiteboardlib.popup.PaintPopupWindow;
import com.cynorel.whiteboardlib.view.EraserMode;
import com.cynorel.whiteboardlib.util.BusEvents;
import com.cynorel.whiteboardlib.view.ShadowDisplaySurfaceView;
import com.garvolor.widget.InterceptLinearLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.Collection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs of the whiteboard screen, each run from MainActivity by tapping its views.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteboardFragmentTest {
    /**
     * Colour of an empty page's surface, as the first test asserts at (400,300); most checks
     * compare against it to tell drawn pixels from blank ones.
     */
    static final int BG = 0xFF1E3B33;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WhiteboardFragment fragment;
    /**
     * Event clock shared by every touch. Each event advances it by 16 ms, so event times keep
     * rising within and across gestures.
     */
    long time;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        // Assumes the whiteboard is the first fragment the activity's manager holds; the cast
        // fails otherwise.
        fragment = (WhiteboardFragment) activity.getSupportFragmentManager().getFragments().get(0);
        time = SystemClock.uptimeMillis();
    }

    @After
    public void tearDown() {
        // Drives the activity through the rest of its lifecycle, so each test ends with it
        // destroyed before the next test builds a fresh one.
        controller.pause().stop().destroy();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void clickIn(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    void touch(View view, int action, float x, float y) {
        time += 16;
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    void drag(float x0, float y0, float x1, float y1) {
        touch(fragment.sketchView, MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 20; i++) {
            // Splits the line into 20 equal steps. For example, drag(100,200,600,200) moves
            // through x = 125, 150, … 600 and passes x = 350 at i = 10, the column most tests
            // check.
            touch(fragment.sketchView, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20);
            // Called after every move so the eraser's background work keeps up. When its queue is
            // empty and nothing is processing, it returns at once.
            waitForEraser();
        }
        touch(fragment.sketchView, MotionEvent.ACTION_UP, x1, y1);
        idle();
    }

    /** The eraser works through its points on other threads. */
    void waitForEraser() {
        // Id 5 is the mode the eraser button switches to, as the eraser test asserts.
        EraserMode eraser = (EraserMode) fragment.sketchView.getInstant().getModeById(5);
        try {
            Field queue = EraserMode.class.getDeclaredField("pointQueue");
            Field processing = EraserMode.class.getDeclaredField("processing");
            queue.setAccessible(true);
            processing.setAccessible(true);
            // Polls until the point queue is empty and the static processing counter, read with a
            // null target, is zero. It sleeps 5 ms per try and gives up after 500 tries, about 2.5
            // s, without failing.
            for (int i = 0; i < 500 && (!((Collection<?>) queue.get(eraser)).isEmpty() || processing.getInt(null) != 0); i++) {
                Thread.sleep(5);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            // A reflection or interrupt failure becomes a test failure, so callers need not
            // declare checked exceptions.
            throw new AssertionError(e);
        }
    }

    int pixel(int x, int y) {
        return ShadowDisplaySurfaceView.surfaceBitmap(fragment.sketchView).getPixel(x, y);
    }

    /** The eraser's last redraw comes from its own thread: waits a little for it. */
    int settledPixel(int x, int y, int expected) throws InterruptedException {
        // Rechecks every 20 ms for at most 150 tries, about 3 s, running the main looper each time
        // so a posted redraw is applied; the caller asserts the returned value.
        for (int i = 0; i < 150 && pixel(x, y) != expected; i++) {
            Thread.sleep(20);
            idle();
        }
        return pixel(x, y);
    }

    int icon(ImageView view) {
        // Compares icons by the resource id Robolectric recorded when the drawable was created,
        // not by their pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Taps a row of a popup's list as the user would; binds it first if the list isn't laid out. */
    void clickRow(RecyclerView list, int position) {
        // A null holder means the row is not laid out. A holder is then created and bound through
        // the adapter, so the click reaches whatever listener the bind step sets; the bound row is
        // never attached to the list.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        if (row == null) {
            row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
            list.getAdapter().bindViewHolder(row, position);
        }
        row.itemView.performClick();
        idle();
    }

    /** Waits for the toast that tells where the work done off the main thread was saved. */
    void waitForToast(String text) throws InterruptedException {
        // Polls every 20 ms for up to 300 tries, about 6 s, running the main looper so a toast
        // posted back from the saving thread is shown, then asserts the exact text.
        for (int i = 0; i < 300 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsAnEmptyFirstPageInPenMode() {
        assertEquals("1 / 1", text(R.id.page_number_tv));
        assertEquals(1, fragment.sketchView.getEditMode());
        // (400,300) is blank on a fresh page, and both page arrows are disabled while there is
        // only one page.
        assertEquals(BG, pixel(400, 300));
        assertFalse(fragment.lastPageButton.isEnabled());
        assertFalse(fragment.nextPageButton.isEnabled());
    }

    @Test
    public void penPopupPicksTypeColourAndWidth() {
        click(R.id.btn_stroke);
        assertTrue(fragment.paintPopup.isShowing());
        // While the popup is open, the pen button shows the icon ending in 1; after dismissal it
        // shows the variant without the 1.
        assertEquals(R.drawable.ic_amdox_yuanbi1, icon(fragment.strokeButton));
        View popup = fragment.paintPopup.getContentView();
        clickIn(popup, R.id.gangbi_rbn);
        assertEquals("钢笔", text(R.id.stroke_tv));
        assertEquals(R.drawable.ic_amdox_gangbi1, icon(fragment.strokeButton));
        clickIn(popup, R.id.red_rbt);
        clickIn(popup, R.id.radiobutton5);
        fragment.paintPopup.dismiss();
        idle();
        assertEquals(R.drawable.ic_amdox_gangbi, icon(fragment.strokeButton));
        // The line runs along y = 200, and the checks below sample x = 350, its midpoint.
        drag(100, 200, 600, 200);
        // the pen of width 21 draws a wide red line (钢笔 thins it a little)
        assertEquals(PaintPopupWindow.COLOR_RED, pixel(350, 194));
        assertEquals(PaintPopupWindow.COLOR_RED, pixel(350, 204));
        assertEquals(BG, pixel(350, 220));
    }

    @Test
    public void eraserErasesAndItsPopupSetsSizeAndSlidesToClear() throws Exception {
        drag(100, 200, 600, 200);
        click(R.id.btn_eraser);
        // Tapping the eraser while in another mode only switches to mode 5; a second tap, further
        // down, opens its popup.
        assertEquals(5, fragment.sketchView.getEditMode());
        assertEquals(R.drawable.ic_amox_cachu_enable0, icon(fragment.eraserButton));
        // A vertical swipe across the line at x = 300 erases it there, while x = 150 on the same
        // line stays drawn.
        drag(300, 150, 300, 250);
        assertEquals(BG, settledPixel(300, 200, BG));
        assertNotEquals(BG, pixel(150, 200));

        click(R.id.btn_eraser);
        assertTrue(fragment.eraserPopup.isShowing());
        View popup = fragment.eraserPopup.getContentView();
        // Choosing a size closes the popup and moves the selection marker from strock_circle to
        // strock_circle2.
        clickIn(popup, R.id.strock_llt2);
        assertFalse(fragment.eraserPopup.isShowing());
        assertEquals(View.VISIBLE, popup.findViewById(R.id.strock_circle2).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.strock_circle).getVisibility());

        click(R.id.btn_eraser);
        View toggle = popup.findViewById(R.id.toggle);
        // Slides the toggle from x = 10 to 120 in 10 px steps; a full slide clears every record on
        // the page.
        touch(toggle, MotionEvent.ACTION_DOWN, 10, 10);
        for (int x = 20; x <= 120; x += 10) {
            touch(toggle, MotionEvent.ACTION_MOVE, x, 10);
        }
        touch(toggle, MotionEvent.ACTION_UP, 120, 10);
        idle();
        assertEquals(0, fragment.sketchView.getRecordCount());
    }

    @Test
    public void clearAsksFirstThenEmptiesThePage() {
        drag(100, 200, 600, 200);
        // Clear only asks at first: the record count stays 1 until the positive button is pressed.
        click(R.id.btn_empty);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("擦除手绘?", shadowOf(dialog).getMessage().toString());
        assertEquals(1, fragment.sketchView.getRecordCount());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, fragment.sketchView.getRecordCount());
        assertEquals(BG, pixel(350, 200));
    }

    @Test
    public void undoAndRedoWithTheirIcons() {
        drag(100, 200, 600, 200);
        // The icons follow the history. Undo is enabled once a stroke exists, and redo is enabled
        // after an undo and disabled again once redo has caught up.
        assertEquals(R.drawable.ic_amdox_chexiao_enable, icon(fragment.undoButton));
        click(R.id.btn_undo);
        assertEquals(BG, pixel(350, 200));
        assertEquals(R.drawable.ic_amdox_huifu_enable, icon(fragment.redoButton));
        click(R.id.btn_redo);
        assertNotEquals(BG, pixel(350, 200));
        assertEquals(R.drawable.ic_amdox_huifu_disable, icon(fragment.redoButton));
        // undone back into the middle of the history: after a page turn redo still shows enabled
        drag(100, 300, 600, 300);
        click(R.id.btn_undo);
        click(R.id.btn_undo);
        // Adding a page and turning back reloads the first page, whose history still has two steps
        // to redo.
        click(R.id.btn_add);
        click(R.id.last_page_iv);
        assertEquals(R.drawable.ic_amdox_huifu_enable, icon(fragment.redoButton));
    }

    @Test
    public void selectAllThenRecolourThroughTheOperationPopup() {
        drag(100, 100, 500, 300);
        // The first tap enters select mode 3; the second tap, already in that mode, opens the
        // select-all popup.
        click(R.id.canvas_select_iv);
        assertEquals(3, fragment.sketchView.getEditMode());
        assertEquals(R.drawable.ic_amdox_xuanze_enable0, icon(fragment.canvasSelectButton));
        click(R.id.canvas_select_iv);
        assertTrue(fragment.selectAllPopup.isShowing());
        // Tapping the popup's content selects everything and opens an OperatePopupWindow, which is
        // taken as the latest popup Robolectric saw.
        fragment.selectAllPopup.getContentView().performClick();
        idle();
        assertFalse(fragment.selectAllPopup.isShowing());
        PopupWindow operations = latestPopup();
        assertTrue(operations instanceof OperatePopupWindow && operations.isShowing());
        // frame_llt opens a FillingPopup; picking green closes it and redraws the selected line
        // through (300,200) in green.
        clickIn(operations.getContentView(), R.id.frame_llt);
        PopupWindow colours = latestPopup();
        assertTrue(colours instanceof FillingPopup && colours.isShowing());
        clickIn(colours.getContentView(), R.id.green_rbn);
        assertFalse(colours.isShowing());
        assertEquals(PaintPopupWindow.COLOR_GREEN, pixel(300, 200));
    }

    @Test
    public void roamPansThePage() {
        drag(100, 200, 600, 200);
        click(R.id.manyou_llt);
        assertEquals(4, fragment.sketchView.getEditMode());
        // In roam mode 4, a 100 px downward drag moves the content, so the line at y = 200 now
        // shows at y = 300.
        drag(700, 400, 700, 500);
        assertEquals(BG, pixel(350, 200));
        assertNotEquals(BG, pixel(350, 300));
    }

    @Test
    public void dragButtonSwitchesToPhotoLayers() {
        click(R.id.btn_drag);
        assertEquals(2, fragment.sketchView.getEditMode());
        // After the switch the drag button is fully opaque, while the pen button is dimmed to 0.4.
        assertEquals(1f, fragment.dragButton.getAlpha(), 0);
        assertEquals(0.4f, fragment.strokeButton.getAlpha(), 0);
    }

    @Test
    public void pagesAddTurnOpenFromTheGridAndDelete() {
        drag(100, 200, 600, 200);
        // A new page is appended and opened blank. The back arrow enables, while the forward arrow
        // stays off on the last page.
        click(R.id.btn_add);
        assertEquals("2 / 2", text(R.id.page_number_tv));
        assertEquals(BG, pixel(350, 200));
        assertTrue(fragment.lastPageButton.isEnabled());
        assertFalse(fragment.nextPageButton.isEnabled());
        click(R.id.last_page_iv);
        assertEquals("1 / 2", text(R.id.page_number_tv));
        assertNotEquals(BG, pixel(350, 200));
        assertTrue(fragment.nextPageButton.isEnabled());

        click(R.id.showall_llt);
        assertTrue(fragment.pageSelectPopup.isShowing());
        // Rows are taken straight from the grid's adapter, so they exist without layout, and their
        // own views are clicked.
        ListView grid = fragment.pageSelectPopup.getContentView().findViewById(R.id.sketch_data_gv);
        assertEquals(2, grid.getAdapter().getCount());
        assertNotNull("thumbnail of the page left", ((ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.grid_sketch)).getDrawable());
        View second = grid.getAdapter().getView(1, null, grid);
        clickIn(second, R.id.grid_sketch_lay);
        assertFalse(fragment.pageSelectPopup.isShowing());
        assertEquals("2 / 2", text(R.id.page_number_tv));
        assertEquals(BG, pixel(350, 200));

        // deleting the open last page opens the one before it
        click(R.id.showall_llt);
        clickIn(grid.getAdapter().getView(1, null, grid), R.id.grid_delete);
        assertEquals("1 / 1", text(R.id.page_number_tv));
        // The grid's highlight moves to the remaining page at index 0.
        assertEquals(0, fragment.pageAdapter.highlightPosition);
        assertNotEquals(BG, pixel(350, 200));

        // Adds 29 pages to reach 30; the next add is refused with a toast and the count stays at
        // 30.
        for (int i = 1; i < 30; i++) {
            click(R.id.btn_add);
        }
        assertEquals("30 / 30", text(R.id.page_number_tv));
        click(R.id.btn_add);
        assertEquals("只能添加30页", ShadowToast.getTextOfLatestToast());
        assertEquals("30 / 30", text(R.id.page_number_tv));
    }

    @Test
    public void moreToolsOpenTheShapesAndAShapeIsDrawn() {
        // popupState is static, so it keeps whatever an earlier test in the same JVM left. Setting
        // it to -1 makes the more button open the tool list, while after a shape is picked it
        // opens the shapes directly, as the end of this test shows.
        MoreToolPopup.popupState = -1;
        click(R.id.more_llt);
        assertTrue(fragment.moreToolPopup.isShowing());
        clickRow(fragment.moreToolPopup.getContentView().findViewById(R.id.universal_rv), 0);
        PopupWindow shapes = latestPopup();
        assertTrue(shapes instanceof GraphicalPopup && shapes.isShowing());
        assertFalse(fragment.moreToolPopup.isShowing());
        RecyclerView flat = shapes.getContentView().findViewById(R.id.universal_rv);
        // The shapes popup lists 18 shapes and 5 assist items, and return_img goes back to the
        // tool list.
        assertEquals(18, flat.getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) shapes.getContentView().findViewById(R.id.assist_rv)).getAdapter().getItemCount());
        clickIn(shapes.getContentView(), R.id.return_img);
        assertTrue(fragment.moreToolPopup.isShowing());
        assertFalse(shapes.isShowing());
        clickRow(fragment.moreToolPopup.getContentView().findViewById(R.id.universal_rv), 0);
        clickRow(flat, 7);
        assertFalse(shapes.isShowing());
        assertEquals(7, fragment.sketchView.getEditMode());
        assertEquals(5, fragment.sketchView.getStrokeType());
        // Dragging from (200,150) to (500,350) draws the shape over that box: its top edge at y =
        // 150 is coloured, while the middle at y = 250 stays blank.
        drag(200, 150, 500, 350);
        assertNotEquals(BG, pixel(350, 150));
        assertEquals(BG, pixel(350, 250));
        // once a shape was picked, the more button goes straight to the shapes
        click(R.id.more_llt);
        assertTrue(shapes.isShowing());
    }

    @Test
    public void menuExportsTheCurrentPageAndAllPages() throws Exception {
        // all-files access granted (the API 30+ path of checkStoragePermission)
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
        drag(100, 200, 600, 200);
        click(R.id.menu_iv);
        assertTrue(fragment.mainMenuPopup.isShowing());
        // Main menu row 0 opens the export menu, whose row 0 exports the current page and row 1
        // all pages.
        clickRow(fragment.mainMenuPopup.getContentView().findViewById(R.id.recyclerview), 0);
        assertTrue(fragment.exportMenuPopup.isShowing());
        clickRow(fragment.exportMenuPopup.getContentView().findViewById(R.id.recyclerview), 0);
        assertTrue(fragment.saveDialog.isShowing());
        fragment.fileNameEdit.setText("");
        fragment.saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        fragment.fileNameEdit.setText("page");
        fragment.saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File page = new File(WhiteboardFragment.photoDirPath, "page.png");
        // The PNG is written off the main thread and its absolute path arrives as a toast; only
        // after that is the file decoded and the line's pixel checked.
        waitForToast(page.getAbsolutePath());
        assertNotEquals(BG, android.graphics.BitmapFactory.decodeFile(page.getPath()).getPixel(350, 200));

        click(R.id.btn_add);
        click(R.id.menu_iv);
        clickRow(fragment.mainMenuPopup.getContentView().findViewById(R.id.recyclerview), 0);
        clickRow(fragment.exportMenuPopup.getContentView().findViewById(R.id.recyclerview), 1);
        fragment.fileNameEdit.setText("book");
        fragment.saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The all-pages export makes a folder named after the input, holding one PNG per page
        // (1.png and 2.png here), and toasts the folder path.
        waitForToast(WhiteboardFragment.photoDirPath + "book/");
        assertTrue(new File(WhiteboardFragment.photoDirPath, "book/1.png").exists());
        assertTrue(new File(WhiteboardFragment.photoDirPath, "book/2.png").exists());
        // the left menu's current-page export after an all-pages one writes the page alone
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.last_page_iv);
        // export_llt is clicked directly on leftMenuPopup's content, and the toast confirms that a
        // single left.png was written.
        clickIn(fragment.leftMenuPopup.getContentView(), R.id.export_llt);
        fragment.fileNameEdit.setText("left");
        fragment.saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(new File(WhiteboardFragment.photoDirPath, "left.png").getAbsolutePath());

        // 退出白板 finishes the activity and ends the process
        click(R.id.menu_iv);
        SecurityManager system = System.getSecurityManager();
        // A temporary SecurityManager lets every permission through but throws in checkExit. The
        // menu's System.exit call therefore surfaces as a SecurityException carrying its status
        // instead of ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            clickRow(fragment.mainMenuPopup.getContentView().findViewById(R.id.recyclerview), 1);
            fail();
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restores the previous manager whether or not the exit happened.
            System.setSecurityManager(system);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveButtonRefusesAnEmptyPageElseWritesThePng() throws Exception {
        // With no records, save shows a toast and no dialog; after a stroke it opens the name
        // dialog and writes saved.png.
        click(R.id.btn_save);
        assertEquals("没有可导出的内容", ShadowToast.getTextOfLatestToast());
        assertFalse(fragment.saveDialog.isShowing());
        drag(100, 200, 600, 200);
        click(R.id.btn_save);
        assertTrue(fragment.saveDialog.isShowing());
        fragment.fileNameEdit.setText("saved");
        fragment.saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File saved = new File(WhiteboardFragment.photoDirPath, "saved.png");
        waitForToast(saved.getAbsolutePath());
        assertTrue(saved.length() > 0);
    }

    @Test
    public void redPenShowsInPenModeTogglesRedAndMoves() {
        ViewGroup root = (ViewGroup) fragment.getView();
        // The red pen is taken as the last child of the fragment's root, so it is drawn above the
        // sketch view.
        ImageView pen = (ImageView) root.getChildAt(root.getChildCount() - 1);
        assertEquals(View.VISIBLE, pen.getVisibility());
        // Each tap toggles the stroke colour between red and white and swaps the pen's icon.
        pen.performClick();
        assertEquals(PaintPopupWindow.COLOR_RED, fragment.sketchView.strokeColor);
        assertEquals(R.drawable.ic_amdox_redpenenable, icon(pen));
        pen.performClick();
        assertEquals(PaintPopupWindow.COLOR_WHITE, fragment.sketchView.strokeColor);
        assertEquals(R.drawable.ic_amdox_redpendisable, icon(pen));

        float x = pen.getX(), y = pen.getY();
        // The touches go to the root. Starting on the pen and moving by (100,50) in total moves
        // the pen by the same amount, and the page records no stroke.
        touch(root, MotionEvent.ACTION_DOWN, x + 20, y + 20);
        touch(root, MotionEvent.ACTION_MOVE, x + 70, y + 20);
        touch(root, MotionEvent.ACTION_MOVE, x + 120, y + 70);
        touch(root, MotionEvent.ACTION_UP, x + 120, y + 70);
        idle();
        assertEquals(x + 100, pen.getX(), 0.5);
        assertEquals(y + 50, pen.getY(), 0.5);
        assertEquals(0, fragment.sketchView.getRecordCount());
        // dragged past the left and top edges at once, it stops in the corner
        touch(root, MotionEvent.ACTION_DOWN, x + 120, y + 70);
        touch(root, MotionEvent.ACTION_MOVE, x - 2000, y - 2000);
        touch(root, MotionEvent.ACTION_UP, x - 2000, y - 2000);
        idle();
        assertEquals(0, pen.getX(), 0);
        assertEquals(0, pen.getY(), 0);

        // Leaving pen mode hides the red pen.
        click(R.id.btn_eraser);
        assertEquals(View.GONE, pen.getVisibility());
    }

    @Test
    public void busEventsShieldTheToolbarAndSwitchToSelect() {
        InterceptLinearLayout toolbar = activity.findViewById(R.id.centent_llt);
        // Each post takes effect without running the looper. The toolbar's interceptTouch flag
        // follows on and off, and the default event switches to select mode 3 with the plain
        // select icon.
        BusEvents.postStateOn();
        assertTrue(toolbar.interceptTouch);
        BusEvents.postStateOff();
        assertFalse(toolbar.interceptTouch);
        BusEvents.postDefault();
        assertEquals(3, fragment.sketchView.getEditMode());
        assertEquals(R.drawable.ic_amdox_xuanze_enable, icon(fragment.canvasSelectButton));
    }
}
