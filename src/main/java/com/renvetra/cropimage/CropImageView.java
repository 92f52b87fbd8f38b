package com.renvetra.cropimage;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.teldavel.smartpalm.R;

/**
 * Shows the picture fitted into the view with a crop frame over it: the largest centred square
 * (square crop) or the whole picture. One finger moves the frame and two fingers resize it, always
 * within the picture. highlightColor colours the frame; showThirds draws its thirds.
 */
public class CropImageView extends ImageView {
	private static final int MIN_SIZE = 16;
	private final Paint mOutsidePaint = new Paint();
	private final Paint mFramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final boolean mShowThirds;
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * The crop frame, in the picture's own pixels.
	 */
	private RectF mCrop;
	private int mImageWidth;
	private int mImageHeight;
	private float mLastX;
	private float mLastY;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CropImageView);
		mFramePaint.setColor(a.getColor(R.styleable.CropImageView_highlightColor, 0xFF33B5E5));
		mShowThirds = a.getBoolean(R.styleable.CropImageView_showThirds, false);
		a.recycle();
		mFramePaint.setStyle(Paint.Style.STROKE);
		mFramePaint.setStrokeWidth(3);
		mOutsidePaint.setColor(0x99000000);
		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						factor = Math.min(factor, Math.min(mImageWidth / mCrop.width(), mImageHeight / mCrop.height()));
						factor = Math.max(factor, MIN_SIZE / Math.min(mCrop.width(), mCrop.height()));
						float dx = mCrop.width() * (factor - 1) / 2;
						float dy = mCrop.height() * (factor - 1) / 2;
						mCrop.inset(-dx, -dy);
						moveCrop(0, 0);
						return true;
					}
				});
	}

	public void setImageBitmap(Bitmap bitmap, boolean square) {
		setImageBitmap(bitmap);
		mImageWidth = bitmap.getWidth();
		mImageHeight = bitmap.getHeight();
		float width = square ? Math.min(mImageWidth, mImageHeight) : mImageWidth;
		float height = square ? width : mImageHeight;
		mCrop = new RectF((mImageWidth - width) / 2, (mImageHeight - height) / 2,
				(mImageWidth + width) / 2, (mImageHeight + height) / 2);
	}

	public Rect getCropRect() {
		Rect rect = new Rect();
		mCrop.round(rect);
		return rect;
	}

	/**
	 * Moves the frame by the given picture pixels, keeping it within the picture.
	 */
	private void moveCrop(float dx, float dy) {
		dx = Math.max(-mCrop.left, Math.min(mImageWidth - mCrop.right, dx));
		dy = Math.max(-mCrop.top, Math.min(mImageHeight - mCrop.bottom, dy));
		mCrop.offset(dx, dy);
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCrop == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				float scale = getImageMatrix().mapRadius(1f);
				moveCrop((event.getX() - mLastX) / scale, (event.getY() - mLastY) / scale);
			}
			break;
		}
		int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
		mLastX = event.getX(index);
		mLastY = event.getY(index);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mCrop == null) {
			return;
		}
		Matrix matrix = new Matrix(getImageMatrix());
		matrix.postTranslate(getPaddingLeft(), getPaddingTop());
		RectF frame = new RectF();
		matrix.mapRect(frame, mCrop);
		canvas.save();
		canvas.clipRect(frame, Region.Op.DIFFERENCE);
		canvas.drawPaint(mOutsidePaint);
		canvas.restore();
		canvas.drawRect(frame, mFramePaint);
		if (mShowThirds) {
			for (int i = 1; i < 3; i++) {
				float x = frame.left + frame.width() * i / 3;
				float y = frame.top + frame.height() * i / 3;
				canvas.drawLine(x, frame.top, x, frame.bottom, mFramePaint);
				canvas.drawLine(frame.left, y, frame.right, y, mFramePaint);
			}
		}
	}
}
