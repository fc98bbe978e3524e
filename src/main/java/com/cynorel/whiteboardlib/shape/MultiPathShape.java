/*
 * Base for shapes drawn as a list of styled paths, each with its own outline and paint. Subclasses
 * fill entries in buildEntries and paint the interior in drawBody. draw calls drawBody first and
 * then strokes each entry, so the strokes sit on top.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

/**
 * Shape with multiple paths
 */
public abstract class MultiPathShape extends Shape {

    /**
     * outline path
     */
    public Path outline;
    /**
     * Extra paths
     */
    List<Path> extraPaths = new ArrayList<Path>();

    /**
     * Intervals of dash path
     */
    public float dashIntervals[] = {5.0f, 20.0f};
    /**
     * Scratch matrix that subclasses reset and reuse in their matrix methods.
     */
    Matrix mMatrix = new Matrix();
    public List<StyledPath> entries = new ArrayList<>();

    public MultiPathShape() {
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copyShape();
    }

    @Override
    public Shape copy() throws CloneNotSupportedException {
        MultiPathShape copiedShape = (MultiPathShape) super.copy();

        // paint and fillPaint are copied without a null check, so both must be set before the
        // shape is copied.
        copiedShape.paint = new Paint(paint);
        copiedShape.fillPaint = new Paint(fillPaint);
        // Each entry gets a new Path and Paint, so the copy's paths can be transformed without
        // moving this shape's.
        copiedShape.entries = new ArrayList<>();
        for (StyledPath path : entries) {
            copiedShape.entries.add(new StyledPath(new Path(path.outline), new Paint(path.paint)));
        }
        return copiedShape;
    }

    /**
     * Replaces the target's entries with copies of these entries; target must be non-null.
     */
    public void copyEntriesTo(MultiPathShape target) {
        target.entries.clear();
        for (StyledPath path : entries) {
            target.entries.add(new StyledPath(new Path(path.outline), new Paint(path.paint)));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        drawBody(canvas);
        for (StyledPath wrappedPath : entries) {
            canvas.drawPath(wrappedPath.outline, wrappedPath.paint);
        }
    }

    public abstract void drawBody(Canvas canvas);

    /**
     * Build component paths with original path and coordinates
     *
     * @return path data
     */
    public abstract List<StyledPath> buildEntries(Path originalPath, Paint originalPaint, float minX, float minY, float maxX, float maxY);

    /**
     * Inner, non-static class, so each instance is created through an enclosing MultiPathShape, as
     * buildEntries does.
     */
    public class StyledPath {

        public Paint paint;

        public Path outline;

        public StyledPath(Path path, Paint paint) {
            this.paint = paint;
            this.outline = path;
        }
    }
}
