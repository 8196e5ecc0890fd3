package com.selsavan.model;

import java.util.ArrayList;

/**
 * Wraps a reply with a status code, a message and the list of AttentionData for followed users;
 * data is null until setData is called.
 */
public class MineAttentionResponed {
	private int code;
	private String msg;
	private ArrayList<AttentionData> data;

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

	public ArrayList<AttentionData> getData() {
		return data;
	}

	public void setData(ArrayList<AttentionData> data) {
		this.data = data;
	}
}
