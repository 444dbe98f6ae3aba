/*
 * Wraps a ListView in PullToRefreshBase and tells the base when the list sits at its top or
 * bottom, so a pull can start. It also loads more rows on scroll. onScroll stores the last visible
 * index and the total count on every scroll. onScrollStateChanged reads those two fields when
 * scrolling settles and decides whether to call startLoading. The footer LoadingLayout exists only
 * while scroll load is enabled, and setFooterState copies the base's footer state into it.
 */
package com.elmelor.didi.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.ListView;

/**
 * 下拉刷新、滚动到底部自动加载更多的 ListView
 *
 * With scroll load enabled, a footer row is added to the list. When scrolling stops (idle or
 * fling) with the last row, that footer, in view, onPullUpToRefresh is called once, while there
 * is more data, until onPullUpRefreshComplete.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> implements
		OnScrollListener {

	private ListView mListView;
	private LoadingLayout mLoadMoreLayout;// 滚动加载的底部
	private int mLastVisibleItem;
	private int mTotalItemCount;

	public PullToRefreshListView(Context context) {
		this(context, null);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mListView = getRefreshableView();
		// The list reports its scrolls to this view itself; a caller that sets another
		// OnScrollListener on getRefreshableView replaces this one and scroll load stops.
		mListView.setOnScrollListener(this);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	@Override
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		super.setScrollLoadEnabled(scrollLoadEnabled);
		// Building the footer only when it is null keeps repeated enable calls from adding a
		// second one. Its first state follows hasMoreData at that moment.
		if (scrollLoadEnabled && mLoadMoreLayout == null) {
			mLoadMoreLayout = new LoadingLayout(getContext(), "加载更多", "松开后加载", "正在加载...");
			mLoadMoreLayout.setState(hasMoreData() ? LoadingLayout.STATE_RESET
					: LoadingLayout.STATE_NO_MORE_DATA);
			// Not selectable, so item clicks never reach it
			mListView.addFooterView(mLoadMoreLayout, null, false);
		} else if (!scrollLoadEnabled && mLoadMoreLayout != null) {
			// Dropping the reference lets a later enable build a fresh footer that starts from the
			// current hasMoreData state.
			mListView.removeFooterView(mLoadMoreLayout);
			mLoadMoreLayout = null;
		}
	}

	@Override
	protected void setFooterState(int state) {
		super.setFooterState(state);
		if (mLoadMoreLayout != null) {
			// The base keeps its own state as well. The footer only displays it, and this step is
			// skipped while scroll load is off.
			mLoadMoreLayout.setState(state);
		}
	}

	@Override
	protected boolean isReadyForPullDown() {
		Adapter adapter = mListView.getAdapter();
		// An empty list, or one with no rows laid out yet, counts as being at both ends, so a pull
		// is allowed at once.
		if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
			return true;
		}
		// The list is at its top only when row 0 is shown and its top edge is not scrolled above
		// the list; a top of -5 means row 0 is partly scrolled out.
		return mListView.getFirstVisiblePosition() == 0
				&& mListView.getChildAt(0).getTop() >= 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		Adapter adapter = mListView.getAdapter();
		if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
			return true;
		}
		View lastChild = mListView.getChildAt(mListView.getChildCount() - 1);
		// getCount includes the footer when there is one, so the footer row itself must be fully
		// in view.
		return mListView.getLastVisiblePosition() == mListView.getCount() - 1
				&& lastChild.getBottom() <= mListView.getHeight();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Both fields come from the latest onScroll. With 20 rows plus the footer, the total is
		// 21, so loading starts once index 20 or higher is visible. A load or refresh already in
		// progress blocks a second start.
		if (isScrollLoadEnabled() && hasMoreData() && !isPullLoading()
				&& !isPullRefreshing()
				&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				|| scrollState == OnScrollListener.SCROLL_STATE_FLING)
				&& mTotalItemCount > 0 && mLastVisibleItem >= mTotalItemCount - 1) {
			startLoading();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Index of the last row in view, footer included
		mLastVisibleItem = firstVisibleItem + visibleItemCount - 1;
		mTotalItemCount = totalItemCount;
	}
}
