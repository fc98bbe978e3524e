/*
 * Holds a width-to-height ratio and turns one measured dimension into an exact spec for the other.
 * A view calls init once during construction to read the ratio and mode from XML. It then passes
 * every pair of measure specs through measure and hands the result to its superclass.
 */
package com.ralrolor.last.view.scale;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 *
 * 按比例测量宽高
 *
 */

public class ScaleHelper {
    /**
     *  scale: 宽 / 高 的比例
     *  known: 0 不处理，1 以宽为准计算高，2 以高为准计算宽
     */
    public float scale;
    public int known;

    public void init(Context context, AttributeSet attrs, int[] intArray, int scaleAttr, int knownAttr) {
        // Missing attributes default to a ratio of 1.0 and mode 0; the TypedArray is recycled once
        // both values are read.
        final TypedArray ta = context.obtainStyledAttributes(attrs, intArray);
        scale = ta.getFloat(scaleAttr, 1.0f);
        known = ta.getInt(knownAttr, 0);
        ta.recycle();
    }

    public int[] measure(int widthMeasureSpec, int heightMeasureSpec) {
        // A zero ratio leaves both specs untouched, since mode 1 would divide by it. Any mode
        // other than 1 or 2 also passes the specs through.
        if (scale != 0) {
            switch (known) {
                case 0:
                    // 默认不变
                    break;
                case 1:
                    heightMeasureSpec = scaleDownSpec(widthMeasureSpec);
                    break;
                case 2:
                    widthMeasureSpec = scaleUpSpec(heightMeasureSpec);
                    break;
            }
        }
        return new int[] {widthMeasureSpec, heightMeasureSpec};
    }

    // 高 = 宽 / scale
    private int scaleDownSpec(int widthMeasureSpec) {
        // The incoming size is used whatever its mode, and the result is always EXACTLY; width 301
        // at scale 1.5 gives 200.67, truncated to 200.
        int heightSize = (int) (View.MeasureSpec.getSize(widthMeasureSpec) / scale);
        return View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY);
    }
    // 宽 = 高 * scale
    private int scaleUpSpec(int heightMeasureSpec) {
        // For example, height 200 at scale 1.5 gives an exact width of 300.
        int widthSize = (int)(View.MeasureSpec.getSize(heightMeasureSpec) * scale);
        return View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY);
    }
}
