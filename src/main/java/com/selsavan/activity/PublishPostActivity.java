/*
 * Hosts a post-composing screen whose pages sit in a ViewPager and are chosen by the "type" extra:
 * "news" gets a single PostLinkFragment, and any other type gets a PostPhotoFragment followed by a
 * PostLinkFragment. Two checkboxes act as tabs and are kept in step with the pager. curNum records
 * the shown page so that onActivityResult and publishPost reach the fragment on screen. A location
 * listener fills address, which is handed to the fragment's publish call. On success the activity
 * returns result code 1 tagged "PublishPostActivity" and finishes, while back and the back icon
 * ask for confirmation first.
 */
package com.selsavan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.selsavan.R;
import com.selsavan.adapter.RCFragmentPageAdapter;
import com.selsavan.dialog.AlertAddDlg;
import com.selsavan.fragment.PostLinkFragment;
import com.selsavan.fragment.PostPhotoFragment;
import com.selsavan.interfaces.DlgBtnCallBackListnter;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.tools.T;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布帖子
 */
public class PublishPostActivity extends LocationBaseActivity {

	private TextView activity_head_confirm;
	private AlertAddDlg dialog;

	private ViewPager view_pager;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();

	private CheckBox navigation_photo;
	private CheckBox navigation_link;
	private RCFragmentPageAdapter rcPageAdapter;
	
	/**
	 * Index of the page selected in view_pager, starting at 0 and changed only in onPageSelected.
	 * With "news" there is one page, so it stays 0.
	 */
	private int curNum=0;
	private String circleName = "";
	private long community_id;
	/**
	 * Stays empty until a location result arrives, so publishing before then sends "".
	 */
	private String address = "";
	private String type = "other";// other dynamicphoto news

