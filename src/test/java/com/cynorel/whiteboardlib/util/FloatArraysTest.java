/*
 * Checks FloatArrays.maxOf and minOf on a small array, and that maxOf of an empty array gives 0.
 */
package com.cynorel.whiteboardlib.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloatArraysTest {

    @Test
    public void maxOfAndMinOfReturnTheExtremes() {
        assertEquals(3f, FloatArrays.maxOf(new float[]{3, 1, 2}), 0);
        assertEquals(1f, FloatArrays.minOf(new float[]{3, 1, 2}), 0);
        assertEquals(0f, FloatArrays.maxOf(new float[0]), 0);
    }
}
