/*
 * Process-wide singleton holding one surface canvas and one buffer canvas. init must run before
 * getSurfaceCanvas returns non-null, and each later init replaces both.
 */
package com.cynorel.whiteboardlib.canvas;

import android.view.SurfaceView;

public class SurfaceManager {

    private static volatile SurfaceManager instance;
    private SurfaceCanvas surfaceCanvas;
    private BufferCanvas bufferCanvas;

    private SurfaceManager() {

    }

    public static SurfaceManager getInstance() {
        // Double-checked locking on the volatile field creates a single instance even when threads
        // race on the first call.
        if (instance == null) {
            synchronized (SurfaceManager.class) {
                if (instance == null) {
                    instance = new SurfaceManager();
                }
            }
        }
        return instance;
    }

    public void init(SurfaceView surfaceView) {
        surfaceCanvas = new SurfaceCanvas(surfaceView);
        bufferCanvas = new BufferCanvas();
    }

    public SurfaceCanvas getSurfaceCanvas() {
        return surfaceCanvas;
    }
}
