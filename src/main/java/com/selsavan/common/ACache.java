/*
 * Stores string values as UTF-8 files, one file per key, in an "ACache" folder under the app cache
 * directory. A shared instance is handed out by get. put overwrites the key's file, and
 * getAsString reads the whole file back. On a write error the stack trace is printed and nothing
 * more happens; on a read error the result is null.
 */
package com.selsavan.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 文件缓存：每个key一个文件，放在应用缓存目录的ACache目录下。
 */
public class ACache {
	private static ACache mInstance;
	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
		cacheDir.mkdirs();
	}

	public static synchronized ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		// A new instance is built when the computed directory differs from the cached instance's
		// one, so the returned cache always points at this context's cache directory.
		if (mInstance == null || !mInstance.cacheDir.equals(dir)) {
			mInstance = new ACache(dir);
		}
		return mInstance;
	}

	public void put(String key, String value) {
		try {
			FileOutputStream out = new FileOutputStream(file(key));
			out.write(value.getBytes(StandardCharsets.UTF_8));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 没有缓存时返回null */
	public String getAsString(String key) {
		File file = file(key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int len = 0, n;
			// read may return fewer bytes than asked for, so the loop runs until the buffer is
			// full or the stream ends; len holds the number of bytes actually read.
			while (len < data.length && (n = in.read(data, len, data.length - len)) != -1) {
				len += n;
			}
			in.close();
			return new String(data, 0, len, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	private File file(String key) {
		// The file name is the key's hashCode written in decimal, so it can start with a minus
		// sign.
		return new File(cacheDir, String.valueOf(key.hashCode()));
	}
}
