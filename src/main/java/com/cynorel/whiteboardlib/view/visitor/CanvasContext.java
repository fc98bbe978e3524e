/*
 * Bundles the Canvas being drawn on with an integer layer, passed to the ShapeVisitor drawing
 * methods.
 */
package com.cynorel.whiteboardlib.view.visitor;

import android.graphics.Canvas;

public class CanvasContext {
    public Canvas canvas;
    public int layer;

    public CanvasContext(Canvas canvas, int layer) {
        this.canvas = canvas;
        this.layer = layer;
    }
}
