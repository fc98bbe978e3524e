/*
 * Builds a four-vertex solid from a drag rectangle as two entries: a dashed edge between the left
 * and right vertices, then a solid path with the four-sided outline and the apex-to-bottom edge.
 * buildEntries rebuilds the shared entries list on each call. drawBody fills the area each entry
 * encloses with fillPaint, and both matrix methods transform every entry path in place.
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

public class TriangleShape extends MultiPathShape {

    @Override
    public List<StyledPath> buildEntries(Path path, Paint paint, float screenStartX, float screenStartY, float screenStopX, float screenStopY) {
        // Each branch handles one drag direction, and all four give the same figure within the
        // drag box: apex at the top middle, left vertex 5/6 down the left edge, bottom vertex 3/4
        // across the bottom edge and right vertex 3/4 down the right edge. Equal X or Y values
        // match no branch and leave entries from the previous build.
        if (screenStopY > screenStartY && screenStopX > screenStartX) {
            // Cleared first because entries is reused between builds.
            entries.clear();

            Path clip = new Path();
            // 1为顶点，2、3、4依次为左、下、右三点
            float x1 = (screenStartX + screenStopX) / 2f;
            float y1 = screenStartY;
            clip.moveTo(x1, y1);

            // Example: start (0,0) and stop (120,60) give apex (60,0), left (0,50), bottom (90,60)
            // and right (120,45).
            float x2 = screenStartX;
            float y2 = screenStartY + (screenStopY - screenStartY) / 6f * 5;
            clip.lineTo(x2, y2);

            float x3 = screenStartX + (screenStopX - screenStartX) / 4f * 3;
            float y3 = screenStopY;
            clip.lineTo(x3, y3);

            float x4 = screenStopX;
            float y4 = screenStartY + (screenStopY - screenStartY) / 4f * 3;
            clip.lineTo(x4, y4);

            clip.lineTo(x1, y1);

            // 1到3的连线并入轮廓
            Path dotPath = new Path();
            dotPath.moveTo(x1, y1);
            dotPath.lineTo(x3, y3);
            // addPath appends the apex-to-bottom edge as a separate contour of the solid path, so
            // it takes the outline's paint.
            clip.addPath(dotPath);

            // 2到4的连线为虚线
            dotPath = new Path();
            dotPath.moveTo(x2, y2);
            dotPath.lineTo(x4, y4);
            Paint dotPaint = new Paint(paint);
            dotPaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
            entries.add(new StyledPath(dotPath, dotPaint));
            entries.add(new StyledPath(clip, new Paint(paint)));
        } else if (screenStopY < screenStartY && screenStopX > screenStartX) {
            entries.clear();

            Path clip = new Path();
            // 四个顶点
            float[] x1y1 = new float[]{(screenStartX + screenStopX)/2f, screenStopY};
            // Example: start (0,60) and stop (120,0) give apex (60,0), right (120,45), bottom
            // (90,60) and left (0,50), the same figure as dragging down.
            float[] x2y2 = new float[]{screenStopX, screenStopY + Math.abs(screenStartY - screenStopY) / 4f * 3};
            float[] x3y3 = new float[]{Math.abs(screenStartX - screenStopX) / 4f * 3 + screenStartX, screenStartY};
            float[] x4y4 = new float[]{screenStartX, Math.abs(screenStartY - screenStopY) / 6f * 5 + screenStopY};
            clip.moveTo(x1y1[0], x1y1[1]);
            clip.lineTo(x4y4[0], x4y4[1]);
            clip.lineTo(x3y3[0], x3y3[1]);
            clip.lineTo(x2y2[0], x2y2[1]);
            clip.lineTo(x1y1[0], x1y1[1]);
            Path dotPath = new Path();
            dotPath.moveTo(x1y1[0], x1y1[1]); // x1y1、x3y3
            dotPath.lineTo(x3y3[0], x3y3[1]);
            clip.addPath(dotPath);
            dotPath = new Path();
            // The dashed edge joins the left and right vertices, as in the first branch.
            dotPath.moveTo(x4y4[0], x4y4[1]); // x2y2、x4y4
            dotPath.lineTo(x2y2[0], x2y2[1]);

            Paint dotPaint = new Paint(paint);
            dotPaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
            entries.add(new StyledPath(dotPath, dotPaint));
            entries.add(new StyledPath(clip, new Paint(paint)));
        } else if (screenStopY < screenStartY && screenStopX < screenStartX) {
            entries.clear();

            Path clip = new Path();
            // 四个顶点
            float[] x1y1 = new float[]{(screenStartX + screenStopX)/2f, screenStopY};
            float[] x2y2 = new float[]{screenStartX, screenStopY + Math.abs(screenStartY - screenStopY) / 4f * 3};
            float[] x3y3 = new float[]{Math.abs(screenStartX - screenStopX) / 4f * 3 + screenStopX, screenStartY};
            float[] x4y4 = new float[]{screenStopX, Math.abs(screenStartY - screenStopY) / 6f * 5 + screenStopY};
            clip.moveTo(x1y1[0], x1y1[1]);
            clip.lineTo(x4y4[0], x4y4[1]);
            clip.lineTo(x3y3[0], x3y3[1]);
            clip.lineTo(x2y2[0], x2y2[1]);
            clip.lineTo(x1y1[0], x1y1[1]);
            Path dotPath = new Path();
            dotPath.moveTo(x1y1[0], x1y1[1]); // x1y1、x3y3
            dotPath.lineTo(x3y3[0], x3y3[1]);
            clip.addPath(dotPath);
            dotPath = new Path();
            dotPath.moveTo(x4y4[0], x4y4[1]); // x2y2、x4y4
            dotPath.lineTo(x2y2[0], x2y2[1]);

            Paint dotPaint = new Paint(paint);
            dotPaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
            entries.add(new StyledPath(dotPath, dotPaint));
            entries.add(new StyledPath(clip, new Paint(paint)));
        } else if (screenStopY > screenStartY && screenStopX < screenStartX) {
            entries.clear();

            Path clip = new Path();
            // 四个顶点
            float[] x1y1 = new float[]{(screenStartX + screenStopX)/2f, screenStartY};
            float[] x2y2 = new float[]{screenStartX, screenStartY + Math.abs(screenStopY - screenStartY) / 4f * 3};
            float[] x3y3 = new float[]{Math.abs(screenStopX - screenStartX) / 4f * 3 + screenStopX, screenStopY};
            float[] x4y4 = new float[]{screenStopX, Math.abs(screenStopY - screenStartY) / 6f * 5 + screenStartY};
            clip.moveTo(x1y1[0], x1y1[1]);
            clip.lineTo(x4y4[0], x4y4[1]);
            clip.lineTo(x3y3[0], x3y3[1]);
            clip.lineTo(x2y2[0], x2y2[1]);
            clip.lineTo(x1y1[0], x1y1[1]);
            Path dotPath = new Path();
            dotPath.moveTo(x1y1[0], x1y1[1]); // x1y1、x3y3
            dotPath.lineTo(x3y3[0], x3y3[1]);
            clip.addPath(dotPath);
            dotPath = new Path();
            dotPath.moveTo(x4y4[0], x4y4[1]); // x2y2、x4y4
            dotPath.lineTo(x2y2[0], x2y2[1]);

            Paint dotPaint = new Paint(paint);
            dotPaint.setPathEffect(new DashPathEffect(dashIntervals, 0));
            entries.add(new StyledPath(dotPath, dotPaint));
            entries.add(new StyledPath(clip, new Paint(paint)));
        }
        // Returns the shared entries list itself, which the next build clears.
        return entries;
    }

    @Override
    public void drawBody(Canvas canvas) {
        // Region.setPath rasterises each entry path within a clip of its truncated bounds, and
        // RegionIterator yields the covering rectangles, each drawn with fillPaint in entry order.
        for (StyledPath entry : entries) {
            Region region = new Region();
            RectF rectF = new RectF();
            entry.outline.computeBounds(rectF, true);

            Region clip = new Region((int)rectF.left, (int)rectF.top, (int)rectF.right, (int)rectF.bottom);
            region.setPath(entry.outline, clip);
            RegionIterator regionIterator = new RegionIterator(region);
            Rect rect = new Rect();
            while (regionIterator.next(rect)) {
                canvas.drawRect(rect, fillPaint);
            }
        }
    }

    @Override
    public void applyMatrix(Matrix matrix) {
        // After reset and postConcat, mMatrix holds only the given matrix; every entry path is
        // transformed in place, so repeated calls compound.
        mMatrix.reset();
        mMatrix.postConcat(matrix);
        for (StyledPath entry : entries) {
            entry.outline.transform(mMatrix);
        }
    }

    @Override
    public void applyMatrixInPlace(Matrix matrix) {
        mMatrix.reset();
        mMatrix.postConcat(matrix);
        for (StyledPath entry : entries) {
            entry.outline.transform(mMatrix);
        }
    }

    @Override
    public int getType() {
        return 27;
    }
}
