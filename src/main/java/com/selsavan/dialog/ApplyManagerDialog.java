/*
 * Shows a fixed layout of required document photo examples; the cancel icon is the only wired
 * control and it just dismisses the dialog.
 */
package com.selsavan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selsavan.R;

/**
 * 申请资料说明：需要上传的证件相片示例及要求
 */
public class ApplyManagerDialog extends Dialog {

	public ApplyManagerDialog(Context context) {
		super(context, R.style.dialogstyle);
		setContentView(R.layout.layout_dialog_apply_manager);
		findViewById(R.id.iv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
