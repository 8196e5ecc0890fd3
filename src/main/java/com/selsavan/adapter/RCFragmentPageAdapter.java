/*
 * PagerAdapter whose pages are the Fragment objects themselves. instantiateItem and destroyItem
 * queue add and remove steps on one shared transaction, which getTransaction creates lazily.
 * finishUpdate commits that transaction and runs it at once, so the fragment's view exists before
 * the pager calls isViewFromObject. getItemPosition lets notifyDataSetChanged drop fragments that
 * are no longer in the list.
 */
package com.selsavan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * ViewPager的Fragment适配器：页面就是列表里的Fragment实例本身，
 * 加入到ViewPager（需有id）中，移出页面时移除该Fragment；重新创建适配器或换掉列表时显示新的Fragment。
 */
public class RCFragmentPageAdapter extends PagerAdapter {
	private FragmentManager fragmentManager;
	/**
	 * Holds the steps queued during one pager update; it is null again after finishUpdate commits.
	 */
	private FragmentTransaction transaction;
	protected List<Fragment> fragments;

	public RCFragmentPageAdapter(FragmentManager fm, List<Fragment> fragments) {
		this.fragmentManager = fm;
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments == null ? 0 : fragments.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = fragments.get(position);
		// Adding a fragment that is already added throws IllegalStateException, so fragments still
		// attached are only returned.
		if (!fragment.isAdded()) {
			// The fragment's view is placed in the view with the container's id, so the ViewPager
			// must have an id.
			getTransaction().add(container.getId(), fragment);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		getTransaction().remove((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			// commitAllowingStateLoss does not throw if paging happens after the activity saved
			// its state, but those steps may be lost. executePendingTransactions then runs them
			// synchronously.
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The view is null until the add has executed, which finishUpdate forces.
		return ((Fragment) object).getView() == view;
	}

	/**
	 * 列表中已没有的Fragment要移除，其余的按新位置显示
	 */
	@Override
	public int getItemPosition(Object object) {
		// Example: the list changes from [A,B,C] to [A,C]. B gets POSITION_NONE and is destroyed,
		// and C moves to position 1.
		int index = fragments.indexOf(object);
		return index < 0 ? POSITION_NONE : index;
	}

	private FragmentTransaction getTransaction() {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		return transaction;
	}
}
