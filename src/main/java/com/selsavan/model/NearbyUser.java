/*
 * One nearby user, with a distance in meters and a profile summary. userID is spelled differently
 * from user_id in the other profile classes, so code reading it must use getUserID.
 */
package com.selsavan.model;

/**
 * 周边用户（高德云图的数据，_ 开头的是云图自带字段）
 */
public class NearbyUser {
	private long userID;
	private String _name; // 昵称
	private long _distance; // 距离（米）
	private String headicon;
	private int sex; // 0男 1女
	private long birth;
	private String sign;
	private String desc;

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	/**
	 * Returns the nickname field; there is no getNickname here and no alias lookup as in User.
	 */
	public String get_name() {
		return _name;
	}

	public void set_name(String _name) {
		this._name = _name;
	}

	public long get_distance() {
		return _distance;
	}

	public void set_distance(long _distance) {
		this._distance = _distance;
	}

	public String getHeadicon() {
		return headicon;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public long getBirth() {
		return birth;
	}

	public void setBirth(long birth) {
		this.birth = birth;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
