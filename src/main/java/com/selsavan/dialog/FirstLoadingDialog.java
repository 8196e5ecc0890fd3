/*
 * Overlays a loading view on a given RelativeLayout and keeps it there for at least 800 ms. show
 * attaches the view and starts a timer thread. The view is removed only after both the timer
 * message and the caller have reached dismiss.
 */
package com.selsavan.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.selsavan.R;

public class FirstLoadingDialog{
	private View view;
	private Activity activity;
	private boolean isTimover = true;
	private Thread thread = null;
	private boolean isLoadOver = false;
	private RelativeLayout rootView;
	
	public FirstLoadingDialog(Activity actity, RelativeLayout root) {
		this.activity = actity;
		view = LayoutInflater.from(activity).inflate(R.layout.layout_first_load,  null);
		rootView = root;
	}
	
	public void show(){
		rootView.removeView(view);
		rootView.addView(view);
		isLoadOver = false;
		isTimover = false;
        thread = new Thread(){
    		@Override
    		public void run() {
    			try {
    				Thread.sleep(800);
    				handler.sendMessage(handler.obtainMessage(0, this));
    			} catch (Exception e) {
    				
    			}
    		}
    	};
    	thread.start();
	}
	
	public void dismiss(){
		// The first of the two calls only sets isLoadOver. The second call, with isTimover also
		// true, removes the view.
		if(isTimover && isLoadOver){
			rootView.removeView(view);
		}
		isLoadOver = true; 
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Ignores timer messages left over from earlier show calls.
			if (msg.obj == thread) {
				isTimover = true;
				dismiss();
			}
		}
	};
}
