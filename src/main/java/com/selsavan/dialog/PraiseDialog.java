/*
 * Shows a brief, non-cancelable popup with an optional message, which closes itself shortly after
 * it appears. show(String) posts a delayed message to a Handler, and the Handler dismisses the
 * dialog when that message arrives.
 */
package com.selsavan.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.selsavan.R;

import java.util.Timer;
import java.util.TimerTask;


public class PraiseDialog extends Dialog {

	private TextView tv_desc;
	public PraiseDialog(Context context) {
		super(context, R.style.dialogstyle6);
		setContentView(R.layout.layout_dialog_praise);
		// Not cancelable, so the back key and outside taps do not close it; only the handler's
		// dismiss does.
		setCancelable(false);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		getWindow().setWindowAnimations(R.style.dialoganimstyle2);
	}
	
	public void show(String desc){
		// A null desc keeps the text already in the view, which is the layout default or the text
		// from the last call.
		if(desc!=null){
			tv_desc.setText(desc);
		}
		// closes the dialog again after a short delay
		Message message = new Message();
		message.what = 1;
		handler.sendMessageDelayed(message, 800);
		super.show();
	}

	/**
	 * Created without a Looper, so it binds to the thread that builds the dialog; dismiss then
	 * runs there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dismiss();
			}
		}
	};
	private int i = 0;
	Timer timer = null;
	TimerTask task = null;

	/**
	 * TimerTask runs on a background thread, so it posts through the handler to dismiss on the UI
	 * thread. The first post comes after 800 ms, then another every 500 ms.
	 */
	private void verificationCodeSuccess() {
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		i = 1;
		timer.schedule(task, 800, 500);
	}
}
