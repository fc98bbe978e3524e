/*
 * Drives a SketchView in a Robolectric activity with synthetic touch events, and checks the
 * results by reading pixels of the surface bitmap that ShadowDisplaySurfaceView holds. Each test
 * sets a mode through getInstant().setMode or setEditMode, draws with drag or press, then asserts
 * colours, the board's shapes, and undo and redo. Mode ids are used only as the code casts them: 3
 * gives SelectMode, 5 gives EraserMode and 7 gives ShapeSketchTool. The view is 1000 by 600 pixels
 * with a red stroke, and the coordinates below are traced from the shapes drawn there.
 */
package com.cynorel.whiteboardlib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.popup.PaintPopupWindow;
import com.cynorel.whiteboardlib.shape.ImageShape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Shapes, select and edit, roam and the photo-layer mode, driven on SketchView as
 * WhiteboardFragment and its popups join them.
 */
@RunWith(RobolectricTestRunner.class)
public class SelectModeTest {
    /**
     * BG is the colour read where nothing is drawn; FRAME is the colour of the selection frame
     * that the tests count.
     */
    static final int BG = 0xFF1E3B33, FRAME = 0xFF1486FA;
    SketchView view;
    /**
     * Event clock, advanced 16 ms on each touch so that events arrive in order, about one frame
     * apart.
     */
    long time;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new SketchView(activity, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.focusable, "true").build());
        view.setSketchData(new Board(view));
        // The fixed 1000 by 600 size; every coordinate in the tests depends on it.
        activity.setContentView(view, new ViewGroup.LayoutParams(1000, 600));
        // Runs the main looper's pending tasks so the view is laid out before the first touch
        // arrives.
        shadowOf(Looper.getMainLooper()).idle();
        view.setStrokeColor(Color.RED);
        view.setSize(8);
        time = SystemClock.uptimeMillis();
    }

    /**
     * Builds one event with a pointer for each (x, y) pair and ids counting up from 0, so
     * touch(ACTION_MOVE, 375, 300, 625, 300) moves two fingers. Pressure and touch size are set to
     * 1 rather than left at 0.
     */
    void touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            p[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
            c[i].pressure = 1;
            c[i].touchMajor = 1;
        }
        time += 16;
        // Both downTime and eventTime are set to the clock. These are followed by meta and button
        // state 0, precisions 1, and device id, edge flags, source and flags all 0.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, n, p, c, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Down at (x0,y0), ten moves to (x1,y1); the release is left to the caller. */
    void press(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++) {
            // Step i goes i tenths of the way, so the last move lands exactly on (x1, y1); from
            // (100, 100) to (300, 250) the first move goes to (120, 115).
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        }
    }

    void drag(float x0, float y0, float x1, float y1) {
        press(x0, y0, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    int pixel(int x, int y) {
        return ShadowDisplaySurfaceView.surfaceBitmap(view).getPixel(x, y);
    }

    /** A rectangle drawn with the shape tool, as GraphicalPopup's 矩形 sets it up. */
    void rectangle(float x0, float y0, float x1, float y1) {
        view.getInstant().setMode(7);
        view.getInstant().setStrokeType(5);
        drag(x0, y0, x1, y1);
    }

    SelectMode select() {
        return (SelectMode) view.getInstant().getModeById(3);
    }

    /** A tap on an entry of the operation popup (pop_selectoperate) or of a colour popup. */
    void click(PopupWindow popup, int id) {
        // Finds the entry in the popup's content view and runs its click listener through
        // performClick.
        popup.getContentView().findViewById(id).performClick();
    }

    /** A tap beside everything drops the selection. */
    /** A green 200x100 picture placed at x, y as WhiteboardFragment places a picked one. */
    ImageShape picture(float x, float y) {
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        ImageShape image = new ImageShape();
        image.bitmap = bitmap;
        image.paint = new Paint(view.strokePaint);
        image.bounds = new RectF(0, 0, 200, 100);
        Matrix m = new Matrix();
        m.setTranslate(x, y);
        // The bounds start at the origin and the transform shifts them, so picture(400, 250)
        // covers (400, 250) to (600, 350).
        image.transform(m);
        // The picture is added straight to the board's list, not through a gesture.
        board().shapes.add(image);
        return image;
    }

    void deselect() {
        // (990, 590) lies in the view's bottom right corner, away from every shape these tests
        // draw.
        touch(MotionEvent.ACTION_DOWN, 990, 590);
        touch(MotionEvent.ACTION_UP, 990, 590);
    }

    Board board() {
        return view.getInstant().getState();
    }

    /** Pixels of the given colour that the surface shows inside the rectangle. */
    int count(int color, int left, int top, int right, int bottom) {
        // One int per pixel; getPixels fills rows of width right - left, so the 150 by 140 box of
        // the shape test holds 21000 pixels.
        int[] pixels = new int[(right - left) * (bottom - top)];
        ShadowDisplaySurfaceView.surfaceBitmap(view).getPixels(pixels, 0, right - left, left, top, right - left, bottom - top);
        int n = 0;
        for (int pixel : pixels) {
            if (pixel == color) n++;
        }
        return n;
    }

    @Test
    public void everyShapeOfTheGraphicalPopupDrawsAndIsSelected() {
        // Twenty-three shape type ids are laid on a grid of six per row, each cell 160 px across
        // and 150 px down; for example, i = 7 gives a box starting at (170, 160).
        int[] modes = {3, 8, 7, 9, 11, 4, 10, 5, 13, 14, 15, 16, 17, 18, 19, 20, 23, 21, 24, 25, 26, 27, 28};
        for (int i = 0; i < modes.length; i++) {
            int left = 160 * (i % 6) + 10, top = 150 * (i / 6) + 10;
            // GraphicalPopup: setMode(7), then the type through setStrokeType or getState().drawMode.
            view.getInstant().setMode(7);
            // Even steps set the type through setStrokeType and odd steps write board().drawMode
            // directly, so both paths are covered.
            if (i % 2 == 0) view.getInstant().setStrokeType(modes[i]);
            else board().drawMode = modes[i];
            press(left + 10, top + 10, left + 140, top + 130);
            // Before the release, the red preview must already show in the box.
            assertTrue("preview of " + modes[i], count(Color.RED, left, top, left + 150, top + 140) > 20);
            touch(MotionEvent.ACTION_UP, left + 140, top + 130);
            // Each release commits exactly one shape, of the chosen type, appended last.
            assertEquals(i + 1, board().shapes.size());
            assertEquals(modes[i], board().shapes.get(i).getType());
            // board().penSize is expected to read 3 after each commit.
            assertEquals(3, board().penSize);
            // The new shape is selected, so frame pixels must appear somewhere on the view.
            assertTrue("selected " + modes[i], count(FRAME, 0, 0, 1000, 600) > 100);
            assertTrue("committed " + modes[i], count(Color.RED, left, top, left + 150, top + 140) > 20);
        }
    }

    @Test
    public void aTextGestureCommitsNoShape() {
        rectangle(100, 100, 300, 250);
        ((ShapeSketchTool) view.getInstant().getModeById(7)).textListener = (v, text) -> { };
        view.getInstant().setMode(7);
        view.getInstant().setStrokeType(6);             // text: the window adds it, the drag none
        drag(400, 300, 600, 450);
        assertEquals(1, board().shapes.size());
    }

    @Test
    public void tapSelectsThenMoveAndRotateAreUndone() {
        rectangle(100, 100, 300, 250);
        deselect();
        // The strip left of the rectangle, where its frame would lie, must hold no frame pixels
        // once the rectangle is deselected.
        assertEquals(0, count(FRAME, 70, 70, 82, 280));
        touch(MotionEvent.ACTION_DOWN, 100, 175);       // a tap on its edge selects it
        touch(MotionEvent.ACTION_UP, 100, 175);
        assertTrue(count(FRAME, 70, 70, 82, 280) > 50);
        // The move shifts the rectangle by (300, 200) to (400, 300)-(600, 450), so its left edge
        // passes through (400, 375) and the old edge point at (100, 175) becomes background.
        drag(150, 175, 450, 375);                       // moved by (300, 200)
        assertEquals(Color.RED, pixel(400, 375));
        assertEquals(BG, pixel(100, 175));
        view.undo();
        assertEquals(Color.RED, pixel(100, 175));
        assertEquals(BG, pixel(400, 375));
        view.redo();
        assertEquals(Color.RED, pixel(400, 375));
        touch(MotionEvent.ACTION_DOWN, 400, 375);
        touch(MotionEvent.ACTION_UP, 400, 375);
        // The rotate knob sits 149 px above the centre (500, 375); a quarter turn round it.
        touch(MotionEvent.ACTION_DOWN, 500, 226);
        for (int i = 1; i <= 10; i++) {
            double a = Math.PI / 20 * i;
            touch(MotionEvent.ACTION_MOVE, (float) (500 + 149 * Math.sin(a)), (float) (375 - 149 * Math.cos(a)));
        }
        touch(MotionEvent.ACTION_UP, 649, 375);
        deselect();
        // Turned about (500, 375), the 200 by 150 rectangle spans x 425 to 575 and y 275 to 475.
        // Its new left and top edges are therefore red, and the old left edge at x 400 is not.
        assertEquals(Color.RED, pixel(425, 375));       // 200 x 150 turned to 150 x 200
        assertEquals(Color.RED, pixel(500, 275));
        assertEquals(BG, pixel(400, 375));
        view.undo();
        assertEquals(Color.RED, pixel(400, 375));
        assertEquals(BG, pixel(425, 375));
    }

    @Test
    public void operationPopupColoursCopiesAndDeletes() {
        view.getInstant().setMode(7);
        view.getInstant().setStrokeType(24);            // a cube, selected once drawn
        drag(100, 100, 300, 250);
        click(select().operaPopup, R.id.filling_llt);
        click(select().fillColorPopup, R.id.yellow_rbn);
        // (170, 200) lies inside the cube drawn from (100, 100) to (300, 250), so it shows the
        // fill; (170, 250) lies on its bottom edge and shows the line colour.
        assertEquals(PaintPopupWindow.COLOR_YELLOW, pixel(170, 200));
        click(select().operaPopup, R.id.frame_llt);
        click(select().lineColorPopup, R.id.blue_rbn);
        assertEquals(PaintPopupWindow.COLOR_BLUE, pixel(170, 250));
        // Undo reverses the line colour first and then the fill; the two redos restore both.
        view.undo();
        assertEquals(Color.RED, pixel(170, 250));
        view.undo();
        assertEquals(BG, pixel(170, 200));
        view.redo();
        view.redo();
        assertEquals(PaintPopupWindow.COLOR_YELLOW, pixel(170, 200));
        assertEquals(PaintPopupWindow.COLOR_BLUE, pixel(170, 250));
        touch(MotionEvent.ACTION_DOWN, 100, 145);       // select it again
        touch(MotionEvent.ACTION_UP, 100, 145);
        click(select().operaPopup, R.id.copy_llt);      // copy: a drag from inside lays a copy
        // The copy is laid shifted by (400, 100), so the fill pixel at (170, 200) reappears at
        // (570, 300) while the original stays in place.
        drag(170, 200, 570, 300);
        assertEquals(2, board().shapes.size());
        assertEquals(PaintPopupWindow.COLOR_YELLOW, pixel(570, 300));
        assertEquals(PaintPopupWindow.COLOR_YELLOW, pixel(170, 200));
        // Delete removes the original, which is still the selection, and leaves the copy. The next
        // undo brings back the original, and the one after removes the copy.
        click(select().operaPopup, R.id.delete_llt);
        assertEquals(BG, pixel(170, 200));
        assertEquals(PaintPopupWindow.COLOR_YELLOW, pixel(570, 300));
        view.undo();
        assertEquals(PaintPopupWindow.COLOR_YELLOW, pixel(170, 200));
        view.undo();                                    // the copy goes
        assertEquals(BG, pixel(570, 300));
    }

    @Test
    public void roamPansWithOneFingerZoomsWithTwoAndIsUndone() {
        rectangle(100, 100, 300, 250);
        view.setEditMode(1);
        drag(100, 400, 300, 400);                       // a pen stroke
        view.setEditMode(4);
        // Panning by (100, 50) puts the rectangle at (200, 150)-(400, 300) and the pen stroke at y
        // 450, from x 200 to 400.
        drag(500, 300, 600, 350);                       // one finger: everything moves by (100, 50)
        assertEquals(Color.RED, pixel(200, 200));
        assertEquals(Color.RED, pixel(300, 450));
        assertEquals(BG, pixel(100, 175));
        assertEquals(BG, pixel(150, 400));
        // Two fingers spread from 250 to 500 px apart about (500, 300): everything doubles.
        touch(MotionEvent.ACTION_DOWN, 375, 300);
        // The pointer index sits in the action's upper bits, so shifting 1 by
        // ACTION_POINTER_INDEX_SHIFT marks pointer 1 as the one going down.
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 375, 300, 625, 300);
        for (int i = 0; i <= 10; i++) {
            // Each step widens the gap between the fingers by 25. Ten steps take them from x 375
            // and 625 to x 250 and 750, so the gap doubles from 250 to 500 about the fixed
            // midpoint x 500.
            touch(MotionEvent.ACTION_MOVE, 375 - 12.5f * i, 300, 625 + 12.5f * i, 300);
        }
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 250, 300, 750, 300);
        touch(MotionEvent.ACTION_UP, 250, 300);
        assertEquals(Color.RED, pixel(300, 200));       // (200,150)-(400,300) -> (-100,0)-(300,300)
        assertEquals(Color.RED, pixel(100, 300));
        assertEquals(BG, pixel(200, 200));
        // Two undos reverse the zoom and then the pan, putting the rectangle and the stroke back
        // where they were drawn.
        view.undo();
        view.undo();
        assertEquals(Color.RED, pixel(100, 175));
        assertEquals(Color.RED, pixel(150, 400));
        assertEquals(BG, pixel(200, 200));
    }

    @Test
    public void roamPansWithTheFingerLeftAfterAPinch() {
        rectangle(100, 100, 300, 250);
        view.setEditMode(4);
        touch(MotionEvent.ACTION_DOWN, 500, 300);
        touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 500, 300, 700, 300);
        // A move with both fingers held still, so the pinch changes no scale.
        touch(MotionEvent.ACTION_MOVE, 500, 300, 700, 300);
        touch(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 500, 300, 700, 300);
        for (int i = 0; i <= 10; i++) {                 // the first finger goes on by (100, 50)
            touch(MotionEvent.ACTION_MOVE, 500 + 10 * i, 300 + 5 * i);
        }
        touch(MotionEvent.ACTION_UP, 600, 350);
        // After the second finger lifts, the remaining one pans by (100, 50), so the rectangle's
        // left edge moves to x 200.
        assertEquals(Color.RED, pixel(200, 225));
        assertEquals(BG, pixel(100, 175));
    }

    @Test
    public void aDeletedPhotoLayerLeavesNoIconToTap() {
        view.setEditMode(2);
        // A 200 by 100 layer centred in the 1000 by 600 view spans (400, 250)-(600, 350).
        view.setCurPhotoRecord(view.createRecord(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        // Centred: (400,250)-(600,350), with copy, delete and reset icons on three corners.
        for (float[] tap : new float[][]{{600, 250}, {400, 250}, {400, 350}}) {
            touch(MotionEvent.ACTION_DOWN, tap);
            touch(MotionEvent.ACTION_UP, tap);
        }
        // Whichever tap deletes the layer, the later taps on its old corners must not leave a
        // record behind.
        assertEquals(null, view.currentRecord);
    }

    @Test
    public void dragToolSwitchesToModeTwoAndLeavesTheDrawing() {
        rectangle(100, 100, 300, 250);
        view.setEditMode(2);                            // WhiteboardFragment's btn_drag
        // In edit mode 2 the drag adds no shape and draws no red along its path.
        drag(400, 300, 700, 500);
        assertEquals(2, view.getEditMode());
        assertEquals(1, board().shapes.size());
        assertEquals(Color.RED, pixel(100, 175));
        assertEquals(0, count(Color.RED, 400, 300, 700, 500));
        view.setEditMode(1);
        // Back in mode 1, the same kind of drag draws a pen stroke, so its midpoint (550, 300)
        // turns red.
        drag(400, 300, 700, 300);
        assertEquals(Color.RED, pixel(550, 300));
    }

    @Test
    public void zOrderFollowsTheOperationPopup() {
        rectangle(100, 100, 300, 250);
        view.setStrokeColor(Color.BLUE);
        rectangle(200, 150, 400, 300);                  // drawn last, on top, and selected
        // (300, 150) lies on both the red rectangle's right edge and the blue one's top edge, so
        // its colour shows which shape is on top.
        assertEquals(Color.BLUE, pixel(300, 150));
        click(select().operaPopup, R.id.bottom_llt);
        assertEquals(Color.RED, pixel(300, 150));
        view.undo();
        assertEquals(Color.BLUE, pixel(300, 150));
        view.redo();
        assertEquals(Color.RED, pixel(300, 150));
        // (400, 225) lies only on the blue rectangle's right edge, so this tap selects the blue
        // one again.
        touch(MotionEvent.ACTION_DOWN, 400, 225);
        touch(MotionEvent.ACTION_UP, 400, 225);
        click(select().operaPopup, R.id.top_llt);
        assertEquals(Color.BLUE, pixel(300, 150));
        view.undo();
        assertEquals(Color.RED, pixel(300, 150));
    }

    @Test
    public void rubberBandAndSelectAllPickTheirShapesAndHandlesScaleAndStretch() {
        rectangle(100, 100, 300, 250);
        rectangle(500, 100, 700, 250);
        view.setEditMode(1);
        drag(200, 290, 600, 290);                       // a pen stroke the band below only crosses
        view.setEditMode(3);
        drag(50, 50, 350, 300);                         // the band takes the first rectangle and the stroke
        // The selection moves down 200: the first rectangle to y 300 to 450 and the stroke to y
        // 490, while the second rectangle stays where it was.
        drag(150, 175, 150, 375);
        deselect();
        assertEquals(Color.RED, pixel(100, 375));
        assertEquals(Color.RED, pixel(400, 490));
        assertEquals(Color.RED, pixel(500, 175));
        select().selectAll();                           // SelectAllPopupWindow's item
        // Everything moves up 100 from where the band's move left it: the first rectangle to y 200
        // to 350 and the second to y 0 to 150.
        drag(400, 300, 400, 200);                       // all move up by 100
        deselect();
        assertEquals(Color.RED, pixel(100, 275));
        assertEquals(Color.RED, pixel(500, 75));
        view.undo();
        // Undoes the select-all move and then the band's move.
        view.undo();
        // Alone again, the first one: frame (76,76)-(324,274) about its 8 px border.
        touch(MotionEvent.ACTION_DOWN, 100, 175);
        touch(MotionEvent.ACTION_UP, 100, 175);
        drag(324, 175, 524, 175);                       // right side handle: stretched from x 76
        // The frame stretches from x 76 by a factor of 448/248, so the rectangle's left edge at
        // 100 goes to about 119.4 and its right edge at 300 to about 480.6, while y is unchanged.
        assertEquals(Color.RED, pixel(481, 175));
        assertEquals(Color.RED, pixel(119, 175));
        assertEquals(Color.RED, pixel(300, 100));
        // The frame, now (76, 76)-(524, 274), has its centre at (300, 175). The corner's offset
        // from it shrinks from (224, 99) to (112, 49.5), so the rectangle's x range 119.4 to 480.6
        // becomes about 209.7 to 390.3, and its y range 100 to 250 becomes 137.5 to 212.5.
        drag(524, 274, 412, 224.5f);                    // corner handle: halved about (300, 175)
        assertEquals(Color.RED, pixel(390, 175));
        assertEquals(Color.RED, pixel(300, 137));
        assertEquals(BG, pixel(481, 175));
    }

    @Test
    public void selectAllOverASelectionMovesEachShapeOnce() {
        rectangle(100, 100, 300, 250);
        rectangle(500, 100, 700, 250);                  // selected once drawn
        select().selectAll();
        // The already selected second rectangle must move 100 down like the first, not twice.
        drag(400, 175, 400, 275);                       // all move down by 100
        deselect();
        assertEquals(Color.RED, pixel(100, 275));
        assertEquals(Color.RED, pixel(500, 275));
        // (500, 375) would be red after a double move, which would put the second rectangle at y
        // 300 to 450.
        assertEquals(BG, pixel(500, 375));
    }

    @Test
    public void insertedPictureIsSelectedAndMoved() {
        // As WhiteboardFragment places a picked picture: centred, added, then selected in mode 3.
        ImageShape image = picture(400, 250);
        view.getInstant().setMode(3);
        select().selectShape(image);
        assertEquals(Color.GREEN, pixel(500, 300));
        // The frame lies just outside the picture's (400, 250)-(600, 350).
        assertTrue(count(FRAME, 395, 245, 605, 355) > 100);
        // A drag of 150 down puts the picture at y 400 to 500.
        drag(500, 300, 500, 450);
        assertEquals(Color.GREEN, pixel(500, 440));
        assertEquals(BG, pixel(500, 270));
        view.undo();
        assertEquals(Color.GREEN, pixel(500, 270));
    }

    @Test
    public void undoneMoveLeavesAPenStrokeWhereTheEraserFindsIt() throws InterruptedException {
        view.setEditMode(1);
        drag(100, 400, 400, 400);
        view.setEditMode(3);
        touch(MotionEvent.ACTION_DOWN, 250, 400);
        // The tap at (250, 400) selects the stroke; the drag then moves it up 100, and the undo
        // moves it back.
        touch(MotionEvent.ACTION_UP, 250, 400);
        drag(150, 400, 150, 300);
        view.undo();
        assertEquals(Color.RED, pixel(250, 400));
        view.setEditMode(5);
        touch(MotionEvent.ACTION_DOWN, 250, 300);
        // A vertical swipe at x 250 from y 300 to 500 crosses the stroke at y 400, waiting for the
        // eraser after each move.
        for (int i = 1; i <= 20; i++) {
            touch(MotionEvent.ACTION_MOVE, 250, 300 + 10 * i);
            waitForEraser();
        }
        touch(MotionEvent.ACTION_UP, 250, 500);
        // The eraser must find the stroke where it is drawn after the undo, while the part at x
        // 150 stays.
        assertEquals(BG, pixel(250, 400));
        assertEquals(Color.RED, pixel(150, 400));
    }

    @Test
    public void aRedoneMoveStaysWhereItWasAfterTheShapesMoveAgain() throws InterruptedException {
        view.setEditMode(1);
        drag(100, 400, 400, 400);
        // The picture spans (600, 250)-(800, 350); the stroke lies at y 400 from x 100 to 400.
        picture(600, 250);
        view.getInstant().setMode(3);
        select().selectAll();
        drag(450, 330, 450, 230);                       // both up by 100
        view.undo();
        view.redo();
        select().selectAll();
        drag(450, 230, 450, 130);                       // and by 100 more
        view.undo();
        view.undo();
        view.redo();                                    // back to the first move
        // After the first move, the picture spans y 150 to 250.
        assertEquals(Color.GREEN, pixel(700, 200));
        assertEquals(BG, pixel(700, 100));
        view.setEditMode(5);                            // the stroke's points moved with it
        touch(MotionEvent.ACTION_DOWN, 250, 200);
        for (int i = 1; i <= 20; i++) {
            touch(MotionEvent.ACTION_MOVE, 250, 200 + 10 * i);
            waitForEraser();
        }
        touch(MotionEvent.ACTION_UP, 250, 400);
        // The stroke sits at y 300 after the first move, so the swipe from y 200 to 400 at x 250
        // erases it there and leaves the part at x 150.
        assertEquals(BG, pixel(250, 300));
        assertEquals(Color.RED, pixel(150, 300));
    }

    /** The eraser works on its own threads, at a finger's pace or slower. */
    void waitForEraser() throws InterruptedException {
        // Waits 20 ms, then polls every 5 ms, up to 500 times (about 2.5 s at most), while points
        // wait in pointQueue or processing is not 0.
        EraserMode eraser = (EraserMode) view.getInstant().getModeById(5);
        Thread.sleep(20);
        for (int i = 0; i < 500 && (!eraser.pointQueue.isEmpty() || EraserMode.processing != 0); i++) {
            Thread.sleep(5);
        }
    }
}
