/*
 * Drives SketchView under Robolectric with synthetic finger events and reads the pixels of the
 * bitmap that ShadowDisplaySurfaceView keeps behind the view's surface holder. setUp builds a
 * 1000×600 view on a fresh Board, and touch and drag feed it timestamped events. Pixel checks
 * happen only after the eraser's background threads catch up, which waitForEraser, eventually and
 * painterThreads handle. The tests cover pen types, eraser width and back-of-hand erasing, undo
 * and redo history, pages and exports, the accelerated layer and a ToggleButton. Tests that change
 * shared static state, such as EraserMode.processing, the SurfaceManager singleton or the
 * accelerator field, set it back before they end.
 */
package com.cynorel.whiteboardlib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.cynorel.whiteboardlib.DeviceInfo;
import com.cynorel.whiteboardlib.accel.AcceleratorManager;
import com.cynorel.whiteboardlib.accel.HardwareAccelerator;
import com.cynorel.whiteboardlib.canvas.SurfaceManager;
import com.cynorel.whiteboardlib.model.Board;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives SketchView as WhiteboardFragment joins it and reads what its surface shows.
 */
@RunWith(RobolectricTestRunner.class)
public class SketchViewTest {
    /**
     * Colour of every pixel the board has not drawn on; tests compare surface pixels against it to
     * tell erased or empty spots from strokes.
     */
    static final int BG = 0xFF1E3B33;
    SketchView view;
    /**
     * Event clock: touch adds 16 ms before each event, so every event is stamped later than the
     * one before it.
     */
    long time;

    @Before
    public void setUp() {
        // The activity is fully set up so the view can be attached to a window, because the
        // shadow's onLayout creates the surface bitmap only for an attached view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new SketchView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.focusable, "true").build());
        view.setSketchData(new Board(view));
        // The 1000×600 layout gives the surface bitmap that size; gapAt's bound of 999 and all
        // pixel coordinates in the tests rely on it.
        activity.setContentView(view, new ViewGroup.LayoutParams(1000, 600));
        // Running the main looper performs the layout pass, in which the shadow creates the bitmap
        // and calls surfaceCreated and then surfaceChanged on the view's holder callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        // Every test starts from a red pen of size 8 unless it changes them.
        view.setStrokeColor(Color.RED);
        view.setSize(8);
        // Events start at the current uptime, so their timestamps are plausible for the view.
        time = SystemClock.uptimeMillis();
    }

