/*
 * Searches the posts of one circle as the user types, showing the results in a pull-to-refresh
 * list whose header holds the result count. Each non-blank text change stores the trimmed text in
 * searchchar and posts a first-page request. Pulling up to load more posts the next page with the
 * same keyword. Both response handlers drop any reply whose captured keyword no longer equals
 * searchchar, so older replies cannot overwrite newer results. Tapping a row opens a detail screen
 * chosen by the post's type.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.ArticleAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.model.Post;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.List;

public class SearchArticlescrapActivity extends BaseActivity implements
		View.OnClickListener {
	private XListView xlvCircle;
	private ImageView clean;
	private EditText editText;
	/**
	 * Current search text; null after the box is cleared, and compared against each response's
	 * keyword to drop out-of-date replies.
	 */
	private String searchchar;
	private ArticleAdapter adapter;
	/**
	 * Index of the next page to request: reset to 0 by a new search and raised by one after each
	 * full page.
	 */
	private int page;
	/**
	 * Page size sent to the server, and also the threshold for deciding that more pages may exist.
	 */
	private int pagecount = 20;
	/**
	 * Posts on screen: replaced by a first-page reply and extended by load-more replies; stays
	 * null until the first successful search.
	 */
	private List<Post> contents;
	private TextView tv_page_count;
	private int page_count;
	private long circle_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_searcharticlescrap);
		// Defaults to 0 when the starting intent carries no circle_id.
		circle_id = getIntent().getLongExtra("circle_id", 0);
		initView();
	}

	/**
	 * Starts a search from page 0 for the current keyword and hands the keyword to the callback so
	 * a later reply can be checked against it.
	 */
	private void requesrData() {
		page = 0;
		String url = "http://api.example/AppServer/circle/searchPost";
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circle_id + "");
		params.put("searchchar", searchchar);
		params.put("page", page + "");
		params.put("pagecount", pagecount + "");
		MyApp.getApiClient().post(url, params, new MyBaseAjaxCall(searchchar));
	}

	private class MyBaseAjaxCall extends BaseAjaxCallBack<String> {

		private final String keyword;

		MyBaseAjaxCall(String keyword) {
			this.keyword = keyword;
		}

		@Override
		protected void onMySuccess(String result) {
			// Stopped before the keyword check, so the refresh indicator also ends when the reply
			// is out of date.
			xlvCircle.stopRefresh();
			// Drops the reply if the user cleared the box or typed something else since this
			// request was sent.
			if (searchchar == null || !searchchar.equals(keyword)) {
				return;
			}
			try {
				JSONObject obj = JSON.parseObject(result);
				int code = obj.getIntValue("code");
				String msg = obj.getString("msg");

				if (code == 0) {
					String strJson = obj.get("posts").toString();
					List<Post> posts = JSON.parseArray(strJson, Post.class);
					// 分页逻辑：如果加载到20条，说明可能还有，等待触发下一次分页查询
					if (posts.size() >= pagecount) {
						// A full page means more may follow. For example, 20 posts move page from
						// 0 to 1, so the next load more asks for page 1.
						page++;
						xlvCircle.setPullLoadEnable(true);
					} else {
						xlvCircle.setPullLoadEnable(false);
					}
					// A first-page reply replaces the list instead of appending to it.
					contents = posts;
					adapter.setPosts(contents);
					adapter.setKeyWord(searchchar);

					adapter.notifyDataSetChanged();
					page_count = contents.size();
					tv_page_count.setText("( "
							+ String.valueOf(contents.size()) + " )");
				} else {
					T.ShortToast(msg);
				}
			} catch (Exception e) {
				T.ShortToast(e.getMessage());
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Log.i("fail", String.valueOf(t));
			T.ShortToast("网络异常");
			xlvCircle.stopRefresh();
		}
	}

	private void initView() {

		clean = (ImageView) findViewById(R.id.iv_cancel_arc);
		clean.setOnClickListener(this);
		SelsaVanTextView cncle_tv_id = (SelsaVanTextView) findViewById(R.id.cncle_tv_id);
		cncle_tv_id.setOnClickListener(this);

		editText = (EditText) findViewById(R.id.searcher_et);
		editText.addTextChangedListener(new MyTextWatcher());

		initlv();
	}

	private void initlv() {
		xlvCircle = (XListView) findViewById(R.id.xlv_search_article);
		// searchchar is still null here; the keyword is set on the adapter after each successful
		// reply.
		adapter = new ArticleAdapter(getApplicationContext(), searchchar);
		View headerView = View.inflate(getApplicationContext(),
				R.layout.item_search_article_headerview, null);
		tv_page_count = (TextView) headerView.findViewById(R.id.tv_page_count);

		xlvCircle.addHeaderView(headerView);
		xlvCircle.setAdapter(adapter);
		xlvCircle.setXListViewListener(new MyIXListViewListener());
		xlvCircle.setOnItemClickListener(new MyItemClickListener());
		xlvCircle.setPullRefreshEnable(true);
		xlvCircle.setPullLoadEnable(false);
		xlvCircle.autoRefresh();
	}

	private class MyIXListViewListener implements XListView.IXListViewListener {

		@Override
		public void onRefresh() {
			// With no keyword there is nothing to search, so only the refresh indicator is
			// stopped.
			if (searchchar != null && !searchchar.equals("")) {
				loadFirstDataByDefault();
			} else {
				xlvCircle.stopRefresh();
			}

		}

		@Override
		public void onLoadMore() {
			loadMoreDataByDefault();
		}
	}

	public void loadFirstDataByDefault() {
		requesrData();
	}

	private void loadMoreDataByDefault() {
		loadMoreData();
	}

	/**
	 * Requests the page held in page for the current keyword. Its reply is appended to contents,
	 * which a first-page search must already have filled.
	 */
	private void loadMoreData() {
		String url = "http://api.example/AppServer/circle/searchPost";
		AjaxParams params = new AjaxParams();
		params.put("circle_id", circle_id + "");
		params.put("searchchar", searchchar);
		params.put("page", page + "");
		params.put("pagecount", pagecount + "");
		// Captured at send time so the reply can be dropped if the search text has changed since.
		final String keyword = searchchar;
		MyApp.getApiClient().post(url, params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				xlvCircle.stopLoadMore();
				if (searchchar == null || !searchchar.equals(keyword)) {
					return;
				}
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					String msg = obj.getString("msg");

					if (code == 0) {
						String strJson = obj.get("posts").toString();
						List<Post> posts = JSON.parseArray(strJson, Post.class);
						// 分页逻辑：如果加载到20条，说明可能还有，等待触发下一次分页查询
						if (posts.size() >= pagecount) {
							xlvCircle.setPullLoadEnable(true);
							page++;
						} else {
							xlvCircle.setPullLoadEnable(false);
						}
						// Appends to the current results. For example, 20 existing posts plus a
						// reply of 7 give 27 posts, and load more is then turned off.
						contents.addAll(posts);
						adapter.setPosts(contents);
						adapter.setKeyWord(searchchar);

						adapter.notifyDataSetChanged();
						page_count = contents.size();
						tv_page_count.setText(String.valueOf(page_count));
					} else {
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Unlike a failed first-page search, a failed load more turns paging off until the
				// next full page arrives.
				T.ShortToast("网络异常");
				// 分页逻辑：网络异常，停止分页读取
				xlvCircle.setPullLoadEnable(false);
			}
		});
	}

	/**
	 * 帖子条目事件
	 * 
	 */
	private class MyItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position,
				long arg3) {
			// The first two rows of the list come before the posts, so a click on either gives a
			// negative index and is ignored.
			position = position - 2;
			if (position >= 0) {
				Post model = contents.get(position);
				// Types 0 and 3 open the same detail screen with the whole post; type 1 passes
				// only the post and circle ids; type 2 opens the article screen. Other types do
				// nothing.
				if (model.getPost_type() == 0) {
					Intent intent = new Intent();
					intent.setClass(SearchArticlescrapActivity.this,
							PostDetailActivity.class);
					intent.putExtra("post_random", 0);
					intent.putExtra("post", model);
					intent.putExtra("isMember", 1);
					SearchArticlescrapActivity.this.startActivityForResult(
							intent, 1);
				} else if (model.getPost_type() == 1) {
					Intent intent = new Intent();
					intent.setClass(SearchArticlescrapActivity.this,
							SharePostCommentsActivity.class);
					intent.putExtra("post_id", model.getPost_id());
					intent.putExtra("circle_id", circle_id);
					intent.putExtra("post_random", 0);
					intent.putExtra("isMember", 1);
					SearchArticlescrapActivity.this.startActivityForResult(
							intent, 1);
				} else if (model.getPost_type() == 2) {
					Intent intent = new Intent();
					intent.setClass(SearchArticlescrapActivity.this,
							ArticleDetailActivity.class);
					intent.putExtra("post", model);
					intent.putExtra("post_random", 0);
					intent.putExtra("isMember", 1);
					SearchArticlescrapActivity.this.startActivityForResult(
							intent, 1);
				} else if (model.getPost_type() == 3) {
					Intent intent = new Intent();
					intent.setClass(SearchArticlescrapActivity.this,
							PostDetailActivity.class);
					intent.putExtra("post_random", 0);
					intent.putExtra("post", model);
					intent.putExtra("isMember", 1);
					SearchArticlescrapActivity.this.startActivityForResult(
							intent, 1);
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cancel_arc:
			// Clearing the text fires onTextChanged with an empty string, which resets the
			// results.
			editText.setText("");
			break;
		case R.id.cncle_tv_id:
			finish();
			break;
		}
	}

	/**
	 * 
	 * editText内容改变之后,监听器
	 * 
	 */
	public class MyTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			// Every non-blank change sends a new request, so several may be in flight at once;
			// only the reply matching the latest text is applied.
			String newText = s.toString().trim();
			if (newText != null && !newText.trim().equals("")) {
				try {
					clean.setVisibility(View.VISIBLE);
					searchchar = newText;
					requesrData();
				} catch (Exception e) {
					e.printStackTrace();

				}
			} else {
				// 清空帖子内容
				searchchar = null;
				// Clearing the box empties the list, turns load more off and hides the clear
				// button, and searchchar is set to null so any reply still pending is dropped.
				xlvCircle.setPullLoadEnable(false);
				if (contents != null) {
					contents.clear();
					adapter.setPosts(contents);
				}
				adapter.notifyDataSetChanged();
				tv_page_count.setText("0");
				clean.setVisibility(View.GONE);
			}

		}

	}

}
