/*
 * Self-update flow. showWaitDialog must run before downloadTheFile, because the download callbacks
 * dismiss and update progressDialog. downloadTheFile saves the package to the app's external files
 * directory on a new thread through HttpRequest.downLoadFile. Then, on the UI thread, it either
 * opens the installer or reports failure to the listener. isNetworkAvailable separately classifies
 * the connection as none, mobile or Wi-Fi.
 */
package com.selsavan.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.selsavan.interfaces.FileDownloadListner;
import com.selsavan.interfaces.SelsaVanMsgListener;

import java.io.File;

/**
 * 下载新版本安装包并打开安装界面。下载失败时在主线程通过listener报告错误。
 */
public class MyAutoUpdate {
	private Activity activity;
	private SelsaVanMsgListener listener;
	private ProgressDialog progressDialog;

	public MyAutoUpdate(Activity activity, SelsaVanMsgListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	/** 0 没有网络，1 移动网络，2 WiFi */
	public static int isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Any connected type other than Wi-Fi, such as Ethernet, counts as 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
	}

	public void showWaitDialog() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本...");
		progressDialog.setCancelable(false);
		progressDialog.setMax(100);
		progressDialog.show();
	}

	public void downloadTheFile(final String url) {
		// Each download writes to the same file name, replacing an earlier package.
		final String fileName = new File(activity.getExternalFilesDir(null), "selsavan.apk").getPath();
		new Thread() {
			public void run() {
				HttpRequest.downLoadFile(url, fileName, new FileDownloadListner() {

					public void onSuccess(final String filePath) {
						// Callbacks arrive on the download thread, so dialog and activity work is
						// posted to the UI thread.
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setDataAndType(Uri.fromFile(new File(filePath)),
										"application/vnd.android.package-archive");
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								activity.startActivity(intent);
							}
						});
					}

					public void onError(String message, int flag) {
						activity.runOnUiThread(new Runnable() {
							public void run() {
								progressDialog.dismiss();
								// The error text and flag from the download are not passed on; the
								// listener gets a fixed message with isError true.
								if (listener != null)
									listener.retuenResult("下载新版本失败", true);
							}
						});
					}

					public void onProgress(int progress, int total) {
						// Unlike the other callbacks, this runs on the download thread. Long math
						// keeps progress*100 from overflowing int; for example, 3,000,000 of
						// 12,000,000 bytes gives 25. An unknown length (-1) leaves the bar
						// unchanged.
						if (total > 0)
							progressDialog.setProgress((int) (progress * 100L / total));
					}
				});
			}
		}.start();
	}
}
