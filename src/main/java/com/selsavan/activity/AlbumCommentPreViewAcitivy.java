/*
 * Shows a swipeable full-screen pager of album photos, taken from the "photoes" extra and opened
 * at the "pos" index, with a "current/total" title and each photo's praise and comment counts.
 * Depending on the "is_praise" and "is_comment" extras it also lets the user praise a photo,
 * comment on it through a KeyboardView, or open comment details. A "more" dialog saves the cached
 * image or opens a report dialog. `init()` builds pages and listeners, `toSkip()` adds navigation,
 * and all handlers act on `photoes.get(curPos)`, so `curPos` is the shared state that ties them
 * together.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.RCFragmentPageAdapter;
import com.selsavan.adapter.SelsaVanFragmentPageerAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.AlbumPreViewDialog;
import com.selsavan.dialog.ReportDialog;
import com.selsavan.fragment.ExpressionFirstClassifyFragment;
import com.selsavan.fragment.PhotoFragment;
import com.selsavan.interfaces.DialogListener;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.model.PhotoModel;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.tools.DownLoadTools;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.widgets.HackyViewPager;
import com.selsavan.widgets.KeyboardView;

import java.util.ArrayList;
import java.util.List;

public class AlbumCommentPreViewAcitivy extends EmBaseActivity {
	private HackyViewPager viewPager;
	private TextView ativityTitleTv;
	private CheckBox cbZan;
	private ImageView ivComment;
	private TextView tvCommentCount;
	private TextView tvZanCount;
	private LinearLayout ll_comment_count;// 评论的res
	private LinearLayout ll_praise_count;// 点赞的res

	/**
	 * After `init()`, `photoes` and `photofras` are aligned index for index, so a pager position
	 * indexes both lists.
	 */
	private List<PhotoModel> photoes = new ArrayList<PhotoModel>();
	private List<Fragment> photofras = new ArrayList<Fragment>();
	/**
	 * Index of the page on screen; it starts from the "pos" extra and is updated by the pager
	 * listener.
	 */
	private int curPos = 0;

	/**
	 * Total shown in the title; it is set from `photofras.size()` after image-less photos are
	 * dropped.
	 */
	private int maxCount;
	private ViewPager expressionViewPager;
	private KeyboardView keyboardView;
	/**
	 * Cleared while the code itself calls `cbZan.setChecked`, so the checked-change listener does
	 * not treat that as a user tap and send a praise request.
	 */
	private Boolean isClick = true;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private RCFragmentPageAdapter rcPageAdapter;
	private AlbumPreViewDialog dialog;
	private ReportDialog reportDialog;
	private SelsaVanFragmentPageerAdapter rcAdaper;
	private ImageView iv_view;

	private int is_praise = 0;// 是否隐藏点赞功能，如果为0：表示隐藏点赞功能；否则表示不隐藏点赞功能
	private int is_comment = 0;// 是否隐藏评论功能，如果为0：表示隐藏评论功能；否则表示不隐藏评论功能
	private long album_id;// 相册id
	private long photo_id;// 照片id
	private long target_user_id;// 照的所有者id
	private String content;// 照片的评论信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// `init()` must run before `toSkip()`, because `toSkip()` reads `is_comment`, which
		// `init()` loads from the intent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_album_comment_preview_activity);
		init();
		toSkip();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void toSkip() {
		findViewById(R.id.return_activity).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						AlbumCommentPreViewAcitivy.this.finish();
					}
				});
		findViewById(R.id.iv_more).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.show();
					}
				});
		// 判断是否是隐藏评论功能的，如果隐藏则不设置事件操作
		if (is_comment == 0) {
			findViewById(R.id.iv_right).setVisibility(View.GONE);
			findViewById(R.id.ll_comment_count).setVisibility(View.GONE);
		} else {
			// All three click handlers open the same detail screen. They read the photo at
			// `curPos` when clicked, not when registered, so they follow later swipes.
			findViewById(R.id.rl_right).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									AlbumCommentPreViewAcitivy.this,
									AlbumCommentDetialActivity.class);
							intent.putExtra("photo_id",
									photoes.get(curPos).getPhoto_id());
							intent.putExtra("album_id",
									photoes.get(curPos).getAlbum_id());
							intent.putExtra("is_praise", is_praise);
							intent.putExtra("is_comment", is_comment);
							startActivity(intent);
						}
					});
			findViewById(R.id.ll_comment_count).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									AlbumCommentPreViewAcitivy.this,
									AlbumCommentDetialActivity.class);
							intent.putExtra("photo_id",
									photoes.get(curPos).getPhoto_id());
							intent.putExtra("album_id",
									photoes.get(curPos).getAlbum_id());
							intent.putExtra("is_praise", is_praise);
							intent.putExtra("is_comment", is_comment);
							startActivity(intent);
						}
					});
			findViewById(R.id.ll_praise_count).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									AlbumCommentPreViewAcitivy.this,
									AlbumCommentDetialActivity.class);
							intent.putExtra("photo_id",
									photoes.get(curPos).getPhoto_id());
							intent.putExtra("album_id",
									photoes.get(curPos).getAlbum_id());
							intent.putExtra("is_praise", is_praise);
							intent.putExtra("is_comment", is_comment);
							startActivity(intent);
						}
					});
		}
	}

	private void init() {
		viewPager = (HackyViewPager) findViewById(R.id.view_pager);
		ativityTitleTv = (TextView) findViewById(R.id.activity_title_id);
		cbZan = (CheckBox) findViewById(R.id.cb_zan);
		ivComment = (ImageView) findViewById(R.id.iv_comment);
		tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
		tvZanCount = (TextView) findViewById(R.id.tv_zan_count);
		ll_comment_count = (LinearLayout) findViewById(R.id.ll_comment_count);
		ll_praise_count = (LinearLayout) findViewById(R.id.ll_praise_count);
		dialog = new AlbumPreViewDialog(this);

		// Missing int extras default to 0, so an absent flag hides that feature and an absent
		// position opens the first photo.
		photoes = (List<PhotoModel>) getIntent().getSerializableExtra("photoes");
		is_praise = getIntent().getIntExtra("is_praise", 0);
		is_comment = getIntent().getIntExtra("is_comment", 0);
		curPos = getIntent().getIntExtra("pos", 0);
		iv_view = (ImageView) findViewById(R.id.iv_view);

		if (photoes == null) {
			finish();
			return;
		}
		// 判断是否隐藏点赞和评论功能
		if (is_praise == 0) {
			cbZan.setVisibility(View.GONE);
		}
		if (is_comment == 0) {
			ivComment.setVisibility(View.GONE);
		}
		// 判断如果点赞和评论功能同时隐藏了，则底部点赞和评论的功能栏也隐藏
		if ((is_praise == 0) & (is_comment == 0)) {
			findViewById(R.id.rl_bottom).setVisibility(View.GONE);
		}

		// Photos without an image get no page and are dropped from photoes, so page positions
		// stay valid indexes into photoes.
		photoes = new ArrayList<PhotoModel>(photoes);
		// Removal works on the local copy made above. `i--` re-checks the element that shifted
		// into the removed slot.
		for (int i = 0; i < photoes.size(); i++) {
			PhotoModel photo = photoes.get(i);
			if (photo.getPhoto_img() != null) {
				String url = OssFileUrlParser.parseOssFileUrl(
						photo.getPhoto_img(), 200, 200);
				photofras.add(new PhotoFragment(photo.getPhoto_id(), url, photo.getPhoto_img(),
						this));
			} else {
				photoes.remove(i);
				// Example: for [A, B(no image), C] with curPos 2, removing B at i=1 shifts C to
				// index 1, so curPos becomes 1. For [A, B(no image)] with curPos 1, the list
				// shrinks to size 1, so curPos drops to 0, the last valid page.
				if (i < curPos || (i == curPos && curPos == photoes.size())) {
					curPos--;
				}
				i--;
			}
		}
		rcAdaper = new SelsaVanFragmentPageerAdapter(getSupportFragmentManager(), photofras);
		viewPager.setAdapter(rcAdaper);
		viewPager.setCurrentItem(curPos, false);
		// 设置点赞和评论的数量
		if (is_comment == 1) {
			ll_comment_count.setVisibility(View.VISIBLE);
			// Counts are shown only when the flag is exactly 1, while `toSkip()` enables the
			// detail links for any non-zero value.
			tvCommentCount.setText(String.valueOf(photoes.get(curPos)
					.getComment_count()));
		} else {
			ll_comment_count.setVisibility(View.GONE);
		}
		if (is_praise == 1) {
			ll_praise_count.setVisibility(View.VISIBLE);
			tvZanCount.setText(String.valueOf(photoes.get(curPos)
					.getPraise_count()));
		} else {
			ll_praise_count.setVisibility(View.GONE);
		}
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int pos) {
				// `photoes.get(pos)` is valid here because pager positions match `photoes` indexes
				// after the filtering loop.
				curPos = pos;
				isClick = false;// 在滑动viewpager时不执行点赞的回调
				ativityTitleTv.setText((curPos + 1) + "/" + maxCount);
				// 设置点赞和评论数
				if (is_comment == 1) {
					tvCommentCount.setText(String.valueOf(photoes.get(pos)
							.getComment_count()));
				}
				if (is_praise == 1) {
					tvZanCount.setText(String.valueOf(photoes.get(pos)
							.getPraise_count()));
					if (photoes.get(pos).getMypraise() == 0) {
						cbZan.setChecked(false);
					} else {
						cbZan.setChecked(true);
					}
				}
				isClick = true;// 滑动结束后，点赞事件可以执行
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// This is assigned after the listener is registered, but the listener only runs on later
		// page changes, so the title it writes still sees the final count.
		maxCount = photofras.size();
		ativityTitleTv.setText((curPos + 1) + "/" + maxCount);
		reportDialog = new ReportDialog(this, new ReportDialogListener() {
			@Override
			public void setting(int reason_id, int positon) {
				// Reports the photo on screen when the reason is chosen. The first argument, 10,
				// and the empty string are passed unchanged to `CommonMsgManager`.
				CommonMsgManager.postRepost(10, photoes.get(curPos)
						.getPhoto_id(), reason_id, "", new SelsaVanMsgListener() {
					@Override
					public void retuenResult(Object data, boolean isError) {
						if (!isError) {
							T.ShortToast("举报成功");
						}
					}
				});
			}
		});
		dialog.setDialogListener(new DialogListener() {
			@Override
			public void retuenResult(int itemId) {
				// Item 1 saves the current image and item 2 opens the report dialog. Any other id
				// does nothing.
				switch (itemId) {
				case 1:
					// The image can only be saved once its bitmap is in the app cache, looked up
					// by the URL of the current page's fragment.
					Bitmap bitmap = MyApp.getCCBmp().getBitmapFromCache(((PhotoFragment) photofras.get(curPos)).getImgUrl());
					if (bitmap == null) {
						T.ShortToast("相片未加载完成");
					} else {
						String imgPath = DownLoadTools.downLoadImgs(bitmap);
						// An empty or blank returned path is treated as a failed save.
						T.ShortToast(imgPath.trim().equals("") ? "下载失败" : "以保存到" + imgPath);
					}
					break;
				case 2:
					reportDialog.show();
					break;
				default:
					break;
				}
			}
		});
		// 判断点赞状态，初始化viewpager时初始化是否点赞的状态
		if (photoes.get(curPos).getMypraise() == 0) {
			// The initial state is set before the listener is attached below, so it does not fire
			// a praise request.
			cbZan.setChecked(false);
		} else {
			cbZan.setChecked(true);
		}
		if (is_praise == 1) {
			// The listener is attached only when praise is enabled. Otherwise the box is hidden
			// and never sends requests.
			cbZan.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					// 如果执行viewpager滑动事件则不执行点赞的回调
					if (isClick) {
						// The ids are stored in fields because `postPraisePhoto()` reads them from
						// there rather than taking parameters.
						album_id = photoes.get(curPos).getAlbum_id();
						photo_id = photoes.get(curPos).getPhoto_id();
						// Count and state change locally before the request is sent, and are
						// undone only if the server rejects the request.
						if (cbZan.isChecked()) {
							// Example: a photo with 5 praises that the user has not praised
							// becomes 6 with mypraise 1 as soon as it is checked.
							photoes.get(curPos).setPraise_count(
									photoes.get(curPos).getPraise_count() + 1);
							photoes.get(curPos).setMypraise(1);
						} else {
							photoes.get(curPos).setPraise_count(
									photoes.get(curPos).getPraise_count() - 1);
							photoes.get(curPos).setMypraise(0);
						}
						tvZanCount.setText(String.valueOf(photoes.get(curPos)
								.getPraise_count()));
						postPraisePhoto();
					}
				}
			});
		}
		// 判断是否有评论功能，如果有则进行数据操作
		if (is_comment == 1) {
			// Shows the comment keyboard together with the `iv_view` overlay; touching the overlay
			// hides both.
			ivComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					keyboardView.setVisibility(View.VISIBLE);
					iv_view.setVisibility(View.VISIBLE);
				}
			});
		}
		keyboardView = (KeyboardView) findViewById(R.id.keyboard_view_id);
		expressionViewPager = keyboardView.getViewPager();
		// The expression pager gets a single page, wired to the keyboard's paste text field so
		// chosen expressions are inserted there.
		fragments.clear();
		fragments.add(new ExpressionFirstClassifyFragment(keyboardView
				.getPasteEditText()));
		rcPageAdapter = new RCFragmentPageAdapter(getSupportFragmentManager(),
				fragments);
		expressionViewPager.setAdapter(rcPageAdapter);
		expressionViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		keyboardView.setOnSelsavanListener(new SelsaVanMsgListener() {
			@Override
			public void retuenResult(Object data, boolean isError) {
				if (!isError) {
					content = (String) data;
					// Whitespace-only input is ignored and sends no request.
					if (TextUtils.isEmpty(content.trim())) {
						return;
					}
					// 根据相册id，照片id、得到照的所有者的id
					album_id = photoes.get(curPos).getAlbum_id();
					photo_id = photoes.get(curPos).getPhoto_id();
					target_user_id = photoes.get(curPos).getUser_id();
					if (content != null) {
						postCommentPhoto();
					}
				}
			}
		});
		iv_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					iv_view.setVisibility(View.GONE);
					keyboardView.setVisibility(View.GONE);
					break;
				default:
					break;
				}
				// Returning false leaves the touch unconsumed, so it still reaches whatever
				// handles it next.
				return false;
			}
		});
	}

	/**
	 * 执行点赞的接口相关操作
	 */
	private void postPraisePhoto() {
		// Sends `album_id` and `photo_id` from the fields set by the checkbox listener, which has
		// already applied the local change.
		AjaxParams params = new AjaxParams();
		params.put("album_id", String.valueOf(album_id));
		params.put("photo_id", String.valueOf(photo_id));
		// The photo is captured now, so a late response updates the photo that was tapped even if
		// the user has swiped away.
		final PhotoModel photo = photoes.get(curPos);
		// The shared API client is told to cancel its pending task before this request is posted.
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("https://api.photoapp.example/AppServer/photo/praisePhoto", params,
				new BaseAjaxCallBack<String>() {
					protected void onMySuccess(String result) {
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						// A non-zero code reverses the local change. Example: count 6 with
						// mypraise 1 becomes count 5 with mypraise 0, and the box is unchecked.
						if (0 != code) {
							T.ShortToast(jsonResult.getString("msg"));
							boolean liked = photo.getMypraise() != 0;
							photo.setPraise_count(photo.getPraise_count() + (liked ? -1 : 1));
							photo.setMypraise(liked ? 0 : 1);
							// The on-screen views are updated only if the captured photo is still
							// the current page.
							if (photoes.get(curPos) == photo) {
								// `isClick` is lowered around `setChecked` so the reverted box
								// does not trigger another praise request.
								isClick = false;
								cbZan.setChecked(!liked);
								isClick = true;
								tvZanCount.setText(String.valueOf(photo.getPraise_count()));
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						// On a network failure only a toast is shown. The locally applied count
						// and state are left as they are.
						super.onFailure(t, errorNo, strMsg);
						T.ShortToast("网络异常");
					}
				});
	}

	/**
	 * 执行评论的相关接口操作
	 */
	private void postCommentPhoto() {
		AjaxParams params = new AjaxParams();
		params.put("content", content);
		params.put("album_id", String.valueOf(album_id));
		params.put("photo_id", String.valueOf(photo_id));
		// A `parent_id` of 0 is sent for every comment posted from this screen.
		params.put("parent_id", String.valueOf(0));
		params.put("target_user_id", String.valueOf(target_user_id));
		// The photo is captured so the count increment lands on the photo that was commented on.
		final PhotoModel photo = photoes.get(curPos);
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("https://api.photoapp.example/AppServer/photo/commentPhoto", params,
				new BaseAjaxCallBack<String>() {
					protected void onMySuccess(String result) {
						// The keyboard input is cleared for any server reply, whether or not it
						// accepted the comment.
						keyboardView.clear();
						JSONObject jsonResult = JSON.parseObject(result);
						int code = jsonResult.getIntValue("code");
						if (code == 0) {
							// This credits the photo commented on, and shows the count only if
							// that photo is still on screen.
							photo.setComment_count(photo.getComment_count() + 1);
							if (photoes.get(curPos) == photo) {
								tvCommentCount.setText(String.valueOf(photo.getComment_count()));
							}
							keyboardView.setVisibility(View.GONE);
						} else {
							// When the server rejects the comment, its message is shown, the count
							// is unchanged and the keyboard stays open.
							String msg = jsonResult.getString("msg");
							T.ShortToast(msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});
	}
}
