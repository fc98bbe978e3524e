package com.cynorel.whiteboardlib.shape;

import android.graphics.Matrix;

/**
 * All Transformable shapes must implement this interface
 */
public interface Transformable {

    /**
     * Apply matrix to the shape
     *
     * @param transformMatrix matrix
     */
    void applyMatrix(Matrix transformMatrix);

    /**
     * Apply matrix, modify shape in place
     *
     * @param transformMatrix matrix
     */
    void applyMatrixInPlace(Matrix transformMatrix);
}
