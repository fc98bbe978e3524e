/*
 * Measures as an ImageView normally, then makes its height equal to the measured width, so the
 * view is always square with its side set by the width.
 */
package com.cynorel.whiteboardlib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

class SquaredImageView extends ImageView {

	public SquaredImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		setMeasuredDimension(width, width);
	}
}
