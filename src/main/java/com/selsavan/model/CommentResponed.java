/*
 * Wraps a reply that carries a status code, a message and a list of CommentData; data stays null
 * until setData is called, so check it before looping.
 */
package com.selsavan.model;

import java.util.ArrayList;

public class CommentResponed {
	private int code;
	private String msg;
	private ArrayList<CommentData> data;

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

	public ArrayList<CommentData> getData() {
		return data;
	}

	public void setData(ArrayList<CommentData> data) {
		this.data = data;
	}
}
