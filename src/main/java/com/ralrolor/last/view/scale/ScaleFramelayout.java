/*
 * A FrameLayout that can keep a fixed width-to-height ratio. Every constructor funnels into the
 * three-argument one, which builds a ScaleHelper from the ScaleFramelayout attributes. onMeasure
 * then lets the helper rewrite one spec before the normal frame measurement runs.
 */
package com.ralrolor.last.view.scale;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrolor.last.R;

public class ScaleFramelayout extends FrameLayout {
    /**
     * Public, so its ratio or mode can be changed at run time; the change applies at the next
     * measure pass.
     */
    public ScaleHelper scaleHelper;

    public ScaleFramelayout(@NonNull Context context) {
        this(context, null);
    }

    public ScaleFramelayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleFramelayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleHelper = new ScaleHelper();
        scaleHelper.init(context, attrs, R.styleable.ScaleFramelayout, R.styleable.ScaleFramelayout_scale, R.styleable.ScaleFramelayout_known);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = scaleHelper.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
