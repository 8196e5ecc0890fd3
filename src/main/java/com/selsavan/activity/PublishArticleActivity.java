/*
 * Lets the user build a long article from a title, a body and any number of images, each with its
 * own caption, and submit it for upload. Images arrive through onActivityResult from a gallery
 * picker or the camera. Each image becomes a ChildItemViewHolder whose row joins ll_container once
 * its thumbnail loads, while holders, articles and bitmaps track it by file path. For circle posts
 * (post_random 0, type not "news") a bottom bar picks extra circles, whose icons fill a grid sized
 * by setGridViewHeight. publishPost checks the input, turns each holder into an ArticleElem
 * ordered by position and hands everything to the upload sender.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.adapter.GVselectCircleAdapter;
import com.selsavan.adapter.RCFragmentPageAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.AlertAddDlg;
import com.selsavan.fragment.ExpressionFirstClassifyFragment;
import com.selsavan.interfaces.DlgBtnCallBackListnter;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.model.ArticleElem;
import com.selsavan.notications.Notifications;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.tools.T;
import com.selsavan.util.HttpPostSender;
import com.selsavan.widgets.KeyboardEmojiView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PublishArticleActivity extends EmBaseActivity {

	/** 文本内容编辑输入框 */
	private EditText titleEt, contentEt;
	/**
	 * One entry per image item, in the order added; publishPost uses this order as each item's
	 * sort index.
	 */
	private List<ChildItemViewHolder> holders = new ArrayList<ChildItemViewHolder>();
	private LoadImgsUtils utils;
	/**
	 * Decoded thumbnails keyed by file path, recycled when their item is cancelled.
	 */
	private Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private KeyboardEmojiView keyboardEmojiView;
	private RCFragmentPageAdapter rcPageAdapter;
	private ViewPager expressionViewPager;

	/**
	 * Article items keyed by image file path. Gallery picks put a placeholder here to skip
	 * duplicate paths, and publishPost overwrites each entry with its caption and index.
	 */
	private Map<String, ArticleElem> articles = new HashMap<String, ArticleElem>();
	// 投递给的圈子id
	private long assign_id;

	/**
	 * Icons of the extra circles chosen in CirclePostSelectCircleActivity, kept in step with
	 * slectedCircles; both are replaced together on each result.
	 */
	private List<String> selectedCirclesIcon = new ArrayList<String>();

	/* 选择内容容器 */
	private View ll_bottom;
	private String circleName = "";
	private TextView circlesNameTv;

	private List<Long> slectedCircles = new ArrayList<Long>();

	private GridView gv_circle_icon;
	private List<ArticleElem> articalsElem = new ArrayList<ArticleElem>();
	private GVselectCircleAdapter gvadapter;
	private AlertAddDlg dialog;
	private LinearLayout ll_container;
	// 投递来源
	private int post_random = 0;

	// 类型
	private String type = "other";

	private long community_id;

	private Notifications notification;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_publish_article_activity);
		// The notification id is the current time in seconds cast to int, so each screen gets its
		// own progress notification.
		notification = new Notifications((int) (System.currentTimeMillis() / 1000));
		community_id = getIntent().getLongExtra("community_id", 0);
		dialog = new AlertAddDlg(this);
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving asks for confirmation first; only the dialog's confirm button closes the
				// screen.
				dialog.Show("是否放弃发布文章", "确定", new DlgBtnCallBackListnter() {
					@Override
					public void OnBtnClick(View view) {
						dialog.dismiss();
						PublishArticleActivity.this.finish();
					}
				});
			}
		});

		findViewById(R.id.activity_head_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
						getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				// The soft keyboard is hidden first, since publishPost may finish the activity.
				publishPost();
			}
		});

		utils = new LoadImgsUtils(this);
		post_random = getIntent().getIntExtra("post_random", 0);

		assign_id = getIntent().getLongExtra("assign_id", 0);
		// circlename is read only for circle posts; for other sources initView hides the bottom
		// bar that would show it.
		if (post_random == 0) {
			circleName = getIntent().getStringExtra("circlename");
		}

		titleEt = (EditText) findViewById(R.id.et_article_title);
		contentEt = (EditText) findViewById(R.id.et_article_content);
		titleEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		contentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		ll_container = (LinearLayout) findViewById(R.id.ll_container);

		initView();
	}

	@Override
	public void onBackPressed() {
		dialog.Show("是否放弃发布文章", "确定", new DlgBtnCallBackListnter() {
			@Override
			public void OnBtnClick(View view) {
				dialog.dismiss();
				PublishArticleActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * One image item: an inflated row with a thumbnail, a caption box and a cancel button, bound
	 * to one file path.
	 */
	private class ChildItemViewHolder {
		private View childItemView;
		private ImageView iv_add_image, iv_cancel;
		private EditText et_text_content;
		private String filePath;

		public ChildItemViewHolder(String path) {
			this.filePath = path;
			childItemView = View.inflate(getApplicationContext(), R.layout.item_post_article_content, null);
			iv_add_image = (ImageView) childItemView.findViewById(R.id.iv_add_image);
			et_text_content = (EditText) childItemView.findViewById(R.id.et_text_content);
			iv_cancel = (ImageView) childItemView.findViewById(R.id.iv_cancel);
			iv_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Cancel removes every trace of the item: its row, its holder, its articles
					// entry and its bitmap, which is recycled only if not already recycled.
					ll_container.removeView(childItemView);
					holders.remove(ChildItemViewHolder.this);
					articles.remove(filePath);
					if (filePath != null && bitmaps.containsKey(filePath)) {
						Bitmap bitmap = bitmaps.get(filePath);
						bitmaps.remove(filePath);
						if (bitmap != null && !bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
				}
			});

			et_text_content.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});

		}

		public View getChildItemView() {
			return childItemView;
		}

		public String getFilePath() {
			return filePath;
		}

		public EditText getPasteEditTv() {
			return et_text_content;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 comes from the picker screens, and activityClass says which one answered;
		// RESULT_OK is handled separately for the camera.
		if (resultCode == 1) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String activityClass = bundle.getString("activityClass");
				if (activityClass.equals("LoaderImgActivity")) {// 从本地的图库选择
					boolean isCut = bundle.getBoolean("iscut", false);
					// Cropped results (iscut true) are ignored here.
					if (!isCut) {
						String[] imgs = bundle.getStringArray("imgs");
						if (imgs != null && imgs.length > 0) {
							for (int k = 0; k < imgs.length; k++) {
								final String theLage = imgs[k];
								// Skips paths already added; the empty ArticleElem marks the path
								// as taken until publishPost fills it.
								if (!articles.containsKey(theLage)) {
									final ChildItemViewHolder childItemViewHolder = new ChildItemViewHolder(theLage);
									articles.put(theLage, new ArticleElem());
									holders.add(childItemViewHolder);
									utils.imgExcute(childItemViewHolder.iv_add_image, new ImgCallBack() {
										@Override
										public void resultImgCall(ImageView imageView, Bitmap bitmap, String filePath) {
											if (bitmap != null) {
												bitmaps.put(filePath, bitmap);
												imageView.setImageBitmap(bitmap);
												RelativeLayout itemView = (RelativeLayout) childItemViewHolder
														.getChildItemView();
												// The row joins the container only when the loader
												// returns a bitmap through this callback.
												ll_container.addView(itemView);
											}
										}
									}, 200, 200, theLage);
								}
							}
						}
					}
				} else if (activityClass.equals("CirclePostSelectCircleActivity")) {
					long[] cids = bundle.getLongArray("cirlceid");
					ArrayList<String> pics = bundle.getStringArrayList("circlepic");
					// Each selection result replaces the previous circles; an empty or missing id
					// array clears them.
					if (cids != null && cids.length != 0) {
						selectedCirclesIcon.clear();
						slectedCircles.clear();
						selectedCirclesIcon.addAll(pics);
						for (int i = 0; i < cids.length; i++) {
							Long id = cids[i];
							slectedCircles.add(id);
						}
					} else {
						selectedCirclesIcon.clear();
						slectedCircles.clear();
					}
					// Refits the icon grid to the new count, including zero.
					setGridViewHeight(selectedCirclesIcon);
				}
			}
		} else if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				// Camera result: the photo path comes from keyboardEmojiView. Unlike gallery
				// picks, no duplicate check or articles placeholder is made here; publishPost adds
				// the entry.
				String theLage = keyboardEmojiView.getCamPhotoPath();
				final String[] imgs = new String[1];
				imgs[0] = theLage;
				if (imgs != null && imgs.length > 0) {
					for (int k = 0; k < imgs.length; k++) {
						final ChildItemViewHolder childItemViewHolder = new ChildItemViewHolder(imgs[k]);
						holders.add(childItemViewHolder);
						utils.imgExcute(childItemViewHolder.iv_add_image, new ImgCallBack() {
							@Override
							public void resultImgCall(ImageView imageView, Bitmap bitmap, String filePath) {
								if (bitmap != null) {
									bitmaps.put(filePath, bitmap);
									imageView.setImageBitmap(bitmap);
									RelativeLayout itemView = (RelativeLayout) childItemViewHolder.getChildItemView();
									ll_container.addView(itemView);
								}
							}
						}, 200, 200, imgs[k]);
					}
				}
				break;
			}
		}
	}

	/**
	 * Sizes the icon grid to its icons: up to 5 sit in one row of len columns, and 6 or more wrap
	 * into 6 columns and ceil(len/6) rows. E.g. 8 icons of size 40px with 4px gaps give 2 rows,
	 * width 6*40+5*4 = 260 and height 2*40+4 = 84; 0 icons give a 0x0 grid. Needs gv_circle_icon
	 * and gvadapter, which initView sets only in the circle-post branch.
	 */
	private void setGridViewHeight(List<String> datas) {
		if (datas != null) {
			int len = datas.size();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			float width = 0;
			float height = 0;
			float size = getResources().getDimension(R.dimen.select_circle_pic_size);
			float paddingwidth = DensityUtil.dip2px(this, 2);
			if (len > 0 && len < 6) {
				width = len * size + (len - 1) * paddingwidth;
				height = size;
				gv_circle_icon.setNumColumns(len);
			} else if (len >= 6) {
				int level = 1;
				if (len % 6 != 0) {
					level = len / 6 + 1;
				} else {
					level = (int) (len / 6);
				}
				width = 6 * size + 5 * paddingwidth;
				height = level * size + (level - 1) * paddingwidth;
				gv_circle_icon.setNumColumns(6);
			}

			params.width = (int) width;
			params.height = (int) height;
			gv_circle_icon.setLayoutParams(params);
			gvadapter.setData(datas);
		}
	}

	private void initView() {
		// type defaults to "other"; only "news" changes behaviour here and in publishPost.
		type = getIntent().getStringExtra("type");
		if (type == null) {
			type = "other";
		}
		keyboardEmojiView = (KeyboardEmojiView) findViewById(R.id.keyboard_view_id);
		expressionViewPager = keyboardEmojiView.getViewPager();
		fragments.clear();
		fragments.add(new ExpressionFirstClassifyFragment(keyboardEmojiView.getPasteEditText()));
		rcPageAdapter = new RCFragmentPageAdapter(getSupportFragmentManager(), fragments);
		expressionViewPager.setAdapter(rcPageAdapter);
		ll_bottom = findViewById(R.id.ll_bottom);

		// News articles and sources other than circle posts (post_random not 0) hide the circle
		// picker.
		if (type.equals("news")) {
			ll_bottom.setVisibility(View.GONE);
		} else if (post_random == 0) {
			ll_bottom.setVisibility(View.VISIBLE);
			gv_circle_icon = (GridView) ll_bottom.findViewById(R.id.gv_circle_icon);
			ll_bottom.findViewById(R.id.rl_select_circle).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PublishArticleActivity.this, CirclePostSelectCircleActivity.class);
					Bundle bundle = new Bundle();

					// Sends the preset circle, the current picks and the community to the picker;
					// its answer comes back through onActivityResult with result code 1.
					intent.putExtra("circleid", assign_id);
					intent.putExtra("ids", slectedCircles.toArray());
					intent.putExtra("community_id", community_id);
					intent.putExtras(bundle);
					startActivityForResult(intent, 1);
				}
			});
			circlesNameTv = (TextView) ll_bottom.findViewById(R.id.circle_name);
			if (circleName != null) {
				circlesNameTv.setText(circleName);
			}
			gvadapter = new GVselectCircleAdapter(this, selectedCirclesIcon);
			gv_circle_icon.setAdapter(gvadapter);
		} else {
			ll_bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * post长post
	 */
	private void publishPost() {
		// Checks in order for at least one image, a non-blank title and a non-blank body; the
		// first failure shows a toast and stops.
		if (holders.size() == 0) {
			T.ShortToast("请上传文章图片");
			return;
		} else {
			String strTitle = titleEt.getEditableText().toString();
			String strContent = contentEt.getEditableText().toString();
			if (strTitle == null || strTitle.trim().equals("")) {
				T.ShortToast("请输入长文章标题");
				return;
			}

			if (strContent == null || strContent.trim().equals("")) {
				T.ShortToast("请输入长文章内容");
				return;
			}
			// Rebuilds each article entry with its caption and the holder's index as sort,
			// replacing any placeholder; e.g. the third image added gets sort 2.
			for (int i = 0; i < holders.size(); i++) {
				ChildItemViewHolder childItemViewHolder = holders.get(i);
				String filePath = childItemViewHolder.getFilePath();
				EditText edit = childItemViewHolder.getPasteEditTv();
				if (filePath != null) {
					String strArticle = "";
					if (edit != null) {
						strArticle = edit.getEditableText().toString();
					}
					ArticleElem elemntData = new ArticleElem();
					elemntData.setDesc(strArticle);
					elemntData.setSort(i);
					articles.put(filePath, elemntData);
				}
			}
			notification.showCustomProgressNotify(MyApp.getContext(), "上传文章", R.drawable.logo2);
			if (post_random == 0) {// 客户端
				// Circle post: the target list is assign_id followed by the picked circles, e.g. 5
				// with picks 7 and 9 becomes the JSON [5,7,9]; news is sent with type code 3,
				// everything else with 0.
				List<Long> list = new ArrayList<Long>();
				list.add(assign_id);
				list.addAll(slectedCircles);
				String strJson = JSON.toJSONString(list);
				if (type.equals("news")) {// 资讯
					HttpPostSender.getInstance().uploadArticals(articles, strJson, 0, strTitle, strContent, "",
							articalsElem, 3, notification);
				} else {// 正常圈子的文章直播
					HttpPostSender.getInstance().uploadArticals(articles, strJson, 0, strTitle, strContent, "",
							articalsElem, 0, notification);
				}
				// Closes right after handing off the upload, without waiting for its result; the
				// progress notification shown above goes to the sender.
				finish();
			} else {
				// Other sources send no circle list and pass assign_id directly, with post_random
				// as the type code.
				HttpPostSender.getInstance().uploadArticals(articles, "", assign_id, strTitle, strContent, "",
						articalsElem, post_random, notification);
				finish();
			}

		}
	}
}
