/*
 * Static helpers that fill chat views: an avatar loaded from a resized storage URL with a bundled
 * fallback, and a display name that prefers the sender's local alias.
 */
package com.selsavan.chat.utils;

import android.annotation.SuppressLint;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.util.OssFileUrlParser;

public class UserUtils {
	@SuppressLint("NewApi")
	public static void setUserAvatar(String headIcon, ImageView imageView) {
		// A null or empty icon shows the bundled placeholder without loading anything.
		if (headIcon == null || headIcon.isEmpty()) {
			imageView.setImageResource(R.drawable.mini_avatar_shadow);
		} else {
			// Asks for a 120 by 120 version of the image before passing it to the app's bitmap
			// loader.
			headIcon = OssFileUrlParser.parseOssFileUrl(headIcon, 120, 120);
			MyApp.getCCBmp().display(imageView, headIcon);
		}
	}

	public static void setNickName(String nickName, String from, TextView view) {

		String alise = MyApp.getInstance().getAliseByRcid(from);
		// An alias of only whitespace counts as absent, so the nickname is shown.
		if (alise == null || alise.trim().equals("")) {
			view.setText(nickName);
		} else {
			view.setText(alise);
		}
	}

}
