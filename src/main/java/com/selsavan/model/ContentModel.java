/*
 * Pairs a data string with a list of media file strings. The constructor stores the given list
 * reference as is, and the class has no no-argument constructor.
 */
package com.selsavan.model;

import java.util.ArrayList;

public class ContentModel{
	String data;
	ArrayList<String> mediafile;
	public ContentModel(String data,ArrayList<String> mediafiles){
		this.data = data;
		this.mediafile = mediafiles;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public ArrayList<String> getMediafile() {
		return mediafile;
	}
	public void setMediafile(ArrayList<String> mediafile) {
		this.mediafile = mediafile;
	}
	
}
