package com.garvolor.widget;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that shows every touch to its listener before its children get it, and takes
 * the rest of a gesture from them once intercept is set (cleared when the gesture ends).
 */
public class InterceptRelativeLayout extends RelativeLayout {
    public OnInterceptRelativeLayoutTouchListener onInterceptRelativeLayoutTouchListener;
    public boolean intercept = false;
    RectF rectF;

    public InterceptRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The hit area of the floating view that the listener moves; the same object is kept. */
    public void setRectF(RectF rectF) {
        // Kept by reference, so later changes the caller makes to the rect are seen.
        this.rectF = rectF;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (onInterceptRelativeLayoutTouchListener != null) {
            // The listener sees every event, including those a child then consumes.
            onInterceptRelativeLayoutTouchListener.onInterceptTouch(ev);
        }
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        // Cleared after dispatch, so the ending event still goes through with intercept set and
        // the next gesture starts with the children.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            intercept = false;
        }
        return handled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Setting intercept mid-gesture cancels the touch in the children from the next event on.
        return intercept || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return intercept || super.onTouchEvent(event);
    }

    public interface OnInterceptRelativeLayoutTouchListener {
        void onInterceptTouch(MotionEvent ev);
    }
}
