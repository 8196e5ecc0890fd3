/*
 * UI helpers, plus the choice of stored files to delete with a post. Both public getImagePath
 * overloads feed the private one, which returns null unless the item belongs to the current user.
 * It then gathers image and media addresses by content type, strips each to an object key with
 * OssFileUrlParser.parseOssOldPrefixUrl, and drops blanks. An empty result becomes null, so
 * callers test for null, not emptiness.
 */
package com.selsavan.util;

import android.content.Context;
import android.text.InputFilter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.model.DynamicModel;
import com.selsavan.model.EmArtical;
import com.selsavan.model.EmArticalPost;
import com.selsavan.model.EmPhotoPost;
import com.selsavan.model.EmSharePost;
import com.selsavan.model.EmVedioPost;
import com.selsavan.model.Post;

import java.util.ArrayList;
import java.util.List;

public class UIUtil {

	/** 限制输入框最多输入num个字 */
	public static void LimitWordNum(EditText editText, int num) {
		// Replaces any filters already on the field rather than adding to them.
		editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(num) });
	}

	/** 轮播图下方添加size个小圆点，第一个为选中状态 */
	public static void setPoint(Context context, int size, LinearLayout llPoint) {
		// Existing children are kept, so calling again appends another set of dots.
		for (int i = 0; i < size; i++) {
			ImageView point = new ImageView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A raw pixel value, not dp.
			layoutParams.rightMargin = 7;
			point.setLayoutParams(layoutParams);
			point.setBackgroundResource(R.drawable.point_small_bg_selector);
			point.setEnabled(i == 0);
			llPoint.addView(point);
		}
	}

	/**
	 * 删除帖子时要从对象存储删除的文件，只针对自己的帖子；相册里的图片与相册共用，不删除。
	 * 没有可删的文件时返回null。
	 */
	public static List<String> getImagePath(Post post) {
		// This return comes before the ownership check, so it also covers the user's own posts.
		if (post.getPost_type() == 0 && post.getType_id() == 1 && post.getCircle_id() != 0) {
			return null;
		}
		return getImagePath(post.getUser_id(), post.getContent());
	}

	/** 同上，相册动态的内容不是EmPhotoPost，不会删除 */
	public static List<String> getImagePath(DynamicModel dynamic) {
		return getImagePath(dynamic.getUser_id(), dynamic.getContent());
	}

	private static List<String> getImagePath(long userId, Object content) {
		if (userId != MyApp.getInstance().getUserId_2()) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		// null content fails every instanceof check and so gives null.
		if (content instanceof EmPhotoPost) {
			List<String> photoes = ((EmPhotoPost) content).getPhotoes();
			if (photoes != null) {
				for (String photo : photoes) {
					// Addresses without the storage prefix, such as local paths, come back
					// unchanged from the parser and are still added.
					addPath(list, OssFileUrlParser.parseOssOldPrefixUrl(photo));
				}
			}
		} else if (content instanceof EmSharePost) {
			addPath(list, OssFileUrlParser.parseOssOldPrefixUrl(((EmSharePost) content).getImg()));
		} else if (content instanceof EmArticalPost) {
			List<EmArtical> articals = ((EmArticalPost) content).getEmArticals();
			if (articals != null) {
				for (EmArtical artical : articals) {
					addPath(list, OssFileUrlParser.parseOssOldPrefixUrl(artical.getImg()));
				}
			}
		} else if (content instanceof EmVedioPost) {
			// A video post contributes both its cover image and its media file.
			addPath(list, OssFileUrlParser.parseOssOldPrefixUrl(((EmVedioPost) content).getImg()));
			addPath(list, OssFileUrlParser.parseOssOldPrefixUrl(((EmVedioPost) content).getMediafile()));
		}
		return list.size() > 0 ? list : null;
	}

	private static void addPath(List<String> list, String path) {
		if (path != null && !path.trim().equals("")) {
			list.add(path);
		}
	}
}
