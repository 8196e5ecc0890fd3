/*
 * Shows a circle's member list and, when type is anything other than 0 or 1, a second
 * pending-review page in a ViewPager, with two tab headers kept in step with the pager. The
 * launching Intent supplies type, circle_id and waitNum, and init runs after setContentView
 * because initView looks up views. The fragments receive one shared Handler, and a message with
 * what 2 sent to it updates the pending-review count on the tab label. The back button and the
 * system back key both return result code 1 with the current waitNum, and incoming results with
 * code 1 are passed to both fragments.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.fragment.CircleMemberFragment;
import com.selsavan.fragment.MemberWaitCheckFragment;
import com.selsavan.tools.T;

import java.util.ArrayList;

/**
 * 圈成员管理类 包含待审核
 *
 */
public class CircleMemberActivity extends EmBaseActivity implements View.OnClickListener {

	/**
	 * Built in initView before the fragments, because their constructors take it; it reacts only
	 * to what == 2.
	 */
	private Handler handler;
	/**
	 * Pending-review count on the tab label; lowered by the Handler and returned to the caller by
	 * setResult.
	 */
	private int waitNum;
	private long circle_id;
	private int type; //圈相关权限  0 -不属于这个圈   1 -普通圈成员    2 -管理员    3 -圈主
	private TextView tv_wait_check;

	private RelativeLayout rl_member;
	private TextView tv_member;
	private View view_member;

	private RelativeLayout rl_wait_check;
	private View view_wait_check;

