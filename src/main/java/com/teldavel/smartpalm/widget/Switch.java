/*
 * Custom two-state switch drawn entirely in onDraw: a track filling the content area and a thumb
 * at one end carrying the on or off text. The constructor loads the drawables, texts and sizes
 * from styled attributes; onMeasure sizes the view for two thumbs side by side;
 * drawableStateChanged passes pressed, checked and other states to both drawables so their state
 * lists follow the button.
 */
package com.teldavel.smartpalm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.teldavel.smartpalm.R;

/**
 * A switch: a two-state button drawn as a track with a thumb at its left (off) or right (on) end. The
 * thumb carries textOn/textOff. A click toggles it, as for any CompoundButton.
 */
public class Switch extends CompoundButton {
	private Drawable mThumbDrawable;
	private Drawable mTrackDrawable;
	private CharSequence mTextOn;
	private CharSequence mTextOff;
	private int mThumbTextPadding;
	private int mSwitchMinWidth;
	private int mSwitchMinHeight;

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes fall back to the switchStyle theme attribute, then to the Switch style.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Switch,
				R.attr.switchStyle, R.style.Switch);
		mThumbDrawable = a.getDrawable(R.styleable.Switch_thumb);
		mTrackDrawable = a.getDrawable(R.styleable.Switch_track);
		mTextOn = a.getText(R.styleable.Switch_textOn);
		mTextOff = a.getText(R.styleable.Switch_textOff);
		mThumbTextPadding = a.getDimensionPixelSize(R.styleable.Switch_thumbTextPadding, 0);
		mSwitchMinWidth = a.getDimensionPixelSize(R.styleable.Switch_switchMinWidth, 0);
		mSwitchMinHeight = a.getDimensionPixelSize(R.styleable.Switch_switchMinHeight, 0);
		a.recycle();
		// Both drawables are required, since setCallback runs on them unguarded; the callback lets
		// their own invalidations redraw this view, which verifyDrawable accepts.
		mThumbDrawable.setCallback(this);
		mTrackDrawable.setCallback(this);
		// Clears the button's own text so only the thumb label is drawn.
		setText(null);
		setClickable(true);
	}

	private int thumbWidth() {
		float textWidth = Math.max(getPaint().measureText(String.valueOf(mTextOn)),
				getPaint().measureText(String.valueOf(mTextOff)));
		// A missing text is measured as "null" by String.valueOf. Example: texts 20 and 28 px wide
		// with padding 6 give 40, unless the thumb image is wider.
		return Math.max(mThumbDrawable.getIntrinsicWidth(), (int) textWidth + mThumbTextPadding * 2);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = Math.max(mSwitchMinWidth, thumbWidth() * 2) + getPaddingLeft() + getPaddingRight();
		int height = Math.max(mSwitchMinHeight, Math.max(mThumbDrawable.getIntrinsicHeight(),
				getLineHeight() + mThumbTextPadding)) + getPaddingTop() + getPaddingBottom();
		// resolveSize keeps the wanted size unless the parent's spec is exact or caps it lower.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int right = getWidth() - getPaddingRight();
		int bottom = getHeight() - getPaddingBottom();
		mTrackDrawable.setBounds(left, top, right, bottom);
		mTrackDrawable.draw(canvas);
		// Capping at half the content width keeps both thumb positions inside the track.
		int thumbWidth = Math.min(thumbWidth(), (right - left) / 2);
		int thumbLeft = isChecked() ? right - thumbWidth : left;
		mThumbDrawable.setBounds(thumbLeft, top, thumbLeft + thumbWidth, bottom);
		mThumbDrawable.draw(canvas);
		CharSequence text = isChecked() ? mTextOn : mTextOff;
		if (!TextUtils.isEmpty(text)) {
			getPaint().setColor(getCurrentTextColor());
			float x = thumbLeft + (thumbWidth - getPaint().measureText(text.toString())) / 2;
			// Centres the text box vertically: with top 0, bottom 40, ascent -15 and descent 5,
			// the baseline is 25.
			float y = (top + bottom - getPaint().ascent() - getPaint().descent()) / 2;
			canvas.drawText(text.toString(), x, y, getPaint());
		}
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// This can run from the superclass constructor, before the drawables are loaded, hence the
		// null check.
		if (mThumbDrawable != null) {
			mThumbDrawable.setState(getDrawableState());
			mTrackDrawable.setState(getDrawableState());
			invalidate();
		}
	}

	@Override
	protected boolean verifyDrawable(Drawable who) {
		return super.verifyDrawable(who) || who == mThumbDrawable || who == mTrackDrawable;
	}
}
