/*
 * Non-cancelable progress dialog with a 60-second watchdog. show starts a sleeping thread; if
 * dismiss has not interrupted it by then, the Handler sends ("", false) to the listener and closes
 * the dialog.
 */
package com.selsavan.dialog;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.selsavan.interfaces.SelsaVanMsgListener;

public class LoadProgressDialog extends ProgressDialog {
	private SelsaVanMsgListener listener;

	private Thread thread = null;
	private boolean hasDismiss = false;
	
	public LoadProgressDialog(Context context) {
		super(context);
		setCancelable(false);
	}
	
	public void setListener(SelsaVanMsgListener listener) {
		this.listener = listener;
	}
		
	@Override
	public void show() {
		thread = new Thread(){
			public void run() {
				try {
					Thread.sleep(60000);
					// Covers an interrupt that arrives just after the sleep ends.
					if(!this.isInterrupted())
						handler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			};
		};
		thread.start();
		hasDismiss = false;
		super.show();
	}
	
	@Override
	public void dismiss() {
		// hasDismiss and isShowing turn repeated dismiss calls into no-ops. Interrupting wakes the
		// sleep with an exception, so no timeout message is sent.
		if(!hasDismiss && isShowing()){
			if(thread != null && !thread.isInterrupted()){
				thread.interrupt();
				thread = null;
			}
			
			hasDismiss = true;
			super.dismiss();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(listener != null)
				listener.retuenResult("", false);
			if(!hasDismiss)
				dismiss();
		}
	};
}
