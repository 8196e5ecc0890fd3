/*
 * Header data for one photo's detail view: the uploader, the time, the album, how many photos came
 * in the same upload, the image, the comment and like counts, and the current user's like state.
 */
package com.selsavan.model;

/**
 * 照片详情头部
 */
public class PhotoTitleModel {
	private long user_id;
	private String nickname;
	private String headicon;
	private long create_time;
	private String album_name;
	private int group_count; // 同一次上传的照片数
	private String photo_img;
	private int comment_count;
	private int praise_count;
	private int mypraise; // 1已赞

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getHeadicon() {
		return headicon;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getAlbum_name() {
		return album_name;
	}

	public void setAlbum_name(String album_name) {
		this.album_name = album_name;
	}

	public int getGroup_count() {
		return group_count;
	}

	public void setGroup_count(int group_count) {
		this.group_count = group_count;
	}

	public String getPhoto_img() {
		return photo_img;
	}

	public void setPhoto_img(String photo_img) {
		this.photo_img = photo_img;
	}

	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public int getPraise_count() {
		return praise_count;
	}

	/**
	 * Stored as given; nothing here changes it when mypraise changes, so toggling a like needs
	 * both fields updated.
	 */
	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}

	public int getMypraise() {
		return mypraise;
	}

	/**
	 * Any value but 1 reads as not liked, including the default 0.
	 */
	public void setMypraise(int mypraise) {
		this.mypraise = mypraise;
	}
}
