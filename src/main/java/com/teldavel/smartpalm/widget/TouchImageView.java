/*
 * Zoomable image view driven by its own matrix: setImageDrawable and size changes refit the
 * picture with mScale reset to 1, and touch events go to a pinch detector and, when no pinch is
 * under way, to a tap and scroll detector. Each zoom or pan changes mMatrix and then
 * fixTranslation recentres or re-anchors the picture. mScale is the zoom relative to the fitted
 * size and stays within 1 to MAX_SCALE.
 */
package com.teldavel.smartpalm.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A zoomable picture: the picture is fitted into the view; two fingers zoom it (up to MAX_SCALE), one
 * finger moves a zoomed picture, and a tap is a click.
 */
public class TouchImageView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private Matrix mMatrix = new Matrix();
	private float mScale = 1f;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public TouchImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						// Clamping before applying keeps mScale in range: at 3.5 a factor of 1.5
						// would give 5.25, so 4 is used and the matrix scales by 4/3.5 about the
						// fingers' focus.
						float scale = Math.max(1f, Math.min(MAX_SCALE, mScale * detector.getScaleFactor()));
						mMatrix.postScale(scale / mScale, scale / mScale, detector.getFocusX(),
								detector.getFocusY());
						mScale = scale;
						fixTranslation();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				return performClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// The detector's distances are previous minus current position, so they are
				// negated to follow the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		// Returning true keeps the rest of each gesture coming to this view.
		return true;
	}

	private void fitImage() {
		Drawable drawable = getDrawable();
		// Before layout the width is 0; onSizeChanged calls this again once the size is known.
		if (drawable == null || getWidth() == 0) {
			return;
		}
		mScale = 1f;
		mMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		setImageMatrix(mMatrix);
	}

	/**
	 * Keeps the picture centred where it is smaller than the view and its edges at the view's
	 * edges where it is larger.
	 */
	private void fixTranslation() {
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		mMatrix.postTranslate(shift(rect.left, rect.right, getWidth()), shift(rect.top, rect.bottom, getHeight()));
		setImageMatrix(mMatrix);
	}

	private static float shift(float start, float end, int size) {
		if (end - start <= size) {
			// Centring: a 60-wide picture at 10..70 in a 100-wide view moves by 10 to 20..80.
			return (size - start - end) / 2;
		}
		// Larger than the view: at 30..230 in 100 it moves by -30 to start at 0; at -150..50 it
		// moves by 50 to end at 100; otherwise no shift.
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
