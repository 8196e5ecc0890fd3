/*
 * Chat friend with account number, user id, nickname, avatar and alias.
 */
package com.selsavan.model;

/**
 * 好友（聊天联系人），保存在 uers 表，以 rc_id 为键
 */
public class Friend {
	private int rc_id; // 聊天账号，数字
	private long user_id;
	private String nickname;
	private String avatar;
	private String alias; // 备注

	/**
	 * Returns the stored number as text, for example "0" on a new object; leading zeros from the
	 * input are lost, so "007" reads back as "7".
	 */
	public String getRc_id() {
		return String.valueOf(rc_id);
	}

	/**
	 * 聊天账号不是数字时抛出 NumberFormatException
	 */
	public void setRc_id(String rc_id) {
		// Integer.parseInt also throws NumberFormatException for null and for numbers past the int
		// range, such as "3000000000".
		this.rc_id = Integer.parseInt(rc_id);
	}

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

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
