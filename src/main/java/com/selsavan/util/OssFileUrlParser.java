package com.selsavan.util;

/**
 * 对象存储地址的处理。上传后保存的是完整地址 OSS_URL + key，
 * 显示时按尺寸追加图片缩放参数，删除时取回 key。
 */
public class OssFileUrlParser {
	public static final String OSS_URL = "http://oss.example/selsavan/";

	/**
	 * 返回按 w x h 缩放的图片地址，例如 http://oss.example/selsavan/a.jpg 在 80, 80 时得到
	 * http://oss.example/selsavan/a.jpg?x-oss-process=image/resize,m_fill,w_80,h_80。
	 * 不是对象存储的地址（空、本地路径、外部链接）原样返回。
	 */
	public static String parseOssFileUrl(String url, int w, int h) {
		if (url == null || !url.startsWith(OSS_URL)) {
			return url;
		}
		return url + "?x-oss-process=image/resize,m_fill,w_" + w + ",h_" + h;
	}

	/**
	 * 去掉地址前缀和参数，得到对象的 key，例如 http://oss.example/selsavan/a.jpg 得到 a.jpg。
	 */
	public static String parseOssOldPrefixUrl(String url) {
		if (url == null || !url.startsWith(OSS_URL)) {
			return url;
		}
		String key = url.substring(OSS_URL.length());
		int index = key.indexOf("?");
		return index == -1 ? key : key.substring(0, index);
	}
}
