/*
 * Abstract base for a pull-to-refresh header: subclasses supply the content view and override any
 * of onReset, onPullToRefresh, onReleaseToRefresh and onRefreshing. setState records the previous
 * state and dispatches only on a real change, so repeated calls with the same state during move
 * events do nothing. onMeasure lets the header be shorter than its content, with the content
 * pinned to the bottom.
 */
package com.selsavan.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 刷新头的基类：持有子类创建的内容View和当前状态，状态改变时分发到各个onXxx回调。
 * 高度可以小于内容高度（拉出一部分时），内容总按自身高度测量并贴底显示。
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
	private View mContainer;
	private State mCurState = State.NONE;
	private State mPreState = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// createLoadingView runs from this constructor before the subclass's field initializers,
		// so an implementation cannot rely on its own fields being set.
		mContainer = createLoadingView(context, attrs);
		// Gravity.BOTTOM keeps the lower edge of the content in view, so a partial pull shows the
		// bottom first.
		addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	/** 设置最后更新的时间文本 **/
	public abstract void setLastUpdatedLabel(CharSequence label);

	/** 创建刷新头的内容View **/
	protected abstract View createLoadingView(Context context, AttributeSet attrs);

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The content gets an unspecified height so that it always measures at its full natural
		// height, however far the header is pulled.
		mContainer.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// 列表量头部时不限高度，这时取布局参数里拉出的高度（0为收起）
		ViewGroup.LayoutParams lp = getLayoutParams();
		// resolveSize fits the chosen height to the parent's spec; lp.height 40 under an
		// unspecified spec gives 40, while WRAP_CONTENT (-2) falls back to the content height.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(lp != null && lp.height >= 0
				? lp.height : mContainer.getMeasuredHeight(), heightMeasureSpec));
	}

	@Override
	public void setState(State state) {
		if (mCurState != state) {
			mPreState = mCurState;
			mCurState = state;
			onStateChanged(state, mPreState);
		}
	}

	@Override
	public State getState() {
		return mCurState;
	}

	/** 上一个状态 **/
	public State getPreState() {
		return mPreState;
	}

	@Override
	public void onPull(float offset) {
	}

	/**
	 * NONE and any other state fall to default and trigger nothing.
	 */
	protected void onStateChanged(State curState, State oldState) {
		switch (curState) {
		case RESET:
			onReset();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case REFRESHING:
			onRefreshing();
			break;
		default:
			break;
		}
	}

	protected void onReset() {
	}

	protected void onPullToRefresh() {
	}

	protected void onReleaseToRefresh() {
	}

	protected void onRefreshing() {
	}
}
