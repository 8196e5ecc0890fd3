/*
 * Holds one reply under a photo comment: who wrote it, their display name and icon, the text, its
 * time and, if it answers someone, that person. It implements Serializable, and every field is a
 * primitive or a String, so the whole object can be written out as is.
 */
package com.selsavan.model;

import java.io.Serializable;

/**
 * 照片评论的回复
 */
public class AlbumSubCommentModel implements Serializable {
	private long id;
	private long user_id;
	private long rc_id;
	private String nickname;
	private String headicon;
	private String content;
	private long create_time;
	private long target_user_id; // 被回复人，0表示不是回复
	/**
	 * Pairs with target_user_id as the display name of the person replied to, so there is no one
	 * for it to name when that id is 0.
	 */
	private String target_name;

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

	public long getTarget_user_id() {
		return target_user_id;
	}

	public void setTarget_user_id(long target_user_id) {
		this.target_user_id = target_user_id;
	}

	public String getTarget_name() {
		return target_name;
	}

	public void setTarget_name(String target_name) {
		this.target_name = target_name;
	}
}
