/*
 * A text view that can derive one dimension from the other by a ratio. The three-argument
 * constructor, reached from the other two, initialises a ScaleHelper from XML attributes.
 * onMeasure lets the helper adjust the specs before the text view measures its text.
 */
package com.ralrolor.last.view.scale;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.ralrolor.last.R;

/**
 * 可储存值宽高的 TextView
 */

public class ScaleTextView extends AppCompatTextView {
    public ScaleHelper scaleHelper;

    public ScaleTextView(@NonNull Context context) {
        this(context, null);
    }

    public ScaleTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleHelper = new ScaleHelper();
        scaleHelper.init(context, attrs, R.styleable.ScaleTextView, R.styleable.ScaleView_scale, R.styleable.ScaleTextView_known);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Under mode 1, the height spec is replaced by an exact one derived from the width.
        int[] specs = scaleHelper.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
