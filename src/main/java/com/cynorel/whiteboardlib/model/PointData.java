/*
 * One touch sample: position, event time, pressure (null when not recorded) and tool type, which
 * defaults to finger. copy and clone both return a separate instance.
 */
package com.cynorel.whiteboardlib.model;

import android.graphics.PointF;
import android.view.MotionEvent;

public class PointData {
    public PointF point;
    public long eventTime = 0;
    public Float pressure = null;
    public int toolType = MotionEvent.TOOL_TYPE_FINGER;

    @Override
    public Object clone() {
        return copy();
    }

    public PointData copy() {
        PointData dp = new PointData();
        // point must be non-null here; a new PointF keeps edits to the copy's position off this
        // sample.
        dp.point = new PointF(point.x, point.y);
        dp.eventTime = eventTime;
        dp.toolType = toolType;
        if (pressure != null) {
            dp.pressure = new Float(pressure);
        }
        return dp;
    }

    @Override
    public String toString() {
        return "PenPoint{" +
                "point=" + point +
                ", eventTime=" + eventTime +
                ", pressure=" + pressure +
                ", toolType=" + toolType +
                '}';
    }
}
