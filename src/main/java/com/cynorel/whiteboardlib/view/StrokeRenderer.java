package com.cynorel.whiteboardlib.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.cynorel.whiteboardlib.R;
import com.cynorel.whiteboardlib.util.Logger;
import com.cynorel.whiteboardlib.util.ScreenUtil;
import com.cynorel.whiteboardlib.canvas.SurfaceManager;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * Eraser renderer: touch points go into a bounded queue and a dedicated thread erases them from
 * the cache bitmap and repaints only the changed region of the surface.
 */
public class StrokeRenderer implements Painter {

    private SketchView sketchView;

    public Paint fillPaint;


    Paint eraserPaint = new Paint();

    Bitmap cacheBitmap ;
    Canvas cacheCanvas;
    private Canvas overlayCanvas;
    private Bitmap overlayBitmap;

    private float strokeWidth = 60;
    private float strokeRatio = 0.6f;

    /**
     * Capacity 100: when the draw thread falls behind, addPoint blocks the caller in put until
     * space frees up.
     */
    private volatile ArrayBlockingQueue<PointF> pointQueue = new ArrayBlockingQueue<PointF>(100);

    /**
     * The draw thread of the current gesture: the first point starts it and clearCanvas stops it.
     */
    private volatile Thread drawThread;


    public void setStrokeWidth(float width){
        this.strokeWidth = width;
    }

    public StrokeRenderer(SketchView sketchView, Canvas canvas, Bitmap overlayBitmap){
        this.sketchView = sketchView;

        Point point  = ScreenUtil.getScreenSize(sketchView.getContext());
        // The cache is sized to the full screen, so surface drawing at 0,0 lines up with screen
        // coordinates.
        cacheBitmap  = Bitmap.createBitmap(point.x, point.y, Bitmap.Config.ARGB_8888);
        cacheCanvas = new Canvas(cacheBitmap);
        overlayCanvas = canvas;
        this.overlayBitmap = overlayBitmap;
    }

    @Override
    public void init() {
        // The draw thread starts with the first point, so it finds the paints made here.
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setDither(true);
        fillPaint.setColor(sketchView.getResources().getColor(R.color.white));
        fillPaint.setStyle(Paint.Style.FILL);


        // CLEAR mode makes the shape punch transparent pixels out of the cache, so the colour set
        // next has no visible effect.
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraserPaint.setColor(0xFFFFFFFF);
        eraserPaint.setAntiAlias(true);
        eraserPaint.setDither(true);
        eraserPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void clearCanvas() {
        // Ends the gesture's draw thread and waits for its last frame; the points it has not drawn
        // yet are dropped. The surface then shows the main bitmap, which holds what the pen-up
        // redrew, so no frame the thread drew after that redraw stays on screen.
        if (drawThread != null) {
            drawThread.interrupt();
            try {
                drawThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            drawThread = null;
        }
        pointQueue.clear();
        Canvas surfaceCanvas = SurfaceManager.getInstance().getSurfaceCanvas().lockCanvas(null);
        if (surfaceCanvas != null) {
            surfaceCanvas.drawBitmap(sketchView.mainBitmap, 0, 0, null);
            SurfaceManager.getInstance().getSurfaceCanvas().getSurfaceHolder().unlockCanvasAndPost(surfaceCanvas);
        }
    }

    @Override
    public void addPoint(float x, float y) {

        // The log timestamp pairs with "surface_end" in the draw thread to measure latency per
        // point.
        Logger.log(SketchView.TAG,"surface_start-"+System.currentTimeMillis());
        if (drawThread == null) {
            startDrawThread();
        }
        try {
            pointQueue.put(new PointF(x, y));
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void saveAndClear() {
        // Resets the cache to the current base bitmap and empties the overlay, discarding any
        // erasing not yet committed to mainBitmap.
        cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        cacheCanvas.drawBitmap(sketchView.mainBitmap,0,0,null);
        overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
    }

    /**
     * Eraser rectangle centred on the point: width is strokeWidth and height is width /
     * strokeRatio, e.g. 60 wide gives 100 tall with ratio 0.6.
     */
    private RectF buildRect(float x,float y){
        RectF rect = new RectF();
        rect.left = x - strokeWidth/2f;
        rect.right = x + strokeWidth/2f;
        float width = rect.width();
        float height = width / strokeRatio;
        rect.top = y - height/2f;
        rect.bottom = y + height/2f;
        return rect;

    }

    private void startDrawThread(){
        drawThread = new Thread(new Runnable() {
            PointF lastPoint;
            RectF lastRect;
            @Override
            public void run() {
                // 以最高优先级运行绘制线程
                android.os.Process.setThreadPriority(-20);
                // The outer loop never runs again, because the inner loop only ends when
                // clearCanvas interrupts the thread.
                while(true){
                   while (true){
                       try {
                           PointF pointF = pointQueue.take();
                           if(pointF!=null) {


                              // Skips repeated coordinates so a stationary finger does not trigger
                              // redundant surface locks.
                              if (lastPoint == null || lastPoint.x != pointF.x || lastPoint.y != pointF.y) {
                                  RectF rect = buildRect(pointF.x,pointF.y);

                                  // Erase permanently into the cache, then redraw the overlay with
                                  // only the current eraser outline so it follows the finger.
                                  cacheCanvas.drawRoundRect(rect, 10, 10, eraserPaint);
                                  // While more points wait, each is only erased into the cache and
                                  // the surface shows the latest, so a slow surface never lags.
                                  if (!pointQueue.isEmpty()) {
                                      continue;
                                  }
                                  overlayCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                  overlayCanvas.drawRoundRect(rect,10,10,fillPaint);

                                  // 只刷新本次与上次擦除区域合并后的脏区域
                                  RectF dirty = new RectF(rect);
                                  if(lastRect!=null){
                                      dirty.union(lastRect);
                                  }
                                  // Casting to int truncates the float bounds, so the dirty
                                  // rectangle can be up to one pixel smaller than the union.
                                  Rect dirtyRect = new Rect((int)dirty.left,(int)dirty.top,(int)dirty.right,(int)dirty.bottom);
                                  // lockCanvas may widen the dirty region, and returns null when
                                  // the surface is not ready, in which case this point is dropped
                                  // from the screen but stays erased in the cache.
                                  Canvas surfaceCanvas = SurfaceManager.getInstance().getSurfaceCanvas().lockCanvas(dirtyRect);
                                  if (surfaceCanvas != null) {
                                      surfaceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                                      sketchView.drawBackground(surfaceCanvas);

                                      // The cache is drawn first and overlayBitmap on top, so
                                      // overlayBitmap needs transparent areas for erased
                                      // content to show.
                                      surfaceCanvas.drawBitmap(cacheBitmap,0,0,fillPaint);
                                      surfaceCanvas.drawBitmap(overlayBitmap,0,0,fillPaint);

                                      SurfaceManager.getInstance().getSurfaceCanvas().getSurfaceHolder().unlockCanvasAndPost(surfaceCanvas);
                                  }
                                  Logger.log(SketchView.TAG,"surface_end-"+System.currentTimeMillis());

                                  // Kept so the next frame's dirty region also covers and clears
                                  // the previous eraser outline.
                                  lastRect = rect;
                              }


                           }
                           if(lastPoint == null){
                               lastPoint = new PointF();
                           }
                           lastPoint.x = pointF.x;
                           lastPoint.y = pointF.y;
                       } catch (InterruptedException e) {
                           return;
                       }
                   }
                }
            }
        });
        drawThread.start();
    }
}
