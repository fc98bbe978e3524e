/*
 * A radio button that can size itself by a ratio. Each constructor chains to the three-argument
 * one, which fills a ScaleHelper from the ScaleRadioButton attributes. onMeasure hands the
 * helper's adjusted specs to the compat radio button's own measuring.
 */
package com.ralrolor.last.view.scale;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.ralrolor.last.R;

/**
 * 可储存值宽高的 RadioButton
 */

public class ScaleRadioButton extends AppCompatRadioButton {
    public ScaleHelper scaleHelper;

    public ScaleRadioButton(@NonNull Context context) {
        this(context, null);
    }

    public ScaleRadioButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScaleRadioButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Created before any measure pass can run, since onMeasure uses it without a null check.
        scaleHelper = new ScaleHelper();
        scaleHelper.init(context, attrs, R.styleable.ScaleRadioButton, R.styleable.ScaleRadioButton_scale, R.styleable.ScaleRadioButton_known);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] specs = scaleHelper.measure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(specs[0], specs[1]);
    }
}
