package com.renvetra.pull.lib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldavel.smartpalm.R;

/**
 * Pull to refresh / pull to load more: wraps a refreshable view between a header and a footer that
 * sit out of sight. Pulling the view down at its top (or up at its bottom), as the Mode allows,
 * shows the header (or footer); letting go once it is fully shown starts refreshing and calls the OnRefreshListener2.
 * onRefreshComplete hides it again. setRefreshing() shows the refreshing state without calling
 * the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static enum Mode {
		DISABLED, PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH;

		/**
		 * The ptrMode attribute's values: disabled 0, pullDownFromTop 1, pullUpFromBottom 2, both 3.
		 */
		static Mode mapIntToMode(int modeInt) {
			return values()[modeInt];
		}

		boolean canPullDown() {
			return this == PULL_DOWN_TO_REFRESH || this == BOTH;
		}

		boolean canPullUp() {
			return this == PULL_UP_TO_REFRESH || this == BOTH;
		}
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/**
	 * The header follows the finger at half its speed.
	 */
	private static final float FRICTION = 2.0f;
	private static final int SCROLL_DURATION = 200;

	private T mRefreshableView;
	private View mHeader;
	private View mFooter;
	private int mHeaderHeight;
	private Mode mMode;
	/**
	 * The end being pulled or refreshed: PULL_DOWN_TO_REFRESH (header) or PULL_UP_TO_REFRESH (footer).
	 */
	private Mode mCurrentMode;
	private boolean mPullToRefreshEnabled = true;
	private boolean mRefreshing;
	private boolean mIsBeingDragged;
	private float mLastMotionY;
	private float mInitialMotionY;
	private int mTouchSlop;
	private String mPullLabel;
	private String mReleaseLabel;
	private String mRefreshingLabel;
	private OnRefreshListener2<T> mOnRefreshListener;
	private Runnable mSmoothScroll;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = Mode.mapIntToMode(a.getInt(R.styleable.PullToRefresh_ptrMode, 1));
		mHeader = createLoadingView(a);
		mFooter = createLoadingView(a);
		mRefreshableView = createRefreshableView(context, attrs);
		if (a.hasValue(R.styleable.PullToRefresh_ptrAdapterViewBackground)) {
			mRefreshableView.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_ptrAdapterViewBackground));
		}
		a.recycle();
		addView(mHeader, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		addView(mFooter, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mHeader.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		mHeaderHeight = mHeader.getMeasuredHeight();
		// The header sits just above the top and the footer just below the bottom.
		setPadding(0, -mHeaderHeight, 0, -mHeaderHeight);
		updateLabels();
	}

	private View createLoadingView(TypedArray a) {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.refreshable_header, this, false);
		if (a.hasValue(R.styleable.PullToRefresh_ptrHeaderBackground)) {
			view.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground));
		}
		if (a.hasValue(R.styleable.PullToRefresh_ptrHeaderTextColor)) {
			((TextView) view.findViewById(R.id.refresh_text)).setTextColor(
					a.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor));
		}
		return view;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		mPullToRefreshEnabled = enable;
	}

	/**
	 * The labels of both ends; null keeps each end's own label.
	 */
	public void setPullLabel(String pullLabel) {
		mPullLabel = pullLabel;
		updateLabels();
	}

	public void setReleaseLabel(String releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	/**
	 * No scroll indicators are drawn, so there is nothing to show or hide.
	 */
	public void setShowIndicator(boolean showIndicator) {
	}

	/**
	 * Shows the refreshing state at the end the Mode allows (the header unless only pulling up is
	 * allowed), without calling the listener.
	 */
	public final void setRefreshing() {
		mCurrentMode = mMode == Mode.PULL_UP_TO_REFRESH ? Mode.PULL_UP_TO_REFRESH : Mode.PULL_DOWN_TO_REFRESH;
		startRefreshing();
	}

	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
			updateLabels();
			smoothScrollTo(0);
		}
	}

	private void startRefreshing() {
		mRefreshing = true;
		updateLabels();
		smoothScrollTo(mCurrentMode == Mode.PULL_UP_TO_REFRESH ? mHeaderHeight : -mHeaderHeight);
	}

	private void updateLabels() {
		boolean release = !mRefreshing && Math.abs(getScrollY()) >= mHeaderHeight;
		setLabel(mHeader, mRefreshing && mCurrentMode == Mode.PULL_DOWN_TO_REFRESH, release,
				R.string.pull_to_refresh_pull_label, R.string.pull_to_refresh_release_label,
				R.string.pull_to_refresh_refreshing_label);
		setLabel(mFooter, mRefreshing && mCurrentMode == Mode.PULL_UP_TO_REFRESH, release,
				R.string.pull_to_refresh_from_bottom_pull_label, R.string.pull_to_refresh_from_bottom_release_label,
				R.string.pull_to_refresh_from_bottom_refreshing_label);
	}

	private void setLabel(View view, boolean refreshing, boolean release, int pullId, int releaseId,
			int refreshingId) {
		TextView text = (TextView) view.findViewById(R.id.refresh_text);
		if (refreshing) {
			text.setText(mRefreshingLabel != null ? mRefreshingLabel : getContext().getString(refreshingId));
		} else if (release) {
			text.setText(mReleaseLabel != null ? mReleaseLabel : getContext().getString(releaseId));
		} else {
			text.setText(mPullLabel != null ? mPullLabel : getContext().getString(pullId));
		}
		view.findViewById(R.id.refresh_progress).setVisibility(refreshing ? View.VISIBLE : View.GONE);
	}

	private boolean isPullable() {
		return mPullToRefreshEnabled && !mRefreshing && mMode != Mode.DISABLED;
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		if (!isPullable()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			startDragging(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		return mIsBeingDragged;
	}

	/**
	 * Starts dragging once the finger has moved past the touch slop towards an end that the Mode
	 * allows and the view is scrolled to.
	 */
	private void startDragging(MotionEvent event) {
		float dy = event.getY() - mLastMotionY;
		if (Math.abs(dy) > mTouchSlop) {
			if (dy > 0 && mMode.canPullDown() && isReadyForPullDown()) {
				mCurrentMode = Mode.PULL_DOWN_TO_REFRESH;
				mIsBeingDragged = true;
			} else if (dy < 0 && mMode.canPullUp() && isReadyForPullUp()) {
				mCurrentMode = Mode.PULL_UP_TO_REFRESH;
				mIsBeingDragged = true;
			}
			// The pull is measured from where dragging starts.
			mLastMotionY = mInitialMotionY = event.getY();
		}
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (!isPullable()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when the refreshable view did not take the touch.
			mLastMotionY = event.getY();
			mIsBeingDragged = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged) {
				startDragging(event);
				break;
			}
			float pulled = (mInitialMotionY - event.getY()) / FRICTION;
			int scrollY = Math.round(mCurrentMode == Mode.PULL_DOWN_TO_REFRESH ? Math.min(pulled, 0)
					: Math.max(pulled, 0));
			scrollTo(0, scrollY);
			updateLabels();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mIsBeingDragged) {
				break;
			}
			mIsBeingDragged = false;
			if (Math.abs(getScrollY()) >= mHeaderHeight && mOnRefreshListener != null) {
				startRefreshing();
				if (mCurrentMode == Mode.PULL_DOWN_TO_REFRESH) {
					mOnRefreshListener.onPullDownToRefresh(this);
				} else {
					mOnRefreshListener.onPullUpToRefresh(this);
				}
			} else {
				smoothScrollTo(0);
			}
			break;
		}
		return true;
	}

	private void smoothScrollTo(final int scrollY) {
		removeCallbacks(mSmoothScroll);
		final int startY = getScrollY();
		final long startTime = System.currentTimeMillis();
		mSmoothScroll = new Runnable() {
			@Override
			public void run() {
				long elapsed = Math.min(SCROLL_DURATION, System.currentTimeMillis() - startTime);
				scrollTo(0, startY + (int) ((scrollY - startY) * elapsed / SCROLL_DURATION));
				if (elapsed < SCROLL_DURATION) {
					SDK16.postOnAnimation(PullToRefreshBase.this, this);
				}
			}
		};
		SDK16.postOnAnimation(this, mSmoothScroll);
	}
}
