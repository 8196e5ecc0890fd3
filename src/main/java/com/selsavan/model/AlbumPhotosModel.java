/*
 * Groups the photos of one album upload with that upload's creation time; setPhotosList keeps the
 * caller's list itself, not a copy.
 */
package com.selsavan.model;

import java.util.List;

/**
 * 相册中同一次上传的照片
 */
public class AlbumPhotosModel {
	private long create_time;
	private List<PhotoModel> photosList;

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public List<PhotoModel> getPhotosList() {
		return photosList;
	}

	public void setPhotosList(List<PhotoModel> photosList) {
		this.photosList = photosList;
	}
}
