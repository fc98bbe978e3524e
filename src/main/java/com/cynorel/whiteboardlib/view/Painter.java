/*
 * The contract for painters that take points, commit their buffer, and clear.
 */
package com.cynorel.whiteboardlib.view;

public interface Painter {

    void init();

    void addPoint(float x, float y);

    void saveAndClear();

    void clearCanvas();
}
