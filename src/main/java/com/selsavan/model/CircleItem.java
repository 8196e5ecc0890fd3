/*
 * Holds one circle list entry: circle and community ids and names, a head icon, an int isupdate
 * value and a boolean head flag, each behind a plain getter and setter with no logic.
 */
package com.selsavan.model;

public class CircleItem {
	private String cirlcleName;
	private String communityName;
	private long circle_id;
	private long community_id;
	private String headicon;
	private int isupdate;
	private boolean head;

	public String getCirlcleName() {
		return cirlcleName;
	}

	public void setCirlcleName(String cirlcleName) {
		this.cirlcleName = cirlcleName;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public long getCircle_id() {
		return circle_id;
	}

	public void setCircle_id(long circle_id) {
		this.circle_id = circle_id;
	}

	public long getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(long community_id) {
		this.community_id = community_id;
	}

	public String getHeadicon() {
		return headicon;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}

	public int getIsupdate() {
		return isupdate;
	}

	public void setIsupdate(int isupdate) {
		this.isupdate = isupdate;
	}

	/**
	 * As a boolean, head uses an is-prefixed getter, so bean tools see the property as head.
	 */
	public boolean isHead() {
		return head;
	}

	public void setHead(boolean head) {
		this.head = head;
	}

}
