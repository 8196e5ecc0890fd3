/*
 * Shows a paged, pull-to-refresh list of collected posts fetched from one server endpoint, and
 * lets the user open, praise, report, uncollect or delete each post. onCreate builds the views,
 * then requestData asks for page 0. CollectionAjaxCallBack replaces the list, and loadMoreData
 * appends later pages. Both turn on load-more and advance page only when a response holds a full
 * page. After a refresh, the activity's postList and the adapter's list are one object, so appends
 * and removals from either side reach both. MyPostAdapter binds each row by post type, and its
 * click handlers call the message managers and change the row's Post only when the server reports
 * success.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.selsavan.adapter.PostPicAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.AlertAddDlg;
import com.selsavan.dialog.FirstLoadingDialog;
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
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.util.UIUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏界面
 */
public class MyCollectionActivity extends BaseActivity {
	/**
	 * Pull-to-refresh list that hosts every row, including the single empty-hint row.
	 */
	private XListView xlv_post;
	private MyPostAdapter adapter;
	/**
	 * Page size sent as pagecount; a response with at least this many items is taken to mean
	 * another page may follow.
	 */
	private int pagecount = 20;
	/**
	 * Index of the next page to request: requestData resets it to 0, and each full page moves it
	 * up by one.
	 */
	private int page;
	/**
	 * Endpoint set in onCreate and shared by requestData and loadMoreData.
	 */
	private String url;
	/**
	 * Current posts; CollectionAjaxCallBack replaces it, loadMoreData adds to it, and the adapter
	 * removes from the same object after uncollecting or deleting.
	 */
	private List<Post> postList;
	/**
	 * Reassigned each time a data row is bound, so the instance held is the one built for the last
	 * bound row; its listeners find their post through the adapter's tempPosition.
	 */
	private MoreDialog moreDialog;
	/**
	 * Confirmation dialog shown before either delete call is sent.
	 */
	private AlertAddDlg delDialog;
	/**
	 * Used after a successful delete to remove the post's image paths from file storage.
	 */
	private OssFileManager ossFileManager;

	/**
	 * Pixel height given to the empty-hint row, computed once by getDiaplay during init.
	 */
	private int height;
	/**
	 * Loading overlay shown in init and dismissed only by the refresh callback, on success or
	 * failure.
	 */
	private FirstLoadingDialog dialog;
	/**
	 * Recomputed on every row click from the post's activity_id: 0 gives 0, any other value gives
	 * 1, and it is then sent to the detail screen.
	 */
	private int post_random = 0; // 0 表示话题贴，1 表示活动贴

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		url = "http://app.server.example/AppServer/mine/getCollection";
		delDialog = new AlertAddDlg(this);

