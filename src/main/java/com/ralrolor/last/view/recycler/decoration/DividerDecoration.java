/*
 * Draws a solid-colour horizontal divider under each item of a RecyclerView and reserves room for
 * it. getItemOffsets adds dividerHeight pixels below every item, and onDraw paints the colour into
 * that gap across the list's width between its left and right padding. A height of zero or less
 * turns both steps off.
 */
package com.ralrolor.last.view.recycler.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int dividerHeight = 0;

    public DividerDecoration(@ColorInt int color, int dividerHeight) {
        this.dividerHeight = dividerHeight;
        divider = new ColorDrawable(color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // With no height there is no reserved gap, so no divider is painted and only the base
        // implementation runs.
        if (dividerHeight <= 0) {
            super.onDraw(c, parent, state);
            return;
        }

        //获取RecyclerView的左右的padding
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        //获取RecyclerView的childCount
        int childSize = parent.getChildCount();
        for (int i = 0; i < childSize; i++) {
            //获取对应位置的child
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The band starts below the child's bottom margin, in the gap getItemOffsets reserved;
            // for example, bottom 100, margin 4 and height 2 give a band from 104 to 106. Every
            // attached child gets one, including the last.
            int top = child.getBottom() + layoutParams.bottomMargin;
            int bottom = top + dividerHeight;
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (dividerHeight > 0) {
            outRect.bottom = dividerHeight;
        }
    }
}
