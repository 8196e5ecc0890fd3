/*
 * Builds the pull-to-refresh header: createLoadingView inflates R.layout.xrc_header, and init
 * looks up the container and hint text inside it. Each state callback overridden here rewrites the
 * hint with the normal, ready or loading string, and getContentSize gives the header's height in
 * pixels. mIsFirst and setLastUpdatedLabel hold no behaviour.
 */
package com.selsavan.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;

public class HeaderLoadingLayout extends LoadingLayout {
	/** header容器 **/
	private RelativeLayout mHeaderContainer;
	/** 刷新提示 **/
	private TextView mHintTextView;

	private boolean mIsFirst;

	public HeaderLoadingLayout(Context context) {
		super(context);
		init(context);
	}

	public HeaderLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * findViewById searches only views already under this layout, so either field stays null if
	 * its id is not found there.
	 */
	private void init(Context context) {
		mHeaderContainer = (RelativeLayout) findViewById(R.id.header_content);
		mHintTextView = (TextView) findViewById(R.id.header_hint_text);

	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
	}

	@Override
	public int getContentSize() {
		if (null != mHeaderContainer) {
			return mHeaderContainer.getHeight();
		}
		// Fallback of 60dp in pixels when the container was not found, e.g. density 2.0 gives 120;
		// a found container returns its current height, which is 0 before layout.
		return (int) (getResources().getDisplayMetrics().density * 60);
	}

	@Override
	protected View createLoadingView(Context context, AttributeSet attrs) {
		View container = LayoutInflater.from(context).inflate(
				R.layout.xrc_header, null);
		return container;
	}

	@Override
	protected void onStateChanged(State curState, State oldState) {
		// Puts back the normal hint, then hands the change on to LoadingLayout.
		mHintTextView.setText(R.string.header_hint_refresh_normal);
		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		mHintTextView.setText(R.string.header_hint_refresh_normal);
	}

	@Override
	protected void onPullToRefresh() {
		// Both branches set the same normal hint, so the previous state does not change the text.
		if (State.RELEASE_TO_REFRESH == getPreState()) {
			mHintTextView.setText(R.string.header_hint_refresh_normal);
		} else {
			mHintTextView.setText(R.string.header_hint_refresh_normal);
		}
	}

	@Override
	protected void onReleaseToRefresh() {
		mHintTextView.setText(R.string.header_hint_refresh_ready);
	}

	@Override
	protected void onRefreshing() {
		mHintTextView.setText(R.string.header_hint_refresh_loading);
	}
}
