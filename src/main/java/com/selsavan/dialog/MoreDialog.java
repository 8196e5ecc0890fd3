/*
 * Management menu for one post, with collect, a second owner-only action and report rows. The type
 * given at construction and the ids passed to show decide which rows appear. Rows 1 and 2 forward
 * 1 or 2 to the DialogListener set by setDialogListener. The report row opens a ReportDialog that
 * shares the constructor's ReportDialogListener.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.DialogListener;
import com.selsavan.interfaces.ReportDialogListener;

public class MoreDialog extends Dialog {
	private Activity act;
	private TextView tv_manage1, tv_manage2, tv_manage3, tv_manage_cancel;
	private DialogListener mlistener = null;
	private ReportDialog reportDialog;
	private ReportDialogListener listener;
	private int type;
	private long post_id, target_user_id;
	
	public MoreDialog(Context context, int type,  ReportDialogListener listener) {
		super(context, R.style.dialogstyle);
		act = (Activity) context;
		this.type = type;
		this.listener = listener;

		reportDialog = new ReportDialog(act, listener);
		setContentView(R.layout.layout_dialog_circle_manage);
		init();
	}
	
	private void init() {
		tv_manage1 = (TextView) findViewById(R.id.tv_manage1);
		tv_manage2 = (TextView) findViewById(R.id.tv_manage2);
		tv_manage3 = (TextView) findViewById(R.id.tv_manage3);
		tv_manage_cancel = (TextView) findViewById(R.id.tv_manage_cancel);
		// setDialogListener must be called before the first two rows are tapped. These two clicks
		// do not close the dialog themselves.
		tv_manage1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mlistener.retuenResult(1);
			}
		});
		tv_manage2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mlistener.retuenResult(2);
			}
		});
		tv_manage3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reportDialog.show();
				dismiss();
			}
		});
		tv_manage_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public void show(long target_user_id, long post_id, int is_collection) {
		// Only types 1 and 3 offer the collect row. is_collection 0 shows the collect wording; any
		// other value shows the cancel-collect wording.
		if(type == 1 || type == 3)
		{
			tv_manage1.setVisibility(View.VISIBLE);
			if(is_collection == 0)
				tv_manage1.setText("收藏");
			else
				tv_manage1.setText("取消收藏");
		}
		else
		{
			tv_manage1.setVisibility(View.GONE);
		}

		// When target_user_id equals MyApp.getInstance().getUserId_2(), row 2 replaces the report
		// row.
		if (target_user_id == MyApp.getInstance().getUserId_2()) {
			tv_manage2.setVisibility(View.VISIBLE);
			tv_manage3.setVisibility(View.GONE);
		} else {
			tv_manage2.setVisibility(View.GONE);
			tv_manage3.setVisibility(View.VISIBLE);
		}
		
		this.target_user_id = target_user_id;
		this.post_id = post_id;
		super.show();
	}

	public void setDialogListener(DialogListener mlistener) {
		this.mlistener = mlistener;
	}
}
