/*
 * Lets the bar draw itself first, then paints the count in black over it, centred by the text's
 * measured bounds.
 */
package com.sybera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Progress bar that writes its progress on itself as "progress/max" (e.g. chapters saved / all).
 */
public class TextProgressBar extends ProgressBar {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * One rect is reused for every draw.
	 */
	private final Rect mBounds = new Rect();

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.BLACK);
		// 12 sp is scaled by the display's metrics, so the text follows density and font scale.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		String text = getProgress() + "/" + getMax();
		mPaint.getTextBounds(text, 0, text.length(), mBounds);
		// Example: width 200 and text 40 wide give x 80; height 20 and text 10 tall put the
		// baseline at 15.
		canvas.drawText(text, (getWidth() - mBounds.width()) / 2,
				(getHeight() + mBounds.height()) / 2, mPaint);
	}
}
