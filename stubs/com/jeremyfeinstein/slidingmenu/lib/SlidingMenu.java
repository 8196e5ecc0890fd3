// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib): a side menu laid over the activity's content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * attachToActivity moves the activity's content into this view; the menu set with setMenu sits
 * over it on the chosen side, leaving the behind offset of the content uncovered, and is hidden
 * until showMenu or toggle.
 */
public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int SLIDING_CONTENT = 1;

	private int mode = LEFT;
	private int behindOffset;
	private boolean slidingEnabled = true;
	private View menu;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
		layoutMenu();
	}

	/** Only margin touch mode is offered: the menu opens by showMenu/toggle. */
	public void setTouchModeAbove(int touchMode) {
	}

	public void setBehindOffsetRes(int dimenRes) {
		behindOffset = getResources().getDimensionPixelSize(dimenRes);
		layoutMenu();
	}

	/** The menu appears without a fade. */
	public void setFadeDegree(float degree) {
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		while (content.getChildCount() > 0) {
			View child = content.getChildAt(0);
			content.removeViewAt(0);
			addView(child);
		}
		content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		if (menu != null) {
			removeView(menu);
		}
		menu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		menu.setVisibility(View.GONE);
		menu.setClickable(true);
		addView(menu);
		layoutMenu();
	}

	private void layoutMenu() {
		if (menu == null) {
			return;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (mode == RIGHT) {
			params.leftMargin = behindOffset;
		} else {
			params.rightMargin = behindOffset;
		}
		menu.setLayoutParams(params);
	}

	public void showMenu(boolean animate) {
		if (menu != null && slidingEnabled) {
			menu.setVisibility(View.VISIBLE);
		}
	}

	public void toggle() {
		if (menu != null && menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		} else {
			showMenu(true);
		}
	}
}
