// Stand-in for cc.frame.base.CCBitmap of the outside cc.frame image loader.
package cc.frame.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import cc.frame.interfaces.DownloadBmpCompleteNotify;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 把网络图片（http/https地址）或本地文件显示到ImageView：在后台线程读取和解码，结果放进内存缓存，
 * 下载的原始数据另存一份在应用的缓存目录里。
 */
public class CCBitmap {
	private final LruCache<String, Bitmap> memoryCache;
	private final File diskDir;
	private static final ExecutorService pool = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "CCBitmap");
			thread.setDaemon(true);
			return thread;
		}
	});
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 每个ImageView最后要求显示的地址，列表复用的视图只显示最后一次要求的图片。 */
	private final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	private CCBitmap(Context context) {
		memoryCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
		diskDir = new File(context.getCacheDir(), "ccbitmap");
	}

	public static CCBitmap create(Context context) {
		return new CCBitmap(context);
	}

	public void display(ImageView view, String uri) {
		display(view, uri, 0, 0, null);
	}

	public void display(ImageView view, String uri, DownloadBmpCompleteNotify notify) {
		display(view, uri, 0, 0, notify);
	}

	/**
	 * 按大约 width x height 的大小解码（0 表示原大小）。
	 */
	public void display(ImageView view, String uri, int width, int height) {
		display(view, uri, width, height, null);
	}

	/**
	 * 内存缓存里的图片（按原大小解码的），没有时返回null。
	 */
	public Bitmap getBitmapFromCache(String uri) {
		return uri == null ? null : memoryCache.get(uri);
	}

	public void clearDiskCache() {
		File[] files = diskDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private void display(final ImageView view, final String uri, final int width,
			final int height, final DownloadBmpCompleteNotify notify) {
		if (view == null) {
			return;
		}
		if (uri == null || uri.trim().length() == 0) {
			synchronized (requests) {
				requests.remove(view);
			}
			if (notify != null) {
				notify.onComplete(false);
			}
			return;
		}
		final String key = width > 0 || height > 0 ? uri + "#" + width + "x" + height : uri;
		synchronized (requests) {
			requests.put(view, key);
		}
		Bitmap cached = memoryCache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			if (notify != null) {
				notify.onComplete(true);
			}
			return;
		}
		pool.execute(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = decode(load(uri), width, height);
				} catch (IOException e) {
					bitmap = null;
				}
				if (bitmap != null) {
					memoryCache.put(key, bitmap);
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					public void run() {
						boolean current;
						synchronized (requests) {
							current = key.equals(requests.get(view));
						}
						if (current && result != null) {
							view.setImageBitmap(result);
						}
						if (notify != null) {
							notify.onComplete(current && result != null);
						}
					}
				});
			}
		});
	}

	/**
	 * 地址的原始数据：网络图片先查缓存目录，没有再下载并存入；其余按本地文件路径读取。
	 */
	private byte[] load(String uri) throws IOException {
		if (!uri.startsWith("http://") && !uri.startsWith("https://")) {
			return read(new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri));
		}
		File file = new File(diskDir, Integer.toHexString(uri.hashCode()) + "_" + uri.length());
		if (file.isFile()) {
			return read(new FileInputStream(file));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
		conn.setConnectTimeout(15 * 1000);
		conn.setReadTimeout(15 * 1000);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("HTTP " + conn.getResponseCode());
		}
		byte[] data = read(conn.getInputStream());
		diskDir.mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return data;
	}

	private static Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
