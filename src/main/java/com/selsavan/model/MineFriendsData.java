/*
 * One follower's profile, with a create_time and whether the current user follows them in return.
 */
package com.selsavan.model;

/**
 * 粉丝
 */
public class MineFriendsData {
	/**
	 * Same profile fields as AttentionData and DataFriends, kept as a separate type.
	 */
	private long user_id;
	private String nickname;
	private String headicon;
	private int sex; // 0男 1女
	private long birth;
	private String sign;
	private String desc;
	private long create_time;
	private int is_atten; // 0未关注 1已关注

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

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public int getIs_atten() {
		return is_atten;
	}

	/**
	 * Takes any int; a new object reads 0, which means not followed.
	 */
	public void setIs_atten(int is_atten) {
		this.is_atten = is_atten;
	}
}
