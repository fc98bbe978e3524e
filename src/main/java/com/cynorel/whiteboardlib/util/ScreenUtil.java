/*
 * Screen helpers: dp-to-pixel conversions that all delegate to DensityUtil.dp2px, screen size and
 * status bar height read from resources, and soft keyboard show and hide for a view.
 */
package com.cynorel.whiteboardlib.util;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ScreenUtil {

	/**
	 * Rounds to the nearest pixel: at density 1.5, 3 dp gives (int)(4.5 + 0.5) = 5.
	 */
	public static int dp2px(Context context, float dp) {
		return DensityUtil.dp2px(context, dp);
	}

	public static int dip2px(Context context, float dp) {
		return DensityUtil.dp2px(context, dp);
	}

	public static int dpToPx(Context context, float dp) {
		return DensityUtil.dp2px(context, dp);
	}

	/** The screen in pixels: x is the width, y the height. */
	public static Point getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static int getScreenWidth(Context context) {
		return getScreenSize(context).x;
	}

	public static int getStatusBarHeight(Context context) {
		// The framework dimen is looked up by name; the result is 0 when the system defines none.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static void showKeyboard(View view) {
		// Focus comes first, since the input method is shown for the focused view.
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the view's window token, so the view must be attached to a window.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
}
