/*
 * Shows the web page given by the url extra under the title extra, with JavaScript enabled and
 * links kept inside this WebView. The back key steps through the page history before closing the
 * screen.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selsavan.R;

/**
 * 打开分享的网页
 */
public class ShareWebActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_web);
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.activity_name)).setText(getIntent().getStringExtra("title"));
		webView = (WebView) findViewById(R.id.web_view_id);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// A null or blank url leaves the view empty instead of loading anything.
		if (url != null && !url.trim().equals("")) {
			webView.loadUrl(url.trim());
		}
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the WebView when the screen goes away.
		webView.destroy();
		super.onDestroy();
	}
}
