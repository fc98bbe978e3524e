/*
 * Bundles a MotionEvent with an integer layer, passed to the ShapeVisitor touch methods.
 */
package com.cynorel.whiteboardlib.view.visitor;

import android.view.MotionEvent;

public class TouchContext {
    public MotionEvent event;
    public int layer;

    public TouchContext(MotionEvent e, int layer) {
        this.event = e;
        this.layer = layer;
    }
}
