/*
 * A RadioGroup that lays its children out left to right in wrapping rows, like flowing text,
 * instead of in one line. onMeasure walks the children once to find the widest row and the total
 * row height. onLayout repeats the same wrap test and places each child at its row position. Both
 * passes include margins and padding. An empty group measures as its padding alone.
 */
package com.cynorel.whiteboardlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class AutofeedRadioGroup extends RadioGroup {


    public AutofeedRadioGroup(Context context) {
        super(context);
    }

    public AutofeedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // Make sure measure all the children.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        final int count = getChildCount();
        int maxWidth = 0;
        int totalHeight = 0;
        int rowHeight = 0;
        int rowWidth = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            // Each child's layout params must be MarginLayoutParams, or this cast throws; margins
            // count as part of the child's size in both passes.
            final MarginLayoutParams lp =
                    (MarginLayoutParams) child.getLayoutParams();

            final int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            final int newRowWidth = rowWidth + childWidth;
            int widest;

            // Wrap if we reach the end of a line.
            if (getPaddingLeft() + newRowWidth + getPaddingRight() > widthSize) {
                widest = Math.max(rowWidth, maxWidth);
                totalHeight += rowHeight;
                rowHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                rowWidth = childWidth;
            } else {
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
                widest = maxWidth;
                rowWidth = newRowWidth;
            }

            // Did we just hit the last item?
            if (i == count - 1) {
                totalHeight += rowHeight;
                maxWidth = Math.max(rowWidth, widest);
            } else {
                maxWidth = widest;
            }
        }

        // The padding is added back here because maxWidth and totalHeight cover only the children
        // and their margins.
        int width = maxWidth + (getPaddingLeft() + getPaddingRight());
        int height = totalHeight + (getPaddingTop() + getPaddingBottom());

        // Exact specs win, otherwise wrap the content.
        setMeasuredDimension(widthMode != MeasureSpec.EXACTLY ? width : widthSize,
                heightMode != MeasureSpec.EXACTLY ? height : heightSize);


    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        // This is the group's own width, the bound that the wrap test below compares against.
        final int parentRight = r - l;

        // Where right end of child should go
        int rowRight = getPaddingLeft();
        int rowTop = getPaddingTop();
        int rowHeight = 0;

        for (int i = 0; i < count; i++) {

            View child = getChildAt(i);
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();

            // Check bounds, if next thing to be placed exceeds bound, jump down a row
            if (layoutParams.leftMargin + rowRight + child.getMeasuredWidth() + layoutParams.rightMargin + getPaddingRight() > parentRight) {
                rowRight = getPaddingLeft();
                rowTop += rowHeight;

                // A new row starts with this child's full height, margins included, so that rowTop
                // advances correctly when the next row wraps.
                rowHeight = getChildAt(i).getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
            } else {
                rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin);
            }

            // Take margins into account here
            int left = rowRight + layoutParams.leftMargin;
            int top = rowTop + layoutParams.topMargin;
            child.layout(left, top, left + child.getMeasuredWidth(),
                    top + child.getMeasuredHeight());

            // Moves the cursor past this child and its side margins, to where the next child's
            // left margin begins.
            rowRight += layoutParams.leftMargin + child.getMeasuredWidth() + layoutParams.rightMargin;


        }
    }
}
