/*
 * A plain View that can keep a width-to-height ratio. Its constructors chain to the three-argument
 * one, which reads scale and known from the ScaleView attributes into a ScaleHelper. onMeasure
 * passes the adjusted specs to View's default measuring.
 */
package com.ralrolor.last.view.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.ralrolor.last.R;

/**
 * 可储存值宽高的 View
 */

public class ScaleView extends View {
    public ScaleHelper scaleHelper;

    public ScaleView(Context context) {
        this(context, null);
    }

    public ScaleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleHelper = new ScaleHelper();
        scaleHelper.init(context, attrs, R.styleable.ScaleView, R.styleable.ScaleView_scale, R.styleable.ScaleView_known);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under mode 2, the width spec becomes exact; for example, height 100 at scale 2 gives
        // width 200.
        int[] specs = scaleHelper.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
