/*
 * Builds a stroke from a triangular nib sized by width and optional pressure, and joins
 * consecutive triangles with closed pieces. beginStroke must run first, because it adds the first
 * triangle, seeds prevPoints and sets lastPoint, which extendStroke reads. Each extendStroke
 * averages the stored triangle with the new one into a smoothed triangle. It then uses
 * findCrossings to pick two vertices on each pair of triangles and links prevPoints to the
 * smoothed vertices. Every piece goes into both the paths list and the combined path, and
 * extendStroke returns null or a fixed rect when it draws nothing.
 */
package com.cynorel.whiteboardlib.stroke;

import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.cynorel.whiteboardlib.model.PointData;
import com.cynorel.whiteboardlib.util.GeometryUtils;

public class TriangleStroke extends BaseStroke {

    /**
     * Vertices of the triangle for the latest accepted input point. All three slots stay null
     * until extendStroke first stores a triangle.
     */
    private PointF[] points = new PointF[3];
    /**
     * Triangle from which the next joining piece starts: the begin triangle at first, then the
     * smoothed triangle of the last drawn piece.
     */
    private PointF[] prevPoints = new PointF[3];

    /**
     * Index pair taken from the last drawn piece's smoothed-triangle crossings. The next call
     * compares it with its own prevPoints crossings to decide whether to add the whole previous
     * triangle.
     */
    private int lastA = -1;
    private int lastB = -1;
    private int lastI = -1;
    private int lastJ = -1;

    private float width;
    private PointF lastPoint = null;

    @Override
    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public float getWidth() {
        return this.width;
    }

    @Override
    public RectF beginStroke(PointData pointData) {
        // w is half the width, scaled by pressure when present. Example: width 20 at point
        // (100,100) gives w 10 and the vertices (90,90), (93.5,106.5) and (101.5,101.5), and
        // pressure 0.5 halves w to 5.
        float w = this.width/2;
        if (pointData.pressure != null) {
            w = pointData.pressure * this.width/2;
        }

        // 确定笔迹的三个控制点
        PointF p1 = new PointF(pointData.point.x - w, pointData.point.y - w);
        PointF p2 = new PointF(pointData.point.x -  0.65f*w,  pointData.point.y + 0.65f* w);
        PointF p3 = new PointF(pointData.point.x +  0.15f*w,  pointData.point.y + 0.15f* w);

        Path npath = new Path();
        npath.moveTo(p1.x, p1.y);
        npath.quadTo(p1.x, p2.y, p2.x, p2.y);
        npath.quadTo(p3.x, p2.y, p3.x, p3.y);
        npath.quadTo(p3.x, p1.y, p1.x, p1.y);
        npath.close();

        this.path.addPath(npath);
        getPaths().add(npath);

        prevPoints[0] = p1;
        prevPoints[1] = p2;
        prevPoints[2] = p3;

        RectF r = new RectF();
        lastPoint = new PointF(pointData.point.x, pointData.point.y);
        npath.computeBounds(r, true);
        return r;
    }

