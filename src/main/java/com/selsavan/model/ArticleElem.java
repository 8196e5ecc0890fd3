/*
 * One paragraph of an article being posted: an image address that is filled in after upload, the
 * paragraph's text and its position.
 */
package com.selsavan.model;

/**
 * 发表文章时的一段，上传图片后变成 EmArtical
 */
public class ArticleElem {
	private String url; // 上传后的图片地址
	private String desc;
	private int sort; // 段落顺序，从0开始

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
}
