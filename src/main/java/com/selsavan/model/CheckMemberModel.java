/*
 * Holds one person's request to join a circle, as the reviewer sees it: the applicant's profile,
 * the images sent with the request and the review status. It is Serializable, and every field is a
 * primitive or a String.
 */
package com.selsavan.model;

import java.io.Serializable;

/**
 * 加圈审核的申请人
 */
public class CheckMemberModel implements Serializable {
	/**
	 * The int row id of the request itself, which is separate from user_id, the long that
	 * identifies the applicant.
	 */
	private int id;
	private long user_id;
	private String user_name;
	private String user_headicon;
	private String user_desc;
	private String sign;
	private String desc;
	private int sex; // 0男 1女
	private long birth;
	/**
	 * To get the images, split on commas; nothing here splits or checks the string.
	 */
	private String img; // 申请附带的图片，逗号分隔
	/**
	 * Only 0 is given a meaning, and a new object starts at 0, so it reads as pending until a
	 * status is set.
	 */
	private int status; // 0待审核

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getBirth() {
		return birth;
	}

	public void setBirth(long birth) {
		this.birth = birth;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
