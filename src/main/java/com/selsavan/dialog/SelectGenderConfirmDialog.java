/*
 * Confirmation shown before the user's gender is fixed. Both buttons dismiss first and then report
 * with isError false, so a cancel is reported rather than silent.
 */
package com.selsavan.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.interfaces.SelsaVanMsgListener;

/**
 * 性别确认框：确定回调0，取消回调1
 */
public class SelectGenderConfirmDialog extends Dialog {

	public SelectGenderConfirmDialog(Activity activity, final SelsaVanMsgListener listener) {
		super(activity, R.style.dialogstyle);
		setContentView(R.layout.layout_dialog_confirm);
		((TextView) findViewById(R.id.tv_content)).setText("性别设置后不能修改，确定吗？");
		// Unlike the other confirmation dialogs here, cancel also calls back, with 1.
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.retuenResult(1, false);
			}
		});
		findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				listener.retuenResult(0, false);
			}
		});
	}
}
