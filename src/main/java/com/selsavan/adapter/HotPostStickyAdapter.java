/*
 * Renders a scrollable feed of community posts inside a list and routes taps on each row to the
 * matching detail, profile, video or web screen. The host passes the list through setDatas, and
 * getView binds each Post to a cached ViewHolder. The body layout is chosen by post type: photo
 * grid, shared link, article or video. Like, favourite, report and delete actions go through the
 * message managers, and their callbacks update the in-memory Post so the row stays in step without
 * a reload. The per-row "more" dialog and the position it acts on live in adapter fields, and each
 * bind of a row rewrites them.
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
import android.widget.TextView;

import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.activity.ActivitiesDetailActivity;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.CircleDetailActivity;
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

public class HotPostStickyAdapter extends BaseAdapter {

	/**
	 * Host screen. Every navigation from a row calls startActivityForResult with request code 1,
	 * so results arrive in this activity's onActivityResult.
	 */
	private Activity activity;

	private LayoutInflater inflater;
	
	/**
	 * Rebuilt on every bind of a non-empty row. Its callbacks do not capture a post; they read
	 * posts.get(tempPosition) when they fire.
	 */
	private MoreDialog moreDialog;
	
	/**
	 * Holds the caller's list itself, not a copy, so deleting through the dialog also removes the
	 * post from the caller's list.
	 */
	private List<Post> posts=new ArrayList<Post>();
	
	/**
	 * Set to the row's position when that row's more button is tapped. The report, favourite and
	 * delete callbacks all index posts with it, so they act on the row whose more button was
	 * pressed last.
	 */
	private int tempPosition=0;
	
	private AlertAddDlg delDialog;
	
	/**
	 * Used after a successful delete to remove the deleted post's image objects from remote
	 * storage.
	 */
	private OssFileManager ossFileManager;

	/**
	 * Controls the one placeholder row shown while the list is null or empty. It starts false, so
	 * nothing shows before the first data arrives. After setDatas it is true, so an empty result
	 * shows the community-post block.
	 */
	private boolean defaultShow=false;

	public HotPostStickyAdapter(Activity activity) {
		this.activity = activity;
		defaultShow=false;
		inflater = LayoutInflater.from(activity);
		delDialog=new AlertAddDlg(activity);
		ossFileManager=OssFileManager.getInstace(activity);
	}

	/**
	 * Stores the reference as given, null included, and turns on the empty-state placeholder
	 * before asking the list to redraw.
	 */
	public void setDatas(List<Post> datas) {
		posts = datas;
		defaultShow=true;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returns 1 for a null or empty list so that getView still runs once and can draw the
		// placeholder. For example, 0 posts gives 1 row, and 3 posts gives 3 rows.
		return posts == null || posts.size() == 0 ? 1 : posts.size();
	}

	@Override
	public Object getItem(int position) {
		// Row lookups go through posts directly, never through getItem or getItemId.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Recycled rows skip inflation and findViewById by reusing the ViewHolder kept in the
		// view's tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_post_adpater, null);
			
			holder.llItem=(LinearLayout)convertView.findViewById(R.id.ll_item_id);
			holder.headIv = (ImageView)convertView.findViewById(R.id.head_iv);
			holder.nickNameTv = (TextView)convertView.findViewById(R.id.nick_name_id);
			holder.timeTv = (TextView)convertView.findViewById(R.id.time_tv_id);
			holder.tvCircle=(TextView)convertView.findViewById(R.id.tv_circle);
			holder.fromCircleTv = (TextView)convertView.findViewById(R.id.from_circle_id);
			holder.llCircleTitle=(LinearLayout)convertView.findViewById(R.id.ll_circle_title_id);
			holder.circleTitleIv=(ImageView)convertView.findViewById(R.id.title_iv_id);
			holder.circleTitleTv=(TextView)convertView.findViewById(R.id.title_tv_id);
			holder.llPostTag = (LinearLayout)convertView.findViewById(R.id.ll_post_tag);
			holder.rlEssenceTag= (RelativeLayout)convertView.findViewById(R.id.ession_tag_id);
			holder.rlTopTag=(RelativeLayout)convertView.findViewById(R.id.top_tag_id);
			
			holder.postContentTv=(TextView)convertView.findViewById(R.id.post_content_id);
			
			holder.llPostDynamic=(LinearLayout)convertView.findViewById(R.id.post_dynamic);
			holder.rl_pics=(RelativeLayout)convertView.findViewById(R.id.rl_pics_root);
			holder.postImgGv=(GridView)convertView.findViewById(R.id.post_imgs_id);
			// Each holder owns one picture adapter attached to its grid once. Later binds only
			// swap that adapter's data in setPostPicLayout.
			holder.adapter=new PostPicAdapter(activity);
			holder.postImgGv.setAdapter(holder.adapter);
			
			holder.llPostShare=(LinearLayout)convertView.findViewById(R.id.post_share_id);
			holder.shareImgIv=(ImageView)convertView.findViewById(R.id.share_iv_id);
			holder.shareDescTv=(TextView)convertView.findViewById(R.id.share_tv_id);
			
			holder.llPostArticle=(LinearLayout)convertView.findViewById(R.id.post_article_id);
			holder.articleImgIv=(ImageView)convertView.findViewById(R.id.artical_iv_id);
			holder.articleContentIv=(TextView)convertView.findViewById(R.id.artical_tv_id);
			
			holder.pariseCountTv = (TextView)convertView.findViewById(R.id.zan_count_tv);
			holder.commentCountTv = (TextView)convertView.findViewById(R.id.comment_count_tv);
			
			holder.llVedio=(LinearLayout)convertView.findViewById(R.id.ll_video);
			holder.vedioIv=(ImageView) convertView.findViewById(R.id.iv_video);
			
			holder.llParise=(RelativeLayout)convertView.findViewById(R.id.rl_parise_id);
			holder.pariseIv=(ImageView)convertView.findViewById(R.id.parise_iv_id);
			holder.llMoreBtn=(RelativeLayout)convertView.findViewById(R.id.rl_more_btn);
			holder.llCommentBtn=(RelativeLayout)convertView.findViewById(R.id.rl_comment_id);
			holder.llCommunityPost=(LinearLayout)convertView.findViewById(R.id.ll_community_post);
			holder.ll_post_top=(LinearLayout)convertView.findViewById(R.id.ll_post_top);
			
			holder.tv_comtent_more=(TextView)convertView.findViewById(R.id.tv_comtent_more);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Placeholder branch, reached only when getCount returned 1 for an empty list. The post
		// header and body are hidden, and the community block follows defaultShow.
		if(posts ==null|| posts.size()==0){
			holder.ll_post_top.setVisibility(View.GONE);
			holder.llItem.setVisibility(View.GONE);
			if(defaultShow){
				holder.llCommunityPost.setVisibility(View.VISIBLE);
			}else{
				holder.llCommunityPost.setVisibility(View.GONE);
			}
			
		}else{
			holder.ll_post_top.setVisibility(View.VISIBLE);
			holder.llItem.setVisibility(View.VISIBLE);
			holder.llCommunityPost.setVisibility(View.GONE);
			
			// Captured final so the click listeners below act on the post this row was bound to,
			// not on whatever the row shows later.
			final Post model = posts.get(position);

			// Post types 0 and 3 open the post detail screen with the whole Post, type 1 opens
			// share comments with only ids, and type 2 opens article detail. Any other type does
			// nothing. The genre is always passed as post_random.
			holder.llItem.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(model.getPost_type()==0){
						Intent intent=new Intent();
						intent.setClass(activity, PostDetailActivity.class);
						intent.putExtra("post_random", model.getGenre());
						intent.putExtra("post", model);
						activity.startActivityForResult(intent,1);
					}else if(model.getPost_type() ==1){
						Intent intent=new Intent();
						intent.setClass(activity, SharePostCommentsActivity.class);
						intent.putExtra("post_id", model.getPost_id());
						intent.putExtra("circle_id", model.getCircle_id());
						intent.putExtra("post_random", model.getGenre());
						activity.startActivityForResult(intent,1);
					}else if(model.getPost_type() == 2){
						Intent intent=new Intent();
						intent.setClass(activity, ArticleDetailActivity.class);
						intent.putExtra("post", model);
						intent.putExtra("post_random", model.getGenre());
						activity.startActivityForResult(intent,1);
					}else if(model.getPost_type()==3){
						Intent intent=new Intent();
						intent.setClass(activity, PostDetailActivity.class);
						intent.putExtra("post_random", model.getGenre());
						intent.putExtra("post", model);
						activity.startActivityForResult(intent, 1);
					}
				}
			});
			
			// A mypraise of 0 means the current user has not liked the post, and it picks the
			// hollow icon. Any other value picks the filled one.
			if(model.getMypraise() == 0){
				holder.pariseIv.setImageResource(R.drawable.t_dianzan);
			}else{
				holder.pariseIv.setImageResource(R.drawable.t_dianzan_s);
			}
			// A final alias is needed because the anonymous listeners must capture a final
			// reference to this row's views.
			final ViewHolder holderCopy = holder;
			holder.llParise.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Liking only goes ahead when the community-membership check passes. The
					// check's own result decides; nothing here reacts to a failure.
					if(MyApp.getInstance().verificateCommunityMembers(activity)){
						int type = 0;
						// Genre 0 posts go through the circle praise request with a toggle value
						// of 1 to like or 0 to unlike. Other genres go through the activity praise
						// request. Both use type 1.
						if(model.getGenre()==0){
							type=1;
							if(model.getMypraise()==0){
								//点赞
								PostMsgManager.updateCirclePostAndCommentPraise(type,model.getPost_id(),1, new SelsaVanMsgListener() {
									@Override
									public void retuenResult(Object object, boolean isError) {
										// The count and icon change only after the server
										// confirms. For example, a post with 5 likes and mypraise
										// 0 sends 1, and on success shows 6 with the filled icon.
										if(!isError){
											model.setMypraise(1);
											model.setPraise_count(model.getPraise_count()+1);
											holderCopy.pariseCountTv.setText(String.valueOf(model.getPraise_count()));
											holderCopy.pariseIv.setImageResource(R.drawable.t_dianzan_s);
										}
									}
								});
							}else{
								//取消点赞
								PostMsgManager.updateCirclePostAndCommentPraise(type,model.getPost_id(), 0,new SelsaVanMsgListener() {
									@Override
									public void retuenResult(Object object, boolean isError) {
										if(!isError){
											model.setMypraise(0);
											model.setPraise_count(model.getPraise_count()-1);
											holderCopy.pariseCountTv.setText(String.valueOf(model.getPraise_count()));
											holderCopy.pariseIv.setImageResource(R.drawable.t_dianzan);
										}
									}
								});
							}
						}else{
							type = 1;
							// i is the new praise state, the inverse of the current one. The
							// callback uses it both to pick +1 or -1 and to store the state at the
							// end.
							final int i=(model.getMypraise()==0)?1:0;
							PostMsgManager.updateActivityPostPraise(type,model.getPost_id(),i, new SelsaVanMsgListener() {
								@Override
								public void retuenResult(Object object, boolean isError) {
									if(!isError){
										if(i == 0){
											long praistCount=model.getPraise_count()-1;
											model.setPraise_count(praistCount);
											holderCopy.pariseCountTv.setText(String.valueOf(praistCount));
											holderCopy.pariseIv.setImageResource(R.drawable.t_dianzan);
										}else{
											long praistCount=model.getPraise_count()+1;
											model.setPraise_count(praistCount);
											holderCopy.pariseCountTv.setText(String.valueOf(praistCount));
											holderCopy.pariseIv.setImageResource(R.drawable.t_dianzan_s);
										}
										model.setMypraise(i);
									}
								}
							});
						}
					}
				}
			});
			
			// Routes the same way as the row tap above, so the comment button opens the same
			// screen for each post type.
			holder.llCommentBtn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if(model.getPost_type()==0){
						Intent intent=new Intent();
						intent.setClass(activity, PostDetailActivity.class);
						intent.putExtra("post_random", model.getGenre());
						intent.putExtra("post", model);
						activity.startActivityForResult(intent,1);
					}else if(model.getPost_type() ==1){
						Intent intent=new Intent();
						intent.setClass(activity, SharePostCommentsActivity.class);
						intent.putExtra("post_id", model.getPost_id());
						intent.putExtra("circle_id", model.getCircle_id());
						intent.putExtra("post_random", model.getGenre());
						activity.startActivityForResult(intent,1);
					}else if(model.getPost_type() == 2){
						Intent intent=new Intent();
						intent.setClass(activity, ArticleDetailActivity.class);
						intent.putExtra("post", model);
						intent.putExtra("post_random", model.getGenre());
						activity.startActivityForResult(intent,1);
					}else if(model.getPost_type()==3){
						Intent intent=new Intent();
						intent.setClass(activity, PostDetailActivity.class);
						intent.putExtra("post_random", model.getGenre());
						intent.putExtra("post", model);
						activity.startActivityForResult(intent, 1);
					}
				}
			});
			
			
			// The report listener ignores the position the dialog passes in and uses tempPosition.
			// The report type is 5 for genre 0 and 8 for any other genre, and the reason text is
			// empty.
			moreDialog=new MoreDialog(activity,1, new ReportDialogListener() {
				@Override
				public void setting(int reason_id, int positon) {
					int type=5;
					Post reportPost = posts.get(tempPosition);
					if(reportPost.getGenre()==0){
						type = 5;
					}else{
						type = 8;
					}
					CommonMsgManager.postRepost(type,reportPost.getPost_id(), reason_id, "", new SelsaVanMsgListener() {
						@Override
						public void retuenResult(Object object, boolean isError) {
							if(!isError){
								// A toast appears only when the report succeeds; an error gives no
								// feedback.
								T.ShortToast("举报成功");
							}
						}
					});
				}
			});
			
			holder.llMoreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records which row is in use before showing the dialog, so the dialog's
					// callbacks resolve to this post. The current favourite flag is passed so the
					// dialog can show the right state.
					tempPosition=position;
					moreDialog.show(model.getUser_id(),model.getPost_id(),model.getIs_collection());
				}
			});
			
			// Genre 0 shows the circle name and any other genre shows the activity name. A null
			// name hides the label.
			if(model.getGenre()==0){
				if(model.getCircle_name()!=null){
					holder.tvCircle.setVisibility(View.VISIBLE);
					holder.fromCircleTv.setVisibility(View.VISIBLE);
					holder.fromCircleTv.setText(model.getCircle_name());
				}else{
					holder.tvCircle.setVisibility(View.GONE);
					holder.fromCircleTv.setVisibility(View.GONE);
				}
			}else{
				if(model.getActivity_name()!=null){
					holder.tvCircle.setVisibility(View.VISIBLE);
					holder.fromCircleTv.setVisibility(View.VISIBLE);
					holder.fromCircleTv.setText(model.getActivity_name());
				}else{
					holder.tvCircle.setVisibility(View.GONE);
					holder.fromCircleTv.setVisibility(View.GONE);
				}
			}
			// Genre 0 opens the circle screen with circle_id, and genre 1 opens the activity
			// screen with activities_id. Any other genre ignores the tap, even though the label
			// may show the activity name.
			holder.fromCircleTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(model.getGenre() == 0){
						long id = model.getCircle_id();
						Intent intent=new Intent();
						intent.setClass(activity, CircleDetailActivity.class);
						intent.putExtra("circle_id", id);
						activity.startActivityForResult(intent, 1);
					}else if(model.getGenre() == 1){
						Intent intent=new Intent();
						intent.setClass(activity, ActivitiesDetailActivity.class);
						intent.putExtra("activities_id", model.getActivity_id());
						activity.startActivityForResult(intent,1);
					}
				}
			});
			
			// A null user name leaves the text unchanged, so a recycled row can still show the
			// previous post's name.
			if(model.getUser_name() != null)
				holder.nickNameTv.setText(model.getUser_name());
			
			// The tag strip is hidden only when both flags are 0. Otherwise each badge shows only
			// when its flag is exactly 1.
			if(model.getIs_essence() == 0 && model.getIs_top() ==0)
				holder.llPostTag .setVisibility(View.GONE);
			else{
				holder.llPostTag .setVisibility(View.VISIBLE);
				if(model.getIs_essence() ==1)
					holder.rlEssenceTag.setVisibility(View.VISIBLE);
				else
					holder.rlEssenceTag.setVisibility(View.GONE);
				if(model.getIs_top() ==1)
					holder.rlTopTag.setVisibility(View.VISIBLE);
				else
					holder.rlTopTag .setVisibility(View.GONE);
			}
			
			String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
			holder.timeTv.setText(strTime);
			
			if(model.getUser_headicon() != null){
				// Requests an 80 by 80 variant of the avatar. A null avatar skips loading and
				// keeps whatever image the recycled view holds.
				String headUrl = OssFileUrlParser.parseOssFileUrl(model.getUser_headicon(), 80, 80);
				MyApp.getCCBmp().display(holder.headIv,headUrl);
			}
			holder.headIv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,MsgUserDataActivity.class);
					intent.putExtra("target_user_id", model.getUser_id());
					activity.startActivityForResult(intent, 1);
				}
			});
			
			holder.pariseCountTv.setText(String.valueOf(model.getPraise_count()));
			holder.commentCountTv.setText(String.valueOf(model.getComment_count()));
			
			// Type 1 hides the role badge, while types 2 and 3 show it with their own label and
			// icon. Other values leave the badge as the recycled row had it.
			if(model.getType()==1){
				holder.llCircleTitle.setVisibility(View.GONE);
			}else if(model.getType()==2){
				holder.llCircleTitle.setVisibility(View.VISIBLE);
				holder.circleTitleTv.setText("管理员");
				holder.circleTitleIv.setImageResource(R.drawable.guanliyuan);
			}else if(model.getType()==3){
				holder.llCircleTitle.setVisibility(View.VISIBLE);
				holder.circleTitleTv.setText("圈主");
				holder.circleTitleIv.setImageResource(R.drawable.quanzhu);
			}
			// Hidden up front; the posted runnable at the end of getView decides the final
			// visibility once the text has been laid out.
			holder.tv_comtent_more.setVisibility(View.GONE);
			
			//具体帖子类型
			if (model.getPost_type() == 0) {
				holder.llPostShare.setVisibility(View.GONE);
				holder.llPostArticle.setVisibility(View.GONE);
				holder.llVedio.setVisibility(View.GONE);
				
				EmPhotoPost photoPost = (EmPhotoPost) model.getContent();
				if (photoPost != null) {
					holder.llPostDynamic.setVisibility(View.VISIBLE);
					String data = photoPost.getData();
					if (data != null) {
						holder.postContentTv.setText(data);
					}
					List<String> photoes = photoPost.getPhotoes();
					// The grid shows only when there is at least one photo. Text-only photo posts
					// hide the whole dynamic block, text view container included.
					if (photoes != null && photoes.size() > 0) {
						holder.llPostDynamic.setVisibility(View.VISIBLE);
						List<PostPicModel> postPics=getPostPics(photoes);
						setPostPicLayout(postPics,holder.postImgGv,holder.adapter);
					} else
						holder.llPostDynamic.setVisibility(View.GONE);
				} else
					holder.llPostDynamic.setVisibility(View.GONE);
			} else if (model.getPost_type() == 1) {
				holder.llPostDynamic.setVisibility(View.GONE);
				holder.llPostShare.setVisibility(View.VISIBLE);
				holder.llPostArticle.setVisibility(View.GONE);
				holder.llVedio.setVisibility(View.GONE);
				
				final EmSharePost sharePost = (EmSharePost) model.getContent();
				if (sharePost != null) {
					holder.llPostShare.setVisibility(View.VISIBLE);
					if (sharePost.getDesc() != null) {
						holder.postContentTv.setText(sharePost.getDesc());
					}
					if (sharePost.getImg() != null) {
						// Share thumbnails are requested at 100 by 100. The link itself is read
						// only when the block is tapped.
						String imgUrl = OssFileUrlParser.parseOssFileUrl(sharePost.getImg(),100, 100);
						MyApp.getCCBmp().display(holder.shareImgIv,imgUrl);
					}
					if (sharePost.getTitle() != null) {
						holder.shareDescTv.setText(sharePost.getTitle());
					}
					// Passes the URL together with the post, its ids and its counts, so the web
					// screen can show comments and likes without another lookup.
					holder.llPostShare.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(activity,WebViewActivity.class);
							intent.putExtra("url", sharePost.getUrl());
							intent.putExtra("post_id", model.getPost_id());
							intent.putExtra("post_random", model.getGenre());
							intent.putExtra("target_user_id", model.getUser_id());
							intent.putExtra("post", model);
							intent.putExtra("circle_id", model.getCircle_id());
							intent.putExtra("commentCount", model.getComment_count());
							intent.putExtra("praiseCount", model.getPraise_count());
							activity.startActivityForResult(intent, 1);
						}
					});
				} else
					holder.llPostShare.setVisibility(View.GONE);
			} else if (model.getPost_type() == 2) {
				holder.llPostDynamic.setVisibility(View.GONE);
				holder.llPostShare.setVisibility(View.GONE);
				holder.llPostArticle.setVisibility(View.VISIBLE);
				holder.llVedio.setVisibility(View.GONE);
				
				EmArticalPost articalPost = (EmArticalPost) model.getContent();
				// For articles the main text line shows the post title; the article model's own
				// content goes into the article block below it.
				if(model.getTitle()!=null)
					holder.postContentTv.setText(model.getTitle());
				if (articalPost != null) {
					holder.llPostArticle.setVisibility(View.VISIBLE);
					if (articalPost.getContent() != null) {
						holder.articleContentIv.setText(articalPost.getContent());
					}
					// Only the first embedded article supplies the thumbnail, at 250 by 250. Later
					// entries are not shown.
					if (articalPost.getEmArticals() != null&& articalPost.getEmArticals().size() > 0) {
						EmArtical emArtical = articalPost.getEmArticals().get(0);
						if (emArtical.getImg() != null) {
							String imgUrl = OssFileUrlParser.parseOssFileUrl(emArtical.getImg(), 250,250);
							MyApp.getCCBmp().display(holder.articleImgIv,imgUrl);
						}
					}
				} else
					holder.llPostArticle.setVisibility(View.GONE);
			} else if (model.getPost_type() == 3) {
				holder.llPostDynamic.setVisibility(View.GONE);
				holder.llPostShare.setVisibility(View.GONE);
				holder.llPostArticle.setVisibility(View.GONE);
				holder.llVedio.setVisibility(View.VISIBLE);
				
				final EmVedioPost emVedioPost = (EmVedioPost) model.getContent();
				if(emVedioPost!=null){
					if(emVedioPost.getImg()!=null){
						String img=OssFileUrlParser.parseOssFileUrl(emVedioPost.getImg(), 400, 400);
						MyApp.getCCBmp().display(holder.vedioIv,img);
					}
					String data=emVedioPost.getData();
					if(data!=null){
						holder.postContentTv.setText(data);
					}
					// Opens the player with the cover image and the remote media file as extras.
					// The listener is attached only when video content exists.
					holder.vedioIv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent();
							intent.setClass(activity, PlayVedioActivity.class);
							intent.putExtra("bgUrl",emVedioPost.getImg());
							intent.putExtra("romoteUrl", emVedioPost.getMediafile());
							activity.startActivityForResult(intent, 1);
						}
					});
				}
			}
			
			// Item 1 toggles the favourite and item 2 deletes after confirmation. Both read the
			// target post through tempPosition at the time of the callback.
			moreDialog.setDialogListener(new DialogListener() {
				@Override
				public void retuenResult(int itemId) {
					switch(itemId){
					case 1:
						if(MyApp.getInstance().verificateCommunityMembers(activity)){
							long dataID = 0;
							int type = 0;
							// The favourite request carries a container id and type: circle_id
							// with 0 for genre 0, or activity_id with 1 otherwise. It sends 1 to
							// add when is_collection is 0 and 0 to remove otherwise.
							if(posts.get(tempPosition).getGenre() == 0){
								dataID = posts.get(tempPosition).getCircle_id();
								type = 0;
							}else{
								dataID = posts.get(tempPosition).getActivity_id();
								type = 1;
							}
							if(posts.get(tempPosition).getIs_collection() == 0){
								CommonMsgManager.postCollection(posts.get(tempPosition).getPost_id(), type, 1,dataID,new SelsaVanMsgListener() {
									@Override
									public void retuenResult(Object object, boolean isError) {
										if(!isError){
											// The local flag is flipped only on success, so the
											// next time the dialog opens it shows the new state.
											posts.get(tempPosition).setIs_collection(1);
											T.ShortToast("收藏成功");
											moreDialog.dismiss();
										}
									}
								});
							}else{
								CommonMsgManager.postCollection(posts.get(tempPosition).getPost_id(), type, 0,dataID,new SelsaVanMsgListener() {
									@Override
									public void retuenResult(Object object, boolean isError) {
										if(!isError){
											posts.get(tempPosition).setIs_collection(0);
											T.ShortToast("取消收藏");
											moreDialog.dismiss();
										}
									}
								});
							}
						}
						break;
					case 2:
						if(posts.get(tempPosition).getGenre()==0){
							// Genre 0 deletes through the circle endpoint, which also needs the
							// circle id. Other genres use the activity endpoint with only the post
							// id.
							delDialog.Show("是否删除该贴!", "确定", new DlgBtnCallBackListnter() {
								@Override
								public void OnBtnClick(View view) {
									PostMsgManager.delCirclePost(posts.get(tempPosition).getCircle_id(),posts.get(tempPosition).getPost_id(), new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object obj, boolean isError) {
											if(!isError){
												T.ShortToast("删除成功");
												// The post is removed from the list before its image
												// paths are collected, and notifyDataSetChanged then
												// redraws without it. The removed object is still
												// used to find the remote images to delete.
												Post tempPost=posts.remove(tempPosition);
												moreDialog.dismiss();
												notifyDataSetChanged();
												List<String> tempPath = UIUtil.getImagePath(tempPost);
												if(tempPath != null && tempPath.size() >0){
													for(int i =0 ;i < tempPath.size();i++){
														ossFileManager.removeObj(tempPath.get(i));
													}
												}
											}
										}
									});
								}
							});
						}else {
							delDialog.Show("是否删除该贴!", "确定", new DlgBtnCallBackListnter() {
								@Override
								public void OnBtnClick(View view) {
									PostMsgManager.delActivityPost(posts.get(tempPosition).getPost_id(), new SelsaVanMsgListener() {
										@Override
										public void retuenResult(Object obj, boolean isError) {
											if(!isError){
												T.ShortToast("删除成功");
												moreDialog.dismiss();
												Post tempPost=posts.remove(tempPosition);
												notifyDataSetChanged();
												List<String> tempPath = UIUtil.getImagePath(tempPost);
												if(tempPath != null && tempPath.size() >0){
													for(int i =0 ;i < tempPath.size();i++){
														ossFileManager.removeObj(tempPath.get(i));
													}
												}
											}
										}
									});
								}
							});
						}
						break;
					}
				}
			});
		}
		
		final ViewHolder holderCopy = holder;
		// getLineCount is only valid after layout, so the check is posted to run after this pass.
		// Text longer than 3 lines shows the "more" hint. This also runs for the placeholder row.
		holder.postContentTv.post(new Runnable(){
			@Override
			public void run() {
				if(holderCopy.postContentTv.getLineCount()>3)
					holderCopy.tv_comtent_more.setVisibility(View.VISIBLE);
				else
					holderCopy.tv_comtent_more.setVisibility(View.GONE);
			}
		});
		return convertView;
	}
	
	/**
	 * Builds one picture model per URL. The small URL asks for a resized variant whose size
	 * depends on the total count, and the original URL is kept for the full view.
	 */
	private List<PostPicModel> getPostPics(List<String> medias){
		List<PostPicModel> imgs=new ArrayList<PostPicModel>();
		if (medias != null) {
			int len=medias.size();
			for (int index = 0; index < medias.size(); index++) {
				String resPath=medias.get(index);
				// Default cell size for counts of 3 and from 5 upward. It is read again on every
				// pass of the loop, although it only depends on the total count.
				float w = activity.getResources().getDimension(R.dimen.post_pic_grid_size);
				// One picture uses the large width by height, two use the middle square size, and
				// four use the small square size. For example, 2 URLs each get a middle-size by
				// middle-size variant.
				if(len==1){
					w=activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_w);
					float h=activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_h);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath,(int)w, (int)h);
				}else if(len ==2){
					w=activity.getResources().getDimension(R.dimen.post_pic_grid_middle_size);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, (int)w, (int)w);
				}else if(len==4){
					w=activity.getResources().getDimension(R.dimen.min_post_pic_grid_size);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, (int)w, (int)w);
				}else{
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, (int)w, (int)w);
				}
				PostPicModel model=new PostPicModel();
				model.setSmallimgurl(resPath);//适配并裁剪原图
				model.setImgurl(medias.get(index));
				imgs.add(model);
			}
		}
		return imgs;
	}
	
	/**
	 * Sizes the grid to fit its pictures exactly and sets the column count, then hands the
	 * pictures to the row's adapter. The size rules must match getPostPics so the requested
	 * variants fill their cells.
	 */
	private void setPostPicLayout(List<PostPicModel> pics,GridView gridView,PostPicAdapter adapter){
		int len=pics.size();
		float w=activity.getResources().getDimension(R.dimen.post_pic_grid_size);
		float size_w=0;//定义GridView的宽度
		float size_h=0;//定义GridView的高度
		if(len==1){
			size_w=w=activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_w);
			size_h=activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_h);
			gridView.setNumColumns(1);
		}
		else if(len==2){
			w=activity.getResources().getDimension(R.dimen.post_pic_grid_middle_size);
			gridView.setNumColumns(2);
			// Two columns with one 4dp gap between them. For example, with a 100px middle size and
			// a 4dp gap of 8px, the width is 208px and the height is 100px.
			size_w=2*w+DensityUtil.dip2px(activity, 4);
			size_h=w;
		}else if(len==4){
			gridView.setNumColumns(4);
			w=activity.getResources().getDimension(R.dimen.min_post_pic_grid_size);
			// Four pictures sit in one row of four columns, so the height is a single cell.
			size_w=4*w+3*DensityUtil.dip2px(activity, 4);
			size_h=w;
		}else{
			w=activity.getResources().getDimension(R.dimen.post_pic_grid_size);
			// Three columns plus three 4dp gaps. Heights are set for 3 pictures (one row), 5 to 6
			// (two rows) and 7 to 9 (three rows). With a 100px cell and 8px gaps, 5 pictures give
			// a size of 324 by 216.
			size_w=3*w+3*DensityUtil.dip2px(activity, 4);//GridView列数以及单张图片的大小
			gridView.setNumColumns(3);
			if(len==3)
				size_h=w;
			else if(len>=5 && len<=6)
				size_h=2*w+2*DensityUtil.dip2px(activity, 4);
			else if(len>=7 && len<=9)
				size_h=3*w+3*DensityUtil.dip2px(activity, 4);
		}
		// The WRAP_CONTENT values are replaced right away by the computed pixel sizes. The params
		// are RelativeLayout ones, so the grid's parent must be a RelativeLayout.
		RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.width=(int)size_w;
		param.height=(int)size_h;
		gridView.setLayoutParams(param);
		adapter.setDatas(pics);
	}
	
	/**
	 * Caches the views found once at inflation, plus the picture adapter, so recycled rows are
	 * rebound without searching the layout again.
	 */
	private class ViewHolder {
		public PostPicAdapter adapter;
		public RelativeLayout rl_pics;
		public LinearLayout llCommunityPost,ll_post_top,llPostDynamic,llPostShare,llPostArticle,llVedio;
		public ImageView headIv,shareImgIv,articleImgIv,vedioIv;
		public TextView nickNameTv,fromCircleTv,timeTv,
						circleTitleTv,postContentTv,shareDescTv,articleContentIv,pariseCountTv,
						commentCountTv,tv_comtent_more,tvCircle;
		public ImageView circleTitleIv;
		public LinearLayout llItem;
		public LinearLayout llCircleTitle,llPostTag;
		public RelativeLayout rlEssenceTag,rlTopTag;
		public GridView postImgGv;
		public RelativeLayout llParise,llMoreBtn,llCommentBtn;
		public ImageView pariseIv;
	}
}
