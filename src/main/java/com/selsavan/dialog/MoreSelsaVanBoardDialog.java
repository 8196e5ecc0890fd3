/*
 * Reuses the circle-notify bottom sheet layout with its label text replaced. Cancel closes the
 * sheet; clear sends ("", false) to the constructor's listener when one was given, then closes it.
 */
package com.selsavan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.interfaces.SelsaVanMsgListener;

public class MoreSelsaVanBoardDialog extends Dialog{

	private TextView clearMoreTv;
	public MoreSelsaVanBoardDialog(Context context, final SelsaVanMsgListener rcListener) {
		super(context, R.style.dialogstyle3);
		setContentView(R.layout.layout_more_circle_notify_dialog);
		getWindow().setWindowAnimations(R.style.dialoganimstyle);
		
		clearMoreTv = (TextView)findViewById(R.id.clear_msg_tv);
		// The label is set in code because the same layout also backs the other notify sheets with
		// their own text.
		clearMoreTv.setText("清空消息");
		
		listener = rcListener;
		findViewById(R.id.btn_cancle).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				dismiss();
			}
		});
		
		findViewById(R.id.btn_clear_notify).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if(listener != null)
					listener.retuenResult("", false);
				
				dismiss();
			}
		});
	}
	
	private SelsaVanMsgListener listener;
}
