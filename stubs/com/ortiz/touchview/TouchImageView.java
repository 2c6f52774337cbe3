/*
 * This view has pinch zoom from 1x to 4x and drag panning, and nothing else. Unlike the library's
 * view it has no double-tap zoom or fling, and it has only a Context constructor, so a layout
 * cannot inflate it from XML.
 */
package com.ortiz.touchview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for the TouchImageView library, which no registry serves: an ImageView that fits its
 * image, zooms with a pinch (1x to 4x) and pans while zoomed. canScrollHorizontally tells a pager
 * whether the zoomed image can still move that way.
 */
public class TouchImageView extends ImageView {

	private static final float MAX_SCALE = 4f;
	private final Matrix imageMatrix = new Matrix();
	private final ScaleGestureDetector scaleDetector;
	private float scale = 1f;
	private float lastX, lastY;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, detector.getScaleFactor()));
				scale *= factor;
				imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		scale = 1f;
		imageMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(imageMatrix);
	}

	private RectF imageBounds() {
		Drawable drawable = getDrawable();
		RectF bounds = new RectF(0, 0, drawable == null ? 0 : drawable.getIntrinsicWidth(),
				drawable == null ? 0 : drawable.getIntrinsicHeight());
		imageMatrix.mapRect(bounds);
		return bounds;
	}

	private void applyMatrix() {
		RectF bounds = imageBounds();
		float dx = 0, dy = 0;
		if (bounds.width() <= getWidth()) dx = (getWidth() - bounds.width()) / 2 - bounds.left;
		else if (bounds.left > 0) dx = -bounds.left;
		else if (bounds.right < getWidth()) dx = getWidth() - bounds.right;
		if (bounds.height() <= getHeight()) dy = (getHeight() - bounds.height()) / 2 - bounds.top;
		else if (bounds.top > 0) dy = -bounds.top;
		else if (bounds.bottom < getHeight()) dy = getHeight() - bounds.bottom;
		imageMatrix.postTranslate(dx, dy);
		setImageMatrix(imageMatrix);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF bounds = imageBounds();
		if (scale <= 1f) {
			return false;
		}
		return direction < 0 ? bounds.left < -1 : bounds.right > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = event.getX();
			lastY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !scaleDetector.isInProgress() && scale > 1f) {
			imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
			applyMatrix();
			lastX = event.getX();
			lastY = event.getY();
		}
		return true;
	}
}
