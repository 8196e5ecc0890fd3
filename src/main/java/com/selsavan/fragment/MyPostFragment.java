/*
 * Fetches posts from the mine/getPost endpoint in pages of pagecount rows and shows them in an
 * XListView through MyPostAdapter. onCreateView builds the views, then requestData loads page 0. A
 * pull refresh repeats that and replaces postList, while a pull-up calls loadMoreData, which
 * appends the next page. Both paths share page and postList: a full page moves page forward and
 * turns load-more on, and a short page turns it off, so load-more is offered only while the last
 * reply was full.
 */
package com.selsavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.MyPostAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.dialog.MoreDialog;
import com.selsavan.model.Post;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;

public class MyPostFragment extends Fragment {
	private Context mContext;
	private View mContextView;
	private XListView xlv_post;
	/**
	 * Rows asked for per request, and also the threshold: a reply with at least this many rows
	 * counts as a full page.
	 */
	private int pagecount = 10;
	private MyPostAdapter adapter;
	private MoreDialog moreDialog;
	private FirstLoadingDialog dialog;
	private int tempPosition;
	private List<Post> postList = new ArrayList<Post>();
	private int post_random = 0;
	/**
	 * Next page index to request; requestData resets it to 0 and it advances only after a full
	 * page arrives.
	 */
	private int page;
	private int height;

	/**
	 * Keeps the height for init, which passes it to MyPostAdapter.
	 */
	public MyPostFragment(int height) {
		super();
		this.height = height;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = getActivity().getApplicationContext();
		mContextView = inflater.inflate(R.layout.fragment_my_post, null);
		// init must run before requestData, because the reply callbacks use the dialog, xlv_post
		// and adapter that init creates.
		init();

		requestData();
		return mContextView;
	}

	private void init() {
		RelativeLayout rl_root = (RelativeLayout) mContextView.findViewById(R.id.rl_root);
		dialog = new FirstLoadingDialog(getActivity(), rl_root);
		// The loading dialog stays up until PostAjaxCallBack gets the first reply or a failure; it
		// dismisses the dialog in both cases.
		dialog.show();
		xlv_post = (XListView) mContextView.findViewById(R.id.xlv_post);
		adapter = new MyPostAdapter(getActivity(),this.height);
		xlv_post.setAdapter(adapter);
		xlv_post.setPullRefreshEnable(true);
		// Load-more starts off and is turned on only once a reply holds a full page.
		xlv_post.setPullLoadEnable(false);
		xlv_post.autoRefresh();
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

	private void loadMoreData() {
		String url = "http://app.sample.example/AppServer/mine/getPost";
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("row", pagecount + "");

		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				xlv_post.stopLoadMore();
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code == 0) {
						List<Post> datas;
						String array_json = obj.getString("data");
						datas = JSON.parseArray(array_json, Post.class);

						// With pagecount 10, a reply of 10 rows moves page from 1 to 2 and keeps
						// load-more on; a reply of 7 rows leaves page at 1 and turns load-more
						// off.
						if (datas.size() >= pagecount) {
							xlv_post.setPullLoadEnable(true);
							page++;
						} else {
							xlv_post.setPullLoadEnable(false);
						}
						// Appends to the rows already shown instead of replacing them.
						postList.addAll(datas);
						adapter.setData(postList);
					} else {
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				T.ShortToast("网络信号不给力，请您稍后再试");
				xlv_post.stopLoadMore();
			}
		});

	}

	/**
	 * Restarts paging from page 0; PostAjaxCallBack replaces postList with the reply.
	 */
	private void requestData() {
		page = 0;
		String url = "http://app.sample.example/AppServer/mine/getPost";
		AjaxParams params = new AjaxParams();
		params.put("page", page + "");
		params.put("row", pagecount + "");
		MyApp.getApiClient().post(url, params, new PostAjaxCallBack());

	}
	/**
	 * Callback for the first-page request. It closes both the loading dialog and the refresh
	 * header on success and on failure, so neither stays on screen.
	 */
	private class PostAjaxCallBack extends BaseAjaxCallBack<String> {

		@Override
		protected void onMySuccess(String result) {
			dialog.dismiss();
			xlv_post.stopRefresh();
			try {
				JSONObject obj = JSON.parseObject(result);
				int code = obj.getIntValue("code");
				if (code == 0) {
					List<Post> datas;
					String array_json = obj.getString("data");
					datas = JSON.parseArray(array_json, Post.class);

					if (datas.size() >= pagecount) {
						xlv_post.setPullLoadEnable(true);
						page++;
					} else {
						xlv_post.setPullLoadEnable(false);
					}
					// Replacing the list means a pull refresh drops any rows that loadMoreData
					// appended earlier.
					postList = datas;
					adapter.setData(postList);
					adapter.notifyDataSetChanged();
				} else {
					String msg = obj.getString("msg");
					T.ShortToast(msg);
				}
			} catch (Exception e) {
				// Reached when the reply is not valid JSON or its data array cannot be parsed, so
				// a bad body does not crash the fragment.
				T.ShortToast(e.getMessage());
			}

		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			T.ShortToast("网络信号不给力，请您稍后再试");
			xlv_post.stopRefresh();
			dialog.dismiss();
		}
	}

}
