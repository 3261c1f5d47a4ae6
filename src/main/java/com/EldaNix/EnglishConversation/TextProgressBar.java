package com.EldaNix.EnglishConversation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A progress bar that also draws a line of text centred on the bar, such as "512 / 1024" while a
 * file downloads.
 */
public class TextProgressBar extends ProgressBar {
	private String text = "";
	private Paint textPaint;
	private final Rect bounds = new Rect();

	public TextProgressBar(Context context) {
		super(context);
		init();
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
				getResources().getDisplayMetrics()));
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		// The bar itself first, then the text on top of it.
		super.onDraw(canvas);
		if (text.length() == 0) return;

		textPaint.getTextBounds(text, 0, text.length(), bounds);
		float x = getWidth() / 2f - bounds.centerX();
		float y = getHeight() / 2f - bounds.centerY();
		canvas.drawText(text, x, y, textPaint);
	}

	/**
	 * Sets the text shown on the bar; null clears it. Safe to call from any thread, since the
	 * redraw is posted.
	 */
	public synchronized void setText(String text) {
		this.text = (text == null) ? "" : text;
		postInvalidate();
	}
}