		// init must run before requestData, because the callback uses xlv_post, dialog and
		// adapter.
		init();
		ossFileManager = OssFileManager.getInstace(this);
		requestData();
	}

	/**
	 * Sets up the header height, back button, loading overlay and list, and links pull gestures to
	 * requestData and loadMoreData.
	 */
	private void init() {
		getDiaplay();
		findViewById(R.id.rl_back_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		RelativeLayout rl_root = (RelativeLayout) findViewById(R.id.rl_root);
		dialog = new FirstLoadingDialog(MyCollectionActivity.this, rl_root);
		// Shown before the first request so the screen is covered until CollectionAjaxCallBack
		// dismisses it.
		dialog.show();
		// 初始化下拉控件
		xlv_post = (XListView) this.findViewById(R.id.xlv_post);
		adapter = new MyPostAdapter();
		xlv_post.setAdapter(adapter);
		xlv_post.setPullRefreshEnable(true);
		// Load-more stays off until a response returns a full page of pagecount items.
		xlv_post.setPullLoadEnable(false);
		// The listener below is attached after this call; onCreate also calls requestData
		// directly.
		xlv_post.autoRefresh();
		// Pull-down restarts from page 0 and replaces the list, while pull-up appends the page
		// held in page.
		xlv_post.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				requestData();
			}

			@Override
			public void onLoadMore() {
				loadMoreData();
			}

		});
	}

	/**
	 * Stores in height the screen height minus the header height, used later for the empty-hint
	 * row.
	 */
	private void getDiaplay() {
		RelativeLayout rl_head = (RelativeLayout) this
				.findViewById(R.id.rl_head);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_head
				.getLayoutParams();
		WindowManager wm = this.getWindowManager();
		int h = wm.getDefaultDisplay().getHeight();
		// The header's layout height, already in pixels, is subtracted from the screen height. A
		// wrap or match header is measured first. With a 1920 px screen and a 144 px header, this
		// gives 1920 - 144 = 1776. The empty hint row uses this value as its height.
		if (params.height < 0) {
			// A zero measure spec is unspecified, so the measured height is the header's content
			// height.
			rl_head.measure(0, 0);
		}
		height = h - (params.height >= 0 ? params.height : rl_head.getMeasuredHeight());
	}

	/**
	 * Requests the page held in page with the same page size, and appends the result on code 0.
	 * For example, with pagecount 20 a full first refresh sets page to 1. This call then sends
	 * page=1, and if 7 items come back, load-more turns off and page stays 1.
	 */
	private void loadMoreData() {
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("pagecount", pagecount + "");
		MyApp.getApiClient().post(url, params,
				new BaseAjaxCallBack<String>() {
					@Override
					protected void onMySuccess(String result) {
						// The footer is stopped before parsing, so it resets whether the response
						// parses or not.
						xlv_post.stopLoadMore();
						try {
							JSONObject obj = JSON.parseObject(result);
							int code = obj.getIntValue("code");
							if (code == 0) {
								String array_json = obj.getString("data");
								List<Post> datas = JSON.parseArray(array_json,
										Post.class);
								// A short page ends paging; a full page leaves load-more on and
								// points page at the next one.
								if (datas.size() >= pagecount) {
									xlv_post.setPullLoadEnable(true);
									page++;
								} else {
									xlv_post.setPullLoadEnable(false);
								}
								// Adds to the list the adapter already holds; setPostList also
								// sets isShow, so an empty result can show the hint.
								postList.addAll(datas);
								adapter.setPostList(postList);
								adapter.notifyDataSetChanged();
							} else {
								// A non-zero code leaves the list unchanged and shows the server's
								// msg as a toast.
								String msg = obj.getString("msg");
								com.selsavan.tools.T.ShortToast(msg);
							}

						} catch (Exception e) {
							// Parse failures, such as a missing data array, are shown as the
							// exception message.
							com.selsavan.tools.T.ShortToast(e.getMessage());
						}
					}

					@Override
					public void onFailure(Throwable t, int code, String strMsg) {
						// On network failure only the footer is stopped; the loading overlay is
						// not involved here.
						super.onFailure(t, code, strMsg);
						xlv_post.stopLoadMore();
					}

				});

	}

	/**
	 * Starts over at page 0; CollectionAjaxCallBack replaces the whole list instead of appending.
	 */
	private void requestData() {
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("pagecount", pagecount + "");
		MyApp.getApiClient().post(url, params, new CollectionAjaxCallBack());
	}

	/**
	 * Builds one picture model per media path, keeping the full path as imgurl and a resized one
	 * as smallimgurl. The size follows the total count, as setPostPicLayout's cells do: 1 uses the
	 * max width and height, 2 the middle square, 4 the min square, and any other count the
	 * standard square. A null list gives an empty result.
	 */
	private List<PostPicModel> getPostPics(List<String> medias) {
		List<PostPicModel> imgs = new ArrayList<PostPicModel>();
		if (medias != null) {
			String resPath = "";
			int len = medias.size();
			for (int index = 0; index < medias.size(); index++) {
				resPath = medias.get(index);
				// The branch tests len, not index, so every image in one post gets the same
				// thumbnail size.
				if (len == 1) {
					int width = (int) getResources().getDimension(
							R.dimen.post_pic_grid_max_size_w);
					int height = (int) getResources().getDimension(
							R.dimen.post_pic_grid_max_size_h);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, width,
							height);
				} else if (len == 2) {
					int width = (int) getResources().getDimension(
							R.dimen.post_pic_grid_middle_size);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, width,
							width);
				} else if (len == 4) {
					int width = (int) getResources().getDimension(
							R.dimen.min_post_pic_grid_size);
					resPath = OssFileUrlParser.parseOssFileUrl(resPath, width,
							width);
				} else {
					int width = (int) getResources().getDimension(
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
	 * Sizes the grid to exactly fit its cells plus 4 dp gaps, then hands the pictures to the row's
	 * adapter. For example, if post_pic_grid_size is 100 px and 4 dp is 12 px, six pictures give
	 * width 3*100+3*12 = 336 and height 2*100+2*12 = 224.
	 */
	private void setPostPicLayout(List<PostPicModel> pics, GridView gridView,
			PostPicAdapter adapter) {
		int len = pics.size();
		float postsize = getResources().getDimension(R.dimen.post_pic_grid_size);
		float width = postsize;
		float h = 0;
		if (len == 1) {
			width = getResources().getDimension(R.dimen.post_pic_grid_max_size_w);
			h = getResources().getDimension(R.dimen.post_pic_grid_max_size_h);
			gridView.setNumColumns(1);
		} else if (len == 2) {
			width = getResources().getDimension(R.dimen.post_pic_grid_middle_size);
			h = width;
			gridView.setNumColumns(2);
			// The height is taken from the square cell before the width is widened to two cells
			// plus one gap.
			width = (width * 2) + DensityUtil.dip2px(this, 4);
		} else if (len == 4) {
			width = getResources().getDimension(R.dimen.min_post_pic_grid_size);
			h = width;
			gridView.setNumColumns(4);
			// Four pictures sit in one row of four, so the height stays a single cell.
			width = (width * 4) + DensityUtil.dip2px(this, 4) * 3;
		} else {
			postsize = getResources().getDimension(R.dimen.post_pic_grid_size);
			width = postsize;
			width = (width * 3) + DensityUtil.dip2px(this, 4) * 3;
			gridView.setNumColumns(3);
			// Three columns are used for any other count; with 0 or more than 9 pictures no branch
			// below matches, and h stays 0.
			if (len == 3) {
				h = postsize;
			} else if (len >= 5 && len <= 6) {
				h = (postsize * 2) + DensityUtil.dip2px(this, 4) * 2;
			} else if (len >= 7 && len <= 9) {
				h = (postsize * 3) + DensityUtil.dip2px(this, 4) * 3;
			}
		}
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		param.width = (int) width;
		param.height = (int) h;
		gridView.setLayoutParams(param);
		// Data is set after the layout params, so the grid is already sized when it binds its
		// cells.
		adapter.setDatas(pics);
	}

	/**
	 * Caches the child views of one inflated item layout, so a recycled row skips the findViewById
	 * calls, and keeps that row's own picture adapter.
	 */
	private class ViewHolder {
		public LinearLayout ll_post_top;
		public LinearLayout llItem;
		public ImageView headIv;
		public TextView nickNameTv;
		public TextView timeTv;

		public LinearLayout llCircleTitle;
		public ImageView circleTitleIv;
		public TextView circleTitleTv;
		// 内容
		public LinearLayout llPostTag;
		public TextView postContentTv;
		public TextView tv_comtent_more;

		public LinearLayout llPostDynamic;
		public RelativeLayout rl_pics;
		public GridView postImgGv;
		/**
		 * Created once with the row and reused each time the row is recycled for another post.
		 */
		public PostPicAdapter adapter;
		public LinearLayout llPostShare;
		public ImageView shareImgIv;
		public TextView shareDescTv;
		public LinearLayout llPostArticle;
		public ImageView articleImgIv;
		public TextView articleContentIv;
		public TextView addressTv;
		// 底部
		public TextView pariseCountTv;
		public TextView commentCountTv;
		public LinearLayout llParise;
		public ImageView pariseIv;
		public LinearLayout llMoreBtn; // 更多
		public LinearLayout llCommentBtn;
		public LinearLayout llVideo;
		public ImageView ivVideo;
		/**
		 * Hint area shown only in the empty-list row.
		 */
		public RelativeLayout rl_hint_collection;
	}

	/**
	 * Binds collected posts to rows, or shows a single hint row when there are none, and attaches
	 * every per-row action.
	 */
	private class MyPostAdapter extends BaseAdapter {
		/**
		 * Same object as the activity's postList once setPostList has been called, so removals
		 * here change that list too.
		 */
		private List<Post> postList;
		/**
		 * Position of the row whose more button was tapped last; the shared dialog's report,
		 * collect and delete handlers read their post from it.
		 */
		private int tempPosition = 0;
		/**
		 * Stays false until the first setPostList, so the empty row stays blank during the first
		 * load instead of showing the hint.
		 */
		private boolean isShow = false;

		public MyPostAdapter() {
		}

		public void setPostList(List<Post> postList) {
			this.postList = postList;
			isShow = true;
		}

		@Override
		public int getCount() {
			// Returns 1 for a null or empty list so one row exists to carry the hint.
			return postList != null && postList.size() != 0 ? postList.size()
					: 1;
		}

		@Override
		public Object getItem(int position) {
			return postList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and their child views looked up once; recycled rows get their
			// holder back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyCollectionActivity.this)
						.inflate(R.layout.item_post_adpater, null);
				holder.llItem = (LinearLayout) convertView
						.findViewById(R.id.ll_item_id);
				holder.headIv = (ImageView) convertView
						.findViewById(R.id.head_iv);
				holder.nickNameTv = (TextView) convertView
						.findViewById(R.id.nick_name_id);
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.time_tv_id);
				holder.llCircleTitle = (LinearLayout) convertView
						.findViewById(R.id.ll_circle_title_id);
				holder.circleTitleIv = (ImageView) convertView
						.findViewById(R.id.title_iv_id);
				holder.circleTitleTv = (TextView) convertView
						.findViewById(R.id.title_tv_id);
				holder.llPostTag = (LinearLayout) convertView
						.findViewById(R.id.ll_post_tag);
				holder.postContentTv = (TextView) convertView
						.findViewById(R.id.post_content_id);
				holder.llPostDynamic = (LinearLayout) convertView
						.findViewById(R.id.post_dynamic);
				holder.rl_pics = (RelativeLayout) convertView
						.findViewById(R.id.rl_pics_root);
				holder.postImgGv = (GridView) convertView
						.findViewById(R.id.post_imgs_id);
				holder.adapter = new PostPicAdapter(MyCollectionActivity.this);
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
				holder.llParise = (LinearLayout) convertView
						.findViewById(R.id.ll_parise_id);
				holder.pariseIv = (ImageView) convertView
						.findViewById(R.id.parise_iv_id);
				holder.llMoreBtn = (LinearLayout) convertView
						.findViewById(R.id.ll_more_btn);
				holder.llCommentBtn = (LinearLayout) convertView
						.findViewById(R.id.ll_comment_id);
				holder.llVideo = (LinearLayout) convertView
						.findViewById(R.id.ll_video);
				holder.ivVideo = (ImageView) convertView
						.findViewById(R.id.iv_video);
				holder.ll_post_top = (LinearLayout) convertView
						.findViewById(R.id.ll_post_top);
				holder.rl_hint_collection = (RelativeLayout) convertView
						.findViewById(R.id.rl_hint_collection);
				holder.tv_comtent_more = (TextView) convertView
						.findViewById(R.id.tv_comtent_more);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Each bind first resets the optional sections, because a recycled row may still show
			// parts of a different post type.
			if (postList != null && postList.size() != 0) {
				final Post model = postList.get(position);
				holder.ll_post_top.setVisibility(View.VISIBLE);
				holder.llPostTag.setVisibility(View.GONE);
				holder.llCircleTitle.setVisibility(View.GONE);
				holder.llVideo.setVisibility(View.GONE);
				holder.rl_hint_collection.setVisibility(View.GONE);
				// Cleared because some post types below set the text only when a value is present.
				holder.postContentTv.setText("");
				// Opens a detail screen chosen by post_type: 0 and 3 go to PostDetailActivity,
				// with 3 adding isMember 1; 1 goes to SharePostCommentsActivity with only the ids;
				// 2 goes to ArticleDetailActivity. All send type "collection" with request code 1;
				// other types do nothing.
				holder.llItem.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (model.getPost_type() == 0) {// 动态
							if (model.getActivity_id()==0) {
								post_random = 0;
							} else {
								post_random = 1;
							}
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									PostDetailActivity.class);
							intent.putExtra("post_random", post_random);
							intent.putExtra("post", model);
							intent.putExtra("type", "collection");
							startActivityForResult(intent, 1);
						} else if (model.getPost_type() == 1) {// 分享
							if (model.getActivity_id()==0) {
								post_random = 0;
							} else {
								post_random = 1;
							}
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									SharePostCommentsActivity.class);
							intent.putExtra("post_id", model.getPost_id());
							intent.putExtra("circle_id", model.getCircle_id());
							intent.putExtra("post_random", post_random);
							intent.putExtra("type", "collection");
							startActivityForResult(intent, 1);
						} else if (model.getPost_type() == 2) {// 文章
							if (model.getActivity_id()==0) {
								post_random = 0;
							} else {
								post_random = 1;
							}
							Intent intent = new Intent();
							intent.setClass(getApplicationContext(),
									ArticleDetailActivity.class);
							intent.putExtra("post", model);
							intent.putExtra("post_random", post_random);
							intent.putExtra("type", "collection");
							startActivityForResult(intent, 1);
						} else if(model.getPost_type() == 3) {
							if (model.getActivity_id()==0) {
								post_random = 0;
							} else {
								post_random = 1;
							}
							Intent intent = new Intent();
							intent.setClass(MyCollectionActivity.this,PostDetailActivity.class);
							intent.putExtra("post_random", post_random);
							intent.putExtra("post", model);
							intent.putExtra("isMember", 1);
							intent.putExtra("type", "collection");
							startActivityForResult(intent, 1);
						}
					}
				});
				// The icon reflects the current praise flag each time the row is bound.
				if (model.getMypraise() == 0) {// 没有赞过
					holder.pariseIv.setImageResource(R.drawable.t_dianzan);
				} else {
					holder.pariseIv.setImageResource(R.drawable.t_dianzan_s);
				}
				// data_type 0 uses the topic praise call and any other value uses the activity
				// one; the third argument is 1 to add praise and 0 to cancel it, chosen by the
				// current mypraise.
				holder.llParise.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (model.getData_type() == 0) {// 话题帖赞或取消
							if (model.getMypraise() == 0) {// 没有赞过
								PostMsgManager.updateCirclePostAndCommentPraise(
										1,
										model.getPost_id(), 1,
										new SelsaVanMsgListener() {
											@Override
											public void retuenResult(
													Object data, boolean isError) {
												// The local flag and count change only after the
												// server reports success, then the list is redrawn.
												// The post updated is the one bound to this row.
												if (!isError) {
													model.setMypraise(1);
													model.setPraise_count(model.getPraise_count() + 1);
													notifyDataSetChanged();
												}
											}
										});
							} else {
								PostMsgManager.updateCirclePostAndCommentPraise(
										1,
										model.getPost_id(),
										0,
										new SelsaVanMsgListener() {
											@Override
											public void retuenResult(
													Object data, boolean isError) {
												// Cancelling mirrors adding: flag back to 0 and
												// count down by one, only on success.
												if (!isError) {
													model.setMypraise(0);
													model.setPraise_count(model.getPraise_count() - 1);
													notifyDataSetChanged();
												}
											}
										});
							}
						} else {// 活动帖赞或取消
							if (model.getMypraise() == 0) {// 没有赞过
								PostMsgManager.updateActivityPostPraise(
										1,
										model.getPost_id(), 1,
										new SelsaVanMsgListener() {
											@Override
											public void retuenResult(
													Object data, boolean isError) {
												// The activity branch applies the same success-only
												// local update as the topic branch.
												if (!isError) {
													model.setMypraise(1);
													model.setPraise_count(model.getPraise_count() + 1);
													notifyDataSetChanged();
												}
											}
										});
							} else {
								PostMsgManager.updateActivityPostPraise(
										1,
										model.getPost_id(),
										0,
										new SelsaVanMsgListener() {
											@Override
											public void retuenResult(
													Object data, boolean isError) {
												if (!isError) {
													model.setMypraise(0);
													model.setPraise_count(model.getPraise_count() - 1);
													notifyDataSetChanged();
												}
											}
										});
							}
						}
					}
				});
				holder.llCommentBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
				// 中间举报和删除
				moreDialog = new MoreDialog(MyCollectionActivity.this, 1,
						new ReportDialogListener() {

							// Reports the post at tempPosition, not the positon argument: report
							// type 5 for data_type 0 and 8 otherwise, with the chosen reason_id. A
							// toast appears only on success.
							@Override
							public void setting(int reason_id, int positon) {
								int type;
								if (postList.get(tempPosition).getData_type() == 0) {
									type = 5;// 举报话题贴
								} else {
									type = 8;// 举报活动贴
								}
								CommonMsgManager.postRepost(type, postList.get(
										tempPosition).getPost_id(), reason_id,
										"", new SelsaVanMsgListener() {

											@Override
											public void retuenResult(
													Object data, boolean isError) {
												if (!isError) {
													com.selsavan.tools.T
															.ShortToast("举报成功");
												}
											}
										});
							}
						});
				// Records this row's position before showing the dialog, so the dialog's handlers
				// act on this post.
				holder.llMoreBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						tempPosition = position;
						moreDialog.show(model.getUser_id(),
								model.getPost_id(), model.getIs_collection());
					}
				});
				// itemId 1 toggles collection and 2 deletes; any other id is ignored.
				moreDialog.setDialogListener(new DialogListener() {
					@Override
					public void retuenResult(int itemId) {
						switch (itemId) {
						case 1: {// 收藏或取消收藏
							// Collecting sends flag 1 with the circle id as target for topic
							// posts, or the activity id for activity posts.
							if (postList.get(tempPosition).getIs_collection() == 0) {
								int type;
								long target_id;
								if (postList.get(tempPosition).getData_type() == 0) {// 话题帖
									type = 0;
									target_id = postList.get(tempPosition)
											.getCircle_id();
								} else {// 活动
									type = 1;
									target_id = postList.get(tempPosition)
											.getActivity_id();
								}
								CommonMsgManager.postCollection(
										postList.get(tempPosition).getPost_id(),
										type, 1, target_id,
										new SelsaVanMsgListener() {

											@Override
											public void retuenResult(
													Object data, boolean isError) {
												if (!isError) {
													com.selsavan.tools.T
															.ShortToast("收藏成功");
													moreDialog.dismiss();
												}
											}
										});
							} else {
								int type;
								long target_id;
								if (postList.get(tempPosition).getData_type() == 0) {// 话题帖
									type = 0;
									target_id = postList.get(tempPosition)
											.getCircle_id();
								} else {// 活动
									type = 1;
									target_id = postList.get(tempPosition)
											.getActivity_id();
								}
								// The Post is captured before the async call, so removal targets
								// that object even if positions change before the reply.
								final Post cancelPost = postList.get(tempPosition);
								CommonMsgManager.postCollection(
										postList.get(tempPosition).getPost_id(),
										type, 0, target_id,
										new SelsaVanMsgListener() {

											@Override
											public void retuenResult(
													Object data, boolean isError) {
												if (!isError) {
													com.selsavan.tools.T
															.ShortToast("成功取消");
													postList.remove(cancelPost);
													notifyDataSetChanged();
													moreDialog.dismiss();
												}
											}
										});
							}
							break;
						}
						case 2:
							// The post is removed locally only after the server confirms the
							// delete; topic posts are deleted by circle id and post id.
							if (postList.get(tempPosition).getData_type() == 0) { // 话题贴
								delDialog.Show("是否删除该帖子!", "确定",
										new DlgBtnCallBackListnter() {
											@Override
											public void OnBtnClick(View view) {
												// Captured when the user confirms, so later list
												// changes do not change which post is removed.
												final Post tempPost = postList
														.get(tempPosition);
												PostMsgManager
														.delCirclePost(
																postList.get(
																		tempPosition)
																		.getCircle_id(),
																postList.get(
																		tempPosition)
																		.getPost_id(),
																new SelsaVanMsgListener() {
																	@Override
																	public void retuenResult(
																			Object data,
																			boolean isError) {
																		if (!isError) {
																			com.selsavan.tools.T
																					.ShortToast("删除成功");
																			moreDialog
																					.dismiss();
																			postList.remove(tempPost);
																			notifyDataSetChanged();
																			// Image paths come from the deleted post and are
																			// removed from storage one by one; a null or empty
																			// result skips this.
																			List<String> tempPaths = UIUtil
																					.getImagePath(tempPost);
																			if (tempPaths != null
																					&& tempPaths
																							.size() > 0) {
																				for (int i = 0; i < tempPaths
																						.size(); i++) {
																					ossFileManager
																							.removeObj(tempPaths
																									.get(i));
																				}
																			}
																		} else {
																			// On error the message is shown and the dialog
																			// closed only when the server returned data;
																			// otherwise the dialog stays open.
																			if (data != null) {
																				com.selsavan.tools.T
																						.ShortToast((String) data);
																				moreDialog
																						.dismiss();
																			}
																		}
																	}
																});
											}
										});
							} else {// 活动贴
								// Activity posts are deleted by post id alone, then handled the
								// same way as topic posts.
								delDialog.Show("是否删除该帖子!", "确定",
										new DlgBtnCallBackListnter() {
											@Override
											public void OnBtnClick(View view) {
												final Post tempPost = postList
														.get(tempPosition);
												PostMsgManager
														.delActivityPost(
																postList.get(
																		tempPosition)
																		.getPost_id(),
																new SelsaVanMsgListener() {
																	@Override
																	public void retuenResult(
																			Object data,
																			boolean isError) {
																		if (!isError) {
																			com.selsavan.tools.T
																					.ShortToast("删除成功");
																			moreDialog
																					.dismiss();
																			postList.remove(tempPost);
																			notifyDataSetChanged();
																			List<String> tempPaths = UIUtil
																					.getImagePath(tempPost);
																			if (tempPaths != null
																					&& tempPaths
																							.size() > 0) {
																				for (int i = 0; i < tempPaths
																						.size(); i++) {
																					ossFileManager
																							.removeObj(tempPaths
																									.get(i));
																				}
																			}
																		} else {
																			if (data != null) {
																				com.selsavan.tools.T
																						.ShortToast((String) data);
																				moreDialog
																						.dismiss();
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
				if (model.getUser_name() != null) {
					holder.nickNameTv.setText(model.getUser_name());
				}
				// The create time is turned into a display string for the row.
				String strTime = TimeStampParser.getTimeDesc(model
						.getCreate_time());
				holder.timeTv.setText(strTime);
				if (model.getUser_headicon() != null) {
					// The avatar is requested at 180 by 180 through the URL parser before display.
					String headUrl = OssFileUrlParser.parseOssFileUrl(
							model.getUser_headicon(), 180, 180);
					MyApp.getCCBmp().display(holder.headIv, headUrl);
				}
				// Opens the author's profile using the post's user id.
				holder.headIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyCollectionActivity.this,
								MsgUserDataActivity.class);
						intent.putExtra("target_user_id", model.getUser_id());
						startActivityForResult(intent, 1);
					}
				});
				holder.pariseCountTv.setText(String.valueOf(model
						.getPraise_count()));
				holder.commentCountTv.setText(String.valueOf(model
						.getComment_count()));
				// Hidden by default; for photo posts the posted runnable below may show it.
				holder.tv_comtent_more.setVisibility(View.GONE);
				if (model.getPost_type() == 0) {// 动态
					holder.llPostShare.setVisibility(View.GONE);
					holder.llPostArticle.setVisibility(View.GONE);
					// post_type 0 content is cast to the photo type, which holds the text and the
					// photo list.
					EmPhotoPost photoPost = (EmPhotoPost) model.getContent();
					if (photoPost != null) {
						holder.llPostDynamic.setVisibility(View.VISIBLE);
						String data = photoPost.getData();
						if (data != null) {
							holder.postContentTv.setText(data);
							final ViewHolder holder1 = holder;
							// Runs after layout, when getLineCount reflects the wrapped text; more
							// than 3 lines shows the more indicator.
							holder.postContentTv.post(new Runnable() {
								@Override
								public void run() {
									if (holder1.postContentTv.getLineCount() > 3) {
										holder1.tv_comtent_more.setVisibility(View.VISIBLE);
									} else {
										holder1.tv_comtent_more.setVisibility(View.GONE);
									}
								}
							});
						}
						List<String> photoes = photoPost.getPhotoes();
						// With photos the grid is rebuilt and resized; without them the photo
						// block is hidden.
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
				} else if (model.getPost_type() == 1) {// 分享
					holder.llPostDynamic.setVisibility(View.GONE);
					holder.llPostShare.setVisibility(View.VISIBLE);
					holder.llPostArticle.setVisibility(View.GONE);
					EmSharePost sharePost = (EmSharePost) model.getContent();
					if (sharePost != null) {
						holder.llPostShare.setVisibility(View.VISIBLE);
						if (sharePost.getTitle() != null) {
							holder.postContentTv.setText(sharePost.getTitle());
						}
						if (sharePost.getImg() != null) {
							String imgUrl = OssFileUrlParser
									.parseOssFileUrl(sharePost.getImg(), 100,
											100);
							MyApp.getCCBmp().display(holder.shareImgIv, imgUrl);
						}
						if (sharePost.getDesc() != null) {
							holder.shareDescTv.setText(sharePost.getDesc());
						}
					} else {
						holder.llPostShare.setVisibility(View.GONE);
					}
				} else if (model.getPost_type() == 2) {// 文章
					holder.llPostDynamic.setVisibility(View.GONE);
					holder.llPostShare.setVisibility(View.GONE);
					holder.llPostArticle.setVisibility(View.VISIBLE);
					EmArticalPost articalPost = (EmArticalPost) model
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
										.parseOssFileUrl(emArtical.getImg(),
												250, 250);
								MyApp.getCCBmp().display(holder.articleImgIv,
										imgUrl);
							}
						}
					} else {
						holder.llPostArticle.setVisibility(View.GONE);
					}
				} else if (model.getPost_type() == 3) {
					holder.llPostDynamic.setVisibility(View.GONE);
					holder.llPostShare.setVisibility(View.GONE);
					holder.llPostArticle.setVisibility(View.GONE);
					holder.llVideo.setVisibility(View.VISIBLE);
					final EmVedioPost emSharePost = (EmVedioPost) model
							.getContent();
					if (emSharePost != null) {
						String data = emSharePost.getData();
						if (data != null) {
							holder.postContentTv.setText(data);
						}
						if (emSharePost.getImg() != null) {
							String imgUrl = OssFileUrlParser.parseOssFileUrl(emSharePost.getImg(), 250, 250);
							MyApp.getCCBmp().display(holder.ivVideo, imgUrl);
						}
						holder.ivVideo
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent intent = new Intent();
										intent.setClass(
												MyCollectionActivity.this,
												PlayVedioActivity.class);
										intent.putExtra("bgUrl", emSharePost.getImg());
										intent.putExtra("romoteUrl", emSharePost.getMediafile());
										startActivityForResult(intent, 1);

									}
								});

					}
				}
			} else {
				// The hint fills the screen below the header, using height from getDiaplay, but
				// only after data has been set once.
				if (isShow) {
					holder.rl_hint_collection.setVisibility(View.VISIBLE);
					holder.rl_hint_collection
							.setLayoutParams(new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, height));
				} else {
					holder.rl_hint_collection.setVisibility(View.GONE);
				}
				holder.ll_post_top.setVisibility(View.GONE);
				holder.llPostTag.setVisibility(View.GONE);
				holder.llCircleTitle.setVisibility(View.GONE);
				holder.llVideo.setVisibility(View.GONE);
			}
			return convertView;
		}
	}

	/**
	 * Handles the page 0 response for both the first load and pull-to-refresh.
	 */
	private class CollectionAjaxCallBack extends BaseAjaxCallBack<String> {
		@Override
		protected void onMySuccess(String result) {
			// The refresh header and loading overlay are closed before parsing, so neither stays
			// up after a bad response.
			xlv_post.stopRefresh();
			dialog.dismiss();
			try {
				JSONObject obj = JSON.parseObject(result);
				int code = obj.getIntValue("code");
				if (code == 0) {
					String array_json = obj.getString("data");
					List<Post> datas = JSON
							.parseArray(array_json, Post.class);
					// Same full-page rule as loadMoreData: a full first page moves page from 0 to
					// 1 and turns on load-more.
					if (datas.size() >= pagecount) {
						xlv_post.setPullLoadEnable(true);
						page++;
					} else {
						xlv_post.setPullLoadEnable(false);
					}
					// Replaces the list object; the adapter receives this same reference, so later
					// appends and removals share it.
					postList = datas;
					adapter.setPostList(postList);
					adapter.notifyDataSetChanged();
				} else {
					// A non-zero code keeps the old list and shows the server's msg.
					String msg = obj.getString("msg");
					com.selsavan.tools.T.ShortToast(msg);
				}
			} catch (Exception e) {
				com.selsavan.tools.T.ShortToast(e.getMessage());
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			// Any network failure shows a generic retry message and closes both the refresh header
			// and the overlay.
			com.selsavan.tools.T.ShortToast("网络信号不给力，请您稍后再试");
			xlv_post.stopRefresh();
			dialog.dismiss();
		}
	}

}
