/*
 * Builds the pages of an emoji keyboard. Resource names are grouped per page, and each page is
 * wrapped in an Expression1Fragment together with the target EditText. The pages go into a
 * ViewPager with dot indicators. lastPosition tracks the highlighted dot, so a page change can
 * turn the new dot on and the old one off.
 */
package com.selsavan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selsavan.R;
import com.selsavan.adapter.RCFragmentPageAdapter;
import com.selsavan.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情键盘：表情ee_1到ee_20按每页20个分页（每页末尾一个删除键），点选的表情输入到pasteEditText
 */
public class ExpressionFirstClassifyFragment extends Fragment {
	private static final int EXPRESSION_COUNT = 20; // SmileUtils中的ee_1到ee_20
	private static final int PAGE_SIZE = 20;

	private EditText pasteEditText;
	private int lastPosition = 0;

	public ExpressionFirstClassifyFragment() {
	}

	/**
	 * Every page receives the EditText passed here; the no-argument constructor leaves it null.
	 */
	public ExpressionFirstClassifyFragment(EditText pasteEditText) {
		this.pasteEditText = pasteEditText;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_expression_first_classify_fragment, container, false);
		ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		final LinearLayout llPoint = (LinearLayout) view.findViewById(R.id.ll_point);

		List<Fragment> pages = new ArrayList<Fragment>();
		// With 20 expressions and a page size of 20 the loop runs once. Start 1 yields ee_1 to
		// ee_20 plus the delete key, 21 entries in all, and start 21 ends the loop.
		for (int start = 1; start <= EXPRESSION_COUNT; start += PAGE_SIZE) {
			List<String> resList = new ArrayList<String>();
			for (int i = start; i < start + PAGE_SIZE && i <= EXPRESSION_COUNT; i++) {
				resList.add("ee_" + i);
			}
			resList.add("delete_expression");
			pages.add(new Expression1Fragment(pasteEditText, resList));
		}
		viewPager.setAdapter(new RCFragmentPageAdapter(getChildFragmentManager(), pages));
		UIUtil.setPoint(getActivity(), pages.size(), llPoint);
		// Reset because the view can be recreated while the fragment lives, and the new pager
		// starts on page 0.
		lastPosition = 0;
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				llPoint.getChildAt(position).setEnabled(true);
				llPoint.getChildAt(lastPosition).setEnabled(false);
				lastPosition = position;
			}
		});
		return view;
	}
}
