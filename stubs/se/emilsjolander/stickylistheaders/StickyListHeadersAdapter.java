// Stand-in for the StickyListHeaders library (se.emilsjolander.stickylistheaders): an adapter whose rows are grouped under headers.
package se.emilsjolander.stickylistheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyListHeadersAdapter extends ListAdapter {
	/** The header view of the group that the row at position belongs to. */
	View getHeaderView(int position, View convertView, ViewGroup parent);

	/** Rows with the same id share one header. */
	long getHeaderId(int position);
}
