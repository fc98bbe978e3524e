/*
 * Tests whether two line segments intersect, first with a bounding-box rejection and then with
 * cross-product straddle tests.
 */
package com.cynorel.whiteboardlib.util;

import android.graphics.PointF;

public class GeometryUtils {

    /**
     * The sign tells which side of line p0p1 the point p2 is on; the result is zero when the three
     * points are collinear.
     */
    private static float crossProduct(PointF p0, PointF p1, PointF p2){
        float x1 = p1.x - p0.x;
        float y1 = p1.y - p0.y;
        float x2 = p2.x - p0.x;
        float y2 = p2.y - p0.y;
        return x1*y2 - x2*y1;
    }

    /*
     * check if line segments p1p2 and p3p4 have intersection
     * */
    private static boolean segmentsOverlap(PointF p1, PointF p2, PointF p3, PointF p4){
        float minX1 = Math.min(p1.x, p2.x);
        float maxX1 = Math.max(p1.x, p2.x);
        float minY1 = Math.min(p1.y, p2.y);
        float maxY1 = Math.max(p1.y, p2.y);
        float minX2 = Math.min(p3.x, p4.x);
        float maxX2 = Math.max(p3.x, p4.x);
        float minY2 = Math.min(p3.y, p4.y);
        float maxY2 = Math.max(p3.y, p4.y);

        if (maxX1 < minX2 || maxY1<minY2 || minX1 > maxX2 || minY1 > maxY2) return false;

        float cp21 = crossProduct(p1, p2, p3);
        float cp22 = crossProduct(p1, p2, p4);
        float cp11 = crossProduct(p3, p4, p1);
        float cp12 = crossProduct(p3, p4, p2);
        // Both ends of one segment on the same side of the other segment's line means there is no
        // crossing. A product of zero, meaning an endpoint touches the line, counts as
        // intersecting. Example: (0,0)-(2,2) against (0,2)-(2,0) gives 4 and -4.
        if (cp21*cp22 > 0) return false;
        if (cp11*cp12 > 0) return false;
        return true;
    }

    public static boolean segmentsIntersect(PointF p1, PointF p2, PointF p3, PointF p4 ){
        return segmentsOverlap(p1, p2, p3, p4);
    }

}
