/*
 * Holds only a community's name, in the form User uses for its list of joined communities.
 */
package com.selsavan.model;

public class CommunityElem {
	private String community_name;

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}
}
