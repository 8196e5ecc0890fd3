/*
 * Holds one circle record as plain fields for ids, names, location, counts, flags and permission
 * settings. Two setters, setPosts and setLastfivemember, also parse their JSON text at once with
 * fastjson into postlist and lastfivememberlist. Those lists have getters but no setters, so they
 * change only through these two setters. The class is Serializable with a fixed serialVersionUID.
 */
package com.selsavan.model;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子
 * 
 */
public class Circle implements Serializable {

	/**
	 * A fixed value stops Java serialization from deriving a new one when the class changes, so
	 * older serialized circles stay readable while the fields remain compatible.
	 */
	private static final long serialVersionUID = 8713871739880657273L;
	private long circle_id;// 圈子id
	private long activity_count;// 活动数
	private String chat_room_id;// 环信聊天室ID
	private String circle_name;// 圈子名称
	private String bg;// 背景
	private long create_time;// 创建时间
	private String desc;// 介绍
	private int is_examine;// 加入圈子是否需要审核
	private String examine_tips;// 加入圈子审核注意事项
	private double latitude;// 纬度
	private double longitude;// 经度
	private int level;// 等级
	private long member_count;// 成员数
	private int is_password;// 是否需要输入口令
	private int chat_speech;// 群聊发言
	private int is_sign;// 是否需要填写打卡信息
	private int state;// 状态
	private int is_private;// 是否审核
	private int type;// 圈子性质
	private long type_id;// 圈子类型
	private long user_id;// 创建用户
	private String headicon;// 圈头像
	private long post_count;// 贴数
	/**
	 * posts and lastfivemember keep the raw JSON text; no getter returns them.
	 */
	private String posts;// 帖子
	private List<Post> postlist;
	private String lastfivemember;// 最新成员头像
	private List<String> lastfivememberlist;
	private String circle_address;// 圈子地址
	/**
	 * name is a separate field from circle_name; each has its own accessors and neither falls back
	 * to the other.
	 */
	private String name;// 圈子名称
	private int needconfirmmember__count;// 待核实的成员数量

	/**
	 * post is an int flag, distinct from post_count and from the posts JSON text.
	 */
	private int post;// 是否回帖

	/**
	 * The four permission ints start at 0 and keep it until their setters are called.
	 */
	private int postPermission = 0;// 发帖权限
	private int chatPermission = 0;// 群聊权限
	private int joinNeedAudit = 0;// 加入权限 需要审核
	private int joinNeedPsw = 0;// 加入权限 需要密码
	private String joinAuditCondition;
	private String joinPsw;

	public int getNeedconfirmmember__count() {
		return needconfirmmember__count;
	}

	public void setNeedconfirmmember__count(int needconfirmmember__count) {
		this.needconfirmmember__count = needconfirmmember__count;
	}

	public int getPost() {
		return post;
	}

	public void setPost(int post) {
		this.post = post;
	}

	public int getChat_speech() {
		return chat_speech;
	}

	public void setChat_speech(int chat_speech) {
		this.chat_speech = chat_speech;
	}

	public long getCircle_id() {
		return circle_id;
	}

	public void setCircle_id(long circle_id) {
		this.circle_id = circle_id;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public long getActivity_count() {
		return activity_count;
	}

	public void setActivity_count(long activity_count) {
		this.activity_count = activity_count;
	}

	public String getChat_room_id() {
		return chat_room_id;
	}

	public void setChat_room_id(String chat_room_id) {
		this.chat_room_id = chat_room_id;
	}

	public long getPost_count() {
		return post_count;
	}

	public void setPost_count(long post_count) {
		this.post_count = post_count;
	}

	public long getMember_count() {
		return member_count;
	}

	public void setMember_count(long member_count) {
		this.member_count = member_count;
	}

	public String getCircle_name() {
		return circle_name;
	}

	public void setCircle_name(String circle_name) {
		this.circle_name = circle_name;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getIs_examine() {
		return is_examine;
	}

	public void setIs_examine(int is_examine) {
		this.is_examine = is_examine;
	}

	public String getExamine_tips() {
		return examine_tips;
	}

	public void setExamine_tips(String examine_tips) {
		this.examine_tips = examine_tips;
	}

	public int getIs_sign() {
		return is_sign;
	}

	public void setIs_sign(int is_sign) {
		this.is_sign = is_sign;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getIs_private() {
		return is_private;
	}

	public void setIs_private(int is_private) {
		this.is_private = is_private;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public long getType_id() {
		return type_id;
	}

	public void setType_id(long type_id) {
		this.type_id = type_id;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public int getIs_password() {
		return is_password;
	}

	public void setIs_password(int is_password) {
		this.is_password = is_password;
	}

	public String getHeadicon() {
		return headicon;
	}

	public void setHeadicon(String headicon) {
		this.headicon = headicon;
	}

	public String getCircle_address() {
		return circle_address;
	}

	public void setCircle_address(String circle_address) {
		this.circle_address = circle_address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Returns the list that setPosts stored, not a copy, so a caller's changes to it show up in
	 * this circle.
	 */
	public List<Post> getPostlist() {
		return postlist;
	}

	/**
	 * Null until setLastfivemember has run, since the field has no initializer and only that
	 * setter assigns it.
	 */
	public List<String> getLastfivememberlist() {
		return lastfivememberlist;
	}

	/**
	 * 帖子
	 */
	public void setPosts(String posts) {
		this.posts = posts;
		// Parsed at once and not caught here; on a parse exception the setter throws after posts
		// already holds the new text, and postlist keeps its old value.
		this.postlist = JSON.parseArray(posts, Post.class);
	}

	/**
	 * 前5个成员头像
	 */
	public void setLastfivemember(String users) {
		this.lastfivemember = users;
		// Same order as setPosts, text stored first and then parsed into strings; for example
		// ["a.png","b.png"] gives two entries.
		this.lastfivememberlist = JSON.parseArray(lastfivemember, String.class);
	}

	public int getPostPermission() {
		return postPermission;
	}

	public void setPostPermission(int postPermission) {
		this.postPermission = postPermission;
	}

	public int getChatPermission() {
		return chatPermission;
	}

	public void setChatPermission(int chatPermission) {
		this.chatPermission = chatPermission;
	}

	public int getJoinNeedAudit() {
		return joinNeedAudit;
	}

	public void setJoinNeedAudit(int joinNeedAudit) {
		this.joinNeedAudit = joinNeedAudit;
	}

	public int getJoinNeedPsw() {
		return joinNeedPsw;
	}

	public void setJoinNeedPsw(int joinNeedPsw) {
		this.joinNeedPsw = joinNeedPsw;
	}

	public String getJoinAuditCondition() {
		return joinAuditCondition;
	}

	public void setJoinAuditCondition(String joinAuditCondition) {
		this.joinAuditCondition = joinAuditCondition;
	}

	public String getJoinPsw() {
		return joinPsw;
	}

	public void setJoinPsw(String joinPsw) {
		this.joinPsw = joinPsw;
	}

}
