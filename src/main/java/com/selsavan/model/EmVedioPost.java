/*
 * Plain holder for three strings, data, mediafile and img, each read and written directly with no
 * parsing or checks.
 */
package com.selsavan.model;

public class EmVedioPost {
	private String data;
	private String mediafile;
	private String img;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getMediafile() {
		return mediafile;
	}

	public void setMediafile(String mediafile) {
		this.mediafile = mediafile;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

}
