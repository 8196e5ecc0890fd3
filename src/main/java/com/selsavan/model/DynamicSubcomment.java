/*
 * Holds one reply under a comment: its ids, author, reply target, praise state, text and creation
 * time. DynamicComment.setSubcomment builds these objects by parsing its JSON string. getUser_name
 * resolves the author by calling MyApp.getInstance().getAliseByUserId with user_id, and
 * getTarget_name does the same with target_user_id. Each falls back to its stored name when the
 * lookup returns null or blank text.
 */
package com.selsavan.model;

import com.selsavan.app.MyApp;

import java.io.Serializable;

public class DynamicSubcomment implements Serializable{
	private long rc_id;
	public long getRc_id() {
		return rc_id;
	}
	public void setRc_id(long rc_id) {
		this.rc_id = rc_id;
	}
	public long getComment_id() {
		return comment_id;
	}
	public void setComment_id(long comment_id) {
		this.comment_id = comment_id;
	}

	private long id;
	private long comment_id;
	private long create_time;
	public long getCreate_time() {
		return create_time;
	}
	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
	private String target_name;
	public String getTarget_name() {
		// The lookup runs on every call, so the result follows whatever MyApp returns at that
		// moment. The stored target_name is used only for a null or whitespace-only result.
		String name = MyApp.getInstance().getAliseByUserId(target_user_id);
		if(name == null || name.trim().equals(""))
			name = target_name;
		return name;
	}
	public void setTarget_name(String target_name) {
		this.target_name = target_name;
	}

	private long user_id;
	private String user_name;
	private String user_headicon;
	private int mypraise;
	private int praise_count;
	private String content;
	private long target_user_id;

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
	public String getUser_headicon() {
		return user_headicon;
	}

	public void setUser_headicon(String user_headicon) {
		this.user_headicon = user_headicon;
	}

	public int getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(int praise_count) {
		this.praise_count = praise_count;
	}

	public long getTarget_user_id() {
		return target_user_id;
	}

	public void setTarget_user_id(long target_user_id) {
		this.target_user_id = target_user_id;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getMypraise() {
		return mypraise;
	}

	public void setMypraise(int mypraise) {
		this.mypraise = mypraise;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
