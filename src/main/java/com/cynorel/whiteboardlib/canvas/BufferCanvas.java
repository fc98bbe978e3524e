/*
 * Empty CanvasBase subclass; SurfaceManager creates a new one on each init call.
 */
package com.cynorel.whiteboardlib.canvas;

public class BufferCanvas extends CanvasBase {
}
