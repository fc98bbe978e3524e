/*
 * A StaggeredGridLayoutManager with the same per-axis scroll override. Each axis holds an
 * OpenState: Y makes its canScroll method return true, N false, and UNK the staggered grid's own
 * answer, which depends on its orientation. Both axes begin as UNK.
 */
package com.ralrolor.last.view.recycler.layout_manager;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class OpenStaggerGridLayoutManager extends StaggeredGridLayoutManager {

    private OpenState verticalState = OpenState.UNK;
    private OpenState horizontalState = OpenState.UNK;

    /**
     * This is the only constructor, so span count and orientation come from the layout attributes
     * and style.
     */
    public OpenStaggerGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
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
