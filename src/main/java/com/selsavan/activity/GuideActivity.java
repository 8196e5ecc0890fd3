/*
 * Entry screen for a signed-out user. If the saved config says the intro has been seen, it goes
 * straight to login; otherwise it pages through three text slides and offers login and register.
 * Login replaces this screen, while register opens the first registration step with type 0 on top
 * of it.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.model.ConfigModel;

/**
 * 未登录时的引导页：首次使用显示介绍页，之后登录或注册
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {
	private final String[] pages = { "加入你的社区\n认识身边的邻居", "圈子、活动、相册\n和邻居一起玩", "随时随地\n和好友聊天" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 介绍页只在首次使用（还没进过主页面）时显示
		ConfigModel model = MyApp.getInstance().getLocalConfig();
		// A null config (nothing saved yet) counts as first use, so the slides are shown.
		if (model != null && !model.isHasFirst()) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_guide);
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_guide);
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is the TextView itself, so an identity comparison is enough.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView tv = new TextView(GuideActivity.this);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(22);
				tv.setText(pages[position]);
				container.addView(tv);
				return tv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.tv_register).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;
		case R.id.tv_register:
			Intent intent = new Intent(this, RegisterStep1Activity.class);
			// Same type value the login screen passes from its register link.
			intent.putExtra("type", 0);
			// No finish here, so backing out of registration returns to the slides.
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
