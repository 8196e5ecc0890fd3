/*
 * Scroll listener that compares the first visible child on each callback with the one saved the
 * time before, and reports the pixel change. It then reports the header's offset. Nothing is
 * reported while the list has no children or no listener is set.
 */
package com.selsavan.interfaces;

import android.view.View;
import android.widget.AbsListView;

/**
 * 列表的滚动监听：报告头部视图离列表顶部的距离（向上滚出时为负），
 * 以及每次滚动的位移（内容向下移动为正，向上为负）。
 */
public class ListScrollDistanceCalculator implements AbsListView.OnScrollListener {
	private AbsListView listView;
	private View headView;
	private ScrollDistanceListener scrollDistanceListener;
	private int lastFirstVisible = -1;
	private int lastTop;
	private int lastHeight;

	public interface ScrollDistanceListener {
		void onScrollDistanceChanged(int distance);

		void onScrollDistanceDelta(int delta);
	}

	public ListScrollDistanceCalculator(AbsListView listView, View headView) {
		this.listView = listView;
		this.headView = headView;
	}

	public void setScrollDistanceListener(ScrollDistanceListener listener) {
		this.scrollDistanceListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		View first = view.getChildAt(0);
		if (first == null || scrollDistanceListener == null) {
			return;
		}
		int top = first.getTop();
		int height = first.getHeight();
		// The first callback only stores a baseline.
		if (lastFirstVisible != -1) {
			int delta;
			if (firstVisibleItem == lastFirstVisible) {
				delta = top - lastTop;
			} else if (firstVisibleItem > lastFirstVisible) {
				// 原来的第一项已滚出，新的第一项原先在它的下面
				delta = top - (lastTop + lastHeight);
			} else {
				// 新的第一项原先在原第一项的上面
				delta = top + height - lastTop;
			}
			if (delta != 0) {
				scrollDistanceListener.onScrollDistanceDelta(delta);
			}
		}
		lastFirstVisible = firstVisibleItem;
		lastTop = top;
		lastHeight = height;
		// 头部不在列表里时已整体滚出
		int distance = headView.getParent() == listView ? headView.getTop() : -headView.getHeight();
		scrollDistanceListener.onScrollDistanceChanged(distance);
	}
}
