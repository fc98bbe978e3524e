package com.cynorel.whiteboardlib.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.cynorel.whiteboardlib.R;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Draws a rounded-rectangle brush into a buffer bitmap on a background thread. Each step erases
 * the previous rectangle so only the latest one shows, then copies the buffer onto the draw
 * engine's canvas.
 */
public class BrushPainter implements Painter {
	private Bitmap bitmap;
	private Canvas canvas;
	Paint bitmapPaint = new Paint();
	public Paint strokePaint;
	public Paint mergePaint;
	private Paint eraserPaint;
	private float brushSize = 60;
	private float aspectRatio = 3f / 5;
	private SketchView sketchView;
	private volatile LinkedBlockingQueue<PointF> pointQueue = new LinkedBlockingQueue<PointF>();
	/**
	 * The drawing thread of the current gesture: the first point starts it and clearCanvas stops it.
	 */
	private volatile Thread drawingThread;
	/**
	 * Static, so every BrushPainter instance shares it.
	 */
	static volatile RectF lastRect;

	public BrushPainter(SketchView sketchView, Canvas buffCanvas,
			Bitmap buffer) {
		this.sketchView = sketchView;
        this.canvas = buffCanvas;
        this.bitmap = buffer;
	}

	public void setBrushSize(float brushSize) {
		this.brushSize = brushSize;
	}

	@Override
    public void init() {
        // The drawing thread starts with the first point, so it finds the paints created below.
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(sketchView.getResources().getColor(R.color.whiteEE));
        strokePaint.setStyle(Paint.Style.FILL);

        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setDither(true);
        bitmapPaint.setStyle(Paint.Style.FILL);

        mergePaint = new Paint();
        // SRC copies the buffer's pixels, transparent ones included, over the target.
        mergePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        mergePaint.setAntiAlias(true);
        mergePaint.setDither(true);
        mergePaint.setColor(sketchView.getResources().getColor(R.color.whiteEE));
        mergePaint.setStyle(Paint.Style.FILL);

        eraserPaint = new Paint();
        eraserPaint.setColor(sketchView.getResources().getColor(R.color.transparent));
        eraserPaint.setStyle(Paint.Style.FILL);
        // CLEAR zeroes the pixels under the shape, which is how the previous rectangle is removed.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

    }

	@Override
    public void addPoint(float x, float y) {
			if (drawingThread == null) {
				startDrawingThread();
			}
			try {
				// The queue is unbounded, so the caller hands the point over without waiting for
				// drawing.
				pointQueue.put(new PointF(x, y));
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	}

	@Override
    public void saveAndClear() {
		// With lastRect null, the next point erases nothing. The buffer is rebuilt from the view's
		// main bitmap and passed to the draw engine before the view is cleared. The drawing thread
		// holds the same lock for each point, so it never sees this half done.
		synchronized (this) {
			lastRect = null;
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawBitmap(sketchView.mainBitmap, 0, 0, bitmapPaint);
			sketchView.drawEngine.drawBitmap(bitmap);
		}
		try {
			Thread.sleep(50);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		sketchView.clear();
	}

	@Override
    public void clearCanvas() {
		// Ends the gesture's drawing thread and waits for its last point, so nothing is drawn after
		// the engine is cleared; the points it has not drawn yet are dropped.
		if (drawingThread != null) {
			drawingThread.interrupt();
			try {
				drawingThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			drawingThread = null;
		}
		pointQueue.clear();
		sketchView.drawEngine.clear();
	}

	private RectF buildRect(float x, float y) {
		RectF rect = new RectF();
		rect.left = x - brushSize / 2;
		rect.right = x + brushSize / 2;
		// Height follows the aspect ratio. A brush size of 60 with ratio 3/5 gives a 60 by 100
		// rectangle centred on the point.
		float h = rect.width() / aspectRatio;
		rect.top = y - h / 2;
		rect.bottom = y + h / 2;
		return rect;
	}

	// Consumes queued points on a background thread, erasing the previous
	// brush rectangle and drawing the new one.
	private void startDrawingThread() {
		drawingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						// take blocks until a point arrives, so the loop waits instead of
						// spinning. An interrupt from clearCanvas ends the thread.
						final PointF p = pointQueue.take();
						// Each point is drawn under the lock saveAndClear takes.
						if (p != null) synchronized (BrushPainter.this) {
							RectF rect = buildRect(p.x, p.y);

							if (lastRect != null) {
								// The old rectangle is grown in place by 1 px on every side before
								// it is erased.
								lastRect.top -= 1;
								lastRect.left -= 1;
								lastRect.right += 1;
								lastRect.bottom += 1;
								canvas.drawRoundRect(lastRect, 10, 10,
										eraserPaint);
							}

							rect.left -= 0;
							rect.top -= 0;
							rect.right += 0;
							rect.bottom += 0;

							canvas.drawRoundRect(rect, 10, 10, strokePaint);

							BrushPainter.this.sketchView.drawEngine
									.getCanvas()
									.drawBitmap(bitmap, 0, 0, mergePaint);

							lastRect = rect;

						}
					} catch (InterruptedException e) {
						return;
					}
				}
			}
		});
		drawingThread.setPriority(Thread.MAX_PRIORITY);
		drawingThread.start();
	}
}
