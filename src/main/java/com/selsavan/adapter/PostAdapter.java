/*
 * Renders a feed of posts as list rows, one shared row layout per post, filling in the author,
 * badges, counts and one content block picked by post type: 0 photos, 1 shared link, 2 article, 3
 * video. Taps open detail, profile, web or player screens with request code 1. Praise, collect,
 * report and delete go through the message managers, and their success callbacks change the posts
 * list and refresh it. When there are no posts a single row is still produced, and it shows an
 * empty-state panel only once setDatas has run. The more button and the dialog callbacks share the
 * tempPosition field.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.activity.PlayVedioActivity;
import com.selsavan.activity.PostDetailActivity;
import com.selsavan.activity.SharePostCommentsActivity;
import com.selsavan.activity.WebViewActivity;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.AlertAddDlg;
import com.selsavan.dialog.MoreDialog;
import com.selsavan.interfaces.DialogListener;
import com.selsavan.interfaces.DlgBtnCallBackListnter;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.model.EmArtical;
import com.selsavan.model.EmArticalPost;
import com.selsavan.model.EmPhotoPost;
import com.selsavan.model.EmSharePost;
import com.selsavan.model.EmVedioPost;
import com.selsavan.model.Post;
import com.selsavan.model.PostPicModel;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.msgs.PostMsgManager;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子Adpater
 *
 */
public class PostAdapter extends BaseAdapter {

	/**
	 * Host screen, used to inflate rows, read dimension resources and start every target screen
	 * for a result.
	 */
	private Activity activity;

	private LayoutInflater inflater;

	/**
	 * Forwarded as the "post_random" extra to detail screens; video posts send a fixed 1 from a
	 * row tap and 0 from the comment button instead.
	 */
	private int post_random=1;

	/**
	 * After setDatas this is the caller's own list object, so a successful delete removes the post
	 * from that same list.
	 */
	private List<Post> posts = new ArrayList<Post>();

	/**
	 * Rebuilt on every getView call, so whichever row was bound last supplies the instance that
	 * all more buttons show.
	 */
	private MoreDialog moreDialog;

	/**
	 * One confirmation dialog shared by every row's delete action.
	 */
	private AlertAddDlg delDialog;

	/**
	 * Index of the row whose more button was tapped last; report, collect and delete callbacks
	 * read it when they run, not when they were created.
	 */
	private int tempPosition = 0;

	/**
	 * Stays false until setDatas receives a non-null list, so the empty-state panel is not shown
	 * before the first load.
	 */
	private boolean defaultShow = false ;

	/**
	 * Sent with collect and uncollect requests.
	 */
	private long activity_id ;

	/**
	 * Used after a delete to remove the deleted post's stored image files.
	 */
	private OssFileManager ossFileManager ;

	public PostAdapter(Activity act,int post_random,long activity_id) {
		this.activity = act;
		this.post_random=post_random;
		this.activity_id=activity_id;
		defaultShow = false ;
		inflater = LayoutInflater.from(activity);
		delDialog = new AlertAddDlg(act);
		ossFileManager = OssFileManager.getInstace(act);
	}

