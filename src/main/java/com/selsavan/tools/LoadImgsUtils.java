/*
 * Loads bitmaps off the UI thread with an AsyncTask and hands each result to an ImgCallBack
 * together with the ImageView and source path. imgExcute decodes image files scaled to a requested
 * size through PictureUtil, while imgExcute2 builds a video thumbnail instead. getSmallBitmap is a
 * standalone downsampling decoder.
 */
package com.selsavan.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.selsavan.interfaces.ImgCallBack;

public class LoadImgsUtils {
	Context context;

	public LoadImgsUtils(Context context) {
		this.context = context;
	}

	/**
	 * Image mode: width and height reach PictureUtil.getBitmap as the target size.
	 */
	public void imgExcute(ImageView imageView, ImgCallBack icb, int width, int height,
			String... params) {
		LoadBitAsynk loadBitaAsynk = new LoadBitAsynk(imageView, icb, width, height);
		loadBitaAsynk.execute(params);

	}

	/**
	 * Video mode: this constructor sets isLoadImg, so only the first path is used, as a MINI_KIND
	 * thumbnail.
	 */
	public void imgExcute2(ImageView imageView, ImgCallBack icb,
			String... params) {
		LoadBitAsynk loadBitaAsynk = new LoadBitAsynk(imageView, icb);
		loadBitaAsynk.execute(params);
	}
	public static Bitmap getSmallBitmap(String filePath, int width,
			int height) {
		// Two passes: the first decodes bounds only to read the source size, the second decodes
		// pixels with the sample size computed from it.
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);
		options.inSampleSize = PictureUtil.calculateInSampleSize(options, width,
				height);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);

	}

	public class LoadBitAsynk extends AsyncTask<String, Integer, Bitmap> {
		ImageView imageView;
		ImgCallBack icb;
		/**
		 * True selects the video-thumbnail branch; the sized constructor leaves it false for image
		 * decoding.
		 */
		private boolean isLoadImg = false;
		String filePath;
		int width;
		int height;

		public LoadBitAsynk(ImageView imageView, ImgCallBack icb) {
			this.imageView = imageView;
			this.icb = icb;
			isLoadImg = true;
		}

		public LoadBitAsynk(ImageView imageView, ImgCallBack icb, int width, int height) {
			this.imageView = imageView;
			this.icb = icb;
			this.width = width;
			this.height = height;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bitmap = null;
			if (!isLoadImg && params != null) {
				// Every path is decoded but only the last bitmap and path survive, so several
				// paths yield one callback for the last.
				for (int i = 0; i < params.length; i++) {
					filePath = params[i];
					bitmap = PictureUtil.getBitmap(filePath, width,height);
				}
			} else if (params != null) {
				// 视频缩略图只取第一个路径
				filePath = null;
				if (params.length > 0) {
					filePath = params[0];
				}
				if (null != filePath) {
					bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
				}
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// A null bitmap, from no paths or a failed decode, skips the callback entirely.
			if (null != result && null != icb) {
				icb.resultImgCall(imageView, result, filePath);
			}
		}
	}
}
