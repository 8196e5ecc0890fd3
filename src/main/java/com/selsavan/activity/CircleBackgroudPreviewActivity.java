/*
 * Shows a full-screen pager over the photos passed in the "photoes" extra, starting at the "pos"
 * extra. Each photo with a path becomes a PhotoFragment: local photos get type 1, and remote ones
 * get type 2 with a 200x200 thumbnail URL. The remove button drops the current page and records
 * its index in posList; when only one page is left it finishes with null path and type lists
 * instead. The back key and the public setResult() finish with result code 1, returning the
 * remaining paths, types and removed positions under an "activityClass" tag.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.adapter.SelsaVanFragmentPageerAdapter;
import com.selsavan.fragment.PhotoFragment;
import com.selsavan.model.GvPhoto;
import com.selsavan.util.OssFileUrlParser;

import java.util.ArrayList;
import java.util.List;

public class CircleBackgroudPreviewActivity extends EmBaseActivity {

	private ViewPager viewPager;
	private TextView ativityTitleTv;
	private List<GvPhoto> gvPhotoes = new ArrayList<GvPhoto>();
	/**
	 * Collects every GvPhoto whose path matched a page at the moment that page was removed.
	 */
	private List<GvPhoto> removePhotoes = new ArrayList<GvPhoto>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private SelsaVanFragmentPageerAdapter rcAdaper;
	private int curPos = 0;// 当前位置
	/**
	 * Number of pages currently in the pager, shown as the denominator of the title.
	 */
	private int maxCount;// 当前最大数量

	private List<String> imagePaths = new ArrayList<String>();
	private Intent intent;
	private Bundle bundle;
	private List<Integer> typeList = new ArrayList<Integer>();
	/**
	 * Stores the pager index at the time of each removal; indexes shift after every removal, so
	 * removing index 1 twice from [A,B,C] records [1,1] for B and then C.
	 */
	private List<Integer> posList = new ArrayList<Integer>();

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_circle_background_preview_activity);
		// A single Intent and Bundle are created here and filled by each exit path.
		intent = new Intent();
		bundle = new Bundle();
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		ativityTitleTv = (TextView) findViewById(R.id.activity_title_id);
		findViewById(R.id.rl_remove_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// When more than one page remains, the current page is removed; otherwise the
				// screen finishes rather than leaving the pager empty.
				if (fragments.size()!=1) {
					// The path must be read before fragments.remove, because getSelectedPath looks
					// up the fragment at curPos.
					setRemoveGvPhoto(getSelectedPath(curPos));// 设置移除背景图片
					fragments.remove(curPos);// 从集合中移除图片
					posList.add(curPos);
					rcAdaper.setFragments(fragments);

					maxCount = fragments.size();
					ativityTitleTv.setText((curPos + 1) + "/" + maxCount);
				}else{
					imagePaths = getAllPath(fragments);
					typeList = getAllType(fragments);
					bundle.putString("activityClass", "CircleBackgroudPreviewActivity");
					// In this branch ImagePaths and TypeList are sent as null, while posList
					// carries the removals made before.
					bundle.putStringArrayList("ImagePaths",null);
					bundle.putIntegerArrayList("TypeList", null);
					bundle.putIntegerArrayList("posList", (ArrayList<Integer>)posList);
					intent.putExtras(bundle);
					setResult(1, intent);
					finish();
				}
			}
		});

		// A missing extra finishes the screen at once, and the return keeps the rest of setup from
		// running on null data.
		gvPhotoes = (List<GvPhoto>) getIntent().getSerializableExtra("photoes");
		curPos = getIntent().getIntExtra("pos", 0);
		if (gvPhotoes == null) {
			finish();
			return;
		}
		for (int i = 0; i < gvPhotoes.size(); i++) {
			GvPhoto photo = gvPhotoes.get(i);
			// Photos with a null path get no fragment, so fragment indexes match gvPhotoes indexes
			// only when every path is set.
			if (photo.getPath() != null) {
				int type = 1;
				String smallUrl = "";
				// A remote photo becomes type 2 with a 200x200 thumbnail URL; a local one keeps
				// type 1 and an empty smallUrl.
				if (photo.isRommote()) {
					type = 2;
					smallUrl = OssFileUrlParser.parseOssFileUrl(photo.getPath(),
							200, 200);
				} 
				fragments.add(new PhotoFragment(type, smallUrl, photo.getPath(), this));
			}
		}
		rcAdaper = new SelsaVanFragmentPageerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(rcAdaper);
		viewPager.setCurrentItem(curPos, false);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				curPos = pos;
				ativityTitleTv.setText((curPos + 1) + "/" + maxCount);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		maxCount = fragments.size();
		// For example, curPos 0 with 4 fragments shows "1/4".
		ativityTitleTv.setText((curPos + 1) + "/" + maxCount);

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 去除图片(背景)
	 * 
	 * @param path
	 */
	private void setRemoveGvPhoto(String path) {
		// Matching is by path string, so every GvPhoto sharing that path is added.
		if (path != null && gvPhotoes != null) {
			for (int i = 0; i < gvPhotoes.size(); i++) {
				GvPhoto photo = gvPhotoes.get(i);
				if (photo.getPath() != null && photo.getPath().equals(path)) {
					removePhotoes.add(photo);
				}
			}
		}
	}

	/**
	 * 获取当前选中的图片
	 * 
	 * @param pos
	 * @return
	 */
	private String getSelectedPath(int pos) {
		String path = null;
		// Returns null for a position past the end or for a fragment that is not a PhotoFragment,
		// and setRemoveGvPhoto ignores a null path.
		if (pos < fragments.size()) {
			Fragment fragment = fragments.get(pos);
			if (fragment instanceof PhotoFragment) {
				path = ((PhotoFragment) fragment).getImgUrl();
			}
		}
		return path;
	}

	/**
	 * Returns the image URL of each PhotoFragment of type 1 or 2 in pager order, or null when
	 * given null.
	 */
	private List<String> getAllPath(List<Fragment> fragments) {
		List<String> list = new ArrayList<String>();
		if (fragments == null) {
			list = null;
		} else {
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				if (fragment instanceof PhotoFragment) {
					if (((PhotoFragment) fragment).getType() == 1) {
						list.add(((PhotoFragment) fragment).getImgUrl());
					} else if (((PhotoFragment) fragment).getType() == 2) {
						list.add(((PhotoFragment) fragment).getImgUrl());
					}
				}
			}
		}
		return list;
	}

	/**
	 * Returns the types in the same pager order as getAllPath; unlike getAllPath, it does not
	 * filter by type value.
	 */
	private List<Integer> getAllType(List<Fragment> fragments) {
		List<Integer> list = new ArrayList<Integer>();
		if (fragments == null) {
			list = null;
		} else {
			for (int i = 0; i < fragments.size(); i++) {
				Fragment fragment = fragments.get(i);
				if (fragment instanceof PhotoFragment) {
					list.add(((PhotoFragment) fragment).getType());
				}
			}
		}
		return list;
	}
	/**
	 * 点击返回键，返回上一界面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled here; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0) {
			imagePaths = getAllPath(fragments);
			typeList = getAllType(fragments);
			bundle.putString("activityClass", "CircleBackgroudPreviewActivity");
			bundle.putStringArrayList("ImagePaths", (ArrayList<String>) imagePaths);
			bundle.putIntegerArrayList("TypeList", (ArrayList<Integer>) typeList);
			bundle.putIntegerArrayList("posList", (ArrayList<Integer>)posList);
			intent.putExtras(bundle);
			setResult(1, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Builds the same result as the back key and then finishes.
	 */
	public void setResult(){
		imagePaths = getAllPath(fragments);
		typeList = getAllType(fragments);
		bundle.putString("activityClass", "CircleBackgroudPreviewActivity");
		bundle.putStringArrayList("ImagePaths", (ArrayList<String>) imagePaths);
		bundle.putIntegerArrayList("TypeList", (ArrayList<Integer>) typeList);
		bundle.putIntegerArrayList("posList", (ArrayList<Integer>)posList);
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

}
