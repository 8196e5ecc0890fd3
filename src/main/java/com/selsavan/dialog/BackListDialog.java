/*
 * Blacklist confirmation dialog. Cancel dismisses, while confirm calls the listener with 1 and
 * leaves the dialog open.
 */
package com.selsavan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.interfaces.DialogListener;

/**
 * 加入黑名单确认框。确定时回调1，由调用方在操作成功后关闭
 */
public class BackListDialog extends Dialog {

	public BackListDialog(Context context, final DialogListener listener) {
		super(context, R.style.dialogstyle);
		setContentView(R.layout.layout_dialog_confirm);
		((TextView) findViewById(R.id.tv_content)).setText("加入黑名单后，你将不再看到对方的动态，确定加入吗？");
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm does not dismiss, so the dialog stays up until the caller closes it, and
				// each tap calls the listener again.
				listener.retuenResult(1);
			}
		});
	}
}