	/**
	 * A null list is ignored and leaves the previous list and defaultShow unchanged; otherwise the
	 * list is stored and every row is redrawn.
	 */
	public void setDatas(List<Post> posts) {
		if (posts != null) {
			this.posts = posts;
			defaultShow = true ;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * One row is reported even with no posts, so the empty-state panel has a place to appear: 0
	 * posts gives 1, while 5 posts give 5.
	 */
	@Override
	public int getCount() {
		int count = 1;
		if (posts != null && posts.size() != 0) {
			count = posts.size();
		}
		return count;
	}

	/**
	 * Rows read posts directly by position, so getItem returns null.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Uses the view-holder pattern: views are looked up once per inflated row and reused for every
	 * later position bound to it.
	 */
	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_post_adpater, null);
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
			holder.rl_pics = (RelativeLayout) convertView.findViewById(R.id.rl_pics_root);
			holder.postImgGv = (GridView) convertView
					.findViewById(R.id.post_imgs_id);
			// Each inflated row gets its own picture adapter, bound once to its grid and refilled
			// by setPostPicLayout.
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
			holder.pariseCountTv = (TextView) convertView
					.findViewById(R.id.zan_count_tv);
			holder.commentCountTv = (TextView) convertView
					.findViewById(R.id.comment_count_tv);
			holder.llVedio = (LinearLayout) convertView
					.findViewById(R.id.ll_video);
			holder.vedioIv = (ImageView) convertView.findViewById(R.id.iv_video);
			holder.llParise = (RelativeLayout) convertView
					.findViewById(R.id.rl_parise_id);
			holder.pariseIv = (ImageView) convertView.findViewById(R.id.parise_iv_id);
			holder.llMoreBtn = (RelativeLayout) convertView.findViewById(R.id.rl_more_btn);
			holder.llCommentBtn = (RelativeLayout) convertView.findViewById(R.id.rl_comment_id);
			holder.llNoPost = (LinearLayout) convertView.findViewById(R.id.ll_circle_post);
			holder.llTopPost = (LinearLayout) convertView.findViewById(R.id.ll_post_top);
			holder.tv_comtent_more = (TextView) convertView.findViewById(R.id.tv_comtent_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Recycled rows keep the previous post's visibility and text, so the main blocks are reset
		// before this position is bound.
		holder.llItem.setVisibility(View.GONE);
		holder.llNoPost.setVisibility(View.GONE);
		holder.llTopPost.setVisibility(View.GONE);
		holder.llVedio.setVisibility(View.GONE);
		holder.postContentTv.setText("");

		if (posts != null && posts.size() != 0) {
			holder.llItem.setVisibility(View.VISIBLE);
			holder.llTopPost.setVisibility(View.VISIBLE);
			// Captured by the listeners below, so each click acts on the post bound at the time
			// the listener was set.
			final Post model = posts.get(pos);
			// Tapping the row opens the screen for the post's type: photo and video posts go to
			// the post detail, shares to the share comments screen with id and circle, and
			// articles to the article detail.
			holder.llItem.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (model.getPost_type() == 0) { // 普通动态
						Intent intent = new Intent();
						intent.setClass(activity, PostDetailActivity.class);
						intent.putExtra("post_random", post_random);
						intent.putExtra("post", model);
						activity.startActivityForResult(intent, 1);
					} else if (model.getPost_type() == 1) {// 分享动态
						Intent intent = new Intent();
						intent.setClass(activity,
								SharePostCommentsActivity.class);
						intent.putExtra("post_id", model.getPost_id());
						intent.putExtra("circle_id", model.getCircle_id());
						intent.putExtra("post_random", post_random);
						activity.startActivityForResult(intent, 1);
					} else if (model.getPost_type() == 2) {// 文章动态
						Intent intent = new Intent();
						intent.setClass(activity, ArticleDetailActivity.class);
						intent.putExtra("post", model);
						intent.putExtra("post_random", post_random);
						activity.startActivityForResult(intent, 1);
					} else if (model.getPost_type() == 3) {// 视频
						Intent intent = new Intent();
						intent.setClass(activity, PostDetailActivity.class);
						intent.putExtra("post_random", 1);
						intent.putExtra("post", model);
						activity.startActivityForResult(intent, 1);
					}
				}
			});
			// The praise icon shows the filled state whenever mypraise is not 0.
			if (model.getMypraise() == 0) {
				holder.pariseIv
						.setImageResource(R.drawable.t_dianzan);
			} else {
				holder.pariseIv
						.setImageResource(R.drawable.t_dianzan_s);
			}

