/*
 * Keeps every page alive by raising the ViewPager's offscreen limit to the number of fragments, so
 * no page is destroyed while swiping. Adding and removing pages works as in RCFragmentPageAdapter.
 */
package com.selsavan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import java.util.List;

/**
 * 所有页面一直保留的Fragment适配器（主界面各标签页、本地图片预览），切换时不重建页面
 */
public class FragmentViewPagerAdapter extends RCFragmentPageAdapter {

	public FragmentViewPagerAdapter(FragmentManager fm, ViewPager viewPager, List<Fragment> fragments) {
		super(fm, fragments);
		// The size is read once here; fragments added to the list later do not raise the limit.
		viewPager.setOffscreenPageLimit(fragments.size());
	}
}
