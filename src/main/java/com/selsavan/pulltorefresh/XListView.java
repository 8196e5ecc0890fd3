/*
 * ListView that adds a HeaderLoadingLayout at height 0 as a non-selectable header and a clickable
 * footer text, and drives both from its own onTouchEvent and scroll callbacks. Dragging down at
 * the top grows the header, and releasing either calls startRefresh or collapses it; extra upward
 * drag at the bottom, a footer click, or an idle scroll at the end calls startLoadMore.
 * mPullRefreshing and mPullLoading keep each action from starting twice until stopRefresh or
 * stopLoadMore. The list registers itself as its own scroll listener and forwards the events to
 * one set from outside.
 */
package com.selsavan.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selsavan.pulltorefresh.ILoadingLayout.State;

/**
 * 下拉刷新、上拉加载更多的ListView。刷新头是第一个HeaderView，加载更多的底部在第一次setAdapter时加为最后一个FooterView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	/** 手指移动距离与刷新头拉出高度之比 **/
	private static final float OFFSET_RADIO = 1.8f;
	private static final String FOOTER_NORMAL = "查看更多";
	private static final String FOOTER_LOADING = "正在加载...";

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	private HeaderLoadingLayout mHeader;
	/**
	 * mHeaderHeight mirrors the header's LayoutParams height, so it can be read without a layout
	 * pass.
	 */
	private int mHeaderHeight;
	private LinearLayout mFooter;
	private TextView mFooterText;
	/**
	 * -1 marks that no position has been recorded yet.
	 */
	private float mLastY = -1;
	/**
	 * mPullUp adds up how far the finger moved up while the last row was visible.
	 */
	private float mPullUp;
	/**
	 * This is the scroll listener set from outside, while ListView's own listener slot always
	 * holds this object.
	 */
	private OnScrollListener mScrollListener;
	private IXListViewListener mListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mEnableAutoLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	private boolean mFooterReady;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The call goes to super because the override below only stores the listener; this keeps
		// ListView calling this class's callbacks.
		super.setOnScrollListener(this);
		mHeader = new HeaderLoadingLayout(context);
		mHeader.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// Passing false for isSelectable means the header cannot be clicked or selected.
		addHeaderView(mHeader, null, false);
		// 底部内容放在一层LinearLayout里，隐藏内容时底部不占高度
		mFooter = new LinearLayout(context);
		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		int padding = (int) (getResources().getDisplayMetrics().density * 12);
		mFooterText.setPadding(0, padding, 0, padding);
		mFooterText.setText(FOOTER_NORMAL);
		// The footer text stays hidden until setPullLoadEnable(true).
		mFooterText.setVisibility(View.GONE);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooter.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The flag makes sure the footer is added only once, even when setAdapter is called again.
		if (!mFooterReady) {
			mFooterReady = true;
			addFooterView(mFooter, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Disabling also clears a load in progress and restores the label, so enabling again later
		// does not start out stuck in loading.
		if (!enable) {
			mPullLoading = false;
			mFooterText.setText(FOOTER_NORMAL);
		}
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 滚动到底部时自动加载更多 **/
	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	/** 让列表本身获得焦点（不让头部里的子View抢焦点） **/
	public void setFocuse(boolean focuse) {
		setFocusable(focuse);
		setFocusableInTouchMode(focuse);
		if (focuse) {
			requestFocus();
		}
	}

	/** 显示刷新头并开始刷新 **/
	public void autoRefresh() {
		// Calls are ignored while a refresh is running, so onRefresh is not called twice.
		if (!mPullRefreshing) {
			startRefresh();
		}
	}

	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeader.setState(State.RESET);
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterText.setText(FOOTER_NORMAL);
		}
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeader.setState(State.REFRESHING);
		setHeaderHeight(mHeader.getContentSize());
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText(FOOTER_LOADING);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	private void setHeaderHeight(float height) {
		// Negative heights are clamped, so a drag that would give -12 collapses the header.
		mHeaderHeight = (int) Math.max(0, height);
		mHeader.getLayoutParams().height = mHeaderHeight;
		mHeader.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// 按下可能被子View消费，所以第一次收到事件时记录位置
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Raw screen Y is used so that the delta does not change as the list itself moves.
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only at the top and only when it is already open or the finger
			// moves down, so moving up shrinks an open header instead of scrolling the list.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (mHeaderHeight > 0 || deltaY > 0)) {
				// Dividing by 1.8 means that 90 px down adds 50 px of header.
				setHeaderHeight(mHeaderHeight + deltaY / OFFSET_RADIO);
				mHeader.setState(mHeaderHeight > mHeader.getContentSize()
						? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
				// setSelection(0) keeps the list pinned at its first row while the header is
				// pulled.
				setSelection(0);
			} else if (getLastVisiblePosition() == getCount() - 1 && deltaY < 0) {
				// deltaY is negative here, so subtracting it adds the upward distance: -30 adds
				// 30.
				mPullUp -= deltaY;
			}
			break;
		default:
			// default covers up, cancel and any other action value, and each one clears the
			// recorded position.
			mLastY = -1;
			// A header that is open but not yet refreshing either becomes a refresh or snaps shut.
			if (!mPullRefreshing && mHeaderHeight > 0) {
				if (mHeader.getState() == State.RELEASE_TO_REFRESH) {
					startRefresh();
				} else {
					mHeader.setState(State.RESET);
					setHeaderHeight(0);
				}
			}
			// 在底部继续上拉超过一个刷新头的高度时加载更多
			if (mPullUp > mHeader.getContentSize()) {
				startLoadMore();
			}
			// mPullUp is cleared on every release, whether or not a load started.
			mPullUp = 0;
			break;
		}
		// The event always goes on to ListView, so normal scrolling and clicks keep working
		// alongside the header.
		return super.onTouchEvent(ev);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mScrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// The last position includes the footer once it has been added, and startLoadMore still
		// requires mEnablePullLoad.
		if (mEnableAutoLoad && scrollState == SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
		if (mScrollListener != null) {
			mScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (mScrollListener != null) {
			mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
