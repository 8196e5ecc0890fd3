/*
 * Profile summary of one user the current user follows: id, nickname, icon, sex, birth, sign and
 * description.
 */
package com.selsavan.model;

/**
 * 我关注的人
 */
public class AttentionData {
	private long user_id;
	private String nickname;
	private String headicon;
	private int sex; // 0男 1女
	private long birth;
	/**
	 * These fields match DataFriends, but the two classes are unrelated types, so one cannot be
	 * passed where the other is expected and copying between them goes field by field.
	 */
	private String sign;
	private String desc;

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
}
