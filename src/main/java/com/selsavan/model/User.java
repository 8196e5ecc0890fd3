/*
 * Holds a user's profile, chat account, location, login data, relation to the current user and
 * joined communities. getNickname is the only accessor that does more than return a field. Each
 * call asks MyApp for an alias and falls back to the stored nickname, while getNicknameStr returns
 * the stored one directly.
 */
package com.selsavan.model;

import com.selsavan.app.MyApp;

import java.util.List;

/**
 * 用户
 */
public class User {
	private long user_id;
	/**
	 * An int here; Friend also stores rc_id as an int, but reads and writes it as a String.
	 */
	private int rc_id; // 聊天账号
	private String nickname;
	private String headicon;
	private int sex; // 0男 1女
	private long birth;
	private String sign;
	private String desc;
	private String college;
	private String profession;
	private String company;
	private String user_bg; // 背景图，逗号分隔
	private long login_time;
	/**
	 * Coordinates are kept as Strings here, unlike the doubles in Contactor, so parse them before
	 * doing any math.
	 */
	private String longitude;
	private String latitude;
	private String phone;
	private String password;
	private String session_id;
	private int relation; // 0已关注 1好友 2陌生人
	private String gaodemap_id; // 高德云图中的_id
	/**
	 * Held by reference: setAllCommunityName keeps the caller's list, and the field stays null
	 * until set.
	 */
	private List<CommunityElem> allCommunityName; // 加入的社区

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public int getRc_id() {
		return rc_id;
	}

	public void setRc_id(int rc_id) {
		this.rc_id = rc_id;
	}

	/**
	 * 有备注时返回备注
	 */
	public String getNickname() {
		// Runs on every call and looks up by user_id, so set user_id before reading the nickname;
		// a new object looks up id 0.
		String alise = MyApp.getInstance().getAliseByUserId(user_id);
		// A blank alias such as "  " falls back to nickname, but a non-blank one is returned
		// untrimmed, so " x " comes back with its spaces. If nickname is also unset, the result is
		// null.
		if (alise == null || alise.trim().equals(""))
			alise = nickname;
		return alise;
	}

	/**
	 * 不看备注的昵称
	 */
	public String getNicknameStr() {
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

	public String getCollege() {
		return college;
	}

	public void setCollege(String college) {
		this.college = college;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getUser_bg() {
		return user_bg;
	}

	public void setUser_bg(String user_bg) {
		this.user_bg = user_bg;
	}

	public long getLogin_time() {
		return login_time;
	}

	public void setLogin_time(long login_time) {
		this.login_time = login_time;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSession_id() {
		return session_id;
	}

	public void setSession_id(String session_id) {
		this.session_id = session_id;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public String getGaodemap_id() {
		return gaodemap_id;
	}

	public void setGaodemap_id(String gaodemap_id) {
		this.gaodemap_id = gaodemap_id;
	}

	public List<CommunityElem> getAllCommunityName() {
		return allCommunityName;
	}

	public void setAllCommunityName(List<CommunityElem> allCommunityName) {
		this.allCommunityName = allCommunityName;
	}
}
