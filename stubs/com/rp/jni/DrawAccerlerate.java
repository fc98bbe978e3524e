package com.rp.jni;

import android.content.Context;

/**
 * Stand-in for a board vendor's native drawing accelerator (a device driver that shows a drawing
 * layer straight on the panel). Only the members this project calls; it keeps the state the calls
 * set up, and the layer itself draws into a plain Bitmap (see FAccelerateDrawLayer).
 */
public class DrawAccerlerate {
    public static Context context;
    public static int lcdWidth;
    public static int lcdHeight;
    /** The layer shown on the panel, -1 when none. */
    public static int shownLayer = -1;

    public static void loadNativeLibrary(Context ctx) {
        context = ctx;
    }

    public static void initAccerlerator(int width, int height) {
        lcdWidth = width;
        lcdHeight = height;
    }

    public static void updateLayer(int layerId) {
        shownLayer = layerId;
    }

    public static void releaseAccerlerator() {
        shownLayer = -1;
    }
}
