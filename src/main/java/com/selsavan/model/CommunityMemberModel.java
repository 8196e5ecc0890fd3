/*
 * Describes a community with its name, description, member count and member list. member_count is
 * stored on its own and is not derived from memberList, so the two can differ. memberList holds
 * User objects, whose getNickname looks up aliases.
 */
package com.selsavan.model;

import java.util.List;

public class CommunityMemberModel {
	private String community_name;
	private int member_count;
	private String desc;
	private List<User> memberList;

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public int getMember_count() {
		return member_count;
	}

	public void setMember_count(int member_count) {
		this.member_count = member_count;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<User> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<User> memberList) {
		this.memberList = memberList;
	}
}
