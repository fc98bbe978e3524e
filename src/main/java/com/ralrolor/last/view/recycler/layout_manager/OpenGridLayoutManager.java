/*
 * A GridLayoutManager whose scrolling on each axis can be forced on or off. Each axis keeps an
 * OpenState: canScrollVertically and canScrollHorizontally return true for Y, false for N, and the
 * grid's own orientation-based answer for UNK, which both axes start with.
 */
package com.ralrolor.last.view.recycler.layout_manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;

public class OpenGridLayoutManager extends GridLayoutManager {

    private OpenState verticalState = OpenState.UNK;
    private OpenState horizontalState = OpenState.UNK;

    public OpenGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public OpenGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    /**
     * Sets both axes to the same state and returns this for chaining, so this method cannot set
     * one axis apart from the other.
     */
    public OpenGridLayoutManager setOpenState(OpenState openState) {
        horizontalState = verticalState = openState;
        return this;
    }

    @Override
    public boolean canScrollVertically() {
        switch (verticalState) {
            case Y:
                return true;
            case N:
                return false;
            // Both UNK and any other value defer to GridLayoutManager.
            case UNK:
                return super.canScrollVertically();
            default:
                return super.canScrollVertically();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
        // Same rule as canScrollVertically, driven by horizontalState.
        switch (horizontalState) {
            case Y:
                return true;
            case N:
                return false;
            case UNK:
                return super.canScrollHorizontally();
            default:
                return super.canScrollHorizontally();
        }
    }
}