			// Toggles praise by sending 1 to praise or 0 to withdraw it; on success the post at
			// pos gets the new flag and its count moves by one, for example 4 becomes 5, and the
			// list redraws.
			holder.llParise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (model.getMypraise() == 0) {
						PostMsgManager.updateActivityPostPraise(1,
								model.getPost_id(), 1,
								new SelsaVanMsgListener() {
									@Override
									public void retuenResult(Object result,
											boolean isError) {
										if (!isError) {
											posts.get(pos).setMypraise(1);
											posts.get(pos).setPraise_count(
													posts.get(pos)
															.getPraise_count()
															+ 1);
											notifyDataSetChanged();
										}
									}
								});
					} else {
						PostMsgManager.updateActivityPostPraise(1,
								model.getPost_id(), 0,
								new SelsaVanMsgListener() {
									@Override
									public void retuenResult(Object result,
											boolean isError) {
										if (!isError) {
											posts.get(pos).setMypraise(0);
											posts.get(pos).setPraise_count(
													posts.get(pos)
															.getPraise_count()
															- 1);
											notifyDataSetChanged();
										}
									}
								});
					}

				}
			});

			// Same routing as a row tap, except a video post sends post_random 0.
			holder.llCommentBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (model.getPost_type() == 0) { // 普通动态
						Intent intent = new Intent();
						intent.setClass(activity, PostDetailActivity.class);
						intent.putExtra("post_random", post_random);
						intent.putExtra("post", model);
						activity.startActivityForResult(intent, 1);
					} else if (model.getPost_type() == 1) {// 分享动态
						Intent intent = new Intent();
						intent.setClass(activity,
								SharePostCommentsActivity.class);
						intent.putExtra("post_id", model.getPost_id());
						intent.putExtra("circle_id", model.getCircle_id());
						intent.putExtra("post_random", post_random);
						activity.startActivityForResult(intent, 1);
					} else if (model.getPost_type() == 2) {// 文章动态
						Intent intent = new Intent();
						intent.setClass(activity, ArticleDetailActivity.class);
						intent.putExtra("post", model);
						intent.putExtra("post_random", post_random);
						activity.startActivityForResult(intent, 1);
					} else if (model.getPost_type() == 3) {// 视频
						Intent intent = new Intent();
						intent.setClass(activity, PostDetailActivity.class);
						intent.putExtra("post_random", 0);
						intent.putExtra("post", model);
						activity.startActivityForResult(intent, 1);
					}
				}
			});
			// The report listener reports the post at tempPosition, passing the type id chosen in
			// the dialog; a result is shown only on success.
			moreDialog = new MoreDialog(activity, 3,
					new ReportDialogListener() {
						@Override
						public void setting(int modificationTypeId, int positon) {
							CommonMsgManager.postRepost(8, posts.get(tempPosition).getUser_post_id(),modificationTypeId, "",
									new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object result,
												boolean isError) {
											if (!isError) {
												T.ShortToast("举报成功");
											}
										}
									});
						}
					});
			// The row index is stored before the dialog opens so that its callbacks act on this
			// row.
			holder.llMoreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tempPosition=pos;
					moreDialog.show(model.getUser_id(),model.getPost_id(),model.getIs_collection());
				}
			});
			// Choice 1 toggles the collection state of the post at tempPosition; choice 2 asks for
			// confirmation and then deletes it.
			moreDialog.setDialogListener(new DialogListener() {
				@Override
				public void retuenResult(int positon) {
					switch (positon) {
					case 1://收藏
						// A post not yet collected sends 1 and is marked 1 on success; any other
						// value sends 0 and clears the mark.
						if (posts.get(tempPosition).getIs_collection()==0) {
							CommonMsgManager.postCollection(posts.get(tempPosition).getPost_id(),
									1, 1, activity_id,
									new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object result,
												boolean isError) {
											if (!isError) {
												posts.get(tempPosition).setIs_collection(1);
												T.ShortToast("收藏成功");
												moreDialog.dismiss();
											}
										}
									});
						}else {
							CommonMsgManager.postCollection(posts.get(tempPosition).getPost_id(),
									1, 0, activity_id,
									new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object result,
												boolean isError) {
											if (!isError) {
												posts.get(tempPosition).setIs_collection(0);
												T.ShortToast("取消收藏");
												moreDialog.dismiss();
											}
										}
									});
						}
						break;
					case 2:
						//删除
						delDialog.Show("是否删除该帖子!", "确定", new DlgBtnCallBackListnter() {
							@Override
							public void OnBtnClick(View view) {
								PostMsgManager.delActivityPost(posts.get(tempPosition).getPost_id(), new SelsaVanMsgListener() {
									@Override
									public void retuenResult(Object result, boolean isError) {
										if (!isError) {
											T.ShortToast("删除成功");
											moreDialog.dismiss();
											// remove returns the deleted post, which is then used
											// to find its image paths after the list has shrunk
											// and redrawn.
											Post tempPost = posts.remove(tempPosition);
											PostAdapter.this.notifyDataSetChanged();
											List<String> tempPaths = UIUtil.getImagePath(tempPost);
											if(tempPaths != null && tempPaths.size() > 0){
												for(int i=0 ; i<tempPaths.size() ; i++){
													ossFileManager.removeObj(tempPaths.get(i));
												}
											}
										}
									}
								});
							}
						});
						break;
					}
				}
			});
			
			// The name is set only when present.
			if (model.getUser_name() != null) {
				holder.nickNameTv.setText(model.getUser_name());
			}
			// The tag bar is hidden when the post is neither essence nor top; otherwise each of
			// the two badges is shown only for a value of 1.
			if (model.getIs_essence() == 0 && model.getIs_top() == 0) {
				holder.llPostTag.setVisibility(View.GONE);
			}else{
				holder.llPostTag.setVisibility(View.VISIBLE);
				if (model.getIs_essence() == 1) {
					holder.rlEssenceTag.setVisibility(View.VISIBLE);
				}else {
					holder.rlEssenceTag.setVisibility(View.GONE);
				}
				if (model.getIs_top() == 1) {
					holder.rlTopTag.setVisibility(View.VISIBLE);
				}else {
					holder.rlTopTag.setVisibility(View.GONE);
				}
			}
			
			String strTime = TimeStampParser.getTimeDesc(model
					.getCreate_time());
			holder.timeTv.setText(strTime);
			// The avatar is requested from the file-URL parser at 80 by 80.
			if (model.getUser_headicon() != null) {
				String headUrl = OssFileUrlParser.parseOssFileUrl(
						model.getUser_headicon(), 80, 80);
				MyApp.getCCBmp().display(holder.headIv, headUrl);
			}
			// Tapping the avatar opens the author's profile, keyed by user id.
			holder.headIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(activity,
							MsgUserDataActivity.class);
					intent.putExtra("target_user_id", model.getUser_id());
					activity.startActivityForResult(intent, 1);
				}
			});
			// 点赞数
			holder.pariseCountTv.setText(String.valueOf(model
					.getPraise_count()));
			// 评论数量
			holder.commentCountTv.setText(String.valueOf(model
					.getComment_count()));
			// 发帖人身份
			if (model.getType() == 1) { // 普通人

				// Type 1 shows no role badge; types 2 and 3 show an admin or owner badge with its
				// own text and icon.
				holder.llCircleTitle.setVisibility(View.GONE);
			} else if (model.getType() == 2) { // 管理员
				holder.llCircleTitle.setVisibility(View.VISIBLE);
				holder.circleTitleTv.setText("管理员");
				holder.circleTitleIv.setImageResource(R.drawable.guanliyuan);
			} else if (model.getType() == 3) {// 圈主
				holder.llCircleTitle.setVisibility(View.VISIBLE);
				holder.circleTitleTv.setText("圈主");
				holder.circleTitleIv.setImageResource(R.drawable.quanzhu);
			}
			// Photo posts hide the share and article blocks; the photo block stays visible only
			// when the photo list is not empty, while the text goes into the shared content view.
			if (model.getPost_type() == 0) { // 普通图文动态
				holder.llPostShare.setVisibility(View.GONE); // 去除分享动态
				holder.llPostArticle.setVisibility(View.GONE); // 去除文章动态
				final EmPhotoPost photoPost = (EmPhotoPost) model.getContent();
				if (photoPost != null) {
					holder.llPostDynamic.setVisibility(View.VISIBLE);
					String data = photoPost.getData();
					if (data != null) {
						holder.postContentTv.setText(data);
					}
					List<String> photoes = photoPost.getPhotoes();
					if (photoes != null && photoes.size() > 0) {
						holder.llPostDynamic.setVisibility(View.VISIBLE);
						List<PostPicModel> postPics = getPostPics(photoes);
						setPostPicLayout(postPics, holder.postImgGv,
								holder.adapter);
					} else {
						holder.llPostDynamic.setVisibility(View.GONE);
					}
				} else {
					holder.llPostDynamic.setVisibility(View.GONE);
				}
			} else if (model.getPost_type() == 1) { // 分享动态
				holder.llPostDynamic.setVisibility(View.GONE); // 去除图片动态
				holder.llPostShare.setVisibility(View.VISIBLE);
				holder.llPostArticle.setVisibility(View.GONE); // 去除文章动态
				final EmSharePost sharePost = (EmSharePost) model.getContent();
				if (sharePost != null) {
					holder.llPostShare.setVisibility(View.VISIBLE);
					if (sharePost.getTitle() != null) {
						holder.shareDescTv.setText(sharePost.getTitle());
					}
					if (sharePost.getImg() != null) {
						String imgUrl = OssFileUrlParser.parseOssFileUrl(
								sharePost.getImg(), 100, 100);
						MyApp.getCCBmp().display(holder.shareImgIv, imgUrl);
					}
					if (sharePost.getDesc() != null) {
						holder.postContentTv.setText(sharePost.getDesc());
					}
					// Opens the link in a web view and passes the post, ids and current counts so
					// that screen has them.
					holder.llPostShare.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(activity,
									WebViewActivity.class);
							intent.putExtra("url", sharePost.getUrl());
							intent.putExtra("post_id", model.getPost_id());
							intent.putExtra("post_random", post_random);
							intent.putExtra("target_user_id", model.getUser_id());
							intent.putExtra("post", model);
							intent.putExtra("circle_id", model.getCircle_id());
							intent.putExtra("commentCount", model.getComment_count());
							intent.putExtra("praiseCount", model.getPraise_count());
							activity.startActivityForResult(intent, 1);
						}
					});
				} else {
					holder.llPostShare.setVisibility(View.GONE);
				}
			} else if (model.getPost_type() == 2) { // 文章动态
				holder.llPostDynamic.setVisibility(View.GONE); // 去除图片动态
				holder.llPostShare.setVisibility(View.GONE); // 去除分享动态
				holder.llPostArticle.setVisibility(View.VISIBLE);
				final EmArticalPost articalPost = (EmArticalPost) model
						.getContent();
				if (model.getTitle() != null) {
					holder.postContentTv.setText(model.getTitle());
				}
				if (articalPost != null) {
					holder.llPostArticle.setVisibility(View.VISIBLE);
					if (articalPost.getContent() != null) {
						holder.articleContentIv.setText(articalPost
								.getContent());
					}
					if (articalPost.getEmArticals() != null
							&& articalPost.getEmArticals().size() > 0) {
						EmArtical emArtical = articalPost.getEmArticals()
								.get(0);
						if (emArtical.getImg() != null) {
							String imgUrl = OssFileUrlParser
									.parseOssFileUrl(emArtical.getImg(), 250,
											250);
							MyApp.getCCBmp().display(holder.articleImgIv,
									imgUrl);
						}
					}
				}
			} else if (model.getPost_type() == 3) { // 视频动态
				holder.llPostDynamic.setVisibility(View.GONE); // 去除图片动态
				holder.llPostShare.setVisibility(View.GONE); // 去除分享动态
				holder.llPostArticle.setVisibility(View.GONE); // 去除文章动态
				holder.llVedio.setVisibility(View.VISIBLE);
				final EmVedioPost emVedioPost = (EmVedioPost) model.getContent();
				if(emVedioPost != null){
					if (emVedioPost.getImg() != null) {
						final String img = OssFileUrlParser
								.parseOssFileUrl(emVedioPost.getImg(), 400,
										400);
						MyApp.getCCBmp().display(holder.vedioIv, img);
					}
					String data = emVedioPost.getData();
					if (data != null) {
						holder.postContentTv.setText(data);
					}
				}
				// Opens the player with the thumbnail and media URLs, and does nothing when the
				// post has no video content.
				holder.vedioIv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (emVedioPost == null) {
							return;
						}
						Intent intent = new Intent();
						intent.setClass(activity, PlayVedioActivity.class);
						intent.putExtra("bgUrl", emVedioPost.getImg());
						intent.putExtra("romoteUrl", emVedioPost.getMediafile());
						activity.startActivityForResult(intent, 1);
					}
				});
			} else {
				holder.llVedio.setVisibility(View.GONE);
			}
		} else {
			// The empty-state panel appears only after data has been set, so a first draw with no
			// data shows a blank row.
			if(defaultShow){
				holder.llNoPost.setVisibility(View.VISIBLE);
			}
		}
		// Posted so the line count is read after the view has been laid out with its new text; the
		// more label shows only when the text runs past three lines.
		final ViewHolder contentHolder = holder;
		holder.postContentTv.post(new Runnable() {
			@Override
			public void run() {
				if(contentHolder.postContentTv.getLineCount()>3){
					contentHolder.tv_comtent_more.setVisibility(View.VISIBLE);
				}else{
					contentHolder.tv_comtent_more.setVisibility(View.GONE);
				}
			}
		});
		return convertView;
	}

	/**
	 * Builds one picture model per path and keeps the original path as the full image. The
	 * thumbnail URL is sized by photo count to match the grid cells from setPostPicLayout: 1 photo
	 * uses the max width and height, 2 use the middle square, 4 the small square, and any other
	 * count the normal grid square. A null list gives an empty result.
	 */
	private List<PostPicModel> getPostPics(List<String> medias) {
		List<PostPicModel> imgs = new ArrayList<PostPicModel>();
		if (medias != null) {
			int len = medias.size();
			for (int index = 0; index < medias.size(); index++) {
				String resPath = medias.get(index);
				if (len == 1) {
					int width = (int) activity.getResources().getDimension(
							R.dimen.post_pic_grid_max_size_w);
					int height = (int) activity.getResources().getDimension(
							R.dimen.post_pic_grid_max_size_h);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, width,
							height);
				} else if (len == 2) {
					int width = (int) activity.getResources().getDimension(
							R.dimen.post_pic_grid_middle_size);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, width,
							width);
				} else if (len == 4) {
					int width = (int) activity.getResources().getDimension(
							R.dimen.min_post_pic_grid_size);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, width,
							width);
				} else {
					int width = (int) activity.getResources().getDimension(
							R.dimen.post_pic_grid_size);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, width,
							width);
				}
				PostPicModel model = new PostPicModel();
				model.setSmallimgurl(resPath);
				model.setImgurl(medias.get(index));
				imgs.add(model);
			}
		}
		return imgs;
	}

	/**
	 * Sizes the grid in pixels from the photo count, using the same cell sizes as getPostPics plus
	 * a 4 dp gap. With 1 photo it uses one max-size column; with 2, two middle cells and one gap;
	 * with 4, a single row of four small cells and three gaps; otherwise three columns. For
	 * example, with a cell of 100 px and a gap of 8 px, 5 photos give a width of 324 and a height
	 * of 216.
	 */
	private void setPostPicLayout(List<PostPicModel> pics, GridView grid,
			PostPicAdapter adapter) {
		float width = 0;
		float height = 0;
		int len = pics.size();
		float size = activity.getResources().getDimension(
				R.dimen.post_pic_grid_size);
		if (len == 1) { // 单张图片处理
			width = activity.getResources().getDimension(
					R.dimen.post_pic_grid_max_size_w);
			height = activity.getResources().getDimension(
					R.dimen.post_pic_grid_max_size_h);
			grid.setNumColumns(1);
		} else if (len == 2) {
			size = activity.getResources().getDimension(
					R.dimen.post_pic_grid_middle_size);
			grid.setNumColumns(2);
			width = size * 2 + DensityUtil.dip2px(activity, 4);
			height = size;
		} else if (len == 4) {
			grid.setNumColumns(4);
			size = activity.getResources().getDimension(
					R.dimen.min_post_pic_grid_size);
			width = size * 4 + DensityUtil.dip2px(activity, 4) * 3;
			height = size;
		} else {
			grid.setNumColumns(3);
			width = size * 3 + DensityUtil.dip2px(activity, 4) * 3;
			// Row count comes from the photo count: 3 photos fill one row, 5 to 6 fill two, and 7
			// to 9 fill three, each row adding one cell and one gap.
			if (len == 3) {
				height = size;
			} else if (len >= 5 && len <= 6) {
				height = size * 2 + DensityUtil.dip2px(activity, 4) * 2;
			} else if (len >= 7 && len <= 9) {
				height = size * 3 + DensityUtil.dip2px(activity, 4) * 3;
			}
		}
		// The parameters are RelativeLayout params built with fixed pixel sizes, replacing the
		// grid's earlier ones, and are applied before the adapter receives the pictures.
		LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param.width = (int) width;
		param.height = (int) height;
		grid.setLayoutParams(param);
		adapter.setDatas(pics);
	}

	/**
	 * Views found once per inflated row and stored as the row's tag, so reused rows skip the
	 * lookups.
	 */
	private class ViewHolder {
		public LinearLayout llItem;
		public ImageView headIv;
		public TextView nickNameTv;
		public TextView timeTv;
		public LinearLayout llCircleTitle;
		public ImageView circleTitleIv;
		public TextView circleTitleTv;
		public TextView postContentTv;
		public ImageView articleImgIv;
		public TextView articleContentIv;
		public TextView pariseCountTv;
		public TextView commentCountTv;
		public LinearLayout llPostDynamic;
		public RelativeLayout rl_pics;
		public LinearLayout llPostShare;
		public LinearLayout llPostArticle;
		public LinearLayout llVedio;
		public LinearLayout llNoPost;
		public LinearLayout llTopPost;
		public ImageView vedioIv;
		public ImageView shareImgIv;
		public TextView shareDescTv;
		public RelativeLayout llParise;
		public RelativeLayout llCommentBtn;
		public RelativeLayout llMoreBtn;
		public GridView postImgGv;
		/**
		 * This row's own picture adapter, refilled with the current post's photos each time the
		 * row is bound.
		 */
		public PostPicAdapter adapter;
		public LinearLayout llPostTag;
		public RelativeLayout rlEssenceTag;
		public RelativeLayout rlTopTag;
		public ImageView pariseIv;
		/**
		 * Label shown by the posted line-count check when the content text runs past three lines.
		 */
		public TextView tv_comtent_more;
	}
}
