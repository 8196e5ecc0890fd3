/*
 * Fetches pages of comment records from a server endpoint and shows them in a pull-to-refresh
 * list. Each row lists inner comments under a summary of the post they belong to. onCreateView
 * inflates the layout, wires the list in init and starts the first request. requestData reloads
 * from page 0 and replaces the data, while LoadMoreData fetches the page held in the shared page
 * counter and appends to it. Both callbacks parse the reply with fastjson into CommentResponed,
 * turn load-more on or off depending on whether a full page came back, and hand the shared
 * modelList to CommentAdapter; tapping a row or an inner comment opens a detail screen chosen by
 * post type.
 */
package com.selsavan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.selsavan.R;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.PostDetailActivity;
import com.selsavan.activity.SharePostCommentsActivity;
import com.selsavan.adapter.MyCommentInnerAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.model.CommentData;
import com.selsavan.model.CommentResponed;
import com.selsavan.model.EmArticalPost;
import com.selsavan.model.EmPhotoPost;
import com.selsavan.model.EmSharePost;
import com.selsavan.model.EmVedioPost;
import com.selsavan.model.InnerComment;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.widgets.CircularImage;
import com.selsavan.widgets.MyListView;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;
import java.util.List;

public class MyCommentFragment extends Fragment {
	private View mContextView;
	private Context mContext;
	private FirstLoadingDialog dialog;
	/**
	 * Rows shown by the adapter. requestData assigns it and LoadMoreData extends it, so it stays
	 * null until the first successful refresh.
	 */
	private List<CommentData> modelList;
	// 请求服务器
	private String url;
	/**
	 * page is the index of the next page to request; a refresh resets it to 0, and it advances
	 * only after a full page arrives. pagecount is both the row count sent as "row" and the size
	 * that counts as a full page.
	 */
	private int page, pagecount = 10;
	// 帖子L集合
	private XListView xlv_post;
	// 帖子Listviewadapter
	private CommentAdapter commentAdapter;
	/**
	 * Pixel height given to the placeholder row when there are no comments, so the empty view can
	 * fill the list area.
	 */
	private int height;

	/**
	 * The height is only stored here; getView uses it later for the empty-state row.
	 */
	public MyCommentFragment(int height) {
		this.height = height;
	}

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		// The adapter uses this application context to inflate rows and build inner adapters,
		// while navigation uses getActivity() directly.
		mContext = getActivity().getApplicationContext();

