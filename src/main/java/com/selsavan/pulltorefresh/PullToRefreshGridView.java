/*
 * GridView variant of PullToRefreshBase: it checks the first and last visible children against the
 * padding to tell whether the grid is at its top or bottom, and it calls onScrollStopped whenever
 * scrolling goes idle so that scroll-to-bottom loading can fire.
 */
package com.selsavan.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.GridView;

/**
 * 可下拉刷新、滚动到底加载更多的GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context) {
		super(context);
	}

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context) {
		GridView gridView = new GridView(context);
		// AbsListView holds a single scroll listener, so a later setOnScrollListener on the grid
		// would replace this one and stop the scroll-load trigger.
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					onScrollStopped();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		return gridView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		// An empty grid counts as being at the top, so it can still be pulled down to refresh;
		// otherwise the first item must be showing with its top not above the padding.
		return adapter == null || gridView.getChildCount() == 0 || (gridView.getFirstVisiblePosition() == 0
				&& gridView.getChildAt(0).getTop() >= gridView.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		GridView gridView = getRefreshableView();
		Adapter adapter = gridView.getAdapter();
		// Unlike a pull down, an empty grid never counts as being at the bottom, so it cannot
		// start a load.
		if (adapter == null || gridView.getChildCount() == 0) {
			return false;
		}
		int last = gridView.getLastVisiblePosition();
		// getChildAt takes an index relative to the first visible child, hence the subtraction:
		// with first 8 and last 11 it reads child 3.
		return last == adapter.getCount() - 1 && gridView.getChildAt(last - gridView.getFirstVisiblePosition())
				.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
	}
}
