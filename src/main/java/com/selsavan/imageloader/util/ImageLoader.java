/*
 * Loads local image files into ImageViews. The memory LruCache is checked first; on a miss, a
 * two-thread pool decodes a downsampled bitmap, caches it by path and posts it to the main thread.
 * The view's tag holds the most recently requested path and decides whether a finished decode is
 * still shown.
 */
package com.selsavan.imageloader.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：后台按视图大小缩小解码，结果放入内存缓存，再在主线程显示
 */
public class ImageLoader {
	private static ImageLoader mInstance;
	private final LruCache<String, Bitmap> mLruCache;
	private final ExecutorService mThreadPool = Executors.newFixedThreadPool(2);
	private final Handler mUIHandler = new Handler(Looper.getMainLooper());

	private ImageLoader() {
		// 缓存用最大可用内存的八分之一
		mLruCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static synchronized ImageLoader getInstance() {
		if (mInstance == null) {
			mInstance = new ImageLoader();
		}
		return mInstance;
	}

	/**
	 * 把path处的图片显示到imageView；视图被复用成别的路径时不再显示
	 */
	public void loadImage(final String path, final ImageView imageView) {
		imageView.setTag(path);
		Bitmap bitmap = mLruCache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// 还没布局时按屏幕宽度的三分之一（图片墙一格）计算
		final int reqSize = imageView.getWidth() > 0 ? imageView.getWidth()
				: imageView.getResources().getDisplayMetrics().widthPixels / 3;
		mThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, opts);
				// The sample is the shorter side divided by the target size: a 4000x3000 photo for
				// a 360-pixel cell gives 3000/360 = 8. The Math.max calls keep the sample at 1 or
				// more when the bounds decode fails or the size is zero.
				opts.inSampleSize = Math.max(1, Math.min(opts.outWidth, opts.outHeight) / Math.max(1, reqSize));
				opts.inJustDecodeBounds = false;
				final Bitmap bm = BitmapFactory.decodeFile(path, opts);
				if (bm == null) {
					return;
				}
				mLruCache.put(path, bm);
				mUIHandler.post(new Runnable() {
					@Override
					public void run() {
						// A recycled view has been retagged with a newer path, so an older decode
						// stays in the cache but is not drawn on that view.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bm);
						}
					}
				});
			}
		});
	}

	/**
	 * 清空内存缓存
	 */
	public void ClearAll() {
		mLruCache.evictAll();
	}
}
