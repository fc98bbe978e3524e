package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;

/**
 * Base of the outline shapes that transform their outline through a working matrix; drawing
 * (fill with fillPaint, then the border) comes from FilledPathShape.
 */
public abstract class PathShape extends FilledPathShape {

    /**
     * Each shape has its own matrix; package-private, so shapes in this package use it directly.
     */
    Matrix mMatrix = new Matrix();
}
