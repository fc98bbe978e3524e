/*
 * An image view whose width and height can be tied by a ratio read from XML. The three-argument
 * constructor, reached from the other two, sets up a ScaleHelper. onMeasure routes both specs
 * through it so the image is laid out at the derived size.
 */
package com.ralrolor.last.view.scale;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.ralrolor.last.R;

/**
 * 可储存值宽高的 ImageView
 */

public class ScaleImageView extends AppCompatImageView {
    public ScaleHelper scaleHelper;

    public ScaleImageView(@NonNull Context context) {
        this(context, null);
    }

    public ScaleImageView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleImageView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleHelper = new ScaleHelper();
        scaleHelper.init(context, attrs, R.styleable.ScaleImageView, R.styleable.ScaleImageView_scale, R.styleable.ScaleImageView_known);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The specs come back in width, height order.
        int[] specs = scaleHelper.measure(widthMeasureSpec,heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
