/*
 * Delete confirmation for a community news item. Cancel only dismisses; confirm dismisses and then
 * calls the listener with 1.
 */
package com.selsavan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.interfaces.DialogListener;

/**
 * 删除社区要闻确认框，确定时回调1，删除由调用方完成
 */
public class DeleteNewsDialog extends Dialog {

	public DeleteNewsDialog(Context context, final DialogListener listener) {
		super(context, R.style.dialogstyle);
		setContentView(R.layout.layout_dialog_confirm);
		((TextView) findViewById(R.id.tv_content)).setText("确定删除这条要闻吗？");
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is closed before the listener runs, so the caller never has to
				// dismiss it.
				dismiss();
				listener.retuenResult(1);
			}
		});
	}
}
