/*
 * A vertical grid variant of the selectable text list that installs an OpenGridLayoutManager with
 * three columns and its open state set to N.
 */
package com.ralrolor.last.view.recycler;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.ralrolor.last.view.recycler.layout_manager.OpenGridLayoutManager;
import com.ralrolor.last.view.recycler.layout_manager.OpenState;

public class RecyclerGridSelectTextView<MODEL> extends BaseRecyclerGridSelectTextView<MODEL> {
    private OpenGridLayoutManager gridLayoutManager;
    private final int spanCount;

    public RecyclerGridSelectTextView(Context context) {
        this(context, null);
    }

    public RecyclerGridSelectTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerGridSelectTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        spanCount = 3;

    }


    // 在父类构造中调用，此时spanCount尚未赋值
    @Override
    protected void setupLayoutManager() {

        gridLayoutManager = new OpenGridLayoutManager(getContext(), 3, LinearLayoutManager.VERTICAL, false);
        gridLayoutManager.setOpenState(OpenState.N);

        setLayoutManager(gridLayoutManager);
    }

    /**
     * Reads the column count from the layout manager, not from the spanCount field, and returns -1
     * when no grid manager has been created.
     */
    public int getSpanCount() {
        return gridLayoutManager != null ? gridLayoutManager.getSpanCount() : -1;
    }

    @Override
    public OpenGridLayoutManager getLayoutManager() {
        // Returns the grid manager created in setupLayoutManager. The field is assigned only
        // there, so it stays null until that call.
        return gridLayoutManager;
    }
}
