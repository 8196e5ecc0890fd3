/*
 * Shows the expression grid: each item is a drawable name, and at every bind getView turns it into
 * a resource id with Resources.getIdentifier in the app's own package.
 */
package com.selsavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.selsavan.R;

import java.util.List;

/**
 * 表情格子：每项是表情图片的资源名（与SmileUtils中的字段同名），最后一项为删除键
 */
public class ExpressionAdapter extends ArrayAdapter<String> {

	public ExpressionAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_expression, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_expression);
		// The lookup is by name at runtime, so each item must match a drawable file name exactly.
		// getIdentifier returns 0 when no drawable has that name.
		int resId = getContext().getResources().getIdentifier(getItem(position), "drawable",
				getContext().getPackageName());
		imageView.setImageResource(resId);
		return convertView;
	}
}