	private long assign_id;
	private int post_random;//0需要选中圈子 1不需要选中圈子


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_circle_post);

		// getStringExtra gives null when the extra is absent, which is why a null type falls back
		// to "other" below.
		type = this.getIntent().getStringExtra("type");
		community_id = this.getIntent().getLongExtra("community_id", 0);
		if(type == null)
			type = "other";

		// "news" hides the tab bar because initView builds only one page for it. assign_id and
		// post_random are read only for the other types, so for "news" they keep 0.
		if (type.equals("news")) {
			findViewById(R.id.ll_navigate).setVisibility(View.GONE);
		}else{
			assign_id = this.getIntent().getLongExtra("assign_id", 0);
			post_random = this.getIntent().getIntExtra("post_random", 0);
			// circlename is read only when post_random is 0. Otherwise circleName keeps its ""
			// default.
			if(post_random == 0)
				circleName = getIntent().getStringExtra("circlename");
		}

		// Each non-error result is cast to AMapLocation and overwrites address. For example, city
		// "A" and POI "B" give "A•B".
		setSelsavanListener(new SelsaVanMsgListener() {

			@Override
			public void retuenResult(Object rcRsult, boolean isError) {
				if (!isError) {
					AMapLocation amapLocation = (AMapLocation) rcRsult;
					if (amapLocation != null) {
						String city = amapLocation.getCity();
						String addressPoi = amapLocation.getPoiName();
						address = city + "•" + addressPoi;
					}
				}
			}
		});
		// initView reads type, community_id, assign_id, circleName and post_random, so it must run
		// after they are set above.
		initView();
	}

	@Override
	public void onBackPressed() {
		// dialog is created in initView. Confirming only dismisses and finishes, with no result
		// set, unlike a successful publish.
		dialog.Show("是否放弃发布帖子", "确定", new DlgBtnCallBackListnter() {
			
			@Override
			public void OnBtnClick(View v) {
				dialog.dismiss();
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 with data is handled. The returning screen names itself in
		// "activityClass", and that value picks the branch.
		if (resultCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			String activityClass = bundle.getString("activityClass");
			if (activityClass.equals("LoaderImgActivity")) {
				boolean isCut = bundle.getBoolean("iscut", false);
				// Cut images (iscut true) are ignored here.
				if (!isCut) {
					String[] imgs = bundle.getStringArray("imgs");
					Fragment fragment = fragments.get(curNum);
					// For "news" the only page is a PostLinkFragment at index 0, so it is cast
					// without checking curNum. Only the first returned image is used.
					if(type.equals("news")){
						PostLinkFragment shareFragment = (PostLinkFragment) fragment;
						if(shareFragment != null){
							if(imgs.length > 0){
								shareFragment.setpic(imgs[0]);
							}
						}
					}else if(curNum == 0){
						// The photo page receives every returned path, so three images add three
						// paths. The link page (curNum 1) takes just imgs[0].
						PostPhotoFragment postFragment = (PostPhotoFragment) fragment;
						if(postFragment != null){
							List<String> filePaths = new ArrayList<String>();
							for (int i = 0; i < imgs.length; i++) {
								filePaths.add(imgs[i]);
							}
							postFragment.addPics(filePaths);
						}
					}else if(curNum == 1){
						PostLinkFragment shareFragment = (PostLinkFragment) fragment;
						if(shareFragment != null){
							if(imgs.length > 0){
								shareFragment.setpic(imgs[0]);
							}
						}
					}
				}
			} else if(activityClass.equals("CirclePostSelectCircleActivity")){
				// Read under the key "cirlceid", which must match what the returning screen
				// writes. Ids and pictures go to whichever page is showing.
				long[] ids = bundle.getLongArray("cirlceid");
				ArrayList<String> pics = bundle.getStringArrayList("circlepic");
				Fragment fragment = fragments.get(curNum);
				if(curNum == 0){
					PostPhotoFragment postFragment = (PostPhotoFragment) fragment;
					if(postFragment != null){
						postFragment.setSelectedCircles(ids, pics);
					}
				}else if(curNum == 1){
					PostLinkFragment shareFragment = (PostLinkFragment) fragment;
					if(shareFragment != null){
						shareFragment.setSelectedCircles(ids, pics);
					}
				}
			}
		}
	}

	private void initView() {
		
		dialog = new AlertAddDlg(this);
		// 返回按钮
		findViewById(R.id.rl_back_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.Show("是否放弃发布帖子", "确定", new DlgBtnCallBackListnter() {
							
							@Override
							public void OnBtnClick(View v) {
								dialog.dismiss();
								finish();
							}
						});
					}
				});

		// 确认按钮
		activity_head_confirm = (SelsaVanTextView) findViewById(R.id.activity_head_confirm);
		activity_head_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before publishing. getCurrentFocus() must return a view
				// here for the token lookup.
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				publishPost();
			}
		});
		
    	navigation_photo = (CheckBox) findViewById(R.id.navigation_photo);
    	// The photo tab starts checked because the pager opens on page 0.
    	navigation_photo.setChecked(true);
    	navigation_link = (CheckBox) findViewById(R.id.navigation_link);
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		// List order fixes page indices: photo is 0 and link is 1, matching the curNum checks
		// elsewhere.
		if (type.equals("news")) {
			fragments.add(new PostLinkFragment("news", community_id));
		} else if (type.equals("dynamicphoto")) {
			fragments.add(new PostPhotoFragment("dynamicphoto", community_id));
			fragments.add(new PostLinkFragment("dynamicphoto", community_id));
		} else {
			fragments.add(new PostPhotoFragment(assign_id, circleName, post_random, community_id));
			fragments.add(new PostLinkFragment(assign_id, circleName, post_random, community_id));
		}

		rcPageAdapter = new RCFragmentPageAdapter(getSupportFragmentManager(), fragments);
		view_pager.setAdapter(rcPageAdapter);

		navigation_photo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking a CheckBox toggles it, so it is forced back to checked. This keeps
				// exactly one tab checked.
				if(navigation_link.isChecked()){
					navigation_photo.setChecked(true);
					navigation_link.setChecked(false);
				}else{
					navigation_photo.setChecked(true);
				}
				// Changing the page fires onPageSelected, which updates curNum and the tabs.
				// Swipes and tab clicks share that one path.
				if(view_pager.getCurrentItem() != 0)
					view_pager.setCurrentItem(0);
			}
		});
		navigation_link.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(navigation_photo.isChecked()){
					navigation_link.setChecked(true);
					navigation_photo.setChecked(false);
				}else{
					navigation_link.setChecked(true);
				}
				if(view_pager.getCurrentItem() != 1)
					view_pager.setCurrentItem(1);
			}
		});

		view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				// The only place curNum changes. Both onActivityResult and publishPost rely on it
				// to index fragments.
				curNum = pos;
				if (pos == 1) {
					navigation_link.setChecked(true);
					navigation_photo.setChecked(false);
				} else if(pos == 0){
					navigation_link.setChecked(false);
					navigation_photo.setChecked(true);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Returns code 1 with an "activityClass" tag, the same shape this activity reads in
	 * onActivityResult.
	 */
	private void setActResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "PublishPostActivity");
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	/**
	 * Dispatches by type and then curNum to the fragment on screen. Every branch toasts and
	 * returns via setActResult on success, and on error toasts the message carried in rcRsult.
	 */
	private void publishPost() {// 发布帖子接口
		Fragment fragment = fragments.get(curNum);
		if(type.equals("news")){
			PostLinkFragment shareFragment = (PostLinkFragment) fragment;
			if(shareFragment != null){
				shareFragment.postSharePost(address,new SelsaVanMsgListener() {
					
					@Override
					public void retuenResult(final Object rcRsult, final boolean isError) {
						// The result handling is posted to the UI thread before toasting and
						// finishing.
						runOnUiThread(new Runnable() {
							public void run() {
								if (!isError) {
									T.ShortToast("发布成功");
									setActResult();
								} else {
									String msg = (String) rcRsult;
									T.ShortToast(msg);
								}
							}
						});
					}
				});
			}
		}else if(type.equals("dynamicphoto")){
			// The "dynamicphoto" callbacks act directly, with no runOnUiThread hop.
			if(curNum == 0){
				PostPhotoFragment postPhotoFragment = (PostPhotoFragment) fragment;
				postPhotoFragment.postPhotoPost(address, new SelsaVanMsgListener() {
					
					@Override
					public void retuenResult(Object rcRsult, boolean isError) {
						if (!isError) {
							T.ShortToast("发布成功");
							setActResult();
						} else {
							String msg = (String) rcRsult;
							T.ShortToast(msg);
						}
					}
				});
			}else if(curNum == 1){
				PostLinkFragment postLinkFragment = (PostLinkFragment) fragment;
				postLinkFragment.postSharePost(address, new SelsaVanMsgListener() {
					
					@Override
					public void retuenResult(Object rcRsult, boolean isError) {
						if (!isError) {
							T.ShortToast("发布成功");
							setActResult();
						} else {
							String msg = (String) rcRsult;
							T.ShortToast(msg);
						}
					}
				});
			}
		}else{
			if(curNum == 0){
				PostPhotoFragment postPhotoFragment = (PostPhotoFragment) fragment;
				if(postPhotoFragment != null){
					postPhotoFragment.postPhotoPost(address, new SelsaVanMsgListener() {
						
						@Override
						public void retuenResult(final Object rcRsult, final boolean isError) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									if (!isError) {
										T.ShortToast("发布成功");
										setActResult();
									} else {
										String msg = (String) rcRsult;
										T.ShortToast(msg);
									}
								}
							});
						}
					});
				}
			}else if(curNum == 1){
				PostLinkFragment shareFragment = (PostLinkFragment) fragment;
				if(shareFragment != null){
					shareFragment.postSharePost(address,new SelsaVanMsgListener() {
						
						@Override
						public void retuenResult(final Object rcRsult, final boolean isError) {
							runOnUiThread(new Runnable() {
								public void run() {
									if (!isError) {
										T.ShortToast("发布成功");
										setActResult();
									} else {
										String msg = (String) rcRsult;
										T.ShortToast(msg);
									}
								}
							});
						}
					});
				}
			}
		}
	}

}
