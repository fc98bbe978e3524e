package com.cynorel.whiteboardlib.accel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.rp.jni.DrawAccerlerate;
import com.rp.wb.graphic.drawer.FAccelerateDrawLayer;
import com.cynorel.whiteboardlib.TheApplication;
import com.cynorel.whiteboardlib.util.Logger;

public class HardwareAccelerator implements Accelerator {
    final int layerId = 2;
    private int width;
    private int height;
    public FAccelerateDrawLayer layer;
    boolean recycled = false;

    /**
     * This flag is static. When it is false, every method does nothing, and getCanvas and
     * drawBitmap return null.
     */
    public static boolean enabled = true;

    public HardwareAccelerator(){

    }

    @Override
    public void attachContext(){
        if(enabled){
            DrawAccerlerate.loadNativeLibrary(TheApplication.instance);
        }
    }

    @Override
    public void init(int... args){
        if(enabled){
            recycled = false;
            // args needs at least two values. Fewer values throw ArrayIndexOutOfBoundsException.
            width = args[0];
            height = args[1];

            // The native side is always initialized at 1920x1080, whatever layer size is passed
            // in.
            int lcdWidth = 1920;
            int lcdHeight = 1080;
            DrawAccerlerate.initAccerlerator(lcdWidth, lcdHeight);
            layer = new FAccelerateDrawLayer(layerId);
            layer.init(args[0], args[1]);

            DrawAccerlerate.updateLayer(layerId);
            // Clearing here makes the new layer start fully transparent.
            clear();
        }
    }

    @Override
    public Bitmap drawBitmap(Bitmap src){
        if(enabled){
            Logger.log("drawBitmap", "" + layer.hashCode());
            // src is copied at the origin at its own size, without scaling. The same bitmap is
            // returned.
            layer.getCanvas().drawBitmap(src, new Rect(0,0,src.getWidth(), src.getHeight()), new Rect(0, 0,src.getWidth(), src.getHeight()), null);
            return src;
        }

        return null;
    }

    @Override
    public Canvas getCanvas(){
        if(enabled){
            // layer is null until init has run, so calling this earlier throws.
            return layer.getCanvas();
        }else{
            return null;
        }
    }

    @Override
    public void release(){
        if(enabled){
            DrawAccerlerate.releaseAccerlerator();
            // After release the layer bitmap is null, so init must run again before any drawing.
            layer.bitmap.recycle();
            layer.bitmap = null;
            recycled = true;
        }
    }

    @Override
    public void clear(){
        if(enabled){
            // CLEAR mode zeroes every pixel, alpha included.
            layer.getCanvas().drawColor(0x00000000, PorterDuff.Mode.CLEAR);
        }
    }
}
