/*
 * Vertical LinearLayout that stacks a HeaderLoadingLayout, a FrameLayout holding the subclass's
 * view with weight 1, and a hidden footer text. onInterceptTouchEvent takes over a vertical drag
 * once it passes the touch slop and the child is at its top (for a pull down) or its bottom (for a
 * pull up). onTouchEvent then grows the header by half the finger movement and, on release, either
 * starts a refresh or collapses the header. Loading more starts from a pull up or from
 * onScrollStopped, and mPullLoading blocks a second load until onPullUpRefreshComplete.
 */
package com.selsavan.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsavan.pulltorefresh.ILoadingLayout.State;

/**
 * 下拉刷新、上拉/滚动到底加载更多的容器：上面是刷新头，中间是子类创建的可刷新View，下面是加载提示
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** 拉动距离与手指移动距离之比的倒数 **/
	private static final float FRICTION = 2f;

	/**
	 * The listener must call onPullDownRefreshComplete or onPullUpRefreshComplete when its work is
	 * done; otherwise the header stays REFRESHING, which blocks further pulls down, or
	 * mPullLoading blocks further loads.
	 */
	public interface OnRefreshListener<V extends View> {
		/** 下拉刷新 **/
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉或滚动到底加载更多 **/
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private HeaderLoadingLayout mHeaderLayout;
	private TextView mFooterView;
	private T mRefreshableView;
	private OnRefreshListener<T> mRefreshListener;
	private boolean mPullLoadEnabled = true;
	private boolean mScrollLoadEnabled;
	/**
	 * mPullLoading is set by startLoading and cleared only by onPullUpRefreshComplete.
	 */
	private boolean mPullLoading;
	/**
	 * The direction is decided in onInterceptTouchEvent and kept for the rest of the gesture.
	 */
	private boolean mPullingDown;
	private float mLastY;
	/**
	 * mOffset is the damped distance: positive when pulled down, negative when pulled up.
	 */
	private float mOffset;
	private int mTouchSlop;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeaderLayout = new HeaderLoadingLayout(context);
		// The header starts at height 0, and setHeaderHeight changes its LayoutParams height
		// directly.
		addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context);
		FrameLayout wrapper = new FrameLayout(context);
		wrapper.addView(mRefreshableView, new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A height of 0 with weight 1 makes the wrapper fill whatever space the header and footer
		// leave.
		addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		// 10dp is converted to pixels with the screen density, giving 30 px on a density-3 screen.
		int padding = (int) (getResources().getDisplayMetrics().density * 10);
		mFooterView.setPadding(0, padding, 0, padding);
		mFooterView.setText("正在加载...");
		mFooterView.setVisibility(View.GONE);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/** 创建可以刷新的View **/
	protected abstract T createRefreshableView(Context context);

	/** 可刷新View是否已滚到顶部 **/
	protected abstract boolean isReadyForPullDown();

	/** 可刷新View是否已滚到底部 **/
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
		mRefreshListener = refreshListener;
	}

	/** 是否可以上拉加载更多 **/
	public void setPullLoadEnabled(boolean pullLoadEnabled) {
		mPullLoadEnabled = pullLoadEnabled;
	}

	/** 是否在滚动到底部时自动加载更多 **/
	public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
		mScrollLoadEnabled = scrollLoadEnabled;
	}

	/** 下拉刷新完成 **/
	public void onPullDownRefreshComplete() {
		// This is also used when a pull is released short of the threshold.
		mHeaderLayout.setState(State.RESET);
		setHeaderHeight(0);
	}

	/** 加载更多完成 **/
	public void onPullUpRefreshComplete() {
		mPullLoading = false;
		mFooterView.setVisibility(View.GONE);
	}

	/** 子类在可刷新View停止滚动时调用 **/
	protected void onScrollStopped() {
		// Only the scroll-load switch is checked here, while mPullLoadEnabled governs pull
		// gestures only.
		if (mScrollLoadEnabled && isReadyForPullUp()) {
			startLoading();
		}
	}

	private void startLoading() {
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setVisibility(View.VISIBLE);
		if (mRefreshListener != null) {
			mRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void setHeaderHeight(int height) {
		mHeaderLayout.getLayoutParams().height = height;
		mHeaderLayout.requestLayout();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			mOffset = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastY;
			// Movements within the touch slop are left to the child, so taps and small scrolls
			// still reach it.
			if (Math.abs(dy) > mTouchSlop) {
				mPullingDown = dy > 0;
				// A pull down is refused while a refresh is running, and a pull up needs
				// mPullLoadEnabled.
				if (mPullingDown ? isReadyForPullDown() && mHeaderLayout.getState() != State.REFRESHING
						: mPullLoadEnabled && isReadyForPullUp()) {
					// mLastY is reset at the point of interception, so the slop distance is not
					// added to the header height.
					mLastY = ev.getY();
					return true;
				}
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Dividing by FRICTION halves the movement, so a 100 px drag adds 50 px of header.
			mOffset += (ev.getY() - mLastY) / FRICTION;
			mLastY = ev.getY();
			if (mPullingDown) {
				// The offset is clamped at 0, so dragging back up past the start closes the header
				// instead of going negative.
				mOffset = Math.max(0, mOffset);
				setHeaderHeight((int) mOffset);
				// With a content size of 60, an offset of 70 switches the header to
				// RELEASE_TO_REFRESH.
				mHeaderLayout.setState(mOffset > mHeaderLayout.getContentSize()
						? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mPullingDown) {
				if (mHeaderLayout.getState() == State.RELEASE_TO_REFRESH) {
					mHeaderLayout.setState(State.REFRESHING);
					setHeaderHeight(mHeaderLayout.getContentSize());
					if (mRefreshListener != null) {
						mRefreshListener.onPullDownToRefresh(this);
					}
				} else {
					onPullDownRefreshComplete();
				}
			} else if (-mOffset > mTouchSlop) {
				startLoading();
			}
			mOffset = 0;
			return true;
		}
		// Other actions are consumed too, including an ACTION_DOWN that reaches here when no child
		// takes it, so the rest of the gesture keeps coming to this view.
		return true;
	}
}
