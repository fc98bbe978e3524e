/*
 * Contract for feeding touch events and reading the resulting crop rectangle.
 */
package com.garvolor.crop;

import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * 手势处理接口
 */
public interface CropTouchHandler {

    public void onTouch(MotionEvent event);

    public RectF getCropRect();
}
