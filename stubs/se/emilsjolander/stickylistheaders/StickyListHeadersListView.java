// Stand-in for the StickyListHeaders library with pull-to-refresh (se.emilsjolander.stickylistheaders): a list whose groups show their header, with refresh and load more.
package se.emilsjolander.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView in which each group of rows (same header id) starts with the adapter's header view.
 * Pulling down at the top refreshes; pulling up at the end, or a click on the footer, loads more.
 * The listener is called once per request until stopRefresh / stopLoadMore.
 */
public class StickyListHeadersListView extends LinearLayout {
	private final ListView listView;
	private final TextView refreshView;
	private final TextView footerView;
	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	private boolean refreshing;
	private boolean loading;
	private float downY;

	public StickyListHeadersListView(Context context) {
		this(context, null);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		refreshView = new TextView(context);
		refreshView.setGravity(Gravity.CENTER);
		refreshView.setPadding(0, pad, 0, pad);
		refreshView.setText("正在刷新...");
		refreshView.setVisibility(GONE);
		addView(refreshView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		footerView.setPadding(0, pad, 0, pad);
		footerView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startLoadMore();
			}
		});
		listView.addFooterView(footerView);
		setPullLoadEnable(false);
	}

	public ListView getListView() {
		return listView;
	}

	public void addHeaderView(View view) {
		listView.addHeaderView(view);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		footerView.setVisibility(enable ? VISIBLE : GONE);
		footerView.setText(loading ? "正在加载..." : "查看更多");
	}

	/** Shows the refresh header and asks the listener to refresh. */
	public void autoRefresh() {
		if (!refreshing && listener != null) {
			refreshing = true;
			refreshView.setVisibility(VISIBLE);
			listener.onRefresh();
		}
	}

	public void stopRefresh() {
		refreshing = false;
		refreshView.setVisibility(GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footerView.setText("查看更多");
	}

	private void startLoadMore() {
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerView.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float pull = ev.getY() - downY;
			float threshold = 60 * getResources().getDisplayMetrics().density;
			int count = listView.getCount();
			if (pull > threshold && pullRefreshEnable && listView.getFirstVisiblePosition() == 0
					&& (listView.getChildCount() == 0 || listView.getChildAt(0).getTop() >= 0)) {
				autoRefresh();
			} else if (-pull > threshold && listView.getLastVisiblePosition() >= count - 1) {
				startLoadMore();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public void setAdapter(StickyListHeadersAdapter adapter) {
		listView.setAdapter(adapter == null ? null : new HeaderAdapter(adapter));
	}

	/** Puts the group's header view above the first row of each group. */
	private static class HeaderAdapter extends BaseAdapter {
		private final StickyListHeadersAdapter adapter;

		HeaderAdapter(StickyListHeadersAdapter adapter) {
			this.adapter = adapter;
		}

		public int getCount() {
			return adapter.getCount();
		}

		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout box = (LinearLayout) convertView;
			View[] parts;
			if (box == null) {
				box = new LinearLayout(parent.getContext());
				box.setOrientation(VERTICAL);
				parts = new View[2];
				box.setTag(parts);
			} else {
				parts = (View[]) box.getTag();
				box.removeAllViews();
			}
			// Headers scroll with their rows here; the library also pins the current group's
			// header over the top of the list.
			if (position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1)) {
				parts[0] = adapter.getHeaderView(position, parts[0], box);
				box.addView(parts[0]);
			}
			parts[1] = adapter.getView(position, parts[1], box);
			box.addView(parts[1]);
			return box;
		}
	}
}
