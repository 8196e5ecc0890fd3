// Stand-in for the StickyListHeaders library with pull-to-refresh (se.emilsjolander.stickylistheaders): refresh and load-more requests.
package se.emilsjolander.stickylistheaders;

public interface IXListViewListener {
	void onRefresh();

	void onLoadMore();
}
