package com.cynorel.whiteboardlib.view;

/**
 * Marks along a stroke's length where a rubber-band selection enters or leaves the stroke.
 */
public class SegmentHelper {

    public static class SegmentMark {
        /** Distance along the stroke. */
        public float position;
        /** 1 where the stroke enters the selection, 2 where it leaves it. */
        public int state;

        /**
         * state is stored as given; only 1 and 2 carry a meaning.
         */
        public SegmentMark(float position, int state) {
            this.position = position;
            this.state = state;
        }
    }
}