    /**
     * 以三角形笔头延伸笔迹：找出上一个三角形与当前三角形、当前三角形与平滑三角形之间交错的两个顶点，
     * 再用这些顶点连接成新的一段闭合路径。
     */
    @Override
    public RectF extendStroke(PointData pointData) {
        float w = this.width / 2;
        if (pointData.pressure != null) {
            w = pointData.pressure * this.width / 2;
        }
        // A point in the same integer pixel as the last accepted one is skipped. For example,
        // (100.9,100.1) followed by (100.2,100.7) both truncate to (100,100), so the fixed rect
        // (0,0,1,1) is returned and no state changes.
        if ((int) pointData.point.x == (int) lastPoint.x &&
                (int)pointData.point.y == (int)lastPoint.y) {
            return new RectF(0,0,1,1);
        } else {
            lastPoint.x = pointData.point.x;
            lastPoint.y = pointData.point.y;
        }

        PointF np1 = new PointF(pointData.point.x - w, pointData.point.y - w);
        PointF np2 = new PointF(pointData.point.x - 0.65f * w, pointData.point.y + 0.65f * w);
        PointF np3 = new PointF(pointData.point.x + 0.15f * w, pointData.point.y + 0.15f * w);

        // Until a triangle is stored, the new triangle is only kept and null is returned, as in
        // the two early exits below.
        if (points[0] == null || points[1] == null || points[2] == null) {
            points[0] = np1;
            points[1] = np2;
            points[2] = np3;
            return null;
        }

        // 通过前后两个当前点的中心点得出一个新的中间三角跟原来的进行计算判断
        PointF[] smoothPoints = {
                new PointF(points[0].x / 2 + np1.x / 2,
                        points[0].y / 2 + np1.y / 2),
                new PointF(points[1].x / 2 + np2.x / 2,
                        points[1].y / 2 + np2.y / 2),
                new PointF(points[2].x / 2  + np3.x / 2,
                        points[2].y / 2  + np3.y / 2)};

        // 通过后面两个三角形找到三个点里面的两个点，这个点将用于延伸进行相交计算
        int ret1[] = findCrossings(prevPoints, points);
        // ret1 compares the edges of prevPoints with the vertices of points. When no crossing is
        // found, only points advances, and prevPoints keeps the older triangle for the next call.
        if (ret1[0] == -1 || ret1[1] == -1) {
            this.points[0] = np1;
            this.points[1] = np2;
            this.points[2] = np3;
            return null;
        }
        // 通过points和smoothPoints进行再次找相交的点
        int ret2[] = findCrossings(this.points, smoothPoints);
        if (ret2[0] == -1 || ret2[1] == -1) {
            this.points[0] = np1;
            this.points[1] = np2;
            this.points[2] = np3;
            return null;
        }

        // a and b run from the older triangle to the current one at the ret1 vertices; c and d run
        // from the current triangle to the smoothed one at the ret2 vertices.
        Segment a = new Segment(prevPoints[ret1[0]], points[ret1[0]]);
        Segment b = new Segment(prevPoints[ret1[1]], points[ret1[1]]);
        Segment c = new Segment(points[ret2[0]], smoothPoints[ret2[0]]);
        Segment d = new Segment(points[ret2[1]], smoothPoints[ret2[1]]);

        Path newPath = new Path();
        // When the older edge and the smoothed edge cross, the corners alternate between the two
        // edges. The sign of cross, meaning the side of the older edge on which
        // smoothPoints[ret2[0]] lies, picks which smoothed vertex is visited second.
        if (GeometryUtils.segmentsIntersect(prevPoints[ret1[0]], prevPoints[ret1[1]], smoothPoints[ret2[0]], smoothPoints[ret2[1]])) {
            // 上一条边的向量
            PointF p1p2 = new PointF();
            p1p2.x = prevPoints[ret1[1]].x - prevPoints[ret1[0]].x;
            p1p2.y = prevPoints[ret1[1]].y - prevPoints[ret1[0]].y;
            // 平滑三角形的交错点相对于边起点的向量
            PointF p1p3 = new PointF();
            p1p3.x = smoothPoints[ret2[0]].x - prevPoints[ret1[0]].x;
            p1p3.y = smoothPoints[ret2[0]].y - prevPoints[ret1[0]].y;
            // 通过边向量和与边相关的点的向量，计算叉乘结果
            float cross = p1p2.x * p1p3.y - p1p2.y * p1p3.x;
            if (cross < 0) {
                // 4点构成的新线段路径
                newPath.moveTo(prevPoints[ret1[0]].x, prevPoints[ret1[0]].y);
                newPath.lineTo(smoothPoints[ret2[1]].x, smoothPoints[ret2[1]].y);
                newPath.lineTo(prevPoints[ret1[1]].x, prevPoints[ret1[1]].y);
                newPath.lineTo(smoothPoints[ret2[0]].x, smoothPoints[ret2[0]].y);
                newPath.close();

                this.path.addPath(newPath);
                getPaths().add(newPath);
            } else {
                newPath.moveTo(prevPoints[ret1[0]].x, prevPoints[ret1[0]].y);
                newPath.lineTo(smoothPoints[ret2[0]].x, smoothPoints[ret2[0]].y);
                newPath.lineTo(prevPoints[ret1[1]].x, prevPoints[ret1[1]].y);
                newPath.lineTo(smoothPoints[ret2[1]].x, smoothPoints[ret2[1]].y);
                newPath.close();

                this.path.addPath(newPath);
                getPaths().add(newPath);
            }
        } else {
            // 用a与c、b与d的交点作为控制点；交点离顶点太远时改用两个延长点做三次贝塞尔曲线

            PointF cross0 = null;
            PointF c0 = null;
            PointF c3 = null;
            // a ends and c starts at vertices of points, so they meet when ret1[0] and ret2[0]
            // name the same vertex. Otherwise the corner uses the crossing of their lines, or
            // a.end if the lines are parallel, or a cubic curve if the crossing is more than 6
            // units from the vertex.
            if (a.end.equals(c.start)) {
                cross0 = a.end;
            } else {
                cross0 = a.intersect(c);
                if (cross0 == null) {
                    cross0 = a.end;
                } else if (distance(cross0, points[ret1[0]]) > 6) {
                    // c0 and c3 are set exactly when cross0 is cleared, and c1 and c2 likewise
                    // with cross1, so the cubicTo calls below always get non-null points.
                    c0 = extendPoint(prevPoints[ret1[0]], points[ret1[0]], 6);
                    c3 = extendPoint(smoothPoints[ret2[0]], points[ret2[0]], 6);
                    cross0 = null;
                }
            }

            PointF cross1 = null;
            PointF c1 = null;
            PointF c2 = null;
            if (b.end.equals(d.start)) {
                cross1 = b.end;
            } else {
                cross1 =  b.intersect(d);
                if (cross1 == null) {
                    cross1 = b.end;
                } else if (distance(cross1, points[ret1[1]]) > 6) {
                    c1 = extendPoint(prevPoints[ret1[1]], points[ret1[1]], 6);
                    c2 = extendPoint(smoothPoints[ret2[1]], points[ret2[1]], 6);
                    cross1 = null;
                }
            }

            newPath = new Path();
            // The piece runs along the older edge, curves to the smoothed vertex on the
            // ret1[1]/ret2[1] side, follows the smoothed edge, and curves back to its start.
            newPath.moveTo(prevPoints[ret1[0]].x, prevPoints[ret1[0]].y);
            newPath.lineTo(prevPoints[ret1[1]].x, prevPoints[ret1[1]].y);
            if (cross1 == null) {
                newPath.cubicTo(c1.x, c1.y, c2.x, c2.y, smoothPoints[ret2[1]].x, smoothPoints[ret2[1]].y);
            } else {
                newPath.quadTo(cross1.x, cross1.y, smoothPoints[ret2[1]].x, smoothPoints[ret2[1]].y);
            }
            newPath.lineTo(smoothPoints[ret2[0]].x, smoothPoints[ret2[0]].y);
            if (cross0 == null) {
                newPath.cubicTo(c3.x, c3.y, c0.x, c0.y, prevPoints[ret1[0]].x, prevPoints[ret1[0]].y);
            } else {
                newPath.quadTo(cross0.x, cross0.y, prevPoints[ret1[0]].x, prevPoints[ret1[0]].y);
            }
            newPath.close();

            this.path.addPath(newPath);
            getPaths().add(newPath);
        }

        // 上次记录的交错点索引与这次的不一致时，补画上一个三角形
        if (lastA != -1 && lastB != -1 && !(lastA == ret1[0] && lastB == ret1[1]) && !(lastB == ret1[0] && lastA == ret1[1])) {
            Path newPath1 = new Path();
            newPath1.moveTo(prevPoints[0].x, prevPoints[0].y);
            newPath1.lineTo(prevPoints[1].x, prevPoints[1].y);
            newPath1.lineTo(prevPoints[2].x, prevPoints[2].y);
            newPath1.close();

            this.path.addPath(newPath1);
            getPaths().add(newPath1);
        }

        lastA = ret2[0];
        lastB = ret2[1];
        lastI = ret1[0];
        lastJ = ret1[1];

        this.prevPoints = smoothPoints;

        // 记录此次三角形笔迹的三个顶点，用于下次延续使用
        this.points[0] = np1;
        this.points[1] = np2;
        this.points[2] = np3;

        RectF r = new RectF();
        // r2 has the same bounds as r, so the union leaves r as it is. The returned rect covers
        // newPath only, not the extra triangle added above.
        newPath.computeBounds(r, true);

        RectF r2 = new RectF();
        newPath.computeBounds(r2, true);
        r.union(r2);

        return r;
    }

