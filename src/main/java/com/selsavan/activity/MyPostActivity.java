/*
 * Hosts a post fragment and a comment fragment in a ViewPager with two tab headers. getDiaplay
 * runs first and computes height from the display height minus the layout heights of rl_head and
 * ll_fragment. That value goes to both fragments when they are constructed. Tab clicks and page
 * swipes apply the same styling: the chosen tab gets selectorcolor on its text and underline, and
 * the other gets normalcolor text and a viewlcolor underline.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.fragment.MyCommentFragment;
import com.selsavan.fragment.MyPostFragment;

import java.util.ArrayList;

public class MyPostActivity extends EmBaseActivity implements View.OnClickListener {

	private RelativeLayout rl_post, rl_comment;
	private TextView tv_post, tv_comment;
	private View v_post, v_comment;
	private ViewPager vp_my_post;
	/**
	 * Set by getDiaplay before the fragments are built; if that call came later, both fragments
	 * would receive 0.
	 */
	private int height;
	private int selectorcolor, normalcolor, viewlcolor;
	/*
	 * fragment
	 */
	private ArrayList<Fragment> fragmentList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_post);
		init();
	}

	private void init() {
		initView();
	}

	private void initView() {
		getDiaplay();
		selectorcolor = getResources().getColor(R.color.font_color5);
		normalcolor = getResources().getColor(R.color.font_color2);
		viewlcolor = getResources().getColor(R.color.bg_view_line);
		findViewById(R.id.rl_back_icon).setOnClickListener(this);
		rl_post = (RelativeLayout) findViewById(R.id.rl_post);
		rl_post.setOnClickListener(this);
		tv_post = (TextView) findViewById(R.id.tv_post);
		v_post = findViewById(R.id.v_post);
		rl_comment = (RelativeLayout) findViewById(R.id.rl_comment);
		rl_comment.setOnClickListener(this);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		v_comment = findViewById(R.id.v_comment);
		fragmentList = new ArrayList<Fragment>();
		// Both fragments are created up front and kept in fragmentList; the adapter returns these
		// same instances by position.
		MyPostFragment myPostFragment = new MyPostFragment(height);
		MyCommentFragment myCommentFragment = new MyCommentFragment(height);
		fragmentList.add(myPostFragment);
		fragmentList.add(myCommentFragment);
		vp_my_post = (ViewPager) findViewById(R.id.vp_my_post);
		MyPostAdapter adapter = new MyPostAdapter(getSupportFragmentManager());
		vp_my_post.setAdapter(adapter);
		// Neither header starts in the selected state, so the first tap on either one, or the
		// first swipe, applies its styling.
		vp_my_post.setOnPageChangeListener(new VpPageChange());

	}

	private void getDiaplay() {
		RelativeLayout rl_head = (RelativeLayout) findViewById(R.id.rl_head);
		LinearLayout ll_fragment = (LinearLayout) findViewById(R.id.ll_fragment);
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) rl_head
				.getLayoutParams();
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) ll_fragment
				.getLayoutParams();

		WindowManager wm = this.getWindowManager();
		int h = wm.getDefaultDisplay().getHeight();
		// For example, a 1920 px display with layout heights of 150 and 100 gives height 1670.
		this.height = h - params1.height - params2.height;
	}

	/**
	 * Serves fragmentList by position, so the pager has exactly the two pages added above.
	 */
	private class MyPostAdapter extends FragmentPagerAdapter {

		public MyPostAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}

	}

	private class VpPageChange implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Position 0 styles the post tab; any other position styles the comment tab.
			if (position == 0) {
				rl_post.setSelected(true);
				tv_post.setTextColor(selectorcolor);
				v_post.setBackgroundColor(selectorcolor);
				rl_comment.setSelected(false);
				tv_comment.setTextColor(normalcolor);
				v_comment.setBackgroundColor(viewlcolor);
			} else {
				rl_post.setSelected(false);
				tv_post.setTextColor(normalcolor);
				v_post.setBackgroundColor(viewlcolor);
				rl_comment.setSelected(true);
				tv_comment.setTextColor(selectorcolor);
				v_comment.setBackgroundColor(selectorcolor);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_back_icon:
			finish();
			break;
		case R.id.rl_post:
			// The isSelected guard skips work when the tab is already active; setCurrentItem then
			// switches the page to match the header.
			if (!rl_post.isSelected()) {
				rl_post.setSelected(true);
				tv_post.setTextColor(selectorcolor);
				v_post.setBackgroundColor(selectorcolor);
				vp_my_post.setCurrentItem(0);
				rl_comment.setSelected(false);
				tv_comment.setTextColor(normalcolor);
				v_comment.setBackgroundColor(viewlcolor);
			}
			break;
		case R.id.rl_comment:
			if (!rl_comment.isSelected()) {
				rl_comment.setSelected(true);
				tv_comment.setTextColor(selectorcolor);
				v_comment.setBackgroundColor(selectorcolor);
				vp_my_post.setCurrentItem(1);
				rl_post.setSelected(false);
				tv_post.setTextColor(normalcolor);
				v_post.setBackgroundColor(viewlcolor);
			}
			break;

		default:
			break;
		}
	}
}
