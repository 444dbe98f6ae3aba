/*
 * Tracks a drag in two steps. onInterceptTouchEvent watches the child's gesture until
 * checkPullStart picks a direction, and then onTouchEvent grows the header or footer by a fraction
 * of the finger's movement. The open state lives in each LoadingLayout's mState, plus mPullLoading
 * for the footer. A running refresh or load blocks any new pull. The owner ends the work with
 * onPullDownRefreshComplete or onPullUpRefreshComplete; until then the header or footer stays
 * open.
 */
package com.elmelor.didi.pullrefresh.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的基类
 *
 * A vertical layout of a header, the refreshable view and a footer. Dragging down while the view
 * is at its top (pull refresh enabled) opens the header; released past its height it calls
 * onPullDownToRefresh until onPullDownRefreshComplete. Dragging up at the bottom (pull load
 * enabled) does the same with the footer and onPullUpToRefresh. Subclasses may start loading
 * themselves through startLoading, for example when scrolled to the end.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		/** 下拉松手后刷新 */
		void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

		/** 上拉松手或滚动到底部后加载更多 */
		void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
	}

	/**
	 * A finger movement of 150 px grows the header or footer by 150 / 2.5 = 60 px.
	 */
	private static final float OFFSET_RATIO = 2.5f;// 手指移动距离与拉开高度之比
	private static final int REFRESH_HEIGHT_DIP = 60;// 松手刷新需要拉开的高度

	/**
	 * PULL_UP is -1, so deltaY * direction is positive when dragging away from the edge in either
	 * direction: down for the header, up for the footer.
	 */
	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = -1;

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	private OnRefreshListener<T> mRefreshListener;

	private boolean mPullRefreshEnabled = true;
	private boolean mPullLoadEnabled = false;
	private boolean mScrollLoadEnabled = false;
	private boolean mHasMoreData = true;
	/**
	 * Set by startLoading and cleared only by onPullUpRefreshComplete. While it is true, no new
	 * pull starts and setHasMoreData leaves the footer alone.
	 */
	private boolean mPullLoading = false;

	private int mTouchSlop;
	private int mRefreshHeight;
	private float mLastMotionY;
	/**
	 * Reset to PULL_NONE on every ACTION_DOWN and after every release or cancel.
	 */
	private int mPullDirection = PULL_NONE;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Rounds the dip value to pixels. At density 1.5 this gives 60 * 1.5 + 0.5 = 90.5, which
		// becomes 90.
		mRefreshHeight = (int) (REFRESH_HEIGHT_DIP
				* getResources().getDisplayMetrics().density + 0.5f);
		mHeaderLayout = new LoadingLayout(context, "下拉可以刷新", "松开后刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, "上拉可以加载更多", "松开后加载", "正在加载...");
		// This runs inside the constructor, so a subclass's own field initializers have not run
		// yet when it is called.
		mRefreshableView = createRefreshableView(context, attrs);
		// Header and footer start at height 0, which hides them. The refreshable view has height 0
		// and weight 1, so it fills whatever space the header and footer leave.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图已在顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新视图已在底部 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
		mPullRefreshEnabled = pullRefreshEnabled;
	}

	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	protected boolean isScrollLoadEnabled() {
		return mScrollLoadEnabled;
	}

	protected boolean hasMoreData() {
		return mHasMoreData;
	}

	/**
	 * With no more data, loading more is not offered until this is set true again.
	 */
	public void setHasMoreData(boolean hasMoreData) {
		mHasMoreData = hasMoreData;
		// During a load the footer keeps its refreshing state; onPullUpRefreshComplete applies the
		// flag later.
		if (!mPullLoading) {
			setFooterState(hasMoreData ? LoadingLayout.STATE_RESET
					: LoadingLayout.STATE_NO_MORE_DATA);
		}
	}

	public void setLastUpdatedLabel(CharSequence label) {
		mHeaderLayout.setLastUpdatedLabel(label);
	}

	protected boolean isPullRefreshing() {
		return mHeaderLayout.getState() == LoadingLayout.STATE_REFRESHING;
	}

	protected boolean isPullLoading() {
		return mPullLoading;
	}

	/** 下拉刷新结束，收起头部 */
	public void onPullDownRefreshComplete() {
		// Does nothing unless a refresh is running, so a pull still being dragged is not
		// collapsed.
		if (isPullRefreshing()) {
			setLayoutHeight(mHeaderLayout, 0);
			mHeaderLayout.setState(LoadingLayout.STATE_RESET);
		}
	}

	/** 加载更多结束，收起底部 */
	public void onPullUpRefreshComplete() {
		if (mPullLoading) {
			mPullLoading = false;
			setLayoutHeight(mFooterLayout, 0);
		}
		// Runs even when no load was running, so the footer always ends up matching mHasMoreData.
		setFooterState(mHasMoreData ? LoadingLayout.STATE_RESET
				: LoadingLayout.STATE_NO_MORE_DATA);
	}

	/**
	 * Shows the footer state; subclasses with a footer of their own show it there too.
	 */
	protected void setFooterState(int state) {
		mFooterLayout.setState(state);
	}

	/** 开始加载更多，直到 onPullUpRefreshComplete */
	protected void startLoading() {
		// The footer height is not changed here. The pull-up path opens it before calling this,
		// and a scroll-triggered call leaves the height as it is.
		mPullLoading = true;
		setFooterState(LoadingLayout.STATE_REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void startRefreshing() {
		// The header snaps to exactly the refresh height for as long as the refresh runs.
		setLayoutHeight(mHeaderLayout, mRefreshHeight);
		mHeaderLayout.setState(LoadingLayout.STATE_REFRESHING);
		if (mRefreshListener != null) {
			mRefreshListener.onPullDownToRefresh(this);
		}
	}

	/**
	 * Decides from a drag of deltaY whether a pull starts: down at the top, up at the bottom.
	 */
	private boolean checkPullStart(float deltaY) {
		// A move within the touch slop never starts a pull. With a slop of 16, a deltaY of 10
		// returns false.
		if (Math.abs(deltaY) <= mTouchSlop || isPullRefreshing() || mPullLoading) {
			return false;
		}
		// Down is tested first. If neither branch matches, the direction stays PULL_NONE and the
		// child keeps the gesture.
		if (mPullRefreshEnabled && deltaY > 0 && isReadyForPullDown()) {
			mPullDirection = PULL_DOWN;
		} else if (mPullLoadEnabled && mHasMoreData && deltaY < 0 && isReadyForPullUp()) {
			mPullDirection = PULL_UP;
		}
		return mPullDirection != PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With both kinds of pull disabled, the gesture is never taken from the child; scroll
		// loading through startLoading still works.
		if (!mPullRefreshEnabled && !mPullLoadEnabled) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// mLastMotionY is not updated on moves here, so the delta is measured from the down
			// point until a pull starts.
			mLastMotionY = ev.getY();
			mPullDirection = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPullDirection == PULL_NONE) {
				checkPullStart(ev.getY() - mLastMotionY);
			}
			break;
		default:
			break;
		}
		// Returns true once a direction is set, which takes the rest of the gesture away from the
		// child and sends it to onTouchEvent.
		return mPullDirection != PULL_NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mPullRefreshEnabled && !mPullLoadEnabled) {
			return false;
		}
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mPullDirection = PULL_NONE;
			// Returning true keeps move events coming when no child has consumed the down.
			return true;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mLastMotionY;
			if (mPullDirection == PULL_NONE && !checkPullStart(deltaY)) {
				return true;
			}
			// Updating mLastMotionY after each step makes later deltas incremental. The first step
			// applies the whole distance from the down point, slop included.
			mLastMotionY = ev.getY();
			LoadingLayout layout = mPullDirection == PULL_DOWN ? mHeaderLayout : mFooterLayout;
			// The new height is clamped at 0. With a header of 40 px and a deltaY of 25 down, the
			// height becomes 40 + 25 / 2.5 = 50. Moving back the other way shrinks it again. The
			// int cast truncates, so a deltaY of 4 adds 1.
			int height = Math.max(0, layout.getLayoutParams().height
					+ (int) (deltaY * mPullDirection / OFFSET_RATIO));
			setLayoutHeight(layout, height);
			// Only a height strictly above mRefreshHeight arms the refresh; a height equal to it
			// does not.
			layout.setState(height > mRefreshHeight ? LoadingLayout.STATE_RELEASE_TO_REFRESH
					: LoadingLayout.STATE_PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Release and cancel are handled the same way, so a cancelled drag past the threshold
			// still starts a refresh or load.
			if (mPullDirection == PULL_DOWN) {
				if (mHeaderLayout.getState() == LoadingLayout.STATE_RELEASE_TO_REFRESH) {
					startRefreshing();
				} else {
					setLayoutHeight(mHeaderLayout, 0);
					mHeaderLayout.setState(LoadingLayout.STATE_RESET);
				}
			} else if (mPullDirection == PULL_UP) {
				if (mFooterLayout.getState() == LoadingLayout.STATE_RELEASE_TO_REFRESH) {
					// The footer is held open at the refresh height before the load starts.
					setLayoutHeight(mFooterLayout, mRefreshHeight);
					startLoading();
				} else {
					setLayoutHeight(mFooterLayout, 0);
					mFooterLayout.setState(LoadingLayout.STATE_RESET);
				}
			}
			mPullDirection = PULL_NONE;
			return true;
		default:
			// Other actions, such as extra pointers, are not consumed.
			return false;
		}
	}

	private static void setLayoutHeight(View view, int height) {
		// Changes the view's existing layout params in place, which addView gave it; requestLayout
		// then measures the view again.
		view.getLayoutParams().height = height;
		view.requestLayout();
	}

	/**
	 * 头部和底部：进度圈、提示文字和最后更新时间
	 */
	static class LoadingLayout extends LinearLayout {
		static final int STATE_RESET = 0;
		static final int STATE_PULL_TO_REFRESH = 1;
		static final int STATE_RELEASE_TO_REFRESH = 2;
		static final int STATE_REFRESHING = 3;
		static final int STATE_NO_MORE_DATA = 4;

		private ProgressBar mProgressBar;
		private TextView mHintText;
		private TextView mTimeText;
		private String mPullLabel;
		private String mReleaseLabel;
		private String mRefreshingLabel;
		private int mState;

		LoadingLayout(Context context, String pullLabel, String releaseLabel,
				String refreshingLabel) {
			super(context);
			mPullLabel = pullLabel;
			mReleaseLabel = releaseLabel;
			mRefreshingLabel = refreshingLabel;
			setGravity(Gravity.CENTER);
			// 10 dp truncated to pixels, used as padding on every side.
			int padding = (int) (10 * getResources().getDisplayMetrics().density);
			setPadding(padding, padding, padding, padding);

			mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
			addView(mProgressBar);

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			texts.setPadding(padding, 0, 0, 0);
			mHintText = new TextView(context);
			mHintText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			texts.addView(mHintText);
			mTimeText = new TextView(context);
			mTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			mTimeText.setVisibility(View.GONE);
			texts.addView(mTimeText);
			addView(texts);
			// The reset state shows the pull label and hides the progress circle.
			setState(STATE_RESET);
		}

		int getState() {
			return mState;
		}

		void setState(int state) {
			mState = state;
			// The progress circle is visible only while refreshing.
			mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
			switch (state) {
			case STATE_RELEASE_TO_REFRESH:
				mHintText.setText(mReleaseLabel);
				break;
			case STATE_REFRESHING:
				mHintText.setText(mRefreshingLabel);
				break;
			case STATE_NO_MORE_DATA:
				mHintText.setText("没有更多数据了");
				break;
			// Covers both STATE_RESET and STATE_PULL_TO_REFRESH.
			default:
				mHintText.setText(mPullLabel);
				break;
			}
		}

		void setLastUpdatedLabel(CharSequence label) {
			mTimeText.setText("最后更新：" + label);
			// The text is always set, but a null or empty label hides the time line.
			mTimeText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
		}
	}
}
