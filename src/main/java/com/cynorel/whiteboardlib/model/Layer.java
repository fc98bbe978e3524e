/*
 * Bitmap with its transform, bounds and scale; matrix starts null, scale at 3.
 */
package com.cynorel.whiteboardlib.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public class Layer {
    public Bitmap bitmap;
    public Matrix matrix;
    public RectF bounds = new RectF();
    public float scale = 3;
}
