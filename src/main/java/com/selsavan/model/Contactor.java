/*
 * One chat contact row: the last message and its time, the chat account ids at both ends, the
 * other party's icon, name and location, whether the row was received or sent, and an unread
 * count.
 */
package com.selsavan.model;

/**
 * 聊天联系人，保存在 contactor 表
 */
public class Contactor {
	private int contactorId;
	private String msg; // 最后一条消息
	private long time; // 最后一条消息的时间（毫秒）
	/**
	 * Chat ids are kept as Strings here, while Friend stores rc_id as an int and only hands out a
	 * String.
	 */
	private String fromRcid;
	private String toRcid;
	private String headIcon;
	private String nickName;
	/**
	 * Coordinates are doubles that default to 0.0, which is also a real position, so a new object
	 * cannot tell an unset location from one at 0,0.
	 */
	private double longitude;
	private double latitude;
	private int contactorType; // 0收到的 1发出的
	private int contactorReply;
	private int msgcount; // 未读条数

	public int getContactorId() {
		return contactorId;
	}

	public void setContactorId(int contactorId) {
		this.contactorId = contactorId;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public long getTime() {
		return time;
	}

	/**
	 * Pass milliseconds, as System.currentTimeMillis() gives them; a value in seconds would read
	 * as a time near 1970.
	 */
	public void setTime(long time) {
		this.time = time;
	}

	public String getFromRcid() {
		return fromRcid;
	}

	public void setFromRcid(String fromRcid) {
		this.fromRcid = fromRcid;
	}

	public String getToRcid() {
		return toRcid;
	}

	public void setToRcid(String toRcid) {
		this.toRcid = toRcid;
	}

	public String getHeadIcon() {
		return headIcon;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getContactorType() {
		return contactorType;
	}

	public void setContactorType(int contactorType) {
		this.contactorType = contactorType;
	}

	public int getContactorReply() {
		return contactorReply;
	}

	public void setContactorReply(int contactorReply) {
		this.contactorReply = contactorReply;
	}

	public int getMsgcount() {
		return msgcount;
	}

	public void setMsgcount(int msgcount) {
		this.msgcount = msgcount;
	}
}
