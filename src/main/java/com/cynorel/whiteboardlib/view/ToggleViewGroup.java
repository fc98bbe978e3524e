/*
 * A LinearLayout whose content the user drags sideways with a finger by scrolling the group, with
 * the first child as the moving part. Moves are clamped between the start position and the free
 * space to the child's right. On release, a drag past half the width reports status 1 to the
 * listener. In every case a Scroller then animates the content back to scroll 0, with
 * computeScroll applying each frame.
 */
package com.cynorel.whiteboardlib.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.cynorel.whiteboardlib.util.Logger;

public class ToggleViewGroup extends LinearLayout {
	public final String TAG = getClass().getName();
	private Scroller scroller;
	private float lastX;
	StatusListener statusListener;
	int status = 0;
	boolean dragging = false;

	public ToggleViewGroup(Context context) {
		super(context);
		initScroller();
	}

	public ToggleViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initScroller();
	}

	public ToggleViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initScroller();
	}

	public StatusListener getStatusListener() {
		return statusListener;
	}

	public void setStatusListener(StatusListener statusListener) {
		this.statusListener = statusListener;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Every layout pass replaces the scroller, so a return animation in progress is dropped
		// when the group lays out again.
		initScroller();
	}

	public void initScroller() {
		scroller = new Scroller(getContext(), new DecelerateInterpolator());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float currentX = ev.getX();
		// While status is 1, every touch is consumed without moving anything.
		if (status == 1)
			return true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:

			View child = getChildAt(0);
			LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
			Logger.log(TAG, "getScrollX()-" + getScrollX());
			// A negative scrollX means the content sits to the right; moving left near the start
			// snaps it back to 0 instead of going past it.
			if (isMovingLeft(lastX, currentX)
					&& (-getScrollX() < (getPaddingLeft() + lp.leftMargin))) {
				this.scrollTo(0, 0);
			} else if (isMovingRight(lastX, currentX)
					&& (-getScrollX() >= getWidth() - child.getWidth()
							- lp.rightMargin - getPaddingRight()
							- (getPaddingLeft() + lp.leftMargin))) {
				// Clamps to the free space right of the child. Example: width 500 with a 100 px
				// child and no padding or margins gives a limit of 400, so scrollX stops at -400.
				this.scrollTo(-(getWidth() - child.getWidth() - lp.rightMargin
						- getPaddingRight() - (getPaddingLeft() + lp.leftMargin)), 0);
			} else {
				dragging = true;
				this.scrollBy((int) -(currentX - lastX), 0);
			}

			break;
		case MotionEvent.ACTION_UP:
			// Release threshold example: at width 500, the content must have been dragged more
			// than 250 px to the right.
			if (-getScrollX() > getWidth() / 2) {
				if (this.statusListener != null && status == 0) {
					status = 1;
					this.statusListener.onStatusChanged(1);
				}

				animateBack(getScrollX());
				// Status goes back to 0 right after the listener hears 1. The animation started
				// just above still moves the content from -|scrollX| back to 0, because
				// computeScroll overrides this immediate scrollTo on the frames that follow.
				resetStatus();
			} else {
				if (this.statusListener != null && status == 1) {
					status = 0;
					statusListener.onStatusChanged(0);
				}
				animateBack(getScrollX());
			}

			break;
		}
		// The last position updates on every event, including down, so the first move's delta is
		// measured from the touch-down point.
		lastX = currentX;
		return true;
	}

	private void animateBack(int scrollX) {
		scroller.startScroll(-Math.abs(scrollX), 0, Math.abs(scrollX), 0, 200);
		invalidate();
	}

	public void resetStatus() {
		this.scrollTo(0, 0);
		this.status = 0;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			this.scrollTo(scroller.getCurrX(), 0);
			invalidate();
		}
		super.computeScroll();
	}

	private boolean isMovingLeft(float lastX, float currentX) {
		return (currentX - lastX < 0);
	}

	private boolean isMovingRight(float lastX, float currentX) {
		return (currentX - lastX > 0);
	}

	public interface StatusListener {
		public void onStatusChanged(int status);
	}
}
