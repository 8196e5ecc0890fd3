/*
 * Holds one image address and its text after upload; ArticleElem holds the same pair plus a sort
 * order.
 */
package com.selsavan.model;

/**
 * 文章帖的一段：一张图片和它的文字
 */
public class EmArtical {
	private String img;
	private String desc;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
