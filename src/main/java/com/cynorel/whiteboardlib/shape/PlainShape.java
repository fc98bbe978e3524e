/*
 * A line shape that takes everything from StraightLineShape except its type code, 8.
 */
package com.cynorel.whiteboardlib.shape;

/**
 * Line
 */
public class PlainShape extends StraightLineShape {
    @Override
    public int getType() {
        return 8;
    }
}
