/*
 * Base for stroke builders: subclasses start and extend a stroke from PointData and return
 * affected bounds. paths collects each drawn piece, and path accumulates the whole stroke.
 */
package com.cynorel.whiteboardlib.stroke;

import android.graphics.Path;
import android.graphics.RectF;

import com.cynorel.whiteboardlib.model.PointData;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseStroke {
    protected List<Path> paths = new ArrayList<>();
    protected List<Path> pendingPaths = new ArrayList<>();
    protected Path path = new Path();

    public abstract float getWidth();

    public abstract void setWidth(float width);

    public abstract RectF extendStroke(PointData pointData);

    public abstract RectF beginStroke(PointData pointData);

    public void reset() {
        // Only the two lists are emptied; the accumulated path keeps its contours.
        paths.clear();
        pendingPaths.clear();
    }

    public List<Path> getPaths() {
        return paths;
    }

    public Path getPath() {
        return path;
    }
}
