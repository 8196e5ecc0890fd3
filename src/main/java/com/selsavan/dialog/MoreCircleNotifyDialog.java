/*
 * Two-button sheet with a window animation style. The cancel button just closes it; the clear
 * button sends ("", false) to the listener passed in, if any, and then closes it.
 */
package com.selsavan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.selsavan.R;
import com.selsavan.interfaces.SelsaVanMsgListener;

public class MoreCircleNotifyDialog extends Dialog{

	public MoreCircleNotifyDialog(Context context, final SelsaVanMsgListener rcListener) {
		super(context, R.style.dialogstyle3);
		listener = rcListener;
		setContentView(R.layout.layout_more_circle_notify_dialog);
		getWindow().setWindowAnimations(R.style.dialoganimstyle);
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
	
	/**
	 * Set in the constructor. A null value is allowed and skips the callback.
	 */
	private SelsaVanMsgListener listener;
	
	
}
