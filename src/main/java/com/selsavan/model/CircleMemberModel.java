/*
 * One member of a circle, with profile fields, a member type and a selection flag for a list. It
 * is Serializable, and every field is a primitive or a String.
 */
package com.selsavan.model;

import java.io.Serializable;

/**
 * 圈子成员
 */
public class CircleMemberModel implements Serializable {
	private long user_id;
	private String nickname;
	private String headicon;
	private int sex; // 0男 1女
	private long birth;
	private String sign;
	private String desc;
	/**
	 * Because this is a String, compare it with equals or parse it to an int; == would compare
	 * references.
	 */
	private String type; // 成员类型，数字字符串
	/**
	 * Starts false and is not transient, so this view state travels with the object when it is
	 * serialized.
	 */
	private boolean selector; // 列表中是否选中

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSelector() {
		return selector;
	}

	public void setSelector(boolean selector) {
		this.selector = selector;
	}
}
