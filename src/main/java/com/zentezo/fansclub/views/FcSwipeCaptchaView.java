/*
 * Positions are stored as fractions of the free track width. onDraw multiplies them by free() to
 * get pixels, and onTouchEvent divides the finger x by it. A drag must start on the block at
 * ACTION_DOWN, and moves keep the block on the track. ACTION_UP decides the match, snaps the block
 * back on failure, then reports to the callback. resetCaptcha draws a new gap for another try.
 */
package com.zentezo.fansclub.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Swipe captcha: a block is dragged along the bar onto a gap at a random place. Letting go within a
 * few dp of the gap is a match; otherwise the block goes back to the start.
 */
public class FcSwipeCaptchaView extends View {
	private final Random random = new Random();
	private final Paint barPaint = new Paint();
	private final Paint gapPaint = new Paint();
	private final Paint blockPaint = new Paint();
	private OnMatchCallback onMatchCallback;
	/** Left edges of the gap and of the block, as fractions of the free width (width - block). */
	private float gap;
	private float block;
	/**
	 * The finger's offset inside the block at touch-down, so the block moves with the finger
	 * instead of jumping to it.
	 */
	private float grabX = -1;

	public FcSwipeCaptchaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		barPaint.setColor(Color.rgb(0xdd, 0xe6, 0xf0));
		gapPaint.setColor(Color.rgb(0x55, 0x55, 0x55));
		blockPaint.setColor(Color.rgb(0x1e, 0x88, 0xe5));
		resetCaptcha();
	}

	public interface OnMatchCallback {
		void matchSuccess();

		void matchFailed();
	}

	public void setOnMatchCallback(OnMatchCallback onMatchCallback) {
		this.onMatchCallback = onMatchCallback;
	}

	/** A new gap, the block back at the start. */
	public void resetCaptcha() {
		// The gap fraction lies in [0.3, 0.9), so it never overlaps the block's start position at
		// 0.
		gap = 0.3f + 0.6f * random.nextFloat();
		block = 0;
		invalidate();
	}

	private float blockSize() {
		// The block is square, as tall as the view.
		return getHeight();
	}

	private float free() {
		// At least 1, so the divisions in onTouchEvent never divide by zero before layout or when
		// the view is no wider than tall.
		return Math.max(1, getWidth() - blockSize());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = blockSize();
		canvas.drawRect(0, 0, getWidth(), size, barPaint);
		canvas.drawRect(gap * free(), 0, gap * free() + size, size, gapPaint);
		canvas.drawRect(block * free(), 0, block * free() + size, size, blockPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float left = block * free();
			// Returning false on a miss stops the rest of this gesture's events from arriving, so
			// a drag cannot start off the block.
			if (x < left || x > left + blockSize()) {
				return false;
			}
			grabX = x - left;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Clamped to [0, 1]. With width 300, height 50, free 250, grabX 10 and x 140, block =
			// 130 / 250 = 0.52.
			block = Math.max(0, Math.min(1, (x - grabX) / free()));
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			block = Math.max(0, Math.min(1, (x - grabX) / free()));
			// The tolerance is 6 dp in pixels: at density 2 the block's left edge must be within
			// 12 px of the gap's.
			boolean matched = Math.abs(block - gap) * free() <= 6 * getResources().getDisplayMetrics().density;
			if (!matched) {
				block = 0;
			}
			invalidate();
			// The callback runs after the snap-back and invalidate, so on failure block is already
			// 0 when it runs.
			if (onMatchCallback != null) {
				if (matched) {
					onMatchCallback.matchSuccess();
				} else {
					onMatchCallback.matchFailed();
				}
			}
			return true;
		}
		// ACTION_CANCEL and other actions end here, leaving the block where the last move put it.
		return false;
	}
}
