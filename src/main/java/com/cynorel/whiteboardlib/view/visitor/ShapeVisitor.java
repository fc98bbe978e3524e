package com.cynorel.whiteboardlib.view.visitor;

/**
 * Callbacks for drawing and touch; implementations may be chained through linkNext.
 */
public interface ShapeVisitor {
    void drawCanvas(CanvasContext context);

    void touch(TouchContext context);

    void beginCanvas(CanvasContext context);

    void afterTouch(TouchContext context);

    void endCanvas(CanvasContext context);

    /**
     * Handles the start of a touch event.
     */
    void beginTouch(TouchContext context);

    /**
     * Handles a touch event pressed down by another pointer
     */
    void pointerDown(TouchContext context);

    /**
     * Handles movement of a touch pointer.
     */
    void moveTouch(TouchContext context);

    /**
     * Handles the end of a touch event.
     */
    void endTouch(TouchContext context);

    /**
     * Handles a touch event raised by another pointer
     */
    void pointerUp(TouchContext context);

    /**
     * Sets the visitor that follows this one; CompositeVisitor.linkChildren calls this once for
     * each neighbouring pair.
     */
    void linkNext(ShapeVisitor v);

}
