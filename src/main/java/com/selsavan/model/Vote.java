/*
 * Mutable holder for one voting option of an activity: the user who entered it (id, name, head
 * icon, description), the option's own text and image, and its current vote count.
 */
package com.selsavan.model;

/**
 * 活动的投票选项
 */
public class Vote {
	/**
	 * id identifies the option itself, while user_id identifies the user who posted it.
	 */
	private long id;
	private long user_id;
	private String user_name;
	private String user_headicon;
	private String user_desc;
	private String desc;
	private String img;
	/**
	 * The count is set from outside, and nothing here increments it.
	 */
	private int vote_count;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_headicon() {
		return user_headicon;
	}

	public void setUser_headicon(String user_headicon) {
		this.user_headicon = user_headicon;
	}

	public String getUser_desc() {
		return user_desc;
	}

	public void setUser_desc(String user_desc) {
		this.user_desc = user_desc;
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

	public int getVote_count() {
		return vote_count;
	}

	public void setVote_count(int vote_count) {
		this.vote_count = vote_count;
	}
}
