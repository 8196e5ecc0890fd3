/*
 * WheelViewAdapter over a fixed array: getItem styles a row through getEmptyItem and then sets the
 * element's text, so real and padding rows share the same size and look. A TextView passed as
 * convertView is reused.
 */
package com.selsavan.widget.wheel.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 数组滚轮适配器：每项是显示 item.toString() 的居中文字
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
	private Context context;
	private T items[];

	public ArrayWheelAdapter(Context context, T items[]) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView = (TextView) getEmptyItem(convertView, parent);
		// Elements must be non-null, since toString is called directly.
		textView.setText(items[index].toString());
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView textView = convertView instanceof TextView ? (TextView) convertView
				: new TextView(context);
		// 8 dp of vertical padding in pixels, truncated.
		int padding = (int) (context.getResources().getDisplayMetrics().density * 8);
		textView.setPadding(0, padding, 0, padding);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(18);
		// Clearing the text lets a reused TextView serve as a blank row.
		textView.setText("");
		return textView;
	}

	// 数组内容不变，没有需要通知的改变
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
	}
}
