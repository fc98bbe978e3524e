/*
 * Holds the text, alignment, integer position and TextPaint of a text shape. draw and both matrix
 * methods are empty, and getType returns 6.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextPaint;

public class TextShape extends Shape {

    public String text;
    public int textAlign;
    public int textX;
    public int textY;
    public TextPaint textPaint;

    @Override
    public void draw(Canvas canvas) {

    }

    @Override
    public void applyMatrix(Matrix matrix) {

    }

    @Override
    public void applyMatrixInPlace(Matrix matrix) {

    }

    @Override
    public int getType() {
        return 6;
    }
}
