/*
 * Builds an arrow into the inherited outline: a shaft from start to end, plus two barbs that meet
 * at the end point. Each barb offset comes from computeOffset, which rotates the shaft vector by
 * the head angle and rescales it to the head length.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Path;

/**
 * Arrow
 */
public class ArrowShape extends FreehandShape {

    double headWidth = 50;
    double headHeight = 50;

    public ArrowShape() {
    }

    /**
     * outline must already be non-null, because it is only reset here. When start equals end
     * nothing changes, so computeOffset never divides by a zero length. With a head angle of 45
     * degrees and a length near 70.7, start (0,0) and end (100,0) give barbs at (50,-50) and
     * (50,50).
     */
    public void buildArrow(Path originalPath, float startX, float startY, float endX, float endY) {

        if (startX != endX || startY != endY) {
            outline.reset();
            outline.moveTo(startX, startY);
            double arrowAngle = Math.atan(headHeight / headWidth);
            double arrowLength = Math.sqrt(headHeight * headHeight + headWidth * headWidth);
            float offsetX = endX - startX;
            float offsetY = endY - startY;

            double[] offset1 = computeOffset(offsetX, offsetY, arrowAngle, true, arrowLength);
            double[] offset2 = computeOffset(offsetX, offsetY, -arrowAngle, true, arrowLength);

            double x3 = endX - offset1[0];
            double y3 = endY - offset1[1];
            double x4 = endX - offset2[0];
            double y4 = endY - offset2[1];

            int xx3 = new Double(x3).intValue();
            int yy3 = new Double(y3).intValue();
            int xx4 = new Double(x4).intValue();
            int yy4 = new Double(y4).intValue();

            outline.lineTo(endX, endY);

            Path arrowLine = new Path();
            arrowLine.moveTo(xx3, yy3);
            arrowLine.lineTo(endX, endY);
            arrowLine.lineTo(xx4, yy4);
            outline.addPath(arrowLine);
        }
    }

    /**
     * Rotates (offsetX, offsetY) by arrowAngle and scales the result to length; when in is false
     * the result stays {0, 0}.
     */
    public double[] computeOffset(float offsetX, float offsetY, double arrowAngle, boolean in, double length) {
        double[] dxy = new double[2];

        double dx_, dy_;

        dx_ = offsetX * Math.cos(arrowAngle) - offsetY * Math.sin(arrowAngle);
        dy_ = offsetX * Math.sin(arrowAngle) + offsetY * Math.cos(arrowAngle);

        if (in) {
            double distance = Math.sqrt(dx_ * dx_ + dy_ * dy_);
            double rx = dx_ / distance * length;
            double ry = dy_ / distance * length;
            dxy[0] = rx;
            dxy[1] = ry;
        }
        return dxy;
    }

    @Override
    public int getType() {
        return 9;
    }
}
