/*
 * Serializable bean for one photo comment: author ids, nickname, avatar, text, creation time and a
 * list of replies, each exposed through a plain getter and setter.
 */
package com.selsavan.model;

import java.io.Serializable;
import java.util.List;

/**
 * 照片评论
 */
public class AlbumCommentModel implements Serializable {
	private long id;
	private long user_id;
	private long rc_id;
	private String nickname;
	private String headicon;
	private String content;
	private long create_time;
	/**
	 * Replies to this comment; the field has no initializer, so it stays null until
	 * setSubcommentList is called.
	 */
	private List<AlbumSubCommentModel> subcommentList;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public long getRc_id() {
		return rc_id;
	}

	public void setRc_id(long rc_id) {
		this.rc_id = rc_id;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public List<AlbumSubCommentModel> getSubcommentList() {
		return subcommentList;
	}

	public void setSubcommentList(List<AlbumSubCommentModel> subcommentList) {
		this.subcommentList = subcommentList;
	}
}
