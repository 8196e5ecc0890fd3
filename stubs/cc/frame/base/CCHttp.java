// Stand-in for cc.frame.base.CCHttp of the outside cc.frame HTTP library, over HttpURLConnection.
package cc.frame.base;

import android.os.Handler;
import android.os.Looper;

import cc.frame.http.AjaxCallBack;
import cc.frame.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 每个请求在自己的线程里以表单方式 POST，结果在主线程上交给回调。
 */
public class CCHttp {
	private int timeout = 15 * 1000;
	private final List<Task> tasks = new ArrayList<Task>();
	private boolean cancelPending;

	/**
	 * 连接和读取的超时，单位毫秒。
	 */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		post(url, null, params, null, callBack);
	}

	/**
	 * headers 为附加的请求头（可为null）；contentType 为null时按表单编码发送。
	 */
	public void post(String url, Map<String, String> headers, AjaxParams params,
			String contentType, AjaxCallBack<String> callBack) {
		Task task = new Task(url, headers, params, contentType, callBack);
		synchronized (tasks) {
			if (cancelPending) {
				cancelPending = false;
				for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
					Task earlier = it.next();
					if (owner(earlier.callBack).equals(owner(callBack))) {
						earlier.cancel();
						it.remove();
					}
				}
			}
			tasks.add(task);
		}
		task.start();
	}

	/**
	 * 取消同一界面先前发出、还没收到回应的请求（断开连接，回调不再调用），在该界面发出下一个请求时生效；
	 * 界面按回调所在的顶层类区分，客户端是各界面共用的，别的界面的请求不受影响。
	 */
	public void cancle() {
		synchronized (tasks) {
			cancelPending = true;
		}
	}

	private static String owner(Object callBack) {
		String name = callBack == null ? "" : callBack.getClass().getName();
		return name.indexOf('$') < 0 ? name : name.substring(0, name.indexOf('$'));
	}

	private class Task extends Thread {
		private final String url;
		private final Map<String, String> headers;
		private final AjaxParams params;
		private final String contentType;
		private final AjaxCallBack<String> callBack;
		private volatile boolean cancelled = false;
		private volatile HttpURLConnection conn;

		Task(String url, Map<String, String> headers, AjaxParams params,
				String contentType, AjaxCallBack<String> callBack) {
			this.url = url;
			this.headers = headers;
			this.params = params;
			this.contentType = contentType;
			this.callBack = callBack;
		}

		void cancel() {
			cancelled = true;
			HttpURLConnection c = conn;
			if (c != null) {
				c.disconnect();
			}
		}

		@Override
		public void run() {
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				if (cancelled) {
					return;
				}
				conn.setConnectTimeout(timeout);
				conn.setReadTimeout(timeout);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType != null ? contentType
						: "application/x-www-form-urlencoded; charset=UTF-8");
				if (headers != null) {
					for (Map.Entry<String, String> header : headers.entrySet()) {
						conn.setRequestProperty(header.getKey(), header.getValue());
					}
				}
				OutputStream out = conn.getOutputStream();
				out.write((params != null ? params.getParamString() : "").getBytes("UTF-8"));
				out.close();
				final int status = conn.getResponseCode();
				if (status / 100 == 2) {
					final String body = read(conn.getInputStream());
					deliver(new Runnable() {
						public void run() {
							callBack.onSuccess(body);
						}
					});
				} else {
					final String msg = conn.getResponseMessage();
					deliver(new Runnable() {
						public void run() {
							callBack.onFailure(new IOException("HTTP " + status), status, msg);
						}
					});
				}
			} catch (final Exception e) { // 取消时断开连接，也可能抛出运行时异常
				deliver(new Runnable() {
					public void run() {
						callBack.onFailure(e, 0, e.getMessage());
					}
				});
			} finally {
				synchronized (tasks) {
					tasks.remove(this);
				}
			}
		}

		private void deliver(Runnable runnable) {
			if (!cancelled && callBack != null) {
				new Handler(Looper.getMainLooper()).post(runnable);
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
