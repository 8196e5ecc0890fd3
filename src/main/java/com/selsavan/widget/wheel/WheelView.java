/*
 * Picker that rebuilds its rows on every change: buildItems asks the adapter for visibleItems rows
 * centred on currentItem, filling positions past either end with empty items. Dragging moves the
 * selection one row per row height crossed, and a tap without movement selects the tapped row.
 * Every change goes through setCurrentItem, which rebuilds and then notifies listeners in the
 * order they were added.
 */
package com.selsavan.widget.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.selsavan.widget.wheel.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮：显示以当前项为中心的visibleItems行，上下拖动或点击某行即选中该项，并通知改变监听器
 */
public class WheelView extends LinearLayout {
	private WheelViewAdapter viewAdapter;
	private int visibleItems = 5;
	private int currentItem = 0;
	private float lastY, dragOffset;
	private boolean moved;
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		buildItems();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		buildItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 选中某项；超出范围的位置被忽略
	 */
	public void setCurrentItem(int index) {
		// Returning early on the same index means listeners are only told of real changes.
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()
				|| index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		buildItems();
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, old, currentItem);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private void buildItems() {
		removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// With an even count the current row sits below the middle; for example, 4 rows at item 10
		// show items 8 to 11.
		int first = currentItem - visibleItems / 2;
		for (int i = first; i < first + visibleItems; i++) {
			View item = (i >= 0 && i < viewAdapter.getItemsCount())
					? viewAdapter.getItem(i, null, this)
					: viewAdapter.getEmptyItem(null, this);
			// 中间一行为当前项，其余淡显
			item.setAlpha(i == currentItem ? 1f : 0.4f);
			addView(item);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Row height comes from the first child; before layout it is 0, and drags and taps do
		// nothing.
		int itemHeight = getChildCount() > 0 ? getChildAt(0).getHeight() : 0;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			dragOffset = 0;
			moved = false;
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			dragOffset += event.getY() - lastY;
			lastY = event.getY();
			if (itemHeight > 0 && Math.abs(dragOffset) >= itemHeight / 2f) {
				// 向下拖动显示前面的项
				int steps = Math.round(dragOffset / itemHeight);
				dragOffset -= steps * itemHeight;
				setCurrentItem(Math.max(0, Math.min(currentItem - steps,
						viewAdapter.getItemsCount() - 1)));
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved && itemHeight > 0) {
				// Takes the row under the finger minus the centre offset; for example, with 5 rows
				// 40 high at item 10, a tap at y 130 selects 11. Taps on padding rows fall out of
				// range and are ignored.
				setCurrentItem(currentItem + (int) (event.getY() / itemHeight) - visibleItems / 2);
			}
			break;
		}
		return true;
	}
}
