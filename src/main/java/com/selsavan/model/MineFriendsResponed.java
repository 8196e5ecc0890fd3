package com.selsavan.model;

/**
 * Wraps a reply with a status code, a message and one FriendsData object rather than a list; data
 * is null until setData is called.
 */
public class MineFriendsResponed {
	private int code;
	private String msg;
	private FriendsData data;

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public FriendsData getData() {
		return data;
	}

	public void setData(FriendsData data) {
		this.data = data;
	}
}
