/*
 * Holds a photo post: a data string and a mediafile JSON array string of photo entries.
 */
package com.selsavan.model;

import com.alibaba.fastjson.JSON;

import java.util.List;

public class EmPhotoPost {
	private String data;
	private String mediafile;
	private List<String> photoes;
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
	/**
	 * Parses mediafile again on every call, overwriting photoes. A null or blank mediafile, or a
	 * parse exception, returns null.
	 */
	public List<String> getPhotoes() {
		if(mediafile == null || mediafile.trim().equals(""))
			return null;
		try{
			photoes = JSON.parseArray(mediafile, String.class);
		}catch(Exception e){
			return null;
		}
		return photoes;
	}	
}
