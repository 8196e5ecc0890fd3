/*
 * Blocking HTTP helpers built on HttpURLConnection. Requests pass through open, which re-encodes
 * the URL and sets 20-second timeouts. They then go through request, which sends optional form
 * params and reads the whole body as UTF-8, treating any status other than 200 as an IOException.
 * The public methods differ only in how failure is reported: a ret/msg map, null, or download
 * listener callbacks. Everything runs on the calling thread, so Android callers must use a
 * background thread.
 */
package com.selsavan.util;

import com.selsavan.interfaces.FileDownloadListner;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {

	/**
	 * 表单方式 POST。"ret" 为 "0" 时 "msg" 是服务器返回的内容，否则 "ret" 为 "-1"，"msg" 是错误提示。
	 */
	public static Map<String, String> sendPost(String url, String params) {
		Map<String, String> map = new HashMap<String, String>();
		try {
			// Only IOException is caught, so a returned map always holds both keys.
			map.put("msg", request(url, "POST", params));
			map.put("ret", "0");
		} catch (IOException e) {
			map.put("msg", "链接服务器失败");
			map.put("ret", "-1");
		}
		return map;
	}

	/** 返回服务器的内容，失败时返回null */
	public static String sendHttpGet(String url) {
		try {
			return request(url, "GET", null);
		} catch (IOException e) {
			return null;
		}
	}

	/** 返回服务器的内容，失败时返回null */
	public static String sendHttpPost(String url, String params) {
		try {
			return request(url, "POST", params);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 把url的内容保存到fileName，边下载边报告已下载的字节数和总字节数（未知时为-1）。
	 */
	public static void downLoadFile(String url, String fileName, FileDownloadListner listener) {
		HttpURLConnection conn = null;
		try {
			conn = open(url, "GET");
			// A non-200 status becomes an IOException carrying the code, so it reaches onError
			// like a network failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("下载失败:" + conn.getResponseCode());
			}
			// This is -1 when the server sends no length; it is passed through as total.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = null;
			try {
				out = new FileOutputStream(fileName);
				byte[] buffer = new byte[8192];
				int len, size = 0;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					size += len;
					// Called on the downloading thread after each read.
					if (listener != null)
						listener.onProgress(size, total);
				}
			} finally {
				// The nested finally closes in even if closing out throws.
				try {
					if (out != null)
						out.close();
				} finally {
					in.close();
				}
			}
			// Reached only after both streams closed without error.
			if (listener != null)
				listener.onSuccess(fileName);
		} catch (IOException e) {
			if (listener != null)
				listener.onError(e.getMessage(), -1);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	public static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * 调用方拼接的地址里可能有空格和中文，这里先转义成合法的地址再打开连接。
	 */
	public static HttpURLConnection open(String url, String method) throws IOException {
		URL u = new URL(url);
		try {
			// The multi-argument URI constructor quotes illegal characters such as spaces, and
			// toASCIIString percent-encodes non-ASCII as UTF-8; for example, /a b becomes /a%20b.
			// A '%' already present is quoted to %25 as well.
			u = new URL(new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(),
					u.getQuery(), u.getRef()).toASCIIString());
		} catch (URISyntaxException e) {
			// Turned into an IOException so bad addresses land in the same catch as network
			// errors.
			throw new IOException(e.getMessage());
		}
		HttpURLConnection conn = (HttpURLConnection) u.openConnection();
		conn.setConnectTimeout(20 * 1000);
		conn.setReadTimeout(20 * 1000);
		conn.setRequestMethod(method);
		return conn;
	}

	private static String request(String url, String method, String params) throws IOException {
		HttpURLConnection conn = open(url, method);
		if (params != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			// params are sent as given, so form-encoding the keys and values is the caller's job.
			out.write(params.getBytes("UTF-8"));
			out.close();
		}
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("服务器错误:" + conn.getResponseCode());
		}
		// The body is decoded as UTF-8 whatever charset the server declares.
		return new String(readStream(conn.getInputStream()), "UTF-8");
	}
}
