package com.selsavan.model;

import java.util.ArrayList;

/**
 * Wraps a reply with a status code, a message and a list of MineFriendsData for fans; data is null
 * until setData is called.
 */
public class MineFansResponed {
	private int code;
	private String msg;
	private ArrayList<MineFriendsData> data;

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

	public ArrayList<MineFriendsData> getData() {
		return data;
	}

	public void setData(ArrayList<MineFriendsData> data) {
		this.data = data;
	}
}
