/*
 * Appends an open arrowhead to the caller's path: two wing segments that meet at the end point,
 * with no base line. Each wing point is the end point minus the offset that computeOffset returns
 * for angle +theta or -theta. Theta is atan(headHeight/headWidth), and the wing length is the
 * hypotenuse of those two values.
 */
package com.cynorel.whiteboardlib.shape;

import android.graphics.Path;

/**
 * 箭头 两旁是实线 底部是无填充
 */
public class ArrowHeadShape extends ArrowShape {
    public void appendArrowHead(Path path, float startX, float startY,
                                float endX, float endY) {
        // A zero-length segment has no direction, so nothing is appended.
        if (startX == endX && startY == endY) {
            return;
        }
        Path arrowShape = new Path();

        arrowShape.moveTo(endX, endY);
        // 箭头角度反正切
        double theta = Math.atan(headHeight / headWidth);
        // 箭头长度
        double hLength = Math.sqrt(headHeight * headHeight + headWidth
                * headWidth);
        float dX = endX - startX;
        float dY = endY - startY;
        double[] offset1 = computeOffset(dX, dY, +theta, true, hLength);
        double[] offset2 = computeOffset(dX, dY, -theta, true, hLength);
        double h1X = endX - offset1[0];
        double h1Y = endY - offset1[1];
        double h2X = endX - offset2[0];
        double h2Y = endY - offset2[1];

        // Truncation toward zero puts the wing tips on whole-pixel coordinates.
        int wing1X = new Double(h1X).intValue();
        int wing1Y = new Double(h1Y).intValue();
        int wing2X = new Double(h2X).intValue();
        int wing2Y = new Double(h2Y).intValue();

        arrowShape.lineTo(endX, endY);

        Path leftPath = new Path();
        leftPath.moveTo(wing1X, wing1Y);
        leftPath.lineTo(endX, endY);
        leftPath.lineTo(wing2X, wing2Y);
        path.addPath(leftPath);
        path.addPath(arrowShape);
    }

    @Override
    public int getType() {
        // Type code 11 identifies this shape.
        return 11;
    }

}