    /**
     * Builds a one-pointer finger event with pressure 1; touchMajor is passed through so a large
     * value can stand for the back of the hand.
     */
    void touch(int action, float x, float y, float touchMajor) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.toolType = MotionEvent.TOOL_TYPE_FINGER;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        c.pressure = 1;
        c.touchMajor = touchMajor;
        time += 16;
        // The obtain arguments after the coords are metaState, buttonState, xPrecision,
        // yPrecision, deviceId, edgeFlags, source and flags; the down time equals the event time.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 1,
                new MotionEvent.PointerProperties[]{p}, new MotionEvent.PointerCoords[]{c}, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** One finger (or, with a large touchMajor, the back of the hand) from (x0,y0) to (x1,y1). */
    void drag(float x0, float y0, float x1, float y1, float touchMajor) {
        touch(MotionEvent.ACTION_DOWN, x0, y0, touchMajor);
        // Twenty evenly spaced moves: from (100,110) to (400,110) the first lands at x 115 and the
        // tenth at 250, so the midpoint is always drawn.
        for (int i = 1; i <= 20; i++) {
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 20, y0 + (y1 - y0) * i / 20, touchMajor);
            // The eraser handles points on other threads, so each move waits for it before the
            // next one arrives.
            waitForEraser();
        }
        touch(MotionEvent.ACTION_UP, x1, y1, touchMajor);
    }

    void drag(float x0, float y0, float x1, float y1) {
        // A touchMajor of 1 is an ordinary fingertip, as opposed to the back of the hand.
        drag(x0, y0, x1, y1, 1);
    }

    /** A finger moves slower than the eraser's threads: gives them a finger's pace, or more while they work. */
    void waitForEraser() {
        // Mode id 5 is the eraser; the same id is passed to setEditMode when a test switches to
        // erasing.
        EraserMode eraser = (EraserMode) view.getInstant().getModeById(5);
        try {
            // Sleeps 20 ms only in eraser mode and not at all in other modes.
            Thread.sleep(view.getEditMode() == 5 ? 20 : 0);
            // Then polls every 5 ms, at most 500 times (2.5 s), until the point queue is empty and
            // processing is back to 0.
            for (int i = 0; i < 500 && (!eraser.pointQueue.isEmpty() || EraserMode.processing != 0); i++) {
                Thread.sleep(5);
            }
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of letting it go on with the eraser half done.
            throw new AssertionError(e);
        }
    }

    int pixel(int x, int y) {
        // The surface bitmap exists only after setUp has laid the view out; before that,
        // surfaceBitmap returns null.
        return ShadowDisplaySurfaceView.surfaceBitmap(view).getPixel(x, y);
    }

    @Test
    public void penTypesColourWidthAndHighlighter() {
        StrokeDrawMode pen = (StrokeDrawMode) view.getInstant().getModeById(1);
        // Each pen type draws its own row at y = 50 + type × 60 (110, 170, … 350), so no line
        // covers another's midpoint at x 250.
        for (int type = 1; type <= 5; type++) {
            pen.setPenMode(type);
            drag(100, 50 + type * 60, 400, 50 + type * 60);
            assertEquals("pen type " + type, Color.RED, pixel(250, 50 + type * 60));
        }
        // While the finger moves, the strokes drawn before stay on screen.
        touch(MotionEvent.ACTION_DOWN, 100, 500, 1);
        // Checked between the move and the up, so the row for type 1 must survive the live redraw.
        touch(MotionEvent.ACTION_MOVE, 300, 500, 1);
        assertEquals(Color.RED, pixel(250, 110));
        touch(MotionEvent.ACTION_UP, 300, 500, 1);
        pen.setPenMode(2);
        // At size 30 the pixel 12 below the centre line must be red and the one 30 below must be
        // board colour, which bounds the drawn half-width between those distances.
        view.setSize(30);
        drag(500, 100, 800, 100);
        assertEquals(Color.RED, pixel(650, 112));
        assertEquals(BG, pixel(650, 130));
        // The highlighter: yellow at alpha 150 over the board.
        view.strokePaint.setColor(Color.YELLOW);
        view.strokePaint.setAlpha(150);
        drag(500, 300, 800, 300);
        int shown = pixel(650, 300);
        // Source-over blending with alpha 150 gives channel = (src × 150 + board × 105) / 255.
        // Blue, for example: yellow has no blue, so 0x33 × 105 / 255 = 51 × 105 / 255 = 21. The
        // delta of 3 allows for rounding.
        assertEquals((255 * 150 + 0x1E * 105) / 255, Color.red(shown), 3);
        assertEquals((255 * 150 + 0x3B * 105) / 255, Color.green(shown), 3);
        assertEquals(0x33 * 105 / 255, Color.blue(shown), 3);
    }

    /** Length of the run of board-coloured pixels through (x, y) along the row. */
    int gapAt(int x, int y) {
        // Walks left and right while pixels keep the board colour, staying within columns 0 to
        // 999, and counts both ends. A run from 230 to 269 gives 40.
        int left = x, right = x;
        while (left > 0 && pixel(left - 1, y) == BG) left--;
        while (right < 999 && pixel(right + 1, y) == BG) right++;
        return right - left + 1;
    }

    @Test
    public void eraserSplitsStrokesByItsWidthAndTheBackOfTheHandErasesFromAnyMode() {
        // One red line crosses the whole view at y 300, and both eraser passes later cut it
        // vertically.
        drag(50, 300, 950, 300);
        EraserMode eraser = (EraserMode) view.getInstant().getModeById(5);
        view.setEditMode(5);
        eraser.setEraserWidth(40);
        // A 40-wide eraser at x 250 and a 100-wide one at x 550 cut the line into three pieces:
        // left, middle and right.
        drag(250, 150, 250, 450);
        eraser.setEraserWidth(100);
        drag(550, 150, 550, 450);
        assertEquals(3, view.sketchData.shapes.size());
        // x 400 lies between the two cuts, so the middle piece must remain.
        assertEquals(Color.RED, pixel(400, 300));
        int narrow = gapAt(250, 300);
        int wide = gapAt(550, 300);
        // The narrow gap must exceed 20, and the wide gap must exceed the narrow one by more than
        // 40, so the gaps follow the eraser widths.
        assertTrue(narrow + " < " + wide, narrow > 20 && wide > narrow + 40);
        // The back of the hand erases in pen mode and returns to it.
        view.setEditMode(1);
        // A touchMajor of 20 counts as the back of the hand: it erases at x 850 while pen mode is
        // on, leaves x 700 untouched and keeps mode 1 afterwards.
        drag(850, 150, 850, 450, 20);
        assertEquals(BG, pixel(850, 300));
        assertEquals(Color.RED, pixel(700, 300));
        assertEquals(1, view.getEditMode());
    }

    /** Threads running the drawing loop of an eraser painter. */
    static int painterThreads() {
        // Counts threads in the whole process whose stack holds any frame of StrokeRenderer or
        // BrushPainter, nested classes included through startsWith. Because other tests' threads
        // may remain, callers compare against a baseline taken first.
        int n = 0;
        for (StackTraceElement[] trace : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : trace) {
                if (frame.getClassName().startsWith(StrokeRenderer.class.getName())
                        || frame.getClassName().startsWith(BrushPainter.class.getName())) {
                    n++;
                    // The break counts each thread once, even if several of its frames match.
                    break;
                }
            }
        }
        return n;
    }

    /** Gives the eraser's threads up to two seconds to make the check true. */
    static boolean eventually(BooleanSupplier check) throws InterruptedException {
        // Polls every 10 ms, up to 200 times, then checks once more so the return value reflects
        // the state after the last sleep.
        for (int i = 0; i < 200 && !check.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        return check.getAsBoolean();
    }

    @Test
    public void theEraserShowsEveryPointAndItsPainterRunsOnlyWhileErasing() throws Exception {
        // Baseline of painter threads already running before this test works.
        int threads = painterThreads();
        view.resetAll(); // a cleared page and a new view each give the eraser a new painter
        setUp();
        // After resetAll and a new view, the count must not grow, so an old painter stopped rather
        // than piling up.
        assertTrue(painterThreads() <= threads);
        drag(100, 300, 900, 300);
        view.setEditMode(5);
        // While the surface is held, the painter's thread waits and the points queue up behind it.
        SurfaceHolder holder = view.getHolder();
        // Locking the canvas takes the holder's ReentrantLock on the test thread, so the painter
        // thread blocks in its own lockCanvas until the unlock below.
        Canvas held = holder.lockCanvas();
        touch(MotionEvent.ACTION_DOWN, 200, 100, 1);
        for (int y = 200; y <= 500; y += 100) {
            touch(MotionEvent.ACTION_MOVE, 200, y, 1);
        }
        // Only the thread holding the lock can release it, which is this one, and releasing it
        // lets the queued points draw.
        holder.unlockCanvasAndPost(held);
        // The cut at (200,300) appears only after the release, so every queued point was drawn.
        assertTrue(eventually(() -> pixel(200, 300) == BG));
        waitForEraser();
        touch(MotionEvent.ACTION_UP, 200, 500, 1);
        // After the pen lifts, the painter threads must drop back to the baseline.
        assertTrue(eventually(() -> painterThreads() <= threads));
        // Each erase task goes back to the pool, its group cleared, once it has run.
        assertTrue(eventually(() -> EraserMode.EraseTask.sPool != null && EraserMode.EraseTask.sPool.elements.isEmpty()));
    }

    @Test
    public void anEraseStillRunningWhenThePenLiftsIsUndoneAndRedoneWhole() throws Exception {
        drag(100, 300, 900, 300);
        view.setEditMode(5);
        EraserMode eraser = (EraserMode) view.getInstant().getModeById(5);
        // While processing is nonzero, waitForEraser keeps polling. Here touch is used directly,
        // so the whole gesture, up included, arrives while the eraser counts as busy.
        EraserMode.processing = 1; // as while a pass runs: the gesture's points wait behind it
        touch(MotionEvent.ACTION_DOWN, 500, 150, 1);
        for (int y = 250; y <= 450; y += 100) {
            touch(MotionEvent.ACTION_MOVE, 500, y, 1);
        }
        touch(MotionEvent.ACTION_UP, 500, 450, 1);
        // Clearing the flag after the up makes the erase finish only after the pen has lifted.
        EraserMode.processing = 0;
        // A second stroke that starts while the eraser finishes the first is undone apart.
        assertTrue(eventually(() -> eraser.status == 2));
        drag(700, 150, 700, 450);
        assertTrue(eventually(() -> eraser.status == 2 && eraser.currentSession == null));
        assertEquals(BG, pixel(500, 300));
        // The first undo removes only the second erase at x 700, so x 500 stays erased.
        view.undo();
        assertEquals(BG, pixel(500, 300));
        assertEquals(Color.RED, pixel(700, 300));
        // The second undo restores the whole first erase, which covered points that arrived both
        // before and after the lift.
        view.undo();
        assertEquals(Color.RED, pixel(500, 300));
        view.redo();
        assertEquals(BG, pixel(500, 300));
    }

    @Test
    public void whileTheSurfaceIsNotReadyThePenAndTheEraserSkipTheirFrames() {
        // The device's surface before it is ready: no canvas, and posting none throws.
        SurfaceHolder notReady = new ShadowDisplaySurfaceView.DisplayHolder() {
            @Override
            public void unlockCanvasAndPost(Canvas canvas) {
                if (canvas == null) throw new IllegalArgumentException("no canvas was locked");
            }
        };
        // A view whose holder is the unready one, handed to the SurfaceManager singleton in place
        // of the real view.
        SurfaceView unready = new SurfaceView(view.getContext()) {
            @Override
            public SurfaceHolder getHolder() {
                return notReady;
            }
        };
        touch(MotionEvent.ACTION_DOWN, 100, 300, 1);
        SurfaceManager.getInstance().init(unready);
        // This move arrives while SurfaceManager has the unready view, so its frame must be
        // skipped without an exception.
        touch(MotionEvent.ACTION_MOVE, 300, 300, 1);
        // Restores the real view so the up draws and later tests find the singleton as it was.
        SurfaceManager.getInstance().init(view);
        touch(MotionEvent.ACTION_UP, 300, 300, 1);
        // The stroke still appears once the surface is back.
        assertEquals(Color.RED, pixel(200, 300));
        view.setEditMode(5);
        touch(MotionEvent.ACTION_DOWN, 200, 150, 1);
        waitForEraser();
        // The eraser's up arrives while the surface is unready; the test passes only if nothing
        // throws.
        SurfaceManager.getInstance().init(unready);
        touch(MotionEvent.ACTION_UP, 200, 150, 1);
        // Puts the real view back into the shared singleton.
        SurfaceManager.getInstance().init(view);
    }

    @Test
    public void aTouchWhileTheBoardDrawsNoFreehandAddsNoEmptyStroke() {
        view.setStrokeType(3);
        drag(100, 300, 400, 300);
        view.refreshCanvas();
        // Checks the shape list itself for a null entry after the full redraw.
        assertFalse(view.sketchData.shapes.contains(null));
    }

    @Test
    public void clearUndoAndRedoOfDrawingErasingAndClearing() {
        // History here: a draw, then an erase at x 500, then a clear.
        drag(100, 300, 900, 300);
        view.setEditMode(5);
        drag(500, 150, 500, 450);
        view.resetAll();
        assertEquals(BG, pixel(200, 300));
        // The record count is 0 right after the clear.
        assertEquals(0, view.getRecordCount());
        // Expected pixels at x 200 and x 500 after each undo. Undoing the clear shows the cut
        // line, undoing the erase restores the full line, and undoing the draw leaves the board
        // empty.
        int[][] steps = {{Color.RED, BG}, {Color.RED, Color.RED}, {BG, BG}};
        for (int[] expected : steps) {
            view.undo();
            assertEquals(expected[0], pixel(200, 300));
            assertEquals(expected[1], pixel(500, 300));
        }
        // Redo replays in reverse: i = 1 and i = 0 reuse steps[1] and steps[0], and i = −1 is the
        // redone clear, which leaves the board empty.
        for (int i = steps.length - 2; i >= -1; i--) {
            view.redo();
            int[] expected = i >= 0 ? steps[i] : new int[]{BG, BG};
            assertEquals(expected[0], pixel(200, 300));
            assertEquals(expected[1], pixel(500, 300));
        }
        // A clear after two undos drops the undone erase and clear from the history.
        view.undo();
        view.undo();
        // Two undos leave only the draw. A new clear then drops the undone erase and clear, so the
        // next two undos take back this clear and then the draw.
        view.resetAll();
        view.undo();
        view.undo();
        assertEquals(BG, pixel(200, 300));
    }

    @Test
    public void redoOnAFreshBoardDoesNothing() {
        // Redo with nothing to redo must leave the view able to draw.
        view.redo();
        drag(100, 300, 900, 300);
        assertEquals(Color.RED, pixel(500, 300));
    }

    static boolean shows(Bitmap bitmap, int colour) {
        // Scans every pixel and returns at the first one of the given colour.
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                if (bitmap.getPixel(x, y) == colour) return true;
            }
        }
        return false;
    }

    @Test
    public void eachPageKeepsItsDrawingThumbnailAndExport() {
        // Keeps the first page so the test can switch back to it and check its thumbnail.
        Board first = view.sketchData;
        view.setSize(40);
        drag(100, 200, 1500, 200); // wider than the view: its export is scaled to fit
        // A second Board becomes the current page, and clear plus refreshCanvas shows it empty.
        Board second = new Board(view);
        view.updateSketch(second);
        view.clear();
        view.refreshCanvas();
        assertEquals(BG, pixel(250, 200));
        // The first page's cacheBitmap still holds its red stroke after the switch.
        assertTrue(shows(first.cacheBitmap, Color.RED));
        view.setStrokeColor(Color.BLUE);
        drag(100, 400, 400, 400);
        Bitmap secondAlone = view.getResultBitmap();
        assertTrue(shows(secondAlone, Color.BLUE));
        // Renders both pages: the first must show red and no blue, and the second must equal the
        // current page's own export.
        List<Bitmap> pages = view.renderBitmaps(Arrays.asList(first, second));
        assertTrue(shows(pages.get(0), Color.RED) && !shows(pages.get(0), Color.BLUE));
        assertTrue(pages.get(1).sameAs(secondAlone));
        // Switching back shows the first page's red line and none of the blue drawn on the second.
        view.updateSketch(first);
        view.clear();
        view.refreshCanvas();
        assertEquals(Color.RED, pixel(250, 200));
        assertEquals(BG, pixel(250, 400));
        // Refreshing the thumbnail keeps the red stroke in cacheBitmap.
        view.updateThumbnail();
        assertTrue(shows(first.cacheBitmap, Color.RED));
    }

    @Test
    public void allPagesExportOfAPannedPageMatchesItsOwnExport() {
        view.setSize(40);
        drag(100, 200, 1500, 200);
        // Mode 4 is roam: dragging from 600 to 300 pans the page 300 px left.
        view.setEditMode(4);
        drag(600, 300, 300, 300);                       // roam: the stroke now starts left of the view
        Bitmap alone = view.getResultBitmap();
        // The all-pages export of the panned page must match its own export pixel for pixel.
        assertTrue(view.renderBitmaps(Arrays.asList(view.sketchData)).get(0).sameAs(alone));
    }

    @Test
    public void onTheAcceleratedBoardStrokesGoThroughTheAcceleratorLayer() throws Exception {
        int threads = painterThreads();
        // Brand and model are set to DeviceInfo's values so that setUp gives the view a
        // HardwareAccelerator engine; the cast below depends on this.
        ShadowBuild.setBrand(DeviceInfo.Brand.brand);
        ShadowBuild.setModel(DeviceInfo.Model.model);
        // The accelerator static is reached by reflection so the finally block can reset it to
        // null whatever the outcome.
        Field accelerator = AcceleratorManager.class.getDeclaredField("accelerator");
        accelerator.setAccessible(true);
        try {
            // setUp runs again with the faked device, and it must not start a painter thread.
            setUp();
            assertTrue(painterThreads() <= threads);
            Bitmap layer = ((HardwareAccelerator) view.drawEngine).layer.bitmap;
            touch(MotionEvent.ACTION_DOWN, 100, 300, 1);
            for (int x = 120; x <= 400; x += 20) {
                touch(MotionEvent.ACTION_MOVE, x, 300, 1);
            }
            // While the finger is down, the stroke sits on the accelerator's layer bitmap.
            assertEquals(Color.RED, layer.getPixel(250, 300));
            touch(MotionEvent.ACTION_UP, 400, 300, 1);
            // After the up, the layer is transparent there again and the stroke is on the surface.
            assertEquals(Color.TRANSPARENT, layer.getPixel(250, 300));
            assertEquals(Color.RED, pixel(250, 300));
            // Its eraser shows through the layer as well.
            view.setEditMode(5);
            drag(250, 150, 250, 450);
            assertEquals(BG, pixel(250, 300));
            // and its painter's thread runs only while erasing.
            assertTrue(eventually(() -> painterThreads() <= threads));
        } finally {
            accelerator.set(null, null);
        }
    }

    @Test
    public void toggleButtonMeasuresWrappedAndTurnsOnOnlyRightOfItsMiddle() {
        // No parent is involved, so the toggle is measured by hand: width unspecified and height
        // at most 600. The canvas is sized from the result.
        ToggleButton toggle = new ToggleButton(view.getContext(), null);
        toggle.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.AT_MOST));
        Canvas canvas = new Canvas(Bitmap.createBitmap(toggle.getMeasuredWidth(), toggle.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888));
        boolean[] on = {false};
        toggle.setOnToggleStateChangedListener((t, checked) -> on[0] = checked);
        // A press and release at x 60 must leave the toggle off, and one at x 150 must turn it on;
        // the expectation is x > 100.
        for (float x : new float[]{60, 150}) {
            toggle.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
            toggle.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 10, 0));
            // The toggle is drawn after each release, and the listener's last value is then
            // checked.
            toggle.draw(canvas);
            assertEquals("released at " + x, x > 100, on[0]);
        }
    }
}
