/*
 * Minimal holder for an option being published in a vote, with only its text and image and no id
 * or count.
 */
package com.selsavan.model;

/**
 * 发布的投票选项
 */
public class VoteItem {
	private String desc;
	private String img;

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
}
