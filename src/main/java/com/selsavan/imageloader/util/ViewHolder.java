/*
 * Inflates an item layout once, stores itself as the root view's tag and caches child views by id,
 * so later lookups skip findViewById. get either builds a new holder or returns the one tagged on
 * a recycled convertView.
 */
package com.selsavan.imageloader.util;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 列表项的View缓存，随convertView复用
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		mConvertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		// The recycled view must have been created by this class with the same layout, because its
		// tag is cast back without any check.
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	public View getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return view;
	}

	public void setImageResource(int viewId, int drawableId) {
		((ImageView) getView(viewId)).setImageResource(drawableId);
	}

	/**
	 * 按本地路径加载图片
	 */
	public void setImageByUrl(int viewId, String url) {
		ImageLoader.getInstance().loadImage(url, (ImageView) getView(viewId));
	}
}
