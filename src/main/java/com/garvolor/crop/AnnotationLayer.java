/*
 * Contract for a touch-driven drawing layer: it takes a crop rectangle, touch events, stroke color
 * and width, and exposes the bitmap it draws into.
 */
package com.garvolor.crop;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.view.MotionEvent;

public interface AnnotationLayer {
    void setCropRect(RectF rectF);
    Bitmap getBitmap();
    void onTouch(MotionEvent event);
    void setAnnotationColor(int color);
    void setAnnotationWidth(int width);
}
