/*
 * Declares blur routines implemented in the native library "ImageBlur", which is loaded once at
 * class initialisation.
 */
package com.selsavan.tools;

import android.graphics.Bitmap;

public class ImageBlur {
	static {
		System.loadLibrary("ImageBlur");
	}

	// 对一维数组做模糊运算
	public static native void blurIntArray(int[] rgba, int width, int height,
			int radius);

	// 对Bitmap做模糊运算
	public static native void blurBitMap(Bitmap bitmap, int radius);
}
