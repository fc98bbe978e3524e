package com.cynorel.whiteboardlib.util;

import android.content.Context;

public class DensityUtil {

	/** dp to whole pixels, rounded to the nearest pixel. */
	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds: 3 dp at density 1.5 is 4.5 + 0.5 = 5 px. A negative
		// result is cut toward zero instead.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Another name for dp2px, with the same rounding.
	 */
	public static int dpToPx(Context context, float dp) {
		return dp2px(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return dp2px(context, dp);
	}
}