    private float distance(PointF p1, PointF p2) {
        PointF v1 = new PointF(p2.x - p1.x, p2.y - p1.y);
        return v1.length();
    }

    /** 沿p1到p2的方向，把p2再延长size的距离
     */
    private PointF extendPoint(PointF p1, PointF p2, float size) {
        PointF v = new PointF(p2.x - p1.x, p2.y - p1.y);
        // Example: p1 (0,0), p2 (3,4) and size 6 give length 5, step (3.6,4.8) and result
        // (6.6,8.8). When p1 equals p2 the length is 0, and float division yields NaN.
        float len = v.length();
        v.x = size * v.x / len;
        v.y = size * v.y / len;
        v.x = p2.x + v.x;
        v.y = p2.y + v.y;
        return v;
    }

    /**
     * 对a的三条边依次与b中对应的点做叉乘，根据叉乘小于0的边确定两个交错点的索引，找不到时为-1
     */
    public int[] findCrossings(PointF[] a, PointF[] b) {
        // Edge 0-1, edge 1-2 and edge 2-0 of a are each tested against the vertex of b at the
        // edge's start index. A negative result on edge 0-1 alone gives (0,1), on 1-2 alone (1,2),
        // and on 2-0 alone (2,0). Edges 0-1 and 1-2 give (0,2), 0-1 and 2-0 give (2,1), 1-2 and
        // 2-0 give (1,0), and all three give (2,1). No negative result gives (-1,-1), so the two
        // entries are -1 together or not at all.
        int ret[] = new int[2];
        ret[0] = -1;
        ret[1] = -1;

        PointF p1p2 = new PointF();
        p1p2.x = a[1].x - a[0].x;
        p1p2.y = a[1].y - a[0].y;
        PointF p1p3 = new PointF();
        p1p3.x = b[0].x - a[0].x;
        p1p3.y = b[0].y - a[0].y;
        // Example: a[0] (0,0), a[1] (10,0) and b[0] (5,-5) give edge (10,0) and offset (5,-5), so
        // 10*(-5) - 0*5 = -50 and this edge counts.
        float cross01 = p1p2.x * p1p3.y - p1p2.y * p1p3.x;

        if (cross01 < 0) {
            ret[0] = 0;
            ret[1] = 1;
        }

        PointF p2p3 = new PointF();
        p2p3.x = a[2].x - a[1].x;
        p2p3.y = a[2].y - a[1].y;
        PointF p2p4 = new PointF();
        p2p4.x = b[1].x - a[1].x;
        p2p4.y = b[1].y - a[1].y;
        float cross12 = p2p3.x * p2p4.y - p2p3.y * p2p4.x;

        if (cross12 < 0) {
            if (ret[0] == -1) {
                ret[0] = 1;
                ret[1] = 2;
            } else {
                ret[0] = 0;
                ret[1] = 2;
            }
        }

        PointF p3p1 = new PointF();
        p3p1.x = a[0].x - a[2].x;
        p3p1.y = a[0].y - a[2].y;
        PointF p3p5 = new PointF();
        p3p5.x = b[2].x - a[2].x;
        p3p5.y = b[2].y - a[2].y;
        float cross20 = p3p1.x * p3p5.y - p3p1.y * p3p5.x;

        if (cross20 < 0) {
            if (ret[0] == -1) {
                ret[0] = 2;
                ret[1] = 0;
            } else {
                if (ret[0] == 0) {
                    ret[0] = 2;
                    ret[1] = 1;
                } else {
                    ret[0] = 1;
                    ret[1] = 0;
                }
            }
        }

        return ret;
    }

