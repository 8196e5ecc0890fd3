/*
 * One nearby community from a map search, with its id, name, address and distance.
 */
package com.selsavan.model;

/**
 * 周边社区（高德云图的数据，_ 开头的是云图自带字段）
 */
public class NearbyCommunity {
	private long communityID;
	private String _name; // 社区名称
	private String _address;
	/**
	 * A whole number of meters, so anything under one meter reads 0.
	 */
	private long _distance; // 距离（米）

	public long getCommunityID() {
		return communityID;
	}

	public void setCommunityID(long communityID) {
		this.communityID = communityID;
	}

	/**
	 * Accessors keep the leading underscore, so get_name and get_distance match the field names
	 * exactly.
	 */
	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public String get_address() {
		return _address;
	}

	public void set_address(String _address) {
		this._address = _address;
	}

	public long get_distance() {
		return _distance;
	}

	public void set_distance(long _distance) {
		this._distance = _distance;
	}
}
