/*
 * Builds a figure from a drag box: an apex on the upper edge, joined by two straight lines to the
 * ends of a flat ellipse along the lower edge. The ellipse's lower half is stroked solid and its
 * upper half dashed. buildEntries stores those two styled paths in entries, with one branch per
 * drag direction. drawBody fills the area each entry encloses, and the inherited draw then strokes
 * the entries over that fill.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.RegionIterator;

import java.util.List;

/**
 * Brace Shape
 */
public class BraceShape extends MultiPathShape {

    @Override
    public List<StyledPath> buildEntries(Path originalPath, Paint originalPaint, float minX, float minY, float maxX, float maxY) {
        // Each branch first clears entries. With zero width or height no branch runs, and the
        // entries from the last build are returned unchanged. The ellipse spans the full width and
        // 4.5/15 (0.3) of the height. Example: minX 0, minY 0, maxX 100, maxY 150 gives an ellipse
        // from y 105 to 150, its ends at y 127.5, and the apex at (50, 0).
        if (maxY > minY && maxX > minX) {
            entries.clear();

            Path path = new Path();
            RectF bounds = new RectF();
            bounds.left = minX;
            bounds.top = maxY - Math.abs(maxY - minY) / 15f * 4.5f;
            bounds.right = maxX;
            bounds.bottom = maxY;
            float leftEndY = (bounds.top + bounds.bottom) / 2;
            float rightEndY = (bounds.top + bounds.bottom) / 2;

            Path dashPath = new Path();
            // Android sweeps clockwise, so -180 through 0 traces the top half of the ellipse,
            // which gets the dashed paint.
            dashPath.addArc(bounds, -180f, 180f);

            Path solidPath = new Path();
            // 0 through 180 traces the bottom half; the two lines then join the ellipse ends to
            // the apex.
            solidPath.addArc(bounds, 0f, 180f);
            solidPath.moveTo(maxX, rightEndY);
            solidPath.lineTo((minX + maxX) / 2, minY);
            solidPath.lineTo(minX, leftEndY);

            path.addPath(solidPath);
            // Paints are copied, so later edits to originalPaint do not change the stored entries.
            entries.add(new StyledPath(path, new Paint(originalPaint)));

            Paint dashPaint = new Paint(originalPaint);
            // dashIntervals draws 5 units, then skips 20, starting at phase 0.
            dashPaint.setPathEffect(new DashPathEffect(dashIntervals, 0f));

            entries.add(new StyledPath(dashPath, dashPaint));

        } else if (maxY > minY && maxX < minX) {
            entries.clear();

            Path path = new Path();
            RectF bounds = new RectF();
            bounds.left = maxX;
            bounds.top = maxY - (maxY - minY) / 15f * 4.5f;
            bounds.right = minX;
            bounds.bottom = maxY;

            Path dashPath = new Path();
            dashPath.addArc(bounds, -180f, 180f);

            Path solidPath = new Path();
            solidPath.addArc(bounds, 0f, 180f);
            solidPath.moveTo(minX, (bounds.top + bounds.bottom) / 2);
            solidPath.lineTo((minX + maxX) / 2, minY);
            solidPath.lineTo(maxX, (bounds.top + bounds.bottom) / 2);

            path.addPath(solidPath);
            entries.add(new StyledPath(path, new Paint(originalPaint)));

            Paint dashPaint = new Paint(originalPaint);
            dashPaint.setPathEffect(new DashPathEffect(dashIntervals, 0f));

            entries.add(new StyledPath(dashPath, dashPaint));

        } else if (maxY < minY && maxX > minX) {
            entries.clear();

            Path path = new Path();
            RectF bounds = new RectF();
            bounds.left = minX;
            bounds.top = minY - Math.abs(maxY - minY) / 15f * 4.5f;
            bounds.right = maxX;
            bounds.bottom = minY;
            float apexX = (minX + maxX) / 2;

            Path dashPath = new Path();
            dashPath.moveTo(apexX, maxY);
            dashPath.addArc(bounds, -180f, 180f);

            Path solidPath = new Path();
            solidPath.addArc(bounds, 0f, 180f);
            solidPath.moveTo(maxX, (bounds.top + bounds.bottom) / 2);
            solidPath.lineTo(apexX, maxY);
            solidPath.lineTo(minX, (bounds.top + bounds.bottom) / 2);

            path.addPath(solidPath);
            entries.add(new StyledPath(path, new Paint(originalPaint)));

            Paint dashPaint = new Paint(originalPaint);
            dashPaint.setPathEffect(new DashPathEffect(dashIntervals, 0f));

            entries.add(new StyledPath(dashPath, dashPaint));

        } else if (maxY < minY && maxX < minX) {
            entries.clear();

            Path path = new Path();
            RectF bounds = new RectF();
            bounds.left = maxX;
            bounds.top = minY - Math.abs(maxY - minY) / 15f * 4.5f;
            bounds.right = minX;
            bounds.bottom = minY;
            float apexX = (minX + maxX) / 2;

            Path dashPath = new Path();
            dashPath.moveTo(apexX, maxY);
            dashPath.addArc(bounds, -180f, 180f);

            Path solidPath = new Path();
            solidPath.addArc(bounds, 0f, 180f);
            solidPath.moveTo(maxX, (bounds.top + bounds.bottom) / 2);
            solidPath.lineTo(apexX, maxY);
            solidPath.lineTo(minX, (bounds.top + bounds.bottom) / 2);

            path.addPath(solidPath);
            entries.add(new StyledPath(path, new Paint(originalPaint)));

            Paint dashPaint = new Paint(originalPaint);
            dashPaint.setPathEffect(new DashPathEffect(dashIntervals, 0f));

            entries.add(new StyledPath(dashPath, dashPaint));
        }
        return entries;
    }

    @Override
    public void drawBody(Canvas canvas) {
        // Each outline becomes a region clipped to its own bounds, truncated to int.
        // RegionIterator returns that region as rectangles, and each one is painted with
        // fillPaint.
        for (StyledPath wrappedPath : entries) {
            //fill inside
            Region outlineRegion = new Region();
            RectF bounds = new RectF();
            wrappedPath.outline.computeBounds(bounds, true);

            outlineRegion.setPath(wrappedPath.outline, new Region((int) bounds.left,
                    (int) bounds.top,
                    (int) bounds.right,
                    (int) bounds.bottom));

            RegionIterator iterator = new RegionIterator(outlineRegion);
            Rect r = new Rect();
            while (iterator.next(r)) {
                canvas.drawRect(r, fillPaint);
            }
        }
    }

    @Override
    public void applyMatrix(Matrix transformMatrix) {
        // After the reset and postConcat, mMatrix equals transformMatrix. Only the entry paths
        // move, not the outline field, and each call builds on earlier ones.
        mMatrix.reset();
        mMatrix.postConcat(transformMatrix);
        for (StyledPath wrappedPath : entries) {
            wrappedPath.outline.transform(mMatrix);
        }
    }

    @Override
    public void applyMatrixInPlace(Matrix transformMatrix) {
        mMatrix.reset();
        mMatrix.postConcat(transformMatrix);
        for (StyledPath wrappedPath : entries) {
            wrappedPath.outline.transform(mMatrix);
        }
    }

    @Override
    public int getType() {
        return 26;
    }
}
