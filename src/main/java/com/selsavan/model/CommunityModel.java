/*
 * One community with its id and names, cover, description, the current user's membership and role,
 * member icons, news posts and a flag for the community now chosen.
 */
package com.selsavan.model;

import java.util.List;

/**
 * 社区
 */
public class CommunityModel {
	private long community_id;
	private String community_name;
	/**
	 * Kept apart from community_name; nothing here keeps the two in step.
	 */
	private String name;
	private String cover;
	private String desc;
	/**
	 * is_join and role_id are plain ints, and any value outside the listed ones is stored as is
	 * with no check.
	 */
	private int is_join; // 0未加入 1已加入
	private int role_id; // 2管理员 3超级管理员
	/**
	 * Split on commas to get each member's icon; no count is kept beside it.
	 */
	private String users_icon; // 成员头像，逗号分隔
	private List<Post> newsList; // 社区新闻
	/**
	 * Starts false, so no community counts as current until one is set.
	 */
	private boolean selected; // 是否当前社区

	public long getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(long community_id) {
		this.community_id = community_id;
	}

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getIs_join() {
		return is_join;
	}

	public void setIs_join(int is_join) {
		this.is_join = is_join;
	}

	public int getRole_id() {
		return role_id;
	}

	public void setRole_id(int role_id) {
		this.role_id = role_id;
	}

	public String getUsers_icon() {
		return users_icon;
	}

	public void setUsers_icon(String users_icon) {
		this.users_icon = users_icon;
	}

	public List<Post> getNewsList() {
		return newsList;
	}

	public void setNewsList(List<Post> newsList) {
		this.newsList = newsList;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
