/*
 * Wraps a SurfaceView so callers can lock a Canvas on its surface. lockCanvas returns that canvas
 * with anti-aliasing and bitmap filtering forced on, or null when locking fails. The frame is
 * posted back through the holder that getSurfaceHolder returns.
 */
package com.cynorel.whiteboardlib.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**真正渲染的Canvas
 */
public class SurfaceCanvas extends CanvasBase {

    private SurfaceHolder surfaceHolder;
    public SurfaceView surfaceView;

    public SurfaceCanvas(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
        surfaceHolder = surfaceView.getHolder();
    }

    public Canvas lockCanvas(Rect dirty) {
        Canvas canvas = null;
        try {
            // The holder is fetched again on every lock, so getSurfaceHolder returns the one used
            // by the latest lock.
            surfaceHolder = surfaceView.getHolder();
            if (dirty != null) {
                // API 26 and up lock a hardware-accelerated canvas; older versions use the
                // software lockCanvas().
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas = surfaceHolder.lockHardwareCanvas();
                } else {
                    canvas = surfaceHolder.lockCanvas();
                }
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    canvas = surfaceHolder.lockHardwareCanvas();
                } else {
                    canvas = surfaceHolder.lockCanvas();
                }
            }
            if (canvas != null) {
                // Clearing no flags and setting ANTI_ALIAS and FILTER_BITMAP makes every paint
                // drawn through this canvas smooth, whatever its own flags.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            }
        } catch (SurfaceHolder.BadSurfaceTypeException e) {
            // 获取失败时返回null
        }
        // Null here means the lock failed or threw BadSurfaceTypeException, so callers must check
        // before drawing.
        return canvas;
    }

    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }
}
