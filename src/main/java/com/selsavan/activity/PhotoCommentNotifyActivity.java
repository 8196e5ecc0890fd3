/*
 * Shows the stored comment notifications for one album in a pull-to-refresh list, reading pages of
 * up to pageCount messages from the app-wide message store by album id. The screen opens with an
 * automatic refresh that runs loadFirst. Each full page turns on load-more and advances the page
 * counter num, which loadMore then uses. When a comment detail or password screen returns with
 * result code 1, the matching message is deleted locally and from the store, and msgCount drops by
 * one. Leaving by the back key or the back icon reports the album id and remaining count to the
 * caller.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.adapter.PhotoCommentNotifyAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.model.JChildMessage;
import com.selsavan.pulltorefresh.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * <p>
 * Description:相片评论消息列表界面
 * </p>
 */

public class PhotoCommentNotifyActivity extends BaseActivity {

	private PhotoCommentNotifyAdapter notifyAdapter;
	private XListView xListView;

	/**
	 * List bound to the adapter: loadFirst replaces it, loadMore appends to it and
	 * removePhotoComment prunes it.
	 */
	private List<JChildMessage> messages = new ArrayList<JChildMessage>();
	private int pageCount = 20;
	/**
	 * Page index passed to the store. It is reset to 0 on refresh and advanced only after a full
	 * page arrives. Example: a first page of 20 makes it 1, while a page of 13 leaves it unchanged
	 * and disables load-more.
	 */
	private int num = 0;

	private long albumId = 0L;
	/**
	 * Count handed in by the caller, lowered once per deleted comment and sent back in setResult.
	 */
	private int msgCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_photo_comment_notify_activity);
		findViewById(R.id.rl_back_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						setResult();
					}
				});
		// Falls back to -1 when the caller gave no album id.
		albumId = getIntent().getLongExtra("assignid", -1L);
		String name = getIntent().getStringExtra("name");
		msgCount = getIntent().getIntExtra("msgcount", 0);
		xListView = (XListView) findViewById(R.id.xlv_comment);
		notifyAdapter = new PhotoCommentNotifyAdapter(this, albumId);
		xListView.setAdapter(notifyAdapter);

		TextView titleTv = (TextView) findViewById(R.id.activity_head_title_id);
		if (name != null) {
			// 设置标题
			titleTv.setText(name);
		}
		// 设置下拉刷新监听
		xListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				loadFirst();
			}

			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		xListView.setPullRefreshEnable(true); // 开启下拉刷新
		// Load-more stays off until loadFirst has seen a full page.
		xListView.setPullLoadEnable(false); // 关闭加载更多
		// autoRefresh fires onRefresh, which runs loadFirst, so no separate initial load is
		// needed.
		xListView.autoRefresh(); // 执行一次自动模拟刷新
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Back goes through setResult so the caller receives the count on every exit path.
	 */
	@Override
	public void onBackPressed() {
		setResult();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent OriginData) {

		if (resultCode == 1 && OriginData != null) {
			Bundle bundle = OriginData.getExtras();
			if (bundle != null) {
				String activityClass = bundle.getString("activityClass");
				// Only results from these two screens mean a comment was handled; any other result
				// is ignored.
				if (activityClass.equals("AlbumCommentDetialActivity")
						|| activityClass.equals("PassWordActivity")) {
					long photoId = bundle.getLong("photo_id");
					removePhotoComment(photoId);
					msgCount--;
					// 8: 相册相片评论消息类型
					if (msgCount == 0) {
						// At zero the album's whole entry is dropped from the store; otherwise the
						// count is decremented and the list reloaded from page 0 to match the
						// store.
						MyApp.getInstance().removeJmessageByAssignId(
								8, albumId);
					} else {
						MyApp.getInstance().decreaseJMessageCount(
								8, albumId,
								false);
						loadFirst();
					}
				}
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Description:加载初始数据
	 * </p>
	 * 
	 */
	private void loadFirst() {
		num = 0;
		final List<JChildMessage> msgs = loadMessage(albumId, num, pageCount);
		messages = msgs;
		notifyAdapter.setDatas(messages);
		// The page is read synchronously above. The thread only waits 200 ms, then stops the
		// refresh indicator on the UI thread and decides whether load-more stays on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						xListView.stopRefresh();
						// A page of exactly pageCount counts as full, so the following loadMore
						// may return nothing and then switch load-more off.
						if (msgs.size() >= pageCount) {
							xListView.setPullLoadEnable(true);
							num++;
						} else {
							xListView.setPullLoadEnable(false);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 
	 * <p>
	 * Description:加载更多数据
	 * </p>
	 * 
	 */
	private void loadMore() {
		final List<JChildMessage> msgs = loadMessage(albumId, num, pageCount);
		messages.addAll(msgs);
		notifyAdapter.setDatas(messages);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						xListView.stopLoadMore();
						if (msgs.size() >= pageCount) {
							xListView.setPullLoadEnable(true);
							num++;
						} else {
							xListView.setPullLoadEnable(false);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * 
	 * <p>
	 * Description:分页加载消息
	 * </p>
	 * 
	 */
	private List<JChildMessage> loadMessage(long albumId, int num, int pageCount) {
		// Starts empty so callers can use size() even when the store returns null.
		List<JChildMessage> msgs = new ArrayList<JChildMessage>();
		List<JChildMessage> datas = MyApp.getInstance()
				.getChildMessageByAssignId(albumId, num, pageCount);
		if (datas != null) {
			msgs = datas;
		}
		return msgs;
	}

	/**
	 * 
	 * <p>
	 * Description:移除图片评论消息
	 * </p>
	 * 
	 * @param photoId
	 */
	private void removePhotoComment(long photoId) {
		JChildMessage message = null;
		// Matches on the photo id, and removes only the first match.
		for (int i = 0; i < messages.size(); i++) {
			JChildMessage msg = messages.get(i);
			if (msg.getPhoto_id() == photoId) {
				message = msg;
				break;
			}
		}
		// With no match, neither the list nor the store changes.
		if (message != null) {
			messages.remove(message);
			notifyAdapter.setDatas(messages);

			// The store is cleared by the message's own id, not by the photo id.
			MyApp.getInstance().removeChildMessage(message.getId());
		}
	}

	/**
	 * 
	 * <p>
	 * Description:设置返回值
	 * </p>
	 * 
	 */
	private void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "PhotoCommentNotifyActivity"); // 返回给调用它的Activity
		bundle.putLong("assignid", albumId);
		bundle.putInt("msgcount", msgCount);
		intent.putExtras(bundle);
		// Result code 1 is the same code this screen's own onActivityResult accepts from its child
		// screens.
		setResult(1, intent);
		finish();
	}
}
