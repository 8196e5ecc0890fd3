/*
 * Holds a shared link as a card: title, description, image and target address. All four are plain
 * strings with no checks, and any of them stays null until set.
 */
package com.selsavan.model;

/**
 * 分享帖的内容（post_type 1）
 */
public class EmSharePost {
	private String title;
	private String desc;
	private String img;
	private String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
