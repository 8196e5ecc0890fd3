/*
 * Holds one comment with its author, praise state and a JSON string of replies, and it can be
 * serialized. getUser_name first asks MyApp.getInstance().getAliseByUserId for the author's id. It
 * falls back to the stored user_name when that call returns null or only whitespace.
 * getSubComments turns the data string into SubComment objects on first use and keeps the list for
 * later calls.
 */
package com.selsavan.model;

import com.alibaba.fastjson.JSON;
import com.selsavan.app.MyApp;

import java.io.Serializable;
import java.util.List;

public class Comment implements Serializable{
	private long rc_id;
	private long id;
	private String content;
	private long user_id;
	private String user_name;
	private int ispraise;
	private String data;
	private String user_headicon;
	private long praise_count;
	//计算得来
	private List<SubComment> subComments;
	private long create_time;

	public long getRc_id() {
		return rc_id;
	}

	public void setRc_id(long rc_id) {
		this.rc_id = rc_id;
	}

	public long getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(long praise_count) {
		this.praise_count = praise_count;
	}

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public long getUser_id() {
		return user_id;
	}
	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}
	public String getUser_name() {
		String name = MyApp.getInstance().getAliseByUserId(user_id);
		if(name == null || name.trim().equals(""))
			name = user_name;
		return name;
	}
	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
	public int getIspraise() {
		return ispraise;
	}
	public void setIspraise(int ispraise) {
		this.ispraise = ispraise;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getUser_headicon() {
		return user_headicon;
	}
	public void setUser_headicon(String user_headicon) {
		this.user_headicon = user_headicon;
	}

	/**
	 * A null or blank data string gives null, even if a list was parsed before. A cached list is
	 * reused only when it is non-empty: data "[]" parses to an empty list, so every call parses it
	 * again.
	 */
	public List<SubComment> getSubComments() {
		if(data == null || data.trim().equals(""))
			return null;
		if(subComments != null && subComments.size() > 0)
			return subComments;
		else		
			subComments = JSON.parseArray(data, SubComment.class);
		return subComments;
	}
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
}