    private static class Segment {
        // 起点
        public PointF start;
        // 终点
        public PointF end;
        // 方向向量
        public PointF direction;
        public Segment(PointF a, PointF b) {
            start = a;
            end = b;
            direction = new PointF(end.x - start.x, end.y - start.y);
        }

        /** 计算和b边所在直线的交点（两条边都按直线延伸），两线平行时返回null
         */
        public PointF intersect(Segment b) {
            // numerator/denominator is the fraction along b at which the two lines meet, and a
            // zero denominator means the lines are parallel or coincide. Example: this from (0,0)
            // to (10,0) and b from (5,-5) to (5,5) give -50/-100 = 0.5 and the intersection (5,0).
            PointF intersection = new PointF(0, 0);

            float numerator = (this.end.y - this.start.y) * (this.start.x - b.start.x) -
                    (this.end.x - this.start.x) * (this.start.y - b.start.y);
            float denominator = (this.end.y - this.start.y) * (b.end.x - b.start.x) -
                    (this.end.x - this.start.x) * (b.end.y - b.start.y);
            if (denominator == 0) {
                return null;
            }
            // 求x坐标
            // (x-x0)/(x1-x0) = numerator/denominator
            intersection.x = b.start.x + ((b.end.x - b.start.x) * numerator) / denominator;
            // 求y坐标
            // (y-y0)/(y1-y0) = numerator/denominator
            intersection.y = b.start.y + ((b.end.y - b.start.y) * numerator) / denominator;

            return intersection;
        }
    }
}