	private ViewPager vp_circle_member;
	private CircleMemberFragment circleMemberFragment;
	private MemberWaitCheckFragment memberWaitCheckFragment;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circlemember);
		init();
	}
	/**
	 * Extras are read before initView, which needs type, circle_id and waitNum to build the
	 * fragments and the label; a missing extra reads as 0, and type 0 hides the review page.
	 */
	private void init() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 0); // 1 -普通圈成员    2 -管理员    3 -圈主
		circle_id = intent.getLongExtra("circle_id", 0);
		waitNum = intent.getIntExtra("waitNum", 0);
		initView();
	}
	private void initView() {

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					// The Bundle's isChange flag set to true lowers the count by one, e.g. 3
					// becomes 2 and the label shows (2); any other what value is ignored.
					case 2: // 待审核数量变化
						Bundle bundle = msg.getData();
						boolean isChange = bundle.getBoolean("isChange");
						if (isChange) {
							waitNum--;
						}

						if (waitNum > 0) {
							tv_wait_check.setText("待审核(" + String.valueOf(waitNum) + ")");
						} else {
							tv_wait_check.setText("待审核");
						}
					break;
				}
			}
		};

		tv_wait_check = (TextView) findViewById(R.id.tv_wait_check);
		// Same label rule as the Handler: the count in parentheses only when above 0, otherwise
		// the plain label.
		if (waitNum > 0) {
			tv_wait_check.setText("待审核(" + String.valueOf(waitNum) + ")");
		} else {
			tv_wait_check.setText("待审核");
		}

		rl_member = (RelativeLayout) findViewById(R.id.rl_member);
		rl_member.setOnClickListener(this);
		rl_wait_check = (RelativeLayout) findViewById(R.id.rl_wait_check);
		rl_wait_check.setOnClickListener(this);

		RelativeLayout ibt_back = (RelativeLayout) findViewById(R.id.rl_back_icon);
		ibt_back.setOnClickListener(this);

		TextView tv_manager = (TextView) findViewById(R.id.Rtv_manager);
		tv_manager.setOnClickListener(this);

		RelativeLayout rl_choice = (RelativeLayout) findViewById(R.id.rl_choice);
		tv_member = (TextView) findViewById(R.id.tv_member);
		view_member = (View) findViewById(R.id.view_member);
		view_wait_check = (View) findViewById(R.id.view_wait_check);

		ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
		circleMemberFragment = new CircleMemberFragment(circle_id, type, handler);
		fragmentList.add(circleMemberFragment);

		// Every type except 0 and 1 gets the second page, the tab bar and the manage button;
		// otherwise the pager holds one page, so neither a swipe nor a tap can reach a review
		// page.
		if (type != 1 && type != 0) { //是管理员
			memberWaitCheckFragment = new MemberWaitCheckFragment(circle_id, type, handler);
			rl_choice.setVisibility(View.VISIBLE);
			tv_manager.setVisibility(View.VISIBLE);
			fragmentList.add(memberWaitCheckFragment);
		} else {
			rl_choice.setVisibility(View.GONE);
			tv_manager.setVisibility(View.GONE);
		}

		vp_circle_member = (ViewPager) findViewById(R.id.vp_circle_member);
		// Order in fragmentList sets the pager index: 0 is members and 1 is pending review, which
		// onPageSelected and onClick depend on.
		FragmentPagerAdapter FPadapter = new CirclePagerFragmentAdapter(
				getSupportFragmentManager(), fragmentList);
		vp_circle_member.setAdapter(FPadapter);
		vp_circle_member.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Text and underline colours of both tabs are set only here; a tab tap only
				// changes the page, and this callback then recolours the tabs and syncs their
				// selected state.
				if (position == 0) {
					tv_member.setTextColor(getResources().getColor(R.color.font_color5));
					view_member.setBackgroundColor(getResources().getColor(R.color.font_color5));
					tv_wait_check.setTextColor(getResources().getColor(R.color.font_color2));
					view_wait_check.setBackgroundColor(getResources().getColor(R.color.bg_view_line));
					rl_member.setSelected(true);
					rl_wait_check.setSelected(false);
				} else {
					tv_member.setTextColor(getResources().getColor(R.color.font_color2));
					view_member.setBackgroundColor(getResources().getColor(R.color.bg_view_line));
					tv_wait_check.setTextColor(getResources().getColor(R.color.font_color5));
					view_wait_check.setBackgroundColor(getResources().getColor(R.color.font_color5));
					rl_member.setSelected(false);
					rl_wait_check.setSelected(true);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Viewpager适配器
	 */
	private class CirclePagerFragmentAdapter extends FragmentPagerAdapter {

		/**
		 * The list built in initView; page count and positions come straight from it.
		 */
		private ArrayList<Fragment> fragmentList;

		public CirclePagerFragmentAdapter(FragmentManager fm,ArrayList<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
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

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only result code 1 is handled, and it goes to both fragments whatever the request code.
		switch (resultCode) {
			case 1:
				memberWaitCheckFragment.onActivityResult(requestCode, resultCode, data);
				circleMemberFragment.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.rl_back_icon:// 返回按钮
				setResult();
				break;

			case R.id.Rtv_manager: // 管理按钮
				// The button is already hidden for types 0 and 1; types 2 and 3 open the manager
				// with request code 1.
				if (type == 2 || type == 3) { // 管理员和圈主
					Intent intent = new Intent(this, MemberManagerActivity.class);
					intent.putExtra("type", type);
					intent.putExtra("circle_id", circle_id);
					startActivityForResult(intent, 1);
				} else {
					T.ShortToast("你没有管理权限。");
				}
				break;

			case R.id.rl_member:
				// Nothing happens if this tab is already selected; otherwise setCurrentItem
				// changes the page and onPageSelected applies the colours.
				if (!rl_member.isSelected()) {
					rl_member.setSelected(true);
					rl_wait_check.setSelected(false);
					vp_circle_member.setCurrentItem(0);
				}
				break;

			case R.id.rl_wait_check:
				if (!rl_wait_check.isSelected()) {
					rl_member.setSelected(false);
					rl_wait_check.setSelected(true);
					vp_circle_member.setCurrentItem(1);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void onBackPressed() {
		setResult();
	}

	/**
	 * Returns result code 1 with the class name and the current waitNum so the caller can update
	 * its count, then finishes; onBackPressed calls this in place of its default behaviour.
	 */
	private void setResult() {
		Intent intent = new Intent();
		Bundle bulder = new Bundle();
		bulder.putString("activityClass", "CircleMemberActivity");
		bulder.putInt("waitNum", waitNum);
		intent.putExtras(bulder);
		setResult(1, intent);
		finish();
	}

}
