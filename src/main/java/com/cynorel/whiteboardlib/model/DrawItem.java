/*
 * Describes one drawn element, tagged by an int type and holding either path data (path, paint,
 * points, bounds) or text data (text, textPaint, index range). copy and clone both return an item
 * that owns its own path, paints and bounds.
 */
package com.cynorel.whiteboardlib.model;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextPaint;

public class DrawItem implements Cloneable {
    public int type;
    public Path path;
    public Paint paint;
    public PointF[] points;
    public RectF bounds;
    public int flags;

    public String text;
    public TextPaint textPaint;
    public int startIndex;
    public int endIndex;

    public DrawItem(int type) {
        this.type = type;
    }

    public DrawItem copy() throws CloneNotSupportedException {
        // Object.clone gives a shallow copy first; the steps below replace the mutable Android
        // objects so edits to the copy leave this item alone.
        DrawItem item = (DrawItem) super.clone();
        if (this.path != null) {
            item.path = new Path(this.path);
        }
        if (this.paint != null) {
            item.paint = new Paint(this.paint);
        }
        if (this.points != null) {
            // Array clone makes a new array, but the PointF elements in it are still shared with
            // this item.
            item.points = this.points.clone();
        }
        if (this.bounds != null) {
            item.bounds = new RectF(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);
        }
        if (this.text != null) {
            item.text = this.text;
        }
        if (this.textPaint != null) {
            item.textPaint = new TextPaint(this.textPaint);
        }
        item.startIndex = this.startIndex;
        item.endIndex = this.endIndex;
        item.flags = this.flags;
        return item;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