		mContextView = inflater.inflate(R.layout.fragment_my_comment, null);
		rl_no_comment = (RelativeLayout) mContextView
				.findViewById(R.id.rl_no_comment);
		// init must run before requestData, because the response callback uses xlv_post, dialog
		// and commentAdapter, which init creates.
		init();
		requestData();
		return mContextView;
	}

	private RelativeLayout rl_no_comment;

	private void init() {
		url = "http://app.example/AppServer/mine/getComment";
		RelativeLayout rl_root = (RelativeLayout) mContextView
				.findViewById(R.id.rl_root);
		// The loading dialog covers the root layout until the first refresh succeeds or fails;
		// both outcomes dismiss it.
		dialog = new FirstLoadingDialog(getActivity(), rl_root);
		dialog.show();
		xlv_post = (XListView) mContextView.findViewById(R.id.xlv_post);
		commentAdapter = new CommentAdapter();
		xlv_post.setAdapter(commentAdapter);
		xlv_post.setPullRefreshEnable(true);
		// Load-more stays off until a response returns a full page, and that same success branch
		// assigns modelList, so LoadMoreData is not reachable before the list exists.
		xlv_post.setPullLoadEnable(false);
		xlv_post.autoRefresh();
		xlv_post.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				requestData();
			}

			@Override
			public void onLoadMore() {
				LoadMoreData();
			}
		});
	}

	private void requestData() {
		// A refresh always restarts from page 0, and its result replaces the list instead of
		// appending to it.
		page = 0;
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("row", pagecount + "");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				// The refresh indicator and dialog are stopped before parsing, so they close even
				// when the reply carries an error code or fails to parse.
				xlv_post.stopRefresh();
				int code;
				dialog.dismiss();
				try {
					CommentResponed responed = JSON.parseObject(result,
							CommentResponed.class);
					code = responed.getCode();
					if (code == 0) {
						List<CommentData> data = responed.getData();
						// A full page means more rows may follow. With pagecount 10, a reply of 10
						// rows enables load-more and moves page to 1, while a reply of 7 rows
						// disables it and leaves page at 0.
						if (data.size() >= pagecount) {
							xlv_post.setPullLoadEnable(true);
							page++;
						} else {
							xlv_post.setPullLoadEnable(false);
						}
						// The adapter receives this same list object, so later addAll calls in
						// LoadMoreData change what it shows.
						modelList = data;
						commentAdapter.setModelList(modelList);
						commentAdapter.notifyDataSetChanged();
					} else {
						String msg = responed.getMsg();
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				T.ShortToast("网络信号不给力，请您稍后再试");
				xlv_post.stopRefresh();
				dialog.dismiss();
			}
		});
	}

	/**
	 * Requests the page stored by the last full response without resetting it. It runs only
	 * through the load-more gesture, which is enabled only after a full page has arrived.
	 */
	private void LoadMoreData() {
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("row", pagecount + "");
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xlv_post.stopLoadMore();
				int code;
				try {
					CommentResponed responed = JSON.parseObject(result,
							CommentResponed.class);
					code = responed.getCode();
					if (code == 0) {
						ArrayList<CommentData> data = responed.getData();
						// Same full-page rule as a refresh: each full page advances page by one.
						// After pages 0 and 1 each come back with 10 rows, the next request asks
						// for page 2.
						if (data.size() >= pagecount) {
							xlv_post.setPullLoadEnable(true);
							page++;
						} else {
							xlv_post.setPullLoadEnable(false);
						}
						// Appends to the list the adapter already holds; setModelList is called
						// again but hands over the same object.
						modelList.addAll(data);
						commentAdapter.setModelList(modelList);
						commentAdapter.notifyDataSetChanged();

					} else {
						String msg = responed.getMsg();
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				// Unlike the refresh failure handler, this one also runs the base class handling
				// before the toast.
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络信号不给力，请您稍后再试");
				xlv_post.stopLoadMore();
			}
		});
	}

	/**
	 * Binds CommentData records to item_my_comment rows and shows a single placeholder row when
	 * there is nothing to list.
	 */
	private class CommentAdapter extends BaseAdapter {
		private List<CommentData> modelList;

		public void setModelList(List<CommentData> modelList) {
			this.modelList = modelList;
		}

		@Override
		public int getCount() {
			// Returns 1 for a null or empty list, so the list gets exactly one row in which
			// getView draws the no-comment placeholder. Otherwise there is one row per comment
			// record.
			return modelList == null || modelList.size() == 0 ? 1 : modelList
					.size();
		}

		@Override
		public Object getItem(int position) {
			return modelList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			// A new row inflates the layout, looks up its views once and creates its own inner
			// adapter; recycled rows get that holder back from the view tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_my_comment, null);
				viewHolder.adapter = new MyCommentInnerAdapter(mContext);
				viewHolder.tv_comment_count = (SelsaVanTextView) convertView
						.findViewById(R.id.tv_comment_count);
				viewHolder.rl_type_0 = (RelativeLayout) convertView
						.findViewById(R.id.rl_type_0);
				viewHolder.tv_circle_icon = (SelsaVanTextView) convertView
						.findViewById(R.id.tv_circle_icon);
				viewHolder.tv_nickname = (SelsaVanTextView) convertView
						.findViewById(R.id.tv_nickname);
				viewHolder.rl_type_1 = (RelativeLayout) convertView
						.findViewById(R.id.rl_type_1);
				viewHolder.ci_post_headicon = (CircularImage) convertView
						.findViewById(R.id.ci_post_headicon);
				viewHolder.tv_post_nickname = (SelsaVanTextView) convertView
						.findViewById(R.id.tv_post_nickname);
				viewHolder.xlv_comment = (MyListView) convertView
						.findViewById(R.id.ll_comment);
				viewHolder.tv_content = (SelsaVanTextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.ll_have_comment = (LinearLayout) convertView
						.findViewById(R.id.ll_have_comment);
				viewHolder.rl_my_post_no_comment = (RelativeLayout) convertView
						.findViewById(R.id.rl_my_post_no_comment);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Placeholder case: the content group is hidden and the empty view is given full width
			// and the constructor height, so a height of 600 gives a 600-pixel-tall empty area.
			if (modelList == null || modelList.size() == 0) {
				viewHolder.ll_have_comment.setVisibility(View.GONE);
				viewHolder.rl_my_post_no_comment.setVisibility(View.VISIBLE);
				viewHolder.rl_my_post_no_comment
						.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, height));
			} else {
				viewHolder.ll_have_comment.setVisibility(View.VISIBLE);
				viewHolder.rl_my_post_no_comment.setVisibility(View.GONE);

				final CommentData model = modelList.get(position);
				ArrayList<InnerComment> comments = model.getComments();
				// The row's own inner adapter is refilled and reattached, so a recycled row drops
				// the comments of the record it showed before.
				viewHolder.adapter.setComments(comments);
				viewHolder.xlv_comment.setAdapter(viewHolder.adapter);
				viewHolder.adapter.notifyDataSetChanged();
				// Type 0 shows the circle-name group; type 1 shows the post author's name and
				// avatar, with the avatar loaded through the app's shared bitmap loader.
				if (model.getType() == 0) {
					viewHolder.rl_type_0.setVisibility(View.VISIBLE);
					viewHolder.rl_type_1.setVisibility(View.GONE);
					viewHolder.tv_nickname.setText(model.getCircle_name());
				} else if (model.getType() == 1) {
					viewHolder.rl_type_0.setVisibility(View.GONE);
					viewHolder.rl_type_1.setVisibility(View.VISIBLE);
					viewHolder.tv_post_nickname.setText(model
							.getPost_user_name());
					MyApp.getCCBmp().display(viewHolder.ci_post_headicon,
							model.getPost_user_headicon());
				}

				// Cleared first so a recycled row does not keep the previous record's post text
				// when the new post supplies none.
				viewHolder.tv_content.setText("");
				// post_content is cast according to post_type: 0 photo, 1 share, 2 article, 3
				// video. Each type reads a different text field and prefixes it with the
				// original-post label. A photo post's text is shown whenever it is non-null; the
				// other types also skip empty strings.
				if (model.getPost_type() == 0) {
					EmPhotoPost emPost = (EmPhotoPost) model.getPost_content();
					if (emPost != null && emPost.getData() != null) {

						viewHolder.tv_content.setText("原贴:  "
								+ emPost.getData());
					}
				} else if (model.getPost_type() == 1) {
					EmSharePost emPost = (EmSharePost) model.getPost_content();
					if (emPost != null && emPost.getDesc() != null
							&& !emPost.getDesc().equals("")) {

						viewHolder.tv_content.setText("原贴:  "
								+ emPost.getDesc());
					}
				} else if (model.getPost_type() == 2) {
					EmArticalPost emPost = (EmArticalPost) model
							.getPost_content();
					if (emPost != null && emPost.getContent() != null
							&& !emPost.getContent().equals("")) {

						viewHolder.tv_content.setText("原贴:  "
								+ emPost.getContent());
					}
				} else if (model.getPost_type() == 3) {
					EmVedioPost emPost = (EmVedioPost) model.getPost_content();
					if (emPost != null && emPost.getData() != null
							&& !emPost.getData().equals("")) {

						viewHolder.tv_content.setText("原贴:  "
								+ emPost.getData());
					}
				}
				// Concatenating an empty string turns the numeric count into text for setText.
				viewHolder.tv_comment_count.setText(model.getComment_count()
						+ "");
				// Each bind replaces the row listener and captures the current model, so a
				// recycled row opens the post it now shows.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Types 0 and 3 open PostDetailActivity and type 2 opens
						// ArticleDetailActivity, using the keys postid and circleid; type 1 opens
						// SharePostCommentsActivity with post_id and circle_id. Every case sends
						// hasload true. A circle_id of 0 sends type=dynamic instead of the circle
						// extras; for example, type 2 with circle_id 5 sends post_random 0 and
						// circleid 5.
						if (model.getPost_type() == 0) {
							Intent intent = new Intent(getActivity(),
									PostDetailActivity.class);
							intent.putExtra("hasload", true);
							if (model.getCircle_id() == 0) {
								intent.putExtra("type", "dynamic");
							} else {
								intent.putExtra("post_random", 0);
								intent.putExtra("circleid",
										model.getCircle_id());
							}
							intent.putExtra("postid", model.getPost_id());
							getActivity().startActivity(intent);
						} else if (model.getPost_type() == 1) {
							Intent intent = new Intent(getActivity(),
									SharePostCommentsActivity.class);
							intent.putExtra("hasload", true);
							if (model.getCircle_id() == 0) {
								intent.putExtra("type", "dynamic");
							} else {
								intent.putExtra("post_random", 0);
								intent.putExtra("circle_id",
										model.getCircle_id());
							}

							intent.putExtra("post_id", model.getPost_id());
							getActivity().startActivity(intent);
						} else if (model.getPost_type() == 2) {
							Intent intent = new Intent(getActivity(),
									ArticleDetailActivity.class);
							intent.putExtra("hasload", true);
							if (model.getCircle_id() == 0) {
								intent.putExtra("type", "dynamic");
							} else {
								intent.putExtra("post_random", 0);
								intent.putExtra("circleid",
										model.getCircle_id());
							}
							intent.putExtra("postid", model.getPost_id());
							getActivity().startActivity(intent);
						} else if (model.getPost_type() == 3) {
							Intent intent = new Intent(getActivity(),
									PostDetailActivity.class);
							intent.putExtra("hasload", true);
							if (model.getCircle_id() == 0) {
								intent.putExtra("type", "dynamic");
							} else {
								intent.putExtra("post_random", 0);
								intent.putExtra("circleid",
										model.getCircle_id());
							}
							intent.putExtra("postid", model.getPost_id());
							getActivity().startActivity(intent);
						}
					}
				});

			}
			// Taps on inner comments route the same way as the row listener. The record is looked
			// up by position in the adapter's list when the tap happens, not captured at bind
			// time.
			viewHolder.xlv_comment
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0,
								View arg1, int arg2, long arg3) {
							if (modelList.get(position).getPost_type() == 0) {
								Intent intent = new Intent(getActivity(),
										PostDetailActivity.class);
								intent.putExtra("hasload", true);
								if (modelList.get(position).getCircle_id() == 0) {
									intent.putExtra("type", "dynamic");
								} else {
									intent.putExtra("post_random", 0);
									intent.putExtra("circleid",
											modelList.get(position)
													.getCircle_id());
								}
								intent.putExtra("postid",
										modelList.get(position).getPost_id());
								getActivity().startActivity(intent);
							} else if (modelList.get(position).getPost_type() == 1) {
								Intent intent = new Intent(getActivity(),
										SharePostCommentsActivity.class);
								intent.putExtra("hasload", true);
								if (modelList.get(position).getCircle_id() == 0) {
									intent.putExtra("type", "dynamic");
								} else {
									intent.putExtra("post_random", 0);
									intent.putExtra("circle_id",
											modelList.get(position)
													.getCircle_id());
								}

								intent.putExtra("post_id",
										modelList.get(position).getPost_id());
								getActivity().startActivity(intent);
							} else if (modelList.get(position).getPost_type() == 2) {
								Intent intent = new Intent(getActivity(),
										ArticleDetailActivity.class);
								intent.putExtra("hasload", true);
								if (modelList.get(position).getCircle_id() == 0) {
									intent.putExtra("type", "dynamic");
								} else {
									intent.putExtra("post_random", 0);
									intent.putExtra("circleid",
											modelList.get(position)
													.getCircle_id());
								}
								intent.putExtra("postid",
										modelList.get(position).getPost_id());
								getActivity().startActivity(intent);
							} else if (modelList.get(position).getPost_type() == 3) {
								Intent intent = new Intent(getActivity(),
										PostDetailActivity.class);
								intent.putExtra("hasload", true);
								if (modelList.get(position).getCircle_id() == 0) {
									intent.putExtra("type", "dynamic");
								} else {
									intent.putExtra("post_random", 0);
									intent.putExtra("circleid",
											modelList.get(position)
													.getCircle_id());
								}
								intent.putExtra("postid",
										modelList.get(position).getPost_id());
								getActivity().startActivity(intent);
							}

						}
					});
			return convertView;
		}

	}

	/**
	 * Per-row cache of looked-up views plus the row's own inner comment adapter, stored as the row
	 * view's tag.
	 */
	private class ViewHolder {
		private RelativeLayout rl_type_0;
		private SelsaVanTextView tv_circle_icon;
		private SelsaVanTextView tv_nickname;
		private RelativeLayout rl_type_1;
		private CircularImage ci_post_headicon;
		private SelsaVanTextView tv_post_nickname;
		/**
		 * Created once per inflated row and reused for every record that row later shows.
		 */
		private MyCommentInnerAdapter adapter;
		private MyListView xlv_comment;
		private SelsaVanTextView tv_content;
		private SelsaVanTextView tv_comment_count;
		private LinearLayout ll_have_comment;
		private RelativeLayout rl_my_post_no_comment;
	}

}
