/*
 * Sizing helpers for decoding large images: a sample-size calculator from decoded bounds, and a
 * pass-through to LoadImgsUtils.getSmallBitmap.
 */
package com.selsavan.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class PictureUtil {

	/**
	 * 两边都超过要求时取宽高比例中较大的一个（四舍五入），否则为1。
	 * 例如4000x3000按1000x1000得到4。
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// If either side already fits, there is no downsampling; for example, 4000x500 against
		// 1000x1000 gives 1.
		if (options.outWidth > reqWidth && options.outHeight > reqHeight) {
			int widthRatio = Math.round((float) options.outWidth / (float) reqWidth);
			int heightRatio = Math.round((float) options.outHeight / (float) reqHeight);
			// The options must already carry outWidth and outHeight.
			inSampleSize = Math.max(widthRatio, heightRatio);
		}
		return inSampleSize;
	}

	/** 按width x height缩小读取图片文件，无法解码时返回null */
	public static Bitmap getBitmap(String filePath, int width, int height) {
		return LoadImgsUtils.getSmallBitmap(filePath, width, height);
	}
}
