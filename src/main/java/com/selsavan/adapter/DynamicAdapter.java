/*
 * Binds a list of DynamicModel feed posts to list rows, choosing each row's layout by post type:
 * photo post or album update, shared link, article, or video. setData hands in the list and owner
 * type and redraws. getView then inflates or recycles a row, fills it through a ViewHolder, and
 * wires taps that start detail, profile, web or video activities with request code 1. A more
 * button opens a shared MoreDialog whose report and delete callbacks read the row index kept in
 * tempposition, and the praise button posts to the server and refreshes the counts. getPostPics
 * and setPostPicLayout size the thumbnails and the picture grid by how many images a post has.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.activity.PlayVedioActivity;
import com.selsavan.activity.PostDetailActivity;
import com.selsavan.activity.SharePostCommentsActivity;
import com.selsavan.activity.WebViewActivity;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.AlertAddDlg;
import com.selsavan.dialog.MoreDialog;
import com.selsavan.interfaces.DialogListener;
import com.selsavan.interfaces.DlgBtnCallBackListnter;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.model.DynamicModel;
import com.selsavan.model.EmArtical;
import com.selsavan.model.EmArticalPost;
import com.selsavan.model.EmPhotoPost;
import com.selsavan.model.EmSharePost;
import com.selsavan.model.EmVedioPost;
import com.selsavan.model.PostPicModel;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.msgs.DynamicMsgManager;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class DynamicAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Rebuilt on every bound post row in getView, so it holds the dialog and listeners of the row
	 * bound last. The report and delete callbacks therefore find their post through tempposition
	 * rather than through their own row.
	 */
	private MoreDialog moreDialog;
	/**
	 * Starts empty so getCount and getView work before setData. After setData it is the caller's
	 * own list, so the clear and addAll done after a delete change that list too.
	 */
	private List<DynamicModel> dynamicList = new ArrayList<DynamicModel>();
	private int count;
	private int myPraise;
	private AlertAddDlg delDialog;
	private OssFileManager ossFileManager;
	/**
	 * Index of the row whose more button was tapped last. The report and delete callbacks read it
	 * later, so it must be set before the dialog is shown.
	 */
	private int tempposition = 0;
	private int type = 0;//0-表示自己的动态列表 1-表示其他人的动态列表
	/**
	 * False until the first setData, which keeps the empty-list placeholder hidden while nothing
	 * has loaded. True afterwards, so an empty result shows the no-posts message.
	 */
	private boolean defaultShow = false;
	/**
	 * Creates the delete confirmation dialog and the OSS file manager once per adapter; all rows
	 * share them.
	 */
	public DynamicAdapter(Activity activity) {
		super();
		this.activity = activity;
		defaultShow = false;
		delDialog = new AlertAddDlg(activity);
		ossFileManager = OssFileManager.getInstace(activity);
	}

	/**
	 * Replaces the list and owner type, marks data as loaded and redraws at once through
	 * notifyDataSetChanged.
	 */
	public void setData(List<DynamicModel> dynamicList,int type) {
		this.dynamicList = dynamicList;
		this.type = type;
		defaultShow = true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Reports one row for a null or empty list so getView can draw the placeholder. For
		// example an empty list gives 1 and a list of 5 gives 5.
		return dynamicList == null || dynamicList.size() == 0 ? 1 : dynamicList.size();
	}

	@Override
	public Object getItem(int position) {

		return dynamicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its holder in the tag, so view lookups happen only when a
		// row is inflated.
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.item_post_adpater,
					null);
			holder = new ViewHolder();

			holder.llItem = (LinearLayout) convertView
					.findViewById(R.id.ll_item_id);
			holder.headIv = (ImageView) convertView.findViewById(R.id.head_iv);
			holder.nickNameTv = (TextView) convertView
					.findViewById(R.id.nick_name_id);
			holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv_id);
			holder.llCircleTitle = (LinearLayout) convertView
					.findViewById(R.id.ll_circle_title_id);
			holder.circleTitleIv = (ImageView) convertView
					.findViewById(R.id.title_iv_id);
			holder.circleTitleTv = (TextView) convertView
					.findViewById(R.id.title_tv_id);

			holder.llPostTag = (LinearLayout) convertView
					.findViewById(R.id.ll_post_tag);
			holder.rlEssenceTag = (RelativeLayout) convertView
					.findViewById(R.id.ession_tag_id);
			holder.rlTopTag = (RelativeLayout) convertView
					.findViewById(R.id.top_tag_id);
			holder.postContentTv = (TextView) convertView
					.findViewById(R.id.post_content_id);

			holder.llPostDynamic = (LinearLayout) convertView
					.findViewById(R.id.post_dynamic);
			holder.rl_pics = (RelativeLayout) convertView
					.findViewById(R.id.rl_pics_root);
			holder.postImgGv = (GridView) convertView
					.findViewById(R.id.post_imgs_id);
			// Each row owns its own picture adapter, so setting data on it changes only this row's
			// grid.
			holder.adapter = new PostPicAdapter(activity);
			holder.postImgGv.setAdapter(holder.adapter);

			holder.llPostShare = (LinearLayout) convertView
					.findViewById(R.id.post_share_id);
			holder.shareImgIv = (ImageView) convertView
					.findViewById(R.id.share_iv_id);
			holder.shareDescTv = (TextView) convertView
					.findViewById(R.id.share_tv_id);

			holder.llPostArticle = (LinearLayout) convertView
					.findViewById(R.id.post_article_id);
			holder.articleImgIv = (ImageView) convertView
					.findViewById(R.id.artical_iv_id);
			holder.articleContentIv = (TextView) convertView
					.findViewById(R.id.artical_tv_id);
			holder.addressTv = (TextView) convertView
					.findViewById(R.id.address_tv_id);
			holder.pariseCountTv = (TextView) convertView
					.findViewById(R.id.zan_count_tv);
			holder.commentCountTv = (TextView) convertView
					.findViewById(R.id.comment_count_tv);
			holder.llParise = (RelativeLayout) convertView
					.findViewById(R.id.rl_parise_id);
			holder.pariseIv = (ImageView) convertView
					.findViewById(R.id.parise_iv_id);
			holder.llMoreBtn = (RelativeLayout) convertView
					.findViewById(R.id.rl_more_btn);
			holder.llCommentBtn = (RelativeLayout) convertView
					.findViewById(R.id.rl_comment_id);

			holder.llAlbum = (LinearLayout) convertView
					.findViewById(R.id.ll_album);
			holder.tvPicNum = (TextView) convertView
					.findViewById(R.id.tv_pic_num);
			holder.tvAlbumName = (TextView) convertView
					.findViewById(R.id.tv_album_name);

			holder.gvPhotos = (GridView) convertView
					.findViewById(R.id.gv_photos);
			holder.photoAdapter = new GVDynamicPhotosAdapter(activity, 0);
			holder.gvPhotos.setAdapter(holder.photoAdapter);

			holder.ll_video = (LinearLayout)convertView.findViewById(R.id.ll_video);
			holder.iv_video = (ImageView)convertView.findViewById(R.id.iv_video);
			
			holder.rl_no_dynamic = (RelativeLayout)convertView.findViewById(R.id.rl_no_dynamic);
			holder.ll_post_top = (LinearLayout)convertView.findViewById(R.id.ll_post_top);
			holder.desc1 = (TextView)convertView.findViewById(R.id.tv_desc1);
			holder.desc2 = (TextView)convertView.findViewById(R.id.tv_desc2);
			holder.tv_comtent_more = (TextView)convertView.findViewById(R.id.tv_comtent_more);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Placeholder branch for the single row reported by getCount. It hides the post header
		// and, once data has loaded, shows desc1 for type 0 or desc2 for any other type.
		if(dynamicList == null || dynamicList.size() == 0)
		{
			if(defaultShow)
			{
				holder.rl_no_dynamic.setVisibility(View.VISIBLE);
				if(type == 0)
				{
					holder.desc1.setVisibility(View.VISIBLE);
					holder.desc2.setVisibility(View.GONE);
				}else
				{
					holder.desc2.setVisibility(View.VISIBLE);
					holder.desc1.setVisibility(View.GONE);
				}
			}else
			{
				holder.rl_no_dynamic.setVisibility(View.GONE);
				holder.desc1.setVisibility(View.GONE);
				holder.desc2.setVisibility(View.GONE);
			}
			holder.ll_post_top.setVisibility(View.GONE);
			
		}else
		{
			// A post row hides the placeholder and shows the header, undoing any placeholder state
			// a recycled row may carry.
			holder.rl_no_dynamic.setVisibility(View.GONE);
			holder.ll_post_top.setVisibility(View.VISIBLE);
			// Captured as final so the click listeners below act on the post that was bound to
			// this row.
			final DynamicModel dynamic = dynamicList.get(position);
			if (dynamic.getNickname() != null) {
				holder.nickNameTv.setText(dynamic.getNickname());
			}

			// 设置标签
			holder.llPostTag.setVisibility(View.GONE);

			// 设置时间
			String strTime = TimeStampParser.getTimeDesc(dynamic
					.getCreate_time());
			holder.timeTv.setText(strTime);
			if (dynamic.getHeadicon() != null) {
				// Requests a 180 by 180 version of the avatar through the OSS URL parser before
				// loading it into the image view.
				String headUrl = OssFileUrlParser.parseOssFileUrl(
						dynamic.getHeadicon(), 180, 180);
				MyApp.getCCBmp().display(holder.headIv, headUrl);
			}

			holder.headIv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							MsgUserDataActivity.class);
					intent.putExtra("target_user_id", dynamic.getUser_id());
					// Every activity started from this adapter uses request code 1, so all of
					// their results reach the host activity's onActivityResult.
					activity.startActivityForResult(intent, 1);

				}
			});

			holder.pariseCountTv.setText(String.valueOf(dynamic
					.getPraise_count()));

			holder.commentCountTv.setText(String.valueOf(dynamic
					.getComment_count()));

			// 举报
			moreDialog = new MoreDialog(activity, 4, new ReportDialogListener() {
				// This listener ignores its positon argument and reports the post at tempposition,
				// the row whose more button was tapped last, sending the chosen reason_id. Only a
				// successful reply shows a toast.
				@Override
				public void setting(int reason_id, int positon) {
					CommonMsgManager.postRepost(2, dynamicList
							.get(tempposition).getUser_post_id(), reason_id,
							"", new SelsaVanMsgListener() {
								@Override
								public void retuenResult(Object data,
														 boolean isError) {
									if (!isError) {
										T.ShortToast("举报成功");
									}

								}
							});

				}
			});

			holder.llMoreBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Guards against an index past the end of a list that has shrunk. It then
					// records the row for the dialog callbacks before showing the dialog with this
					// post's user and post ids.
					if (position < dynamicList.size()) {
						tempposition = position;
						moreDialog
								.show(dynamic.getUser_id(),
										dynamic.getUser_post_id(), 0);
					}
				}
			});

			// Only item 2, delete, is handled; any other id does nothing here.
			moreDialog.setDialogListener(new DialogListener() {

				@Override
				public void retuenResult(int itemId) {
					switch (itemId) {

						case 2:
							// 删除动态
							delDialog.Show("是否删除该动态!", "确定",
									new DlgBtnCallBackListnter() {

										@Override
										public void OnBtnClick(View view) {
											// After the user confirms, asks the server to delete
											// the post at tempposition. The reply carries a fresh
											// list that replaces the adapter's contents.
											DynamicMsgManager.delDynamic(
													dynamicList
															.get(tempposition)
															.getUser_post_id(),
													0, 20,
													new SelsaVanMsgListener() {
														@Override
														public void retuenResult(
																Object data, boolean isError) {
															// On an error or an empty reply, the list and the
															// dialog are left as they are.
															if (isError
																	|| data == null) {
																return;
															}
															// The reply string is parsed as a JSON array of
															// DynamicModel.
															List<DynamicModel> datas = JSON
																	.parseArray(
																			(String) data,
																			DynamicModel.class);
															// Keeps the deleted post before the list is cleared,
															// because its image paths are still needed after the
															// redraw.
															DynamicModel tempPost = dynamicList
																	.get(tempposition);

															dynamicList
																	.clear();
															dynamicList
																	.addAll(datas);
															// The dialog is dismissed only after a successful
															// delete.
															moreDialog.dismiss();
															notifyDataSetChanged();
															// 删除该动态在oss上的图片
															List<String> tempPaths = UIUtil
																	.getImagePath(tempPost);
															// Removes each image path of the deleted post from
															// OSS storage; a post with no paths skips this step.
															if (tempPaths != null
																	&& tempPaths
																	.size() > 0) {
																for (int m = 0; m < tempPaths
																		.size(); m++) {
																	ossFileManager
																			.removeObj(tempPaths
																					.get(m));
																}
																return;
															}

														}
													});

										}
									});

							break;
						default:
							break;
					}
				}
			});

			// Tapping the row opens a detail screen by post type. Types 0 and 3 go to
			// PostDetailActivity and type 2 to ArticleDetailActivity, each with the whole model;
			// type 1 goes to SharePostCommentsActivity with only the post id. Any other type opens
			// nothing.
			holder.llItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dynamic.getPost_type() == 0) {
						Intent intent = new Intent();
						intent.setClass(activity, PostDetailActivity.class);
						intent.putExtra("type", "dynamic");
						intent.putExtra("dynamic", dynamic);
						activity.startActivityForResult(intent, 1);
					} else if (dynamic.getPost_type() == 1) {
						Intent intent = new Intent();
						intent.setClass(activity, SharePostCommentsActivity.class);
						intent.putExtra("type", "dynamic");
						intent.putExtra("post_id", dynamic.getUser_post_id());
						activity.startActivityForResult(intent, 1);
					} else if (dynamic.getPost_type() == 2) {
						Intent intent = new Intent();
						intent.setClass(activity, ArticleDetailActivity.class);
						intent.putExtra("type", "dynamic");
						intent.putExtra("dynamic", dynamic);
						activity.startActivityForResult(intent, 1);
					} else if (dynamic.getPost_type() == 3) {
						Intent intent = new Intent();
						intent.setClass(activity, PostDetailActivity.class);
						intent.putExtra("type", "dynamic");
						intent.putExtra("dynamic", dynamic);
						activity.startActivityForResult(intent, 1);
					}

				}
			});

			// The comment button routes exactly like the row tap above, so a change to one routing
			// should be mirrored in the other.
			holder.llCommentBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (dynamic.getPost_type() == 0) {
						Intent intent = new Intent();
						intent.setClass(activity, PostDetailActivity.class);
						intent.putExtra("type", "dynamic");
						intent.putExtra("dynamic", dynamic);
						activity.startActivityForResult(intent, 1);
					} else if (dynamic.getPost_type() == 1) {
						Intent intent = new Intent();
						intent.setClass(activity, SharePostCommentsActivity.class);
						intent.putExtra("type", "dynamic");
						intent.putExtra("post_id", dynamic.getUser_post_id());
						activity.startActivityForResult(intent, 1);
					} else if (dynamic.getPost_type() == 2) {
						Intent intent = new Intent();
						intent.setClass(activity, ArticleDetailActivity.class);
						intent.putExtra("type", "dynamic");
						intent.putExtra("dynamic", dynamic);
						activity.startActivityForResult(intent, 1);
					} else if (dynamic.getPost_type() == 3) {
						Intent intent = new Intent();
						intent.setClass(activity, PostDetailActivity.class);
						intent.putExtra("type", "dynamic");
						intent.putExtra("dynamic", dynamic);
						activity.startActivityForResult(intent, 1);
					}
				}
			});

			// 0-普通图片,1-分享,2-文章,3-视频
			holder.tv_comtent_more.setVisibility(View.GONE);
			// Shared views are hidden first because a recycled row keeps the visibility left by
			// the post it showed before. Each branch below then turns on only the views its type
			// uses.
			holder.llCircleTitle.setVisibility(View.GONE);
			holder.llAlbum.setVisibility(View.GONE);
			holder.postContentTv.setVisibility(View.GONE);
			if (dynamic.getPost_type() == 0) {
				// 更新到已存在的相册
				if (dynamic.getPhoto_group_id() != 0) {
					// A nonzero photo group id marks an upload to an existing album. Here the
					// content is a JSON string rather than an EmPhotoPost, and the row shows a
					// count line and the album name above the photo grid.
					holder.llPostDynamic.setVisibility(View.GONE);
					holder.llPostShare.setVisibility(View.GONE);
					holder.llPostArticle.setVisibility(View.GONE);
					holder.ll_video.setVisibility(View.GONE);
					holder.llAlbum.setVisibility(View.VISIBLE);
					holder.tvPicNum.setVisibility(View.VISIBLE);
					holder.tvAlbumName.setVisibility(View.VISIBLE);
					holder.gvPhotos.setVisibility(View.VISIBLE);

					JSONObject jsonResult = JSON.parseObject((String) dynamic
							.getContent());
					int img_count = jsonResult.getIntValue("img_count");
					long l = jsonResult.getIntValue("album_id");
					String album_name = jsonResult.getString("album_name");

					// With img_count 3 the count line reads 上传3张照片到, and the album name follows in
					// its own view.
					holder.tvPicNum.setText("上传" + img_count + "张照片到 ");
					holder.tvAlbumName.setText(album_name);

					if (dynamic.getPicList() != null)
						holder.photoAdapter.setData(dynamic.getPicList());
				} else {
					holder.ll_video.setVisibility(View.GONE);
					holder.llPostShare.setVisibility(View.GONE);
					holder.llPostArticle.setVisibility(View.GONE);
					holder.postContentTv.setVisibility(View.VISIBLE);
					holder.postContentTv.setText("");

					// Plain photo post. The text was cleared just above so a recycled row shows no
					// old text, and the picture block shows only when the post has at least one
					// photo.
					EmPhotoPost photoPost = (EmPhotoPost) dynamic.getContent();
					if (photoPost != null) {
						holder.llPostDynamic.setVisibility(View.VISIBLE);
						String data = photoPost.getData();
						if (data != null) {
							holder.postContentTv.setText(data);
						}
						List<String> photoes = photoPost.getPhotoes();
						if (photoes != null && photoes.size() > 0) {
							holder.llPostDynamic.setVisibility(View.VISIBLE);
							// 得到图片集合(需要从oss上下载)
							List<PostPicModel> postPics = getPostPics(photoes);
							// Builds sized thumbnail models from the photo paths, then sizes this
							// row's grid and hands the models to its adapter.
							setPostPicLayout(postPics, holder.postImgGv,
									holder.adapter);
						} else {
							holder.llPostDynamic.setVisibility(View.GONE);

						}
					} else {
						holder.llPostDynamic.setVisibility(View.GONE);
					}
				}

			} else if (dynamic.getPost_type() == 1) {
				holder.llPostDynamic.setVisibility(View.GONE);
				holder.llPostShare.setVisibility(View.VISIBLE);
				holder.llPostArticle.setVisibility(View.GONE);
				holder.ll_video.setVisibility(View.GONE);
				holder.postContentTv.setVisibility(View.VISIBLE);
				final EmSharePost sharePost = (EmSharePost) dynamic
						.getContent();
				// Shared link. A tap on the share block opens WebViewActivity with the link plus
				// the post, its ids and its counts.
				if (sharePost != null) {
					holder.llPostShare.setVisibility(View.VISIBLE);
					if (sharePost.getTitle() != null) {
						holder.postContentTv.setText(sharePost.getDesc());
					}
					if (sharePost.getImg() != null) {
						// Share images are requested at 100 by 100.
						String imgUrl = OssFileUrlParser.parseOssFileUrl(
								sharePost.getImg(), 100, 100);
						MyApp.getCCBmp().display(holder.shareImgIv, imgUrl);
					}
					if (sharePost.getDesc() != null) {
						holder.shareDescTv.setText(sharePost.getTitle());
					}

					holder.llPostShare
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity,
											WebViewActivity.class);
									intent.putExtra("url", sharePost.getUrl());
									intent.putExtra("type", "dynamic");
									intent.putExtra("post_id",
											dynamic.getUser_post_id());
									intent.putExtra("target_user_id",
											dynamic.getUser_id());
									intent.putExtra("dynamic", dynamic);
									// Both counts are cast first, so they travel as long extras.
									intent.putExtra("commentCount",
											(long) dynamic.getComment_count());
									intent.putExtra("praiseCount",
											(long) dynamic.getPraise_count());

									activity.startActivityForResult(intent, 1);
								}
							});
				} else {
					holder.llPostShare.setVisibility(View.GONE);
				}

			} else if (dynamic.getPost_type() == 2) {
				holder.ll_video.setVisibility(View.GONE);
				holder.llPostDynamic.setVisibility(View.GONE);
				holder.llPostShare.setVisibility(View.GONE);
				holder.llPostArticle.setVisibility(View.VISIBLE);
				holder.postContentTv.setVisibility(View.VISIBLE);
				EmArticalPost articalPost = (EmArticalPost) dynamic
						.getContent();
				// Article. The post title fills the main text, and the article text and the first
				// article's image, requested at 250 by 250, fill the article block.
				if (dynamic.getTitle() != null) {
					holder.postContentTv.setText(dynamic.getTitle());
				}
				if (articalPost != null) {
					holder.llPostArticle.setVisibility(View.VISIBLE);
					if (articalPost.getContent() != null)
						holder.articleContentIv
								.setText(articalPost.getContent());

					if (articalPost.getEmArticals() != null
							&& articalPost.getEmArticals().size() > 0) {
						EmArtical emArtical = articalPost.getEmArticals()
								.get(0);
						if (emArtical.getImg() != null) {
							String imgUrl = OssFileUrlParser.parseOssFileUrl(
									emArtical.getImg(), 250, 250);
							MyApp.getCCBmp().display(holder.articleImgIv,
									imgUrl);
						}
					}
				}
			} else {
				final EmVedioPost sharePost = (EmVedioPost) dynamic
						.getContent();
				// Any post type other than 0, 1 or 2 is drawn as a video with its cover image. The
				// text line is shown only when the post carries text.
				holder.ll_video.setVisibility(View.VISIBLE);
				holder.llPostDynamic.setVisibility(View.GONE);
				holder.llPostShare.setVisibility(View.GONE);
				holder.llPostArticle.setVisibility(View.GONE);
				if (sharePost != null) {
					MyApp.getCCBmp().display(holder.iv_video, sharePost.getImg());
					String content = sharePost.getData();
					if (content != null) {
						holder.postContentTv.setVisibility(View.VISIBLE);
						holder.postContentTv.setText(content);
					}
				}

				holder.iv_video.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Does nothing when the post had no video content. Otherwise it passes the
						// cover URL and the media file URL to the player.
						if (sharePost == null) {
							return;
						}
						Intent intent = new Intent();
						intent.setClass(activity, PlayVedioActivity.class);
						intent.putExtra("bgUrl", sharePost.getImg());
						intent.putExtra("romoteUrl", sharePost.getMediafile());
						activity.startActivityForResult(intent, 1);
					}
				});

			}

			// 判断各自的赞的状态(是否是自己所点的赞)
			int praiseCount = dynamicList.get(position).getPraise_count();
			count = praiseCount;
			int result = dynamicList.get(position).getMypraise();
			myPraise = result;
			dynamicList.get(position).getUser_post_id();
			// The praise icon follows getMypraise: 0 shows the unpraised icon and any other value
			// shows the praised one.
			if (result == 0) {
				holder.pariseIv.setImageResource(R.drawable.post_dianzan);
			} else {
				holder.pariseIv.setImageResource(R.drawable.xqdz_s);
			}
			// Toggles praise on the server with type 1 and the post id. The reply's is_praise
			// gives the new state, and the count moves by one from the bound post's value before
			// the row is redrawn; for example 7 becomes 6 when is_praise is 0 and 8 otherwise.
			holder.llParise.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String url = "http://app.sample-host.example/AppServer/mine/praiseDynamic";
					AjaxParams params = new AjaxParams();
					params.put("type", String.valueOf(1));
					params.put("target_id", String
							.valueOf(dynamic.getUser_post_id()));
					MyApp.getApiClient().post(url, params,
							new BaseAjaxCallBack<String>() {
								@Override
								protected void onMySuccess(String result) {
									JSONObject object = JSON.parseObject(result);
									int code = object.getIntValue("code");
									// A nonzero code shows the server's msg and leaves the counts
									// unchanged.
									if (code == 0) {
										String dataStr = object.getString("data");
										JSONObject data = JSON.parseObject(dataStr
												.toString());
										int is_praise = data
												.getIntValue("is_praise");
										if (is_praise == 0) {
											dynamicList
													.get(position)
													.setPraise_count(
															dynamic.getPraise_count() - 1);
										} else {
											dynamicList
													.get(position)
													.setPraise_count(
															dynamic.getPraise_count() + 1);
										}
										dynamicList.get(position).setMypraise(
												is_praise);
										notifyDataSetChanged();
									} else {
										T.ShortToast(object.getString("msg"));
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
													  String strMsg) {
									// A network failure shows a toast and leaves the row as it
									// was.
									super.onFailure(t, errorNo, strMsg);
									T.ShortToast("网络信号不给力,请稍后再试");
								}

							});
				}
			});

		}

		final ViewHolder holder1 = holder;
		// The line count is known only after layout, so this check runs later on the view's
		// message queue. More than three lines shows the more label; three or fewer hides it. It
		// also runs for the placeholder row.
		holder.postContentTv.post(new Runnable() {
			@Override
			public void run() {
				if (holder1.postContentTv.getLineCount() > 3)
					holder1.tv_comtent_more.setVisibility(View.VISIBLE);
				else
					holder1.tv_comtent_more.setVisibility(View.GONE);
			}
		});

		return convertView;
	}

	/**
	 * Caches the views of one inflated row so recycling skips findViewById. Each holder also owns
	 * the two grid adapters created with it.
	 */
	private class ViewHolder {
		public LinearLayout llItem;
		public LinearLayout llCircleTitle;
		public LinearLayout llPostDynamic;
		public LinearLayout llPostShare;
		private LinearLayout ll_post_top;
		public LinearLayout llPostArticle;
		public LinearLayout llAlbum;

		public TextView tvPicNum;
		public TextView tvAlbumName;
		public TextView nickNameTv;
		public TextView circleTitleTv;
		public TextView timeTv;
		public TextView postContentTv;
		public TextView shareDescTv;
		public TextView articleContentIv;
		public TextView addressTv;
		public TextView pariseCountTv;
		public TextView commentCountTv;
		public ImageView headIv;
		public ImageView circleTitleIv;
		public ImageView shareImgIv;
		public ImageView articleImgIv;
		public ImageView pariseIv;
		private ImageView iv_video;
		public RelativeLayout rl_pics;
		public RelativeLayout rlEssenceTag;
		public RelativeLayout rlTopTag;
		public RelativeLayout llMoreBtn;
		public RelativeLayout llCommentBtn;
		public RelativeLayout llParise;
		public LinearLayout llPostTag;

		public PostPicAdapter adapter;
		public GridView postImgGv;
		private RelativeLayout rl_no_dynamic;
		private TextView tv_comtent_more;
		private TextView desc1;
		private TextView desc2;
		
		public GVDynamicPhotosAdapter photoAdapter;

        public GridView gvPhotos;

		private LinearLayout ll_video;
		
	}

	/**
	 * Turns photo paths into PostPicModel entries. Each small URL is sized by how many photos
	 * there are, and each full URL is the path as given; a null list yields an empty list.
	 */
	private List<PostPicModel> getPostPics(List<String> medias) {
		List<PostPicModel> imgs = new ArrayList<PostPicModel>();
		if (medias != null) {
			int len = medias.size();
			for (int i = 0; i < medias.size(); i++) {

				String resPath = medias.get(i);
				// Sizing matches setPostPicLayout: one photo uses the max width and height, two
				// the middle square, four the min square, and three or five or more the standard
				// square. For example, three photos all use post_pic_grid_size.
				if (len == 1) {
					// 设置最大小
					int maxWidth = (int) activity.getResources().getDimension(
							R.dimen.post_pic_grid_max_size_w);
					int maxHeight = (int) activity.getResources().getDimension(
							R.dimen.post_pic_grid_max_size_h);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath,
							maxWidth, maxHeight);
				} else if (len == 2) {
					// 取中间值(将该值与正方形的大小相等)
					int middleSize = (int) activity.getResources()
							.getDimension(R.dimen.post_pic_grid_middle_size);

					resPath = OssFileUrlParser.parseOssFileUrl(resPath,
							middleSize, middleSize);

				} else if (len == 4) {
					// 设置最小图片
					int minSize = (int) activity.getResources().getDimension(
							R.dimen.min_post_pic_grid_size);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath,
							minSize, minSize);
				} else {
					// 默认大小
					int size = (int) activity.getResources().getDimension(
							R.dimen.post_pic_grid_size);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, size,
							size);
				}
				PostPicModel model = new PostPicModel();
				model.setSmallimgurl(resPath);
				model.setImgurl(medias.get(i));
				imgs.add(model);
			}
		}
		return imgs;
	}

	/**
	 * Sets the grid's column count and exact pixel size from the picture count, then gives the
	 * pictures to the row's adapter. The gap between cells is 4 dp converted to pixels.
	 */
	private void setPostPicLayout(List<PostPicModel> pics, GridView gridView,
			PostPicAdapter adapter) {
		int len = pics.size();
		activity.getResources().getDimension(
				R.dimen.post_pic_grid_size);
		float tempSize = 0;
		float mWidth = 0;
		float mHeight = 0;
		// One photo fills a single column at the max width and height.
		if (len == 1) {
			mWidth = activity.getResources().getDimension(
					R.dimen.post_pic_grid_max_size_w);
			mHeight = activity.getResources().getDimension(
					R.dimen.post_pic_grid_max_size_h);
			gridView.setNumColumns(1);
		} else if (len == 2) {
			mWidth = tempSize = activity.getResources().getDimension(
					R.dimen.post_pic_grid_middle_size);
			mHeight = tempSize;
			gridView.setNumColumns(2);
			// Two photos: the width is two middle squares plus one gap, and the height is one
			// square.
			mWidth = tempSize * 2 + DensityUtil.dip2px(activity, 4);

		} else if (len == 4) {
			gridView.setNumColumns(4);
			tempSize = activity.getResources().getDimension(
					R.dimen.min_post_pic_grid_size);
			// Four photos sit in one row of four, so the width counts three gaps and the height is
			// one cell.
			mWidth = tempSize * 4 + DensityUtil.dip2px(activity, 4) * 3;
			mHeight = tempSize;
		} else {
			tempSize = activity.getResources().getDimension(
					R.dimen.post_pic_grid_size);
			// Any other count uses three columns. With a 100 px cell and an 8 px gap, the width is
			// 3*100 + 3*8 = 324.
			mWidth = tempSize * 3 + DensityUtil.dip2px(activity, 4) * 3;
			gridView.setNumColumns(3);
			// The height grows by rows: 3 photos give one row, 5 to 6 give two rows (e.g. 2*100 +
			// 2*8 = 216), and 7 to 9 give three rows. Any other count leaves the height at 0.
			if (len == 3) {
				mHeight = tempSize;
			} else if (len >= 5 && len <= 6) {
				mHeight = tempSize * 2 + DensityUtil.dip2px(activity, 4) * 2;
			} else if (len >= 7 && len <= 9) {
				mHeight = tempSize * 3 + DensityUtil.dip2px(activity, 4) * 3;
			}

		}
		// Wrap-content params are built and then overridden with the computed size; the int casts
		// drop fractional pixels.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.width = (int) mWidth;
		param.height = (int) mHeight;
		gridView.setLayoutParams(param);
		adapter.setDatas(pics);
	}

}
