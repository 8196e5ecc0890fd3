/*
 * Binds a user's list of posts to rows that all use one shared layout. Each row shows one of three
 * things: a join-community prompt, an empty-state box, or a single post drawn according to its
 * post_type, which is a photo post or album upload (0), a share (1), an article (2) or a video
 * (3). The caller builds the adapter with the membership flag and then hands over the posts with
 * setData, which also enables the empty-state box. getView fills a ViewHolder once per inflated
 * row and resets the boxes it toggles on every bind, because rows are recycled between positions.
 * getPostPics builds thumbnail URLs, and the two grid-sizing helpers size the photo grids from the
 * picture count.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.activity.ApplyCommunityActivity;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.PlayVedioActivity;
import com.selsavan.activity.PostDetailActivity;
import com.selsavan.activity.SharePostCommentsActivity;
import com.selsavan.app.MyApp;
import com.selsavan.model.DynamicModel;
import com.selsavan.model.EmArtical;
import com.selsavan.model.EmArticalPost;
import com.selsavan.model.EmPhotoPost;
import com.selsavan.model.EmSharePost;
import com.selsavan.model.EmVedioPost;
import com.selsavan.model.PhotoModel;
import com.selsavan.model.PostPicModel;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MsgUserDataDynamicAdapter extends BaseAdapter {

	/**
	 * Used to inflate rows, read dimension resources and start every detail activity with
	 * startActivityForResult.
	 */
	private Activity activity;

	private List<DynamicModel> dynamicList=new ArrayList<DynamicModel>();
	/**
	 * Set only in the constructor; when false, getCount and getView show just the join row,
	 * whatever data has been set.
	 */
	private boolean isCommunity=true;//当前用户是否已经加入社区
	/**
	 * Stays false until setData runs, so the placeholder row is blank before the first load and
	 * shows the no-dynamic box only after data, even an empty list, has arrived.
	 */
	private boolean defaultShow=false;//默认是否显示

	/**
	 * Captured once at construction and compared with each post's year to decide whether the year
	 * header appears; it is not recomputed afterwards.
	 */
	int nowYear;

	public MsgUserDataDynamicAdapter(Activity activity,boolean isCommunity) {
		super();
		this.activity = activity;
		this.isCommunity=isCommunity;
		defaultShow = false;
		// The Time object is created in the GMT+8 zone, so the current year is taken as it stands
		// in that zone.
		final Time time = new Time("GMT+8");
		time.setToNow();
		nowYear= time.year;

	}

	/**
	 * Keeps the caller's list reference itself, so later changes to that list show up on the next
	 * notifyDataSetChanged; a null or empty list still yields one row, which now shows the
	 * no-dynamic box.
	 */
	public void setData(List<DynamicModel> models){
		this.dynamicList=models;
		defaultShow=true;
		notifyDataSetChanged();
	}

	/**
	 * Never returns 0, so there is always a placeholder row for the join prompt or the empty
	 * state; for example, a member with 5 posts gets 5 rows, but a non-member with 5 posts gets 1.
	 */
	@Override
	public int getCount() {

		if (isCommunity == false) {
			return 1;
		}else{
			if (dynamicList == null || dynamicList.size() == 0) {
				return 1;
			}else {
				return dynamicList.size();
			}
		}

	}

	/**
	 * Returns null for every position; the row data is read directly from dynamicList instead.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Placeholder rows and post rows share one layout, so a recycled view may be rebound into
	 * either kind and every box has to be shown or hidden explicitly.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Lookups and the two nested grid adapters are created once per inflated view and kept in
		// the tag; later binds change only their data.
		if (convertView == null) {
			convertView = View.inflate(activity,R.layout.item_msg_user_data2, null);
			holder = new ViewHolder();
			holder.tvTimeDay = (TextView) convertView.findViewById(R.id.tv_time_day);
			holder.tvTimeMonth = (TextView) convertView.findViewById(R.id.tv_time_month);
			holder.postContentId = (TextView) convertView.findViewById(R.id.post_content_id);
			holder.postDynamic = (LinearLayout) convertView.findViewById(R.id.post_dynamic);
			holder.postImgsId= (GridView) convertView.findViewById(R.id.post_imgs_id);
			holder.dynamicAdapter= new PostPicAdapter(activity);
			holder.postImgsId.setAdapter(holder.dynamicAdapter);

			//分享盒子
			holder.postShareId= (LinearLayout) convertView.findViewById(R.id.post_share_id);
			holder.shareIvId= (ImageView) convertView.findViewById(R.id.share_iv_id);
			holder.shareTvId= (TextView) convertView.findViewById(R.id.share_tv_id);

			//文章盒子
			holder.postArticleId= (LinearLayout) convertView.findViewById(R.id.post_article_id);
			holder.articalIvId= (ImageView) convertView.findViewById(R.id.artical_iv_id);
			holder.articalTvId= (TextView) convertView.findViewById(R.id.artical_tv_id);

			//相册盒子
			holder.llAlbum = (LinearLayout) convertView.findViewById(R.id.ll_album);
			holder.gvPhoto =  (GridView) convertView.findViewById(R.id.gv_photos);
			holder.photoAdapter= new GVDynamicPhotosAdapter(activity, 0);
			holder.gvPhoto.setAdapter(holder.photoAdapter);
			holder.tvPicNum = (TextView) convertView.findViewById(R.id.tv_pic_num);
			holder.tvAlbumName = (TextView) convertView.findViewById(R.id.tv_album_name);

			//下面赞评的盒子
			holder.tvFavCount = (TextView) convertView.findViewById(R.id.tv_fav_count);
			holder.tvCommentCount = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.llBotom = ((LinearLayout) convertView.findViewById(R.id.ll_botom));
			holder.tvYear = ((TextView) convertView.findViewById(R.id.tv_year));
			holder.ll_year = (LinearLayout) convertView.findViewById(R.id.ll_year);
			//有无动态
			holder.llHaveDynamic = (LinearLayout) convertView.findViewById(R.id.ll_have_dynamic);
			holder.llNoDynamic = (LinearLayout) convertView.findViewById(R.id.ll_no_dynamic);
			//视频盒子
			holder.llVideo = (LinearLayout) convertView.findViewById(R.id.ll_video);
			holder.ivVideo = (ImageView) convertView.findViewById(R.id.iv_video);
			//加入社区盒子
			holder.ll_join = (LinearLayout) convertView.findViewById(R.id.ll_join);
			holder.tv_join = (TextView) convertView.findViewById(R.id.tv_join);

			holder.tv_comtent_more=(TextView) convertView.findViewById(R.id.tv_comtent_more);

			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The join listener is reattached on every bind because a recycled row may arrive from
		// either branch.
		if (isCommunity==false) {
			holder.ll_join.setVisibility(View.VISIBLE);
			holder.llNoDynamic.setVisibility(View.GONE);
			holder.llHaveDynamic.setVisibility(View.GONE);
			holder.tv_join.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//申请加入社区
					Intent intent = new Intent(activity,ApplyCommunityActivity.class);
					activity.startActivity(intent);
				}
			});
		}else {
			holder.ll_join.setVisibility(View.GONE);
			if (this.dynamicList == null || this.dynamicList.size() == 0) {
				
				// This branch covers both the non-member placeholder's counterpart and the empty
				// list; defaultShow decides whether "no dynamic" is shown yet.
				if (defaultShow==true) {
					holder.llNoDynamic.setVisibility(View.VISIBLE);
				}else{
					holder.llNoDynamic.setVisibility(View.GONE);
				}
				
				holder.llHaveDynamic.setVisibility(View.GONE);
				
			}else {

				holder.llNoDynamic.setVisibility(View.GONE);
				holder.llHaveDynamic.setVisibility(View.VISIBLE);

				//初始数据
				DynamicModel dynamic=this.dynamicList.get(position);
				String strTime = TimeStampParser.timeStampToDateNorTime(dynamic.getCreate_time());
				// Expects a year-month-day string joined by "-"; the date views are written only
				// when at least three parts come back, otherwise they are left as they were.
				String[] times=splitTime(strTime);

				if (times.length>=3) {
					String strYear = times[0];
					String strMonth = times[1];
					String strDay = times[2];
					holder.tvYear.setText(strYear);
					String month = getMonth(strMonth);
					holder.tvTimeMonth.setText(month);
					holder.tvTimeDay.setText(strDay);
					try {
						// A post year earlier than nowYear shows the year header; the current
						// year, or a year that does not parse as a number, hides it.
						int intYear = Integer.parseInt(strYear);
						if (intYear<nowYear) {
							holder.ll_year.setVisibility(View.VISIBLE);
						}else {
							holder.ll_year.setVisibility(View.GONE);
						}
					} catch (NumberFormatException e) {
						holder.ll_year.setVisibility(View.GONE);
					}

				}
				holder.tvFavCount.setText(String.valueOf(dynamic.getPraise_count()));
				holder.tvCommentCount.setText(String.valueOf(dynamic.getComment_count()));

				// These views are shown only by some post types, so they are hidden first to clear
				// what a recycled row kept from a different type.
				holder.llVideo.setVisibility(View.GONE);
				holder.tvPicNum.setVisibility(View.GONE);
				holder.tvAlbumName.setVisibility(View.GONE);
				holder.gvPhoto.setVisibility(View.GONE);
				holder.postContentId.setVisibility(View.GONE);

				// The runtime type of getContent depends on post_type and photo_group_id: a JSON
				// string for an album, or EmPhotoPost, EmSharePost, EmArticalPost or EmVedioPost;
				// any other pairing fails the cast with ClassCastException.
				if (dynamic.getPost_type()==0) {
					//照片分为两种，一类是相册一类是动态
					if (dynamic.getPhoto_group_id()!=0L) {
						holder.postDynamic.setVisibility(View.GONE);
						holder.postShareId.setVisibility(View.GONE);
						holder.postArticleId.setVisibility(View.GONE);
						holder.llAlbum.setVisibility(View.VISIBLE);
						holder.tvPicNum.setVisibility(View.VISIBLE);
						holder.tvAlbumName.setVisibility(View.VISIBLE);
						holder.gvPhoto.setVisibility(View.VISIBLE);
						JSONObject jsonResult=JSON.parseObject((String) dynamic.getContent());
						int img_count=jsonResult.getIntValue("img_count");
						long album_id=jsonResult.getIntValue("album_id");
						String album_name=jsonResult.getString("album_name");
						holder.tvPicNum.setText("上传"+img_count+"张照片到:");
						holder.tvAlbumName.setText(album_name);
						// The album grid is refreshed only when picList is present; otherwise it
						// keeps whatever pictures the recycled row last had.
						if (dynamic.getPicList()!=null) {
							setPostPicLayout2(dynamic.getPicList(), holder.gvPhoto, holder.photoAdapter);
						}
					}
					//动态
					else {
						holder.postShareId.setVisibility(View.GONE);
						holder.postArticleId.setVisibility(View.GONE);
						holder.llAlbum.setVisibility(View.GONE);
						holder.llBotom.setVisibility(View.VISIBLE);
						EmPhotoPost emPhotoPost=(EmPhotoPost) dynamic.getContent();
						if (emPhotoPost!=null) {
							holder.postDynamic.setVisibility(View.VISIBLE);
							String desc= emPhotoPost.getData();
							if (desc!=null) {
								holder.postContentId.setVisibility(View.VISIBLE);
								holder.postContentId.setText(desc);
							}else {
								holder.postContentId.setVisibility(View.GONE);
							}
							//处理图片盒子
							List<String> medias=emPhotoPost.getPhotoes();
							// The picture box is hidden when there are no photos, even if the post
							// has text.
							if (medias!=null&&medias.size()>0) {
								holder.postDynamic.setVisibility(View.VISIBLE);
								List<PostPicModel> imgs=getPostPics(medias);
								setPostPicLayout(imgs, holder.postImgsId, holder.dynamicAdapter);
							}else {
								holder.postDynamic.setVisibility(View.GONE);
							}
						}else {
							holder.postDynamic.setVisibility(View.GONE);
						}
					}
				}
				//分享
				else if (dynamic.getPost_type()==1) {
					holder.postDynamic.setVisibility(View.GONE);
					holder.postShareId.setVisibility(View.VISIBLE);
					holder.postArticleId.setVisibility(View.GONE);
					holder.llAlbum.setVisibility(View.GONE);
					holder.llBotom.setVisibility(View.VISIBLE);
					// Share posts show a 100 by 100 thumbnail in the share box, and the box is
					// hidden if the content is null.
					EmSharePost emShare=(EmSharePost) dynamic.getContent();
					if (emShare!=null) {
						holder.postShareId.setVisibility(View.VISIBLE);
						if (emShare.getTitle()!=null) {
							holder.postContentId.setVisibility(View.VISIBLE);
							holder.postContentId.setText(emShare.getDesc());
						}
						if (emShare.getImg()!=null) {
							String smallurl=OssFileUrlParser.parseOssFileUrl(emShare.getImg(), 100, 100);
							MyApp.getCCBmp().display(holder.shareIvId, smallurl);
						}
						if (emShare.getDesc()!=null) {
							holder.shareTvId.setText(emShare.getTitle());
						}
					}else {
						holder.postShareId.setVisibility(View.GONE);
					}
				}
				//文章
				else if (dynamic.getPost_type()==2) {
					holder.postDynamic.setVisibility(View.GONE);
					holder.postShareId.setVisibility(View.GONE);
					holder.postArticleId.setVisibility(View.VISIBLE);
					holder.llBotom.setVisibility(View.VISIBLE);
					// The article title comes from the DynamicModel, while the body text and the
					// cover image come from the content object.
					EmArticalPost article=(EmArticalPost) dynamic.getContent();
					String title=dynamic.getTitle();
					if (title!=null) {
						holder.postContentId.setVisibility(View.VISIBLE);
						holder.postContentId.setText(title);
					}
					if (article!=null) {
						holder.postArticleId.setVisibility(View.VISIBLE);
						if (article.getContent()!=null) {
							holder.articalTvId.setText(article.getContent());
						}
						if (article.getEmArticals()!=null&&article.getEmArticals().size()>0) {
							// Only the first EmArtical's image is used as the cover.
							EmArtical emArtical=article.getEmArticals().get(0);
							if (emArtical.getImg()!=null) {
								String smallurl=OssFileUrlParser.parseOssFileUrl(emArtical.getImg(), 250, 250);
								MyApp.getCCBmp().display(holder.articalIvId, smallurl);
							}
						}
					}else {
						holder.postArticleId.setVisibility(View.GONE);
					}

				}
				//视频
				else if (dynamic.getPost_type()==3) {
					holder.postDynamic.setVisibility(View.GONE);
					holder.postShareId.setVisibility(View.GONE);
					holder.postArticleId.setVisibility(View.GONE);
					holder.llVideo.setVisibility(View.VISIBLE);
					holder.llBotom.setVisibility(View.VISIBLE);
					EmVedioPost emSharePost=(EmVedioPost) dynamic.getContent();
					if (emSharePost!=null) {
						String desc=emSharePost.getData();
						if (desc!=null) {
							holder.postContentId.setVisibility(View.VISIBLE);
							holder.postContentId.setText(desc);
						}
						if (emSharePost.getImg()!=null) {
							// The video thumbnail is requested at the user_photo_max_size
							// dimension for both width and height.
							int size= (int) activity.getResources().getDimension(R.dimen.user_photo_max_size);
							String smallurl=OssFileUrlParser.parseOssFileUrl(emSharePost.getImg(), size, size);
							MyApp.getCCBmp().display(holder.ivVideo, smallurl);
						}
						// A final copy is needed so that the anonymous listener can capture it.
						final EmVedioPost emSharePost2=emSharePost;
						holder.ivVideo.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent=new Intent();
								intent.setClass(activity, PlayVedioActivity.class);
								intent.putExtra("bgUrl", emSharePost2.getImg());
								intent.putExtra("romoteUrl", emSharePost2.getMediafile());
								// Request code 1 is used for every detail activity this adapter
								// starts.
								activity.startActivityForResult(intent, 1);
							}
						});

					} else {
						// The listener is cleared so that a recycled row cannot play the video of
						// the item it showed before.
						holder.ivVideo.setOnClickListener(null);
					}
				}
				
				// The post is looked up by the captured position at click time. Types 0 and 3 both
				// open PostDetailActivity with the whole model serialized, type 1 passes only
				// user_post_id, and any other type does nothing.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						//判断类型跳转到对应详情
						if (dynamicList.get(position).getPost_type()==0) {
							Intent intent=new Intent();
							intent.setClass(activity, PostDetailActivity.class);
							intent.putExtra("type", "dynamic");
							intent.putExtra("dynamic", (Serializable) dynamicList.get(position));
							activity.startActivityForResult(intent, 1);
						}else if (dynamicList.get(position).getPost_type()==1) {
							Intent intent=new Intent();
							intent.setClass(activity, SharePostCommentsActivity.class);
							intent.putExtra("type", "dynamic");
							intent.putExtra("post_id", dynamicList.get(position).getUser_post_id());
							activity.startActivityForResult(intent, 1);
						}else if (dynamicList.get(position).getPost_type()==2) {
							Intent intent=new Intent();
							intent.setClass(activity, ArticleDetailActivity.class);
							intent.putExtra("type", "dynamic");
							intent.putExtra("dynamic", (Serializable) dynamicList.get(position));
							activity.startActivityForResult(intent, 1);
						}else if (dynamicList.get(position).getPost_type()==3) {
							Intent intent=new Intent();
							intent.setClass(activity, PostDetailActivity.class);
							intent.putExtra("type", "dynamic");
							intent.putExtra("dynamic", (Serializable) dynamicList.get(position));
							activity.startActivityForResult(intent, 1);
						}
					}
				});
			}
		}

		final ViewHolder holder1 = holder;
		// The check is posted to run after layout, because before layout a TextView reports 0
		// lines; more than 3 wrapped lines shows the "more" label.
		holder.postContentId.post(new Runnable() {

			@Override
			public void run() {
				int LineCount = holder1.postContentId.getLineCount();
				if (LineCount > 3) {
					holder1.tv_comtent_more.setVisibility(View.VISIBLE);
				} else {
					holder1.tv_comtent_more.setVisibility(View.GONE);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views of one inflated row and is stored as that row's tag.
	 */
	private class ViewHolder{
		TextView tvTimeMonth;
		TextView tvTimeDay;
		TextView postContentId;
		LinearLayout postDynamic;
		GridView postImgsId;
		PostPicAdapter dynamicAdapter;

		//下面赞评的盒子
		TextView tvFavCount;
		TextView tvCommentCount;
		LinearLayout llBotom;

		//新的年份
		TextView tvYear;
		LinearLayout ll_year;//年份的盒子

		//有内容还是无内容
		LinearLayout llHaveDynamic;
		LinearLayout llNoDynamic;

		//视频盒子
		LinearLayout llVideo;
		ImageView ivVideo;

		//相册盒子
		LinearLayout llAlbum;
		GridView gvPhoto;
		GVDynamicPhotosAdapter photoAdapter;
		TextView tvPicNum;
		TextView tvAlbumName;

		//文章盒子
		LinearLayout postArticleId;
		ImageView articalIvId;
		TextView articalTvId;

		//分享盒子
		LinearLayout postShareId;
		ImageView shareIvId;
		TextView shareTvId;

		//加入社区盒子
		LinearLayout ll_join;
		TextView tv_join;

		TextView tv_comtent_more;

	}

	/**
	 * Matches only the exact two-digit strings "01" to "12"; for example, "07" gives 七月, while
	 * "7", null or anything else gives an empty string.
	 */
	private String getMonth(String strMonth) {
		String result = "";
		if (strMonth == null) {
			return result;
		}
		if (strMonth.equals("01")) {
			result = "一月";
		}else if (strMonth.equals("02")) {
			result = "二月";
		}else if (strMonth.equals("03")) {
			result = "三月";
		}else if (strMonth.equals("04")) {
			result = "四月";
		}else if (strMonth.equals("05")) {
			result = "五月";
		}else if (strMonth.equals("06")) {
			result = "六月";
		}else if (strMonth.equals("07")) {
			result = "七月";
		}else if (strMonth.equals("08")) {
			result = "八月";
		}else if (strMonth.equals("09")) {
			result = "九月";
		}else if (strMonth.equals("10")) {
			result = "十月";
		}else if (strMonth.equals("11")) {
			result = "十一月";
		}else if (strMonth.equals("12")) {
			result = "十二月";
		}
		return result;
	}

	/**
	 * Picks the thumbnail size tier from the total photo count, using the same tiers as
	 * setPostPicLayout so each image matches its cell. For example, 1 photo gets max, 2 or 4 get
	 * middle, and 3 or 5 get small. imgurl keeps the original URL.
	 */
	private List<PostPicModel> getPostPics(List<String> medias) {
		List<PostPicModel> imgs=new ArrayList<PostPicModel>();
		if (medias!=null) {
			int len=medias.size();
			for (int i = 0; i < medias.size(); i++) {
				String mediasString= medias.get(i);
				if (len==1) {
					int width= (int) activity.getResources().getDimension(R.dimen.user_photo_max_size);
					int height= (int) activity.getResources().getDimension(R.dimen.user_photo_max_size);
					mediasString=OssFileUrlParser.parseOssFileUrl(mediasString, width, height);
				}else if (len==2) {
					int size=(int) activity.getResources().getDimension(R.dimen.user_photo_middle_size);
					mediasString=OssFileUrlParser.parseOssFileUrl(mediasString, size, size);
				}else if (len==4) {
					int size=(int) activity.getResources().getDimension(R.dimen.user_photo_middle_size);
					mediasString=OssFileUrlParser.parseOssFileUrl(mediasString, size, size);
				}else {
					int size=(int) activity.getResources().getDimension(R.dimen.user_photo_small_size);
					mediasString=OssFileUrlParser.parseOssFileUrl(mediasString, size, size);
				}
				PostPicModel postPicModel=new PostPicModel();
				postPicModel.setSmallimgurl(mediasString);
				postPicModel.setImgurl(medias.get(i));
				imgs.add(postPicModel);
			}
		}
		return imgs;
	}

	/**
	 * Sizes the grid to exactly fit its cells. Say the small size is 80 px and 4 dp is 8 px: then
	 * 5 photos give 3 columns, a width of 80*3+8*3 = 264 and a height of 80*2+8*2 = 176.
	 */
	private void setPostPicLayout(List<PostPicModel> imgs,GridView postImgsId,PostPicAdapter dynamicAdapter) {
		float width=0;//最大宽度
		float height=0;//最大高度
		float itemSize=0;//每个item的宽度
		int len=imgs.size();
		if (len==1) {
			//1：是单独显示的，所以itemSize等于allSize
			width= activity.getResources().getDimension(R.dimen.user_photo_max_size);
			itemSize=width;
			height= activity.getResources().getDimension(R.dimen.user_photo_max_size);
			postImgsId.setNumColumns(1);
		}else if (len==2||len==4) {
			//2和4行中显示2张图片
			itemSize= activity.getResources().getDimension(R.dimen.user_photo_middle_size);
			// Two columns add a single 4 dp gap to the width, and four photos add a second row
			// plus one gap to the height.
			width=itemSize*2+DensityUtil.dip2px(activity, 4);
			if (len==2) {
				height=itemSize;
			}else if (len==4) {
				height=itemSize*2+DensityUtil.dip2px(activity, 4);
			}
			postImgsId.setNumColumns(2);
		}else {
			//列数
			itemSize= activity.getResources().getDimension(R.dimen.user_photo_small_size);
			// The three-column width adds three gaps, not two, so it is slightly wider than three
			// cells plus their spacing.
			width=itemSize*3+DensityUtil.dip2px(activity, 4)*3;
			postImgsId.setNumColumns(3);
			//行数
			if (len==3) {
				height=itemSize;
			}else if (len>=5&&len<=6) {
				height=itemSize*2+DensityUtil.dip2px(activity, 4)*2;
			}else if (len>=7&&len<=9) {
				height=itemSize*3+DensityUtil.dip2px(activity, 4)*3;
			}
		}
		// New layout params replace the grid's existing ones on every bind, so a recycled grid
		// never keeps an earlier size.
		RelativeLayout.LayoutParams param=new RelativeLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.width=(int) width;
		param.height=(int) height;
		postImgsId.setLayoutParams(param);
		// The adapter receives the same cell size that was used for the grid bounds, so its items
		// line up with the computed width and height.
		dynamicAdapter.setDatas(imgs, (int)itemSize, (int)itemSize);
	}
	
	/**
	 * Applies the same sizing rules to an album's PhotoModel list, but uses LinearLayout params
	 * and feeds GVDynamicPhotosAdapter with a single cell size.
	 */
	private void setPostPicLayout2(List<PhotoModel> imgs,GridView postImgsId,GVDynamicPhotosAdapter dynamicAdapter) {
		float width=0;//最大宽度
		float height=0;//最大高度
		float itemSize=0;//每个item的宽度
		int len=imgs.size();
		if (len==1) {
			//1：是单独显示的，所以itemSize等于allSize
			width= activity.getResources().getDimension(R.dimen.user_photo_max_size);
			itemSize=width;
			height= activity.getResources().getDimension(R.dimen.user_photo_max_size);
			postImgsId.setNumColumns(1);
		}else if (len==2||len==4) {
			//2和4行中显示2张图片
			itemSize= activity.getResources().getDimension(R.dimen.user_photo_middle_size);
			width=itemSize*2+DensityUtil.dip2px(activity, 4);
			if (len==2) {
				height=itemSize;
			}else if (len==4) {
				height=itemSize*2+DensityUtil.dip2px(activity, 4);
			}
			postImgsId.setNumColumns(2);
		}else {
			//列数
			itemSize= activity.getResources().getDimension(R.dimen.user_photo_small_size);
			width=itemSize*3+DensityUtil.dip2px(activity, 4)*3;
			postImgsId.setNumColumns(3);
			//行数
			if (len==3) {
				height=itemSize;
			}else if (len>=5&&len<=6) {
				height=itemSize*2+DensityUtil.dip2px(activity, 4)*2;
			}else if (len>=7&&len<=9) {
				height=itemSize*3+DensityUtil.dip2px(activity, 4)*3;
			}
		}
		LinearLayout.LayoutParams param=new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		param.width=(int) width;
		param.height=(int) height;
		postImgsId.setLayoutParams(param);
		dynamicAdapter.setData(imgs, (int)itemSize);
	}

	/**
	 * Returns null for null input; otherwise it splits on "-", so a year-month-day string yields
	 * three parts in that order.
	 */
	private String[] splitTime(String strTime){
		if (strTime ==null) {
			return null;
		}
		return strTime.split("-");
	}
}
