/*
 * Holds one push notification as a row of its own. It has the same fields as JMessage, except that
 * it has the table key id and no unread count. msgid picks the kind of notification, and the other
 * fields carry its payload. Every field is a primitive or a String, which is what Serializable
 * needs to write the object out whole. Neither class extends the other, so moving data between a
 * JMessage and a JChildMessage goes field by field.
 */
package com.selsavan.model;

import java.io.Serializable;

/**
 * 单条通知消息，保存在 JChildMessage 表，可放入 Intent
 */
public class JChildMessage implements Serializable {
	private int id; // JChildMessage 表的主键
	private int msgid; // 消息类型
	private long assign_id; // 问答、圈子、活动等的id
	/**
	 * name and title are separate strings; nothing here picks one over the other or fills one from
	 * the other.
	 */
	private String name;
	private long user_id;
	private String nickname;
	private int sex; // 0男 1女
	private long birth;
	private String headicon;
	/**
	 * A new object holds 0 here, so a notification with no replier cannot be told apart from an
	 * unset reply id.
	 */
	private long reply_user_id; // 回复人的用户id
	private String reply_nickname; // 回复人的昵称
	private String title;
	private String img;
	private String content;
	private String handle_name; // 处理人
	private long photo_id;
	/**
	 * circle_id, circle_name, circle_avatar and circle_type_name describe one circle between them,
	 * but each is set on its own, so nothing here keeps them in step.
	 */
	private long circle_id;
	private String circle_name;
	private String circle_avatar;
	private long create_time;
	private String circle_type_name;
	/**
	 * A plain int with no values listed here. User documents 0, 1 and 2 for its own relation
	 * field, but nothing ties the two fields together.
	 */
	private int relation; // 关系

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public long getAssign_id() {
		return assign_id;
	}

	public void setAssign_id(long assign_id) {
		this.assign_id = assign_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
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

	public String getHeadicon() {
		return headicon;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}

	public long getReply_user_id() {
		return reply_user_id;
	}

	public void setReply_user_id(long reply_user_id) {
		this.reply_user_id = reply_user_id;
	}

	public String getReply_nickname() {
		return reply_nickname;
	}

	public void setReply_nickname(String reply_nickname) {
		this.reply_nickname = reply_nickname;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getHandle_name() {
		return handle_name;
	}

	public void setHandle_name(String handle_name) {
		this.handle_name = handle_name;
	}

	public long getPhoto_id() {
		return photo_id;
	}

	public void setPhoto_id(long photo_id) {
		this.photo_id = photo_id;
	}

	public long getCircle_id() {
		return circle_id;
	}

	public void setCircle_id(long circle_id) {
		this.circle_id = circle_id;
	}

	public String getCircle_name() {
		return circle_name;
	}

	public void setCircle_name(String circle_name) {
		this.circle_name = circle_name;
	}

	public String getCircle_avatar() {
		return circle_avatar;
	}

	public void setCircle_avatar(String circle_avatar) {
		this.circle_avatar = circle_avatar;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public String getCircle_type_name() {
		return circle_type_name;
	}

	public void setCircle_type_name(String circle_type_name) {
		this.circle_type_name = circle_type_name;
	}

	public int getRelation() {
		return relation;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}
}
