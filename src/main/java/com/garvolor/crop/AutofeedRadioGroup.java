/*
 * Lays out the radio buttons in wrapping rows, like a flow layout. Children are placed left to
 * right, and a child starts a new row when it would pass the right padding. onMeasure and onLayout
 * use the same wrap test, so the measured size matches the rows that are laid out.
 */
package com.garvolor.crop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioGroup;

public class AutofeedRadioGroup extends RadioGroup {
	public AutofeedRadioGroup(Context context) {
		super(context);
	}

	public AutofeedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		// Children must be measured first, because the loop reads their measured sizes.
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		//得到内部元素的个数
		int cCount = getChildCount();

		//记录每一行的宽度和高度
		int lineHeight = 0;
		int lineWidth = 0;

		//记录最大的行宽，和总的高度
		int width = 0;
		int height = 0;

		for (int i = 0; i < cCount; i++) {

			View child = getChildAt(i);
			//得到layoutParams
			MarginLayoutParams lp = (MarginLayoutParams) child
					.getLayoutParams();
			//子view占据的宽度
			int childWidth = child.getMeasuredWidth() + lp.leftMargin
					+ lp.rightMargin;
			//子view占据的高度
			int childHeight = child.getMeasuredHeight() + lp.topMargin
					+ lp.bottomMargin;
			// The wrap test adds horizontal padding. For example, with widthSize 300, no padding
			// and children 120 wide, the first two fit (240) and the third (360 > 300) starts a
			// second row, giving width 240 and two rows of height.
			if (lineWidth + childWidth + getPaddingLeft() + getPaddingRight() > widthSize) {
				//换行
				width = Math.max(lineWidth, width);//取最大的
				lineWidth = childWidth; // 重新开启新行，开始处理的宽度
				//叠加当前高度，
				height += lineHeight;
				//开启记录下一行的高度
				lineHeight = childHeight;
			} else {
				// A row is as tall as its tallest child, margins included.
				lineWidth += childWidth;
				lineHeight = Math.max(lineHeight, childHeight);
			}
			//最后一行，宽度取最大值，高度再次累加
			if (i == cCount - 1) {
				width = Math.max(lineWidth, width);
				height += lineHeight;
			}


		}
		//设置容器的宽高
		setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize : width+ getPaddingLeft() + getPaddingRight(),heightMode == MeasureSpec.EXACTLY ? heightSize : height
				+ getPaddingTop() + getPaddingBottom());



	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int childCount = getChildCount();
		int x = getPaddingLeft();
		int y = getPaddingTop();
		//行高
		int lineHeight=0;

		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
			// Uses the same wrap rule as onMeasure, but tests against the actual laid-out width r
			// - l.
			if(x + lp.leftMargin
					+ child.getMeasuredWidth()
					+ lp.rightMargin + getPaddingRight()> r -l)
			{
				// The new row starts at the left padding, below the previous row's height, and its
				// height restarts from this child.
				x = getPaddingLeft();;
				y +=lineHeight;
				lineHeight =  getChildAt(i).getMeasuredHeight() + lp.topMargin
						+ lp.bottomMargin;
			}else
			{
				lineHeight =	Math.max(lineHeight,child.getMeasuredHeight()+
						+ lp.topMargin
						+ lp.bottomMargin);
			}


			//布局
			int cl = x + lp.leftMargin;
			int ct = y + lp.topMargin;
			int cr = cl + child.getMeasuredWidth();
			int cb = ct + child.getMeasuredHeight();
			// Children are placed at their measured size; margins only move the position and the
			// next x.
			child.layout(cl, ct, cr, cb);
			//改变x
			x +=lp.leftMargin
					+ child.getMeasuredWidth()
					+ lp.rightMargin;
		}
	}
}
