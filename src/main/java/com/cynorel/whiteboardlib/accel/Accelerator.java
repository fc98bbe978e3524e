/*
 * Declares what an accelerated drawing layer offers: loading its context, sizing, drawing bitmaps,
 * exposing a Canvas, clearing and releasing.
 */
package com.cynorel.whiteboardlib.accel;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public interface Accelerator {
    public void attachContext();
    public void init(int... args);
    public Bitmap drawBitmap(Bitmap src);
    public Canvas getCanvas();
    public void release();
    public void clear();
}
