// Stand-in for the native font converter (com.etrump.jni): the shipped font is already TrueType, so it is written out unchanged.
package com.etrump.jni;

import java.io.FileOutputStream;
import java.io.IOException;

public class ETConverter {
	private static final ETConverter instance = new ETConverter();

	public static ETConverter getInstance() {
		return instance;
	}

	/** Writes font to ttfPath; fontName and flags are not needed for an unchanged copy. Returns 0. */
	public int native_ftf2ttf_ex(byte[] font, String ttfPath, String fontName, int flags) throws IOException {
		FileOutputStream out = new FileOutputStream(ttfPath);
		try {
			out.write(font);
		} finally {
			out.close();
		}
		return 0;
	}
}
