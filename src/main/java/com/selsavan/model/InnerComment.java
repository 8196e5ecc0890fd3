/*
 * One comment in the user's comment list, with the author's name, the name of the person replied
 * to, the text and its time. Names are kept only as text, with no user ids, so this object alone
 * cannot lead back to either user.
 */
package com.selsavan.model;

/**
 * 我的评论中的一条评论
 */
public class InnerComment {
	private String user_name;
	private String target_user_name;
	private String comment_content;
	private long create_time;

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getTarget_user_name() {
		return target_user_name;
	}

	public void setTarget_user_name(String target_user_name) {
		this.target_user_name = target_user_name;
	}

	public String getComment_content() {
		return comment_content;
	}

	public void setComment_content(String comment_content) {
		this.comment_content = comment_content;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}
}
