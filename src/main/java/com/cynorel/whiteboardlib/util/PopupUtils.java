package com.cynorel.whiteboardlib.util;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class PopupUtils {

	/**
	 * With NO_GRAVITY, x and y are offsets from the window's top-left; view supplies the window.
	 */
	public static void showPopupAt(PopupWindow popup, View view, int x, int y) {
		popup.showAtLocation(view, Gravity.NO_GRAVITY, x, y);
	}
}
