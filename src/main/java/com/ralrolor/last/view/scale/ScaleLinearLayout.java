/*
 * A LinearLayout that keeps a width-to-height ratio. Construction always ends in the
 * three-argument constructor, which reads scale and known from the ScaleLinearLayout attributes.
 * During measuring, the helper may replace the height spec with one derived from the width, or the
 * reverse, before the children are measured.
 */
package com.ralrolor.last.view.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrolor.last.R;

/**
 * 可储存值宽高的 LinearLayout
 */

public class ScaleLinearLayout extends LinearLayout {
    public ScaleHelper scaleHelper;

    public ScaleLinearLayout(@NonNull Context context) {
        this(context, null);
    }

    public ScaleLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleLinearLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleHelper = new ScaleHelper();
        scaleHelper.init(context, attrs, R.styleable.ScaleLinearLayout, R.styleable.ScaleLinearLayout_scale, R.styleable.ScaleLinearLayout_known);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The replaced spec is EXACTLY, so the layout takes that size whatever its children ask
        // for.
        int[] specs = scaleHelper.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
