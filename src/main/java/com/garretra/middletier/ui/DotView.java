package com.garretra.middletier.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A filled circle in one colour, with a grey rim so that white and black dots show on any
 * background.
 */
public class DotView extends View {

	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rim = new Paint(Paint.ANTI_ALIAS_FLAG);

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		rim.setStyle(Paint.Style.STROKE);
		rim.setStrokeWidth(2);
		rim.setColor(0xFF808080);
	}

	public void setColor(int color) {
		fill.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = Math.min(getWidth(), getHeight()) / 2f - 2;
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fill);
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, rim);
	}
}
