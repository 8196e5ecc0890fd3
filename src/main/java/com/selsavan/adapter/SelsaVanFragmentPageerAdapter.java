/*
 * Adds setFragments so the page list can be replaced. notifyDataSetChanged then uses the parent's
 * getItemPosition to remove fragments missing from the new list and move the rest.
 */
package com.selsavan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 页面可替换的Fragment适配器（图片浏览、背景图轮播等）
 */
public class SelsaVanFragmentPageerAdapter extends RCFragmentPageAdapter {

	public SelsaVanFragmentPageerAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm, fragments);
	}

	/**
	 * 换成新的页面列表（可以是改动过的同一个列表）并刷新
	 */
	public void setFragments(List<Fragment> fragments) {
		// Passing the same list after changing it also works, because positions are found again
		// with indexOf.
		this.fragments = fragments;
		notifyDataSetChanged();
	}
}
