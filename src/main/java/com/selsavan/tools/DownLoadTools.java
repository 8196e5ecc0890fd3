/*
 * Writes a bitmap to external storage as a JPEG at quality 100 in a fixed folder and returns the
 * absolute path it used. The empty string signals every failure.
 */
package com.selsavan.tools;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DownLoadTools {
	/**
	 * Saves under selsavan/IMGS on external storage and returns the path, or "" when the bitmap is
	 * null, storage is not mounted or writing fails.
	 */
	public static String downLoadImgs(Bitmap bitmap) {
		FileOutputStream m_fileOutPutStream = null;
		if (bitmap == null) {
			return "";
		}
		String filePath = "";
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// filePath stays "" when storage is not mounted, which the isEmpty check below turns
			// into an early return.
			filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/selsavan/IMGS/" ;
			File file = new File(filePath);
			if (!file.exists()) {
				file.mkdirs();
			}
		}
		if (StringUtils.isEmpty(filePath)) {
			return "";
		}
		// Names are second-resolution timestamps, so two saves within the same second share one
		// path and the later file replaces the earlier.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		String date = sDateFormat.format(new Date());
		String path = filePath + date + ".jpg";
		try {
			m_fileOutPutStream = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, m_fileOutPutStream);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return "";
		}
		// Flush and close run only after compress returned; an IOException here still returns ""
		// even though a file may already be on disk.
		try {
			m_fileOutPutStream.flush();
			m_fileOutPutStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return path;
	}
}
