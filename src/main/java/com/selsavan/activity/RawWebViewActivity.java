/*
 * Loads the pushed message named by the "messageid" extra through CommonMsgManager while a loading
 * view covers fl_root, and titles the page from the "title" extra. On success it wraps the
 * message's HTML in a style block and renders it in the WebView; on error it shows the returned
 * text as a toast and closes. The WebView is paused and resumed with the activity and destroyed
 * with it.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.dialog.ViewLoadingDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.PushMessage;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.tools.T;

public class RawWebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_raw_webview_activity);
		findViewById(R.id.rl_back_icon).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.web_view_id);
		titleTv = (TextView) findViewById(R.id.activity_title);
		String titile = getIntent().getStringExtra("title");
		messageId = getIntent().getLongExtra("messageid", 0);
		titleTv.setText(titile);
		webView.setWebChromeClient(new WebChromeClient());
		FrameLayout flRoot = (FrameLayout) findViewById(R.id.fl_root);
		viewDlg = new ViewLoadingDialog(this, flRoot);
		viewDlg.show();
		CommonMsgManager.getMessgae(messageId, new SelsaVanMsgListener() {

			@Override
			public void retuenResult(Object data, boolean isError) {
				// The loading view is dismissed on both outcomes, before the result is looked at.
				viewDlg.dismiss();
				if (!isError) {
					// On success data is a PushMessage; on error it is a String message.
					PushMessage message = (PushMessage) data;
					if (message != null) {
						if (message.getContent() != null) {
							// The style block pads the body by 10px with border-box sizing, hides
							// horizontal overflow, and stretches images inside the listed parent
							// tags to full width with automatic height.
							String content = "<style type='text/css'>" + "body{width:100%;height:auto;padding:10px;margin:0;box-sizing: border-box; " + "overflow-x: hidden; } " + "li > img, a > img, ol > img, th > img, ul > img, samp > img, br > img," + "link > img, div > img, span > img," + " strong > img,"
									+ "td > img, p > img{" + "width:100%;" + "height:auto;" + "margin-bottom:5px;" + "}" + "</style>"
									+ message.getContent();
							webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
						}
					}

				} else {
					String msg = (String) data;
					T.ShortToast(msg);
					finish();
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		// The cache is cleared and the WebView destroyed before super.onDestroy().
		webView.clearCache(true);
		webView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		webView.onResume();
		super.onResume();
	}

	@Override
	protected void onPause() {
		webView.onPause();
		super.onPause();
	}

	private TextView titleTv;
	private WebView webView;
	private long messageId = 0;
	private ViewLoadingDialog viewDlg;
}
