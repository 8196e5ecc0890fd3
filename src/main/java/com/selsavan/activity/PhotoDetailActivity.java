/*
 * Shows photos passed in as a serialized PostPicModel list in a swipeable pager, one PhotoFragment
 * per photo, opening at the "pagenum" index. A "n/total" title follows the current page through
 * curIndex. The download button uses curIndex to save the cached bitmap of the fragment on screen.
 * RemoveFragement drops a photo by id, clamps curIndex and marks the screen edited, so that the
 * return button reports a change to the caller. Tapping the container or calling sildeHeader
 * slides the header bar up or back, and isFouceOn remembers which way it last moved.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.adapter.SelsaVanFragmentPageerAdapter;
import com.selsavan.app.AppManager;
import com.selsavan.app.MyApp;
import com.selsavan.fragment.PhotoFragment;
import com.selsavan.model.PostPicModel;
import com.selsavan.tools.DownLoadTools;
import com.selsavan.tools.T;
import com.selsavan.widgets.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class PhotoDetailActivity extends EmBaseActivity {

	/**
	 * Photo source codes expected in the "photoType" extra. In this class only Userphoto changes
	 * behaviour, hiding the download button and header.
	 */
	public final static int GroupPhoto=5;//圈子相片
	public final static int CommunityPhoto=6;//社干相片
	public final static int SelfGroupPhoto=4;
	public final static int SelfPhoto=1;//自己个人相片
	public final static int Userphoto=2;//他人相片
	public final static int PostPhoto=3; // 新鲜事中的相片
	
	
	
	private RelativeLayout rlHead;
	private TextView titleNameTextView;

	private HackyViewPager viewPager;
	private SelsaVanFragmentPageerAdapter vpAdapter;
	private List<Fragment> fragments = new ArrayList<Fragment>();

	List<PostPicModel> picsList = new ArrayList<PostPicModel>();

	/**
	 * Set by RemoveFragement; read only by the return button to decide whether to send a result.
	 */
	private boolean isEdit = false;
	/**
	 * Index of the page on screen. It is -1 when there are no photos, which disables the download
	 * button.
	 */
	private int curIndex = 0;

	/**
	 * True while the header is slid up out of view.
	 */
	private boolean isFouceOn = false;

	private int pageNum = 0;
	private int photoType = 0; // 判断照片类型

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this); //将本Activiyt添加到栈中

		setContentView(R.layout.layout_photo_detatil_activity);

		rlHead = (RelativeLayout) findViewById(R.id.rl_head_id);

		findViewById(R.id.return_photo_detail).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The caller gets the activityClass result only after a deletion;
						// otherwise the screen just finishes.
						if (isEdit) {
							Intent intent = new Intent();
							Bundle budle = new Bundle();
							budle.putString("activityClass", "PhotoDetailActivity");
							intent.putExtras(budle);
							setResult(1,intent);
						}
						finish();
					}
				});

		findViewById(R.id.download_photo_id).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (curIndex != -1) {
							PhotoFragment fragment = (PhotoFragment) fragments
									.get(curIndex);
							String imgUrl = fragment.getImgUrl();
							// A missing or blank URL makes the tap do nothing.
							if (imgUrl == null || imgUrl.trim().equals(""))
								return;
							Bitmap bitmap = null;
							// Only an image already in the bitmap cache can be saved; nothing is
							// fetched here, so a photo still loading yields the not-ready toast.
							bitmap = MyApp.getCCBmp().getBitmapFromCache(imgUrl);

							if (bitmap == null) {
								T.ShortToast("相片未加载完成");
							} else {
								String imgPath = DownLoadTools
										.downLoadImgs(bitmap);
								// downLoadImgs signals failure with a blank path.
								if (imgPath.trim().equals("")) {
									T.ShortToast("下载失败");
								} else {
									T.ShortToast("以保存到" + imgPath);
								}
							}
						}
					}
				});
		findViewById(R.id.rl_view_container).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!isFouceOn)
							slideIn();
						else
							slideOut();
					}
				});

		titleNameTextView = (TextView) findViewById(R.id.photo_detail_name_id);

		viewPager = (HackyViewPager) findViewById(R.id.viewPager);

		vpAdapter = new SelsaVanFragmentPageerAdapter(
				getSupportFragmentManager(), fragments);

		viewPager.setAdapter(vpAdapter);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			pageNum = bundle.getInt("pagenum");
			photoType = bundle.getInt("photoType"); //1.自己个人相片   2.他人相片  3.新鲜事相片
			// The "pics" extra is cast unchecked to a PostPicModel list; if it is absent, no pages
			// are built.
			picsList = (List<PostPicModel>) bundle.getSerializable("pics");
			if (picsList != null) {
				for (int index = 0; index < picsList.size(); index++) {
					PostPicModel model = picsList.get(index);
					PhotoFragment fragment = new PhotoFragment(
							model.getPhotoId(), model.getSmallimgurl(),
							model.getImgurl(), this);
					fragments.add(fragment);
				}
				vpAdapter.setFragments(fragments);
				// The page is set before the change listener is attached, so the initial title is
				// built below from pageNum rather than in onPageSelected.
				viewPager.setCurrentItem(pageNum);
			}

			if (photoType == Userphoto) {
				findViewById(R.id.download_photo_id).setVisibility(View.GONE);
				rlHead.setVisibility(View.GONE);
			} else {
				findViewById(R.id.download_photo_id).setVisibility(
						View.VISIBLE);
				rlHead.setVisibility(View.VISIBLE);
			}

		}

		// With no photos pageNum becomes -1, so the title reads "0/0" and curIndex is -1.
		if (fragments.size() == 0) {
			pageNum = -1;
		}
		// Example: pageNum 2 with 5 fragments gives "3/5".
		String titleName = String.valueOf(pageNum + 1) + "/"
				+ String.valueOf(fragments.size());
		titleNameTextView.setText(titleName);

		curIndex = pageNum;

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				String titleName = String.valueOf(pos + 1) + "/"
						+ String.valueOf(fragments.size());
				titleNameTextView.setText(titleName);
				curIndex = pos;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this); //将本页面移除
	}
	/**
	 * Scans the whole list, so if two fragments share an id the later one is removed. If the last
	 * page was showing, curIndex steps back. Example: 3 photos viewing index 2, delete it, size
	 * becomes 2, curIndex is clamped to 1 and the title reads "2/2". Removing an earlier page
	 * leaves curIndex as is.
	 */
	public void RemoveFragement(long id) {
		Fragment frgment = null;
		for (int index = 0; index < fragments.size(); index++) {
			PhotoFragment userPhotoFragment = (PhotoFragment) fragments.get(index);
			if (userPhotoFragment != null) {
				if (userPhotoFragment.getPhotoId() == id) {
					frgment = userPhotoFragment;
				}
			}
		}
		if (frgment != null) {
			fragments.remove(frgment);
			if (fragments.size() == 0) {
				curIndex = -1;
			} else if (curIndex == fragments.size()) {
				curIndex = fragments.size() - 1;
			}
			String titleName = String.valueOf(curIndex + 1) + "/"
					+ String.valueOf(fragments.size());
			titleNameTextView.setText(titleName);
			vpAdapter.setFragments(fragments);
			isEdit = true;
		}
	}

	/**
	 * Moves the header up by its own height over 300 ms; setFillAfter keeps it there once the
	 * animation ends.
	 */
	public void slideIn() {
		// 从上往下动画
		TranslateAnimation translateAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0F, Animation.RELATIVE_TO_SELF, 0.0F,
				Animation.RELATIVE_TO_SELF, -1f);
		translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnim.setDuration(300);
		translateAnim.setFillAfter(true);
		rlHead.startAnimation(translateAnim);
		isFouceOn = true;

	}

	/**
	 * Reverse of slideIn: the header moves from one height above back to its laid-out place.
	 */
	public void slideOut() {
		TranslateAnimation translateAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0F, Animation.RELATIVE_TO_SELF, -1f,
				Animation.RELATIVE_TO_SELF, 0.0F);
		translateAnim.setInterpolator(new AccelerateDecelerateInterpolator());
		translateAnim.setDuration(300);
		translateAnim.setFillAfter(true);
		rlHead.startAnimation(translateAnim);
		isFouceOn = false;
	}

	/**
	 * Same toggle as the container click, made available to other callers.
	 */
	public void sildeHeader() {
		if (!isFouceOn)
			slideIn();
		else
			slideOut();
	}
}
