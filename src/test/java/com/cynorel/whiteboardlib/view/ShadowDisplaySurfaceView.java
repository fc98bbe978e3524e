package com.cynorel.whiteboardlib.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the device's display under Robolectric, whose own SurfaceView gives no canvas. The
 * holder locks a Canvas over a Bitmap of the view's size; unlockCanvasAndPost keeps what was drawn
 * there and posts nothing. surfaceCreated/surfaceChanged reach the holder's callbacks once the view
 * is attached and laid out. Registered for every test in robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowDisplaySurfaceView extends ShadowSurfaceView {
    private final DisplayHolder holder = new DisplayHolder();

    /** What the view's surface shows; null until the view is attached and laid out. */
    public static Bitmap surfaceBitmap(SurfaceView view) {
        // Shadow.extract finds this shadow because the class is registered for every SurfaceView.
        // The bitmap is replaced on each resize, so hold on to it only for the current size.
        return ((ShadowDisplaySurfaceView) Shadow.extract(view)).holder.bitmap;
    }

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Implementation
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        Bitmap old = holder.bitmap;
        // Skips a detached view, an empty size and a re-layout at the same size. Callbacks fire
        // only when the size really changes, and a same-size layout keeps the bitmap and what is
        // drawn on it.
        if (!realView.isAttachedToWindow() || width <= 0 || height <= 0
                || (old != null && old.getWidth() == width && old.getHeight() == height)) {
            return;
        }
        // The new bitmap starts transparent. Nothing drawn at the old size is carried over.
        holder.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Iterates over a copy, so a callback that adds or removes callbacks does not disturb the
        // loop.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            // surfaceCreated fires only for the first bitmap. Later sizes get surfaceChanged
            // alone.
            if (old == null) {
                callback.surfaceCreated(holder);
            }
            callback.surfaceChanged(holder, PixelFormat.RGBA_8888, width, height);
        }
    }

    static class DisplayHolder extends FakeSurfaceHolder {
        /**
         * Volatile because layout replaces it on the main thread while painter threads read it in
         * lockCanvas.
         */
        volatile Bitmap bitmap;
        private final ReentrantLock lock = new ReentrantLock();

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            // Like a surface that is not ready yet: no canvas and no lock taken, so callers must
            // handle null.
            if (bitmap == null) {
                return null;
            }
            // Held until unlockCanvasAndPost on this thread. A lock from another thread blocks
            // here, which lets a test hold off the painters.
            lock.lock();
            Canvas canvas = new Canvas(bitmap);
            if (dirty != null) {
                // Drawing is limited to the dirty rect, and pixels outside it keep the earlier
                // frame.
                canvas.clipRect(dirty);
            }
            return canvas;
        }

        @Override
        public Canvas lockHardwareCanvas() {
            return lockCanvas(null);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            // A null canvas took no lock. The isHeldByCurrentThread check stops an unlock from a
            // thread that does not own the lock, which would throw IllegalMonitorStateException.
            if (canvas != null && lock.isHeldByCurrentThread()) {
                lock.unlock();
            }
        }

        @Override
        public Rect getSurfaceFrame() {
            // An empty rect until the view has been laid out.
            return bitmap == null ? new Rect() : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        }
    }
}
