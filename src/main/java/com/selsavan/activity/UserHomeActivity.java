/*
 * Shows the signed-in user's profile page and keeps it in step with the edit screen. onCreate
 * wires the buttons and views, then calls post() if the network is open. post() fetches the
 * profile into user, and upUi copies it into the views. setImgPath turns the background image list
 * into ViewPager pages with matching indicator dots. Results from the edit screen update the views
 * and user directly and build returnIntent. That intent is handed back to the caller only after a
 * successful edit, on either the back icon or the hardware back key.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.SelsaVanFragmentPageerAdapter;
import com.selsavan.adapter.UserHomeAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.fragment.PictureFragment;
import com.selsavan.model.UserDataModel;
import com.selsavan.tools.NetUtil;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 主人首页
 */
public class UserHomeActivity extends EmBaseActivity {
	/**
	 * Index of the indicator dot that is currently enabled; post() resets it to 0 because
	 * setImgPath always rebuilds the dots with the first one enabled.
	 */
	protected int lastPosition;
	private TextView activity_head_edit;
	private LinearLayout pointGroup;
	private RelativeLayout rl_photo_wall;
	private UserHomeAdapter userHomeAdapter;
	private ArrayList<ImageView> imageList;
	private ImageView iv_headicon;
	private TextView tv_rc_id,tv_college,tv_profession,tv_company,tv_sign,tv_nickname,tv_sex,tv_desc;
	private UserDataModel user;
	private String birth;
	private SimpleDateFormat simpleDateFormat;
	/**
	 * Built in onActivityResult and returned with result code 1 when the page closes, but only
	 * while isPostSuccess is true.
	 */
	private Intent returnIntent;
	private Bundle returnbundle;
	private Boolean isPostSuccess = false;
	// 第一步：创建一个ViewPager对象
	private ViewPager viewPager;
	private List<String> bgList = new ArrayList<String>();
	// List存放转换的fragment
	private List<Fragment> fragments = new ArrayList<Fragment>();
	// 第三步的适配器
	private SelsaVanFragmentPageerAdapter fragmentAapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_user_home);
		user = new UserDataModel();
		simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		toSkip();
		initView();
		if (NetUtil.isOpenNetwork()) {
			post();
		} else {
			T.ShortToast("请查看网络");
		}
	}
	/** 页面跳转*/
	private void toSkip(){
		// Leaving through the back icon follows the same result rule as onKeyDown, so the caller
		// sees edits either way.
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isPostSuccess){
					setResult(1, returnIntent);
				}
				UserHomeActivity.this.finish();
			}
		});
		findViewById(R.id.activity_head_edit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(MyApp.getInstance().verificateBand(UserHomeActivity.this)){
					Intent intent = new Intent(UserHomeActivity.this, UserEditDataActivity.class);
					// birth is the yyyy-MM-dd string made in upUi, while bitrhTime is the raw
					// seconds value from the model; the edit screen receives both.
					if(user!=null){
						intent.putExtra("birth", birth);
						intent.putExtra("headicon", user.getHeadicon());
						intent.putExtra("college", user.getCollege());
						intent.putExtra("profession", user.getProfession());
						intent.putExtra("company", user.getCompany());
						intent.putExtra("nickname", user.getNickname());
						intent.putExtra("sign", user.getSign());
						intent.putExtra("desc", user.getDesc());
						intent.putExtra("bgs", user.getUser_bg());
						intent.putExtra("sex", user.getSex());
						intent.putExtra("bitrhTime", user.getBirth());
					}
					// Request code 1; onActivityResult looks at resultCode and the activityClass
					// extra, not at this code.
					UserHomeActivity.this.startActivityForResult(intent,1);
				}
			}
		});

	}

	private void initView() {
		iv_headicon = (ImageView) findViewById(R.id.iv_headicon);
		tv_rc_id = (TextView) findViewById(R.id.tv_rc_id);
		tv_college = (TextView) findViewById(R.id.tv_college);
		tv_profession = (TextView) findViewById(R.id.tv_profession);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_sign = (TextView) findViewById(R.id.tv_sign);
		tv_nickname = (TextView) findViewById(R.id.tv_nickname);
		viewPager = (ViewPager)findViewById(R.id.vp_image);
		pointGroup = (LinearLayout) findViewById(R.id.point_group);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		//1)创建适配器
		fragmentAapter = new SelsaVanFragmentPageerAdapter(getSupportFragmentManager(),fragments);
		//2)设置适配器
		viewPager.setAdapter(fragmentAapter);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The returning screen identifies itself through the activityClass extra; only result code
		// 1 with data is handled.
		if (resultCode==1 && data != null) {
			// Recreated on every result, so a result without a successful post leaves it empty; it
			// is then never returned because isPostSuccess is false.
			returnIntent = new Intent();
			Bundle bundle = data.getExtras();
			String activityClass = bundle.getString("activityClass");
			if(activityClass.equals("UserEditDataActivity")){
				isPostSuccess = bundle.getBoolean("isPostSuccess");
				if (isPostSuccess) {
					String nickname = bundle.getString("nickname");
					tv_nickname.setText(nickname);
					String headicon = bundle.getString("headicon");
					// The head icon is only reloaded when a non-blank path comes back, requested
					// through the parser at 200 by 200.
					String imgUrl = headicon;
					if (imgUrl != null && !imgUrl.trim().equals("")) { 		
						String url = OssFileUrlParser.parseOssFileUrl(imgUrl, 200, 200);
						MyApp.getCCBmp().display(this.iv_headicon, url);
					}
					String college = bundle.getString("college");
					tv_college.setText(college);
					String profession = bundle.getString("profession");
					tv_profession.setText(profession);
					String company = bundle.getString("company");
					tv_company.setText(company);
					String desc = bundle.getString("desc");
					tv_desc.setText(desc);
					String sign = bundle.getString("sign");
					tv_sign.setText(sign);
					// The formatted and raw birth values are stored separately so a second edit
					// starts from the updated date.
					birth = bundle.getString("birth");
					user.setBirth(bundle.getLong("bitrhTime", 0));
					user.setHeadicon(headicon);
					user.setCollege(college);
					user.setProfession(profession);
					user.setCompany(company);
					user.setNickname(nickname);
					user.setSign(sign);
					user.setDesc(desc);
					// Only the success flag, head icon and nickname are passed further back to
					// whatever opened this page.
					returnbundle = new Bundle();
					returnbundle.putBoolean("isPostSuccess",isPostSuccess);
					returnbundle.putString("activityClass", "UserHomeActivity");
					returnbundle.putString("headicon",headicon);
					returnbundle.putString("nickname",nickname);
					returnIntent.putExtras(returnbundle);
				}
				// A non-null bgs extra means the backgrounds may have changed, so the whole
				// profile is fetched again to rebuild the pager.
				String user_bg = bundle.getString("bgs");
				if(user_bg != null){
					post();
				}
			}else if (activityClass.equals("CirclesBackgroudActivity")) {
				post();
			}
		}
	}

	/**
	 * 网络请求
	 */
	private void post() {
		lastPosition=0;
		AjaxParams params = new AjaxParams(); 
		MyApp.getApiClient().post("http://app.example/AppServer/user/getDataByUserId", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				// A code of 0 means success and data holds the profile JSON; any other code shows
				// the server's msg text as a toast.
				JSONObject jsonResult=JSON.parseObject(result);
                int code=jsonResult.getIntValue("code");
                if (code==0) {
                	String data=jsonResult.getString("data");
                	user = JSON.parseObject(data, UserDataModel.class);
					// The extra thread only posts upUi back to the UI thread, so every view change
					// still happens on the main thread.
					new Thread(){
						public void run() {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									upUi();
								}
							});
						};
					}.start();
				}else{
					String msg=jsonResult.getString("msg");
					T.ShortToast(msg);
				}
			}
		});
	}

	/**
	 * 刷新界面
	 */
	private void upUi() {						
		String imgUrl = user.getHeadicon();
		if (imgUrl != null && !imgUrl.trim().equals("")) { 		
			String url = OssFileUrlParser.parseOssFileUrl(imgUrl, 200, 200);
			MyApp.getCCBmp().display(this.iv_headicon, url);
		}
		tv_rc_id.setText(String.valueOf(user.getRc_id()));
		tv_college.setText(user.getCollege());
		tv_profession.setText(user.getProfession());
		tv_company.setText(user.getCompany());
		tv_sign.setText(user.getSign());
		tv_nickname.setText(user.getNickname());
		// The model's birth value is treated as seconds and multiplied to milliseconds; for
		// example 86400 becomes 86,400,000 ms, which formats as 1970-01-02 in a UTC zone.
		birth = simpleDateFormat.format(user.getBirth()*1000l);
		StringBuffer buffer = new StringBuffer();
		tv_desc.setText(user.getDesc());
		String[] temp;
		// user_bg is a comma-separated list, so "a.jpg,b.jpg" gives two pages and two dots; an
		// empty or null list falls back to a single page showing the head icon.
		if(user.getUser_bg() != null && !user.getUser_bg().equals("")){ 
			temp = user.getUser_bg().split(",");//分割字符串，以逗号为间隔
			setImgPath(temp);
		}else{
			temp = new String[]{user.getHeadicon()};
			setImgPath(temp);
		}
	}
	private void setImgPath(String[] paths){
		if(paths!=null){
			// Pages and dots are cleared together so that dot i always belongs to fragment i.
			fragments.clear();
			pointGroup.removeAllViews();
			for(int i=0; i<paths.length; i++){
				fragments.add(PictureFragment.newInstance(2,paths[i]));
				ImageView point=new ImageView(this);
				LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.rightMargin=20;				
				//添加点
				point.setLayoutParams(layoutParams);
				//使用状态选择器给点设置对应的状态
				point.setBackgroundResource(R.drawable.point_small_bg_selector);
				// Enabled marks the selected state for the dot selector; only the first dot starts
				// enabled, matching lastPosition being 0.
				if(i==0){
					point.setEnabled(true);
				}else {
					point.setEnabled(false);
				}			
				pointGroup.addView(point);			
			}
			fragmentAapter.setFragments(fragments);
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	

				@Override
				public void onPageSelected(int position) {
					// Moves the enabled state from the previous dot to the new one; with three
					// pages, selecting page 1 enables dot 1 and disables dot 0, then lastPosition
					// becomes 1.
					int i=position%fragments.size();
					//另一个点
					pointGroup.getChildAt(i).setEnabled(true);
					//改变上一个点
					pointGroup.getChildAt(lastPosition).setEnabled(false);
					//获取position
					lastPosition=i;
					//获取page个数
					int j=viewPager.getChildCount();
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {


				}

				@Override
				public void onPageScrollStateChanged(int arg0) {


				}
			});
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press, with repeat count 0, is handled here; every other key or
		// repeat goes to the default handling.
		if(keyCode != KeyEvent.KEYCODE_BACK ||event.getRepeatCount() !=0){
			return super.onKeyDown(keyCode, event);
		}
		if(isPostSuccess){
			this.setResult(1, returnIntent);
		}
		finish();
		return true;
	}
}
