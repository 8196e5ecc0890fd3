/*
 * Plain holder for one post entry: its content, ids, praise and comment counts, creation time,
 * address and head icon, plus a pictrues string. The fields are package-private, so classes in
 * this package can read them directly as well as through the accessors. The ids are int while
 * create_time is long, and no accessor converts or checks a value.
 */
package com.selsavan.model;

public class DynamicArticleData {
	String content;
	int user_post_id;
	int photo_group_id;
	int praise_count;
	/**
	 * pictrues is kept as raw text; nothing in this class splits or parses it.
	 */
	String pictrues;
	public int getPraise_count() {
		return praise_count;
	}
	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}
	int comment_count;
	public int getComment_count() {
		return comment_count;
	}
	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}
	long create_time;
	String address;
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	String headicon;
	
	public String getHeadicon() {
		return headicon;
	}
	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}
	public String getPictrues() {
		return pictrues;
	}
	public void setPictrues(String pictrues) {
		this.pictrues = pictrues;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	public int getUser_post_id() {
		return user_post_id;
	}
	public void setUser_post_id(int user_post_id) {
		this.user_post_id = user_post_id;
	}
	
	int mypraise;
	public int getMypraise() {
		return mypraise;
	}
	public void setMypraise(int mypraise) {
		this.mypraise = mypraise;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getPhoto_group_id() {
		return photo_group_id;
	}
	public void setPhoto_group_id(int photo_group_id) {
		this.photo_group_id = photo_group_id;
	}
	
}
