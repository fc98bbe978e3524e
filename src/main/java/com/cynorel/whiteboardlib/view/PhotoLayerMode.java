package com.cynorel.whiteboardlib.view;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

import com.cynorel.whiteboardlib.model.Board;
import com.cynorel.whiteboardlib.shape.Shape;

import java.util.List;

/**
 * Mode 2, the drag tool. SketchView's own penSize == 2 code picks and draws the photo layers, so
 * this mode takes no touches and only keeps the board and its shapes painted around them.
 */
public class PhotoLayerMode extends BaseSketchMode {

    public PhotoLayerMode(View view, List<Shape> shapes, Board board) {
        super(view, shapes, board);
    }

    /**
     * Touches are left to SketchView's penSize == 2 code; this mode ignores them.
     */
    @Override
    public void handleDown(MotionEvent event) {
    }

    @Override
    public void handlePointerDown(MotionEvent event) {
    }

    @Override
    public void handleMove(MotionEvent event) {
    }

    @Override
    public void handlePointerUp(MotionEvent event) {
    }

    @Override
    public void handleUp(MotionEvent event) {
    }

    @Override
    public void drawSelf(Canvas canvas) {
        // Draws through the mode's own drawShapes, not through the canvas passed in.
        drawShapes();
    }

    @Override
    public void drawBack(Canvas canvas) {
        // The board background goes under the shapes, so it stays while the drag tool is on; the
        // background test checks it under btn_drag.
        sketchView.drawBackground(canvas);
    }

    @Override
    public void drawOver(Canvas canvas) {
    }

    @Override
    public int getModeId() {
        // Must match the penSize value SketchView treats as the drag tool.
        return 2;
    }
}
