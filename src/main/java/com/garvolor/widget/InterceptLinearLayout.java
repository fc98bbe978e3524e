package com.garvolor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * A LinearLayout that takes every touch away from its children while interceptTouch is set, e.g.
 * the toolbar while a stroke is being drawn on the sketch.
 */
public class InterceptLinearLayout extends LinearLayout {
    public boolean interceptTouch = false;

    public InterceptLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Once this returns true mid-gesture the children get ACTION_CANCEL, and the rest of the
        // gesture comes to onTouchEvent.
        return interceptTouch || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming here also keeps the events from the parent while the flag is set.
        return interceptTouch || super.onTouchEvent(event);
    }
}
