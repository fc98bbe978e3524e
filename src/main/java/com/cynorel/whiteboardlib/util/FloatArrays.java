package com.cynorel.whiteboardlib.util;

public class FloatArrays {
	// one bubble pass moving the largest value to the end, which is returned
	public static float maxOf(float[] array) {
		// Reorders the caller's array in place; empty gives 0. Example: {3,1,2} becomes {1,2,3}
		// and returns 3.
		if (array.length > 0) {
			for (int i=0; i<array.length-1; i++) {
				if (array[i] > array[i+1]) {
					float tf = array[i];array[i] = array[i+1]; array[i+1] = tf;
				}
			}
			return array[array.length - 1];
		}
		return 0.0f;
	}
	
	// one bubble pass moving the smallest value to the end, which is returned
	public static float minOf(float[] array) {
		// Also reorders in place; empty gives 0.
		if (array.length > 0) {
			for (int i=0; i<array.length-1; i++) {
				if (array[i] < array[i+1]) {
					float tf = array[i];array[i] = array[i+1]; array[i+1] = tf;
				}
			}
			return array[array.length - 1];
		}
		return 0.0f;
	}
}
