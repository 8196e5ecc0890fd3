/*
 * Plain mutable holder for the data on a user's profile page, read and written only through
 * getters and setters that do no checks or conversions.
 */
package com.selsavan.model;

/**
 * 个人主页资料
 */
public class UserDataModel {
	private int rc_id;
	private String nickname;
	private String headicon;
	/**
	 * setSex accepts any int and nothing here limits it to the two codes.
	 */
	private int sex; // 0男 1女
	/**
	 * The time unit of birth is not fixed by this class.
	 */
	private long birth;
	private String sign;
	private String desc;
	private String college;
	private String profession;
	private String company;
	/**
	 * The background image list is kept as one string, and splitting it on commas is left to
	 * callers.
	 */
	private String user_bg; // 背景图，逗号分隔

	public int getRc_id() {
		return rc_id;
	}

	public void setRc_id(int rc_id) {
		this.rc_id = rc_id;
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

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getUser_bg() {
		return user_bg;
	}

	public void setUser_bg(String user_bg) {
		this.user_bg = user_bg;
	}
}
