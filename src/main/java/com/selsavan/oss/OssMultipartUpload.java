/*
 * Streams one InputStream to an object-storage address with a single fixed-length HTTP PUT,
 * writing it in 8 KB chunks. When given a Notifications, it reports whole-number percent progress
 * and checks the cancel flag before each chunk. The input is closed and the connection released
 * whether the upload succeeds, fails or is cancelled.
 */
package com.selsavan.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.selsavan.app.MyApp;
import com.selsavan.notications.Notifications;
import com.selsavan.util.HttpRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * 把一份数据上传到对象存储的一个地址（HTTP PUT），可以把进度报给通知栏。
 */
public class OssMultipartUpload {
	private static final int PART_SIZE = 8 * 1024;
	private String url;
	private InputStream input;
	private Notifications notification;

	public OssMultipartUpload(String url, InputStream input, Notifications notification) {
		this.url = url;
		this.input = input;
		this.notification = notification;
	}

	/** 分块写出数据，成功时返回文件的访问地址；通知栏上点了取消时停在下一块之前 */
	public String multipartUpload() throws ClientException, ServiceException, IOException {
		if (input == null) {
			throw new IOException("文件无法读取");
		}
		// 文件和内存里的数据都给得出余下的长度；数据一块一块读出写出，不整个读进内存
		int length = input.available();
		HttpURLConnection conn = HttpRequest.open(url, "PUT");
		conn.setDoOutput(true);
		// Fixed-length mode streams the body without buffering it, but exactly length bytes must
		// then be written.
		conn.setFixedLengthStreamingMode(length);
		try {
			OutputStream out = conn.getOutputStream();
			byte[] part = new byte[PART_SIZE];
			int lastProgress = -1;
			long sent = 0;
			int len;
			while ((len = input.read(part)) != -1) {
				// 通知栏上点了取消：不再写下去，上传作废
				if (notification != null && notification.isCancelled()) {
					throw new IOException("任务已取消");
				}
				out.write(part, 0, len);
				sent += len;
				// The math is done in long so that sent*100 cannot overflow on large files; 409600
				// of 1638400 bytes gives 25, and empty input never gets here because read returns
				// -1 at once.
				int progress = (int) (sent * 100 / length);
				// The notification is redrawn only when the whole-number percent changes, so it is
				// updated at most 101 times instead of once per chunk.
				if (notification != null && progress != lastProgress) {
					notification.setProcessNotify(MyApp.getContext(), progress);
					lastProgress = progress;
				}
			}
			out.close();
			int code = conn.getResponseCode();
			// Any status outside 2xx, for example 403, becomes an IOException.
			if (code / 100 != 2) {
				throw new IOException("上传失败:" + code);
			}
			return url;
		} finally {
			// Because of this finally block, callers do not close the stream themselves, even
			// after a cancel or an error.
			conn.disconnect();
			input.close();
		}
	}
}
