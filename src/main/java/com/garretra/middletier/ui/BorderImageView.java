/*
 * An ImageView that can draw a rectangular outline over its image. The width and colour are read
 * on each draw, but only setShowBorder triggers a redraw.
 */
package com.garretra.middletier.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BorderImageView extends ImageView {

	private int borderWidth = 3;
	private int borderColor = Color.WHITE;
	private boolean showBorder = false;

	Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG
			| Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

	public BorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		borderPaint.setStrokeWidth(1);
		borderPaint.setStyle(Paint.Style.STROKE);

	}
	
	@Override
	protected void onDraw(Canvas canvas) {
        // If the image itself fails to draw, the border is skipped as well.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            return;
        }
		if (showBorder) {
			int w = getWidth();
			int h = getHeight();

			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);

			// The stroke is centred on the rectangle's edge, so the rectangle is inset by half the
			// width to keep the whole stroke inside the view. For a width of 3, integer division
			// gives an inset of 1.
			canvas.drawRect(borderWidth / 2, borderWidth / 2, w - borderWidth
					/ 2, h - borderWidth / 2, borderPaint);
		}
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		this.borderWidth = borderWidth;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public void setShowBorder(boolean showBorder) {
		// Redraws only when the value changes, so repeated calls with the same value cost nothing.
		if (this.showBorder != showBorder) {
			this.showBorder = showBorder;
			invalidate();
		}
	}
}
