/*
 * A LinearLayoutManager whose answer to whether each axis can scroll comes from a per-axis
 * OpenState: Y forces true, N forces false, and UNK defers to the linear layout's own
 * orientation-based answer. Both axes start at UNK.
 */
package com.ralrolor.last.view.recycler.layout_manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class OpenLinearLayoutManager extends LinearLayoutManager {

    private OpenState verticalState = OpenState.UNK;
    private OpenState horizontalState = OpenState.UNK;

    /**
     * Uses LinearLayoutManager's default vertical orientation.
     */
    public OpenLinearLayoutManager(Context context) {
        super(context);
    }

    /**
     * Reads orientation and other settings from the XML attributes and style.
     */
    public OpenLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean canScrollVertically() {
        switch (verticalState) {
            case Y:
                return true;
            case N:
                return false;
            case UNK:
                return super.canScrollVertically();
            default:
                return super.canScrollVertically();
        }
    }

    @Override
    public boolean canScrollHorizontally() {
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
