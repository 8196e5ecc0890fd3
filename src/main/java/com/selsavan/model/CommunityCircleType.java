/*
 * Plain holder for one circle category of a community: its ids, display name, cover and a
 * circle_count that is stored as given rather than counted here. Every accessor reads or writes
 * its field directly, with no checks.
 */
package com.selsavan.model;

public class CommunityCircleType {
	private long type_id;
	private long community_id;
	private int circle_count;
	private String type_name;
	private String cover;

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public long getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(long community_id) {
		this.community_id = community_id;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public int getCircle_count() {
		return circle_count;
	}

	public void setCircle_count(int circle_count) {
		this.circle_count = circle_count;
	}

	public long getType_id() {
		return type_id;
	}

	public void setType_id(long type_id) {
		this.type_id = type_id;
	}
}
