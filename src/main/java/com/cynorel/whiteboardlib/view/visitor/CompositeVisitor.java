/*
 * Groups ShapeVisitors into a chain and forwards drawing and touch calls to the first child only.
 * The other children are reached only if each child passes calls on to the visitor given by
 * linkNext. linkChildren must run after all addChild calls. children must not be empty when a
 * forwarded call arrives, since children.get(0) throws otherwise. touch, afterTouch, beginCanvas,
 * endCanvas and linkNext do nothing here.
 */
package com.cynorel.whiteboardlib.view.visitor;

import java.util.ArrayList;
import java.util.List;

public class CompositeVisitor implements ShapeVisitor {

    public List<ShapeVisitor> children = new ArrayList<>();

    public CompositeVisitor() {

    }

    public void addChild(ShapeVisitor visitor) {
        children.add(visitor);
    }

    /**
     * Links each child to the following one, forming a chain.
     */
    public void linkChildren() {
        // For children A, B, C this calls A.linkNext(B) and B.linkNext(C); the last child gets no
        // successor.
        for (int i = 0; i < children.size(); i++) {
            ShapeVisitor v = children.get(i);
            if (i < (children.size() - 1)) {
                v.linkNext(children.get(i + 1));
            }
        }
    }

    @Override
    public void linkNext(ShapeVisitor v) {

    }

    @Override
    public void drawCanvas(CanvasContext context) {
        // Only the head of the chain receives the call.
        ShapeVisitor v = children.get(0);
        v.drawCanvas(context);
    }

    @Override
    public void touch(TouchContext context) {

    }

    @Override
    public void beginCanvas(CanvasContext context) {

    }

    @Override
    public void afterTouch(TouchContext context) {

    }

    @Override
    public void endCanvas(CanvasContext context) {

    }

    @Override
    public void beginTouch(TouchContext context) {
        ShapeVisitor v = children.get(0);
        v.beginTouch(context);
    }

    @Override
    public void pointerDown(TouchContext context) {
        ShapeVisitor v = children.get(0);
        v.pointerDown(context);
    }

    @Override
    public void moveTouch(TouchContext context) {
        ShapeVisitor v = children.get(0);
        v.moveTouch(context);
    }

    @Override
    public void endTouch(TouchContext context) {
        ShapeVisitor v = children.get(0);
        v.endTouch(context);
    }

    @Override
    public void pointerUp(TouchContext context) {
        ShapeVisitor v = children.get(0);
        v.pointerUp(context);
    }

}
