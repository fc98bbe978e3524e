package com.rp.wb.graphic.drawer;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * Stand-in for a board vendor's native accelerated drawing layer (the device draws it over the
 * screen). Only the members this project calls: the layer is a real ARGB Bitmap with a Canvas.
 */
public class FAccelerateDrawLayer {
    public final int id;
    public Bitmap bitmap;
    private Canvas canvas;

    public FAccelerateDrawLayer(int id) {
        this.id = id;
    }

    public void init(int width, int height) {
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    public Canvas getCanvas() {
        return canvas;
    }
}
