package com.cynorel.whiteboardlib.canvas;

/**Canvas基类：包含SurfaceCanvas和BufferCanvas
 */
public abstract class CanvasBase {
}
