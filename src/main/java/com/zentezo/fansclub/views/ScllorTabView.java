/*
 * Keeps a fractional tab index and redraws after every setter. onDraw turns it into one rectangle,
 * a tab wide minus both paddings. setOffset follows the pager's page and scroll offset;
 * setCurrentNum snaps to a page.
 */
package com.zentezo.fansclub.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** The line under the selected one of N equal tabs; it follows the pager while it scrolls. */
public class ScllorTabView extends View {
	private final Paint paint = new Paint();
	/**
	 * Starts at 1 so the width divisor in onDraw is valid before setTabNum is called.
	 */
	private int tabNum = 1;
	private int padding;
	/**
	 * Fractional: 1.5 means halfway between tab 1 and tab 2, counted from 0.
	 */
	private float position;

	public ScllorTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Space left and right of the line inside each tab. */
	public void setPadding(int padding) {
		this.padding = padding;
		invalidate();
	}

	public void setTabNum(int tabNum) {
		this.tabNum = tabNum;
		invalidate();
	}

	public void setSelectedColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setOffset(int position, float offset) {
		this.position = position + offset;
		invalidate();
	}

	public void setCurrentNum(int position) {
		this.position = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float tabWidth = (float) getWidth() / tabNum;
		// Width 300, 3 tabs, padding 10, position 1.5: the tab is 100 wide, left is 160, right is
		// 160 + 100 - 20 = 240.
		float left = position * tabWidth + padding;
		canvas.drawRect(left, 0, left + tabWidth - 2 * padding, getHeight(), paint);
	}
}
