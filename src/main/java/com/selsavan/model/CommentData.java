/*
 * Describes a post together with its circle, its author and a list of InnerComment entries,
 * keeping the post body as a raw JSON string. getPost_content reads post_type at call time to pick
 * a post class and parses the body on each call, so every read builds a fresh object.
 * getPost_user_name prefers the name from MyApp.getInstance().getAliseByUserId for post_user_id.
 * It uses the stored post_user_name only when that result is null or blank.
 */
package com.selsavan.model;

import com.alibaba.fastjson.JSON;
import com.selsavan.app.MyApp;

import java.util.ArrayList;

public class CommentData {
	int type;
	long circle_id;
	long post_id;
	String circle_name;
	int post_type;
	long post_user_id;
	String post_user_name;
	String post_content;
	/**
	 * comments holds the InnerComment objects exactly as set. comment_count is a separate field
	 * and is not derived from the size of this list.
	 */
	ArrayList<InnerComment> comments;
	
	int comment_count;
	String post_title;
	public String getPost_user_headicon() {
		return post_user_headicon;
	}

	public void setPost_user_headicon(String post_user_headicon) {
		this.post_user_headicon = post_user_headicon;
	}

	String post_user_headicon;
	
	public int getComment_count() {
		return comment_count;
	}

	public void setComment_count(int comment_count) {
		this.comment_count = comment_count;
	}

	public String getPost_title() {
		return post_title;
	}

	public void setPost_title(String post_title) {
		this.post_title = post_title;
	}

	public String getPost_user_name() {
		String name = MyApp.getInstance().getAliseByUserId(post_user_id);
		if(name == null || name.trim().equals("")){
			name = post_user_name;
		}
		return name;
	}

	public void setPost_user_name(String post_user_name) {
		this.post_user_name = post_user_name;
	}

	/**
	 * Returns Object, so callers must check the runtime type: post_type 0 gives EmPhotoPost, 1
	 * gives EmSharePost, 2 gives EmArticalPost and 3 gives EmVedioPost. Any other type, a null or
	 * blank body, or an exception while parsing yields null.
	 */
	public Object getPost_content() {
		Object content = null;
		if (post_content == null || post_content.trim().equals(""))
			return content;
		if (post_type == 0) {
			try {
				content = JSON.parseObject(post_content, EmPhotoPost.class);
			} catch (Exception e) {
			}
		} else if (post_type == 1) {
			try {
				content = JSON.parseObject(post_content, EmSharePost.class);
			} catch (Exception e) {
			}
		} else if (post_type == 2) {
			try {
				content = JSON.parseObject(post_content, EmArticalPost.class);
			} catch (Exception e) {
			}
		} else if (post_type == 3) {
			try {
				content = JSON.parseObject(post_content, EmVedioPost.class);
			} catch (Exception e) {
			}
		}
		return content;
	}

	public void setPost_content(String post_content) {
		this.post_content = post_content;
	}

	
	public long getCircle_id() {
		return circle_id;
	}
	public void setCircle_id(long circle_id) {
		this.circle_id = circle_id;
	}
	public long getPost_id() {
		return post_id;
	}
	public void setPost_id(long post_id) {
		this.post_id = post_id;
	}
	public int getPost_type() {
		return post_type;
	}
	public void setPost_type(int post_type) {
		this.post_type = post_type;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	public String getCircle_name() {
		return circle_name;
	}
	public void setCircle_name(String circle_name) {
		this.circle_name = circle_name;
	}
	public long getPost_user_id() {
		return post_user_id;
	}
	public void setPost_user_id(long post_user_id) {
		this.post_user_id = post_user_id;
	}
	public ArrayList<InnerComment> getComments() {
		return comments;
	}
	public void setComments(ArrayList<InnerComment> comments) {
		this.comments = comments;
	}
}
