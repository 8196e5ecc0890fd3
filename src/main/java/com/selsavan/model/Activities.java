/*
 * Holds one activity record for fastjson, keeping ids, owner, schedule, place, limits, status and
 * counters as plain fields. Three fields, data, headicons and vote_items, hold JSON text that
 * getPosts, getJoinsHeadIcons and getVotes parse on each call. If a parse fails, those getters
 * return null instead of throwing. getUser_name prefers an alias looked up in MyApp by user_id
 * over the stored name.
 */
package com.selsavan.model;

import com.alibaba.fastjson.JSON;
import com.selsavan.app.MyApp;

import java.util.List;

/**
 * 活动
 */
public class Activities {

	private long activity_id; // 主键ID
	private long circle_id; // 圈子ID
	private long community_id; // 社区ID
	/**
	 * user_name is the name as supplied; getUser_name may return an alias instead.
	 */
	private long user_id;
	private String user_name;
	private String user_headicon;

	private String name; // 活动名称
	private String cover; // 活动封面
	private long start_time; // 活动开始时间
	private long end_time; // 活动结束时间
	private String address; // 活动地址
	private String chat_room_id; // 聊天室ID

	private long join_end_time; // 报名结束时间
	private int join_limit; // 限制人数
	private int status; // 活动状态

	private double longitude; // 经度
	private double latitude; // 纬度
	private String desc; // 活动描述

	private int member_count; // 活动总人数
	// post_count: 活动的回帖数
	private int post_count;
	private String phone; // 联系电话
	private float cost; // 活动费用
	// voted_type: 已投票选项
	private int voted_type;
	// headicons: 参与人列表(只包含头像)
	private String headicons;
	// vote_items: 投票选项列表
	private String vote_items;
	// vote_count: 投票总人数
	private int vote_count;
	// is_join: 是否已经参加
	private int is_join;
	// needConfirmCount: 待核实的参加人数量
	private int needConfirmCount;
	// is_vote:是否已投票
	private int is_vote;
	/**
	 * is_post 签到信息状态
	 */
	private int is_post;

	private long create_time;

	/**
	 * 是否关注
	 */
	private int is_attention;

	/**
	 * Cache slots for the parsed lists; they have no setters and are overwritten on every
	 * successful parse.
	 */
	private List<Post> posts;

	private List<String> joinsHeadIcons;
	private List<Vote> votes;

	public int getIs_attention() {
		return is_attention;
	}

	public void setIs_attention(int is_attention) {
		this.is_attention = is_attention;
	}

	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	public long getActivity_id() {
		return activity_id;
	}

	public void setActivity_id(long activity_id) {
		this.activity_id = activity_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getChat_room_id() {
		return chat_room_id;
	}

	public void setChat_room_id(String chat_room_id) {
		this.chat_room_id = chat_room_id;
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

	public float getCost() {
		return cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public long getEnd_time() {
		return end_time;
	}

	public void setEnd_time(long end_time) {
		this.end_time = end_time;
	}

	public int getIs_post() {
		return is_post;
	}

	public void setIs_post(int is_post) {
		this.is_post = is_post;
	}

	public int getIs_voted() {
		return is_voted;
	}

	/**
	 * Separate from is_vote: each has its own accessors, so JSON keys is_voted and is_vote fill
	 * different fields.
	 */
	private int is_voted;// 是否投票

	public void setIs_voted(int is_voted) {
		this.is_voted = is_voted;
	}

	public long getJoin_end_time() {
		return join_end_time;
	}

	public void setJoin_end_time(long join_end_time) {
		this.join_end_time = join_end_time;
	}

	public int getJoin_limit() {
		return join_limit;
	}

	public void setJoin_limit(int join_limit) {
		this.join_limit = join_limit;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public int getMember_count() {
		return member_count;
	}

	public void setMember_count(int member_count) {
		this.member_count = member_count;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getPost_count() {
		return post_count;
	}

	public void setPost_count(int post_count) {
		this.post_count = post_count;
	}

	public long getStart_time() {
		return start_time;
	}

	public void setStart_time(long start_time) {
		this.start_time = start_time;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getVoted_type() {
		return voted_type;
	}

	public void setVoted_type(int voted_type) {
		this.voted_type = voted_type;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		// An alias that is null, empty or only whitespace, such as "  ", falls back to user_name,
		// so callers see the alias only when it has visible text.
		String alise = MyApp.getInstance().getAliseByUserId(user_id);
		if (alise == null || alise.trim().equals("")) {
			alise = user_name;
		}
		return alise;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getUser_headicon() {
		return user_headicon;
	}

	public void setUser_headicon(String user_headicon) {
		this.user_headicon = user_headicon;
	}

	/**
	 * Raw JSON text of the post list; getPosts decodes it, while setData only stores it.
	 */
	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	// data: post列表 List<Post>
	private String data;

	/**
	 * Setting headicons or vote_items only stores text; the lists are built when their getters are
	 * called.
	 */
	public String getHeadicons() {
		return headicons;
	}

	public void setHeadicons(String headicons) {
		this.headicons = headicons;
	}

	public String getVote_items() {
		return vote_items;
	}

	public void setVote_items(String vote_items) {
		this.vote_items = vote_items;
	}

	public int getVote_count() {
		return vote_count;
	}

	public void setVote_count(int vote_count) {
		this.vote_count = vote_count;
	}

	/**
	 * Flag fields like is_join and is_vote are ints, passed through as received with no check on
	 * their range.
	 */
	public int getIs_join() {
		return is_join;
	}

	public void setIs_join(int is_join) {
		this.is_join = is_join;
	}

	public int getNeedConfirmCount() {
		return needConfirmCount;
	}

	public void setNeedConfirmCount(int needConfirmCount) {
		this.needConfirmCount = needConfirmCount;
	}

	public int getIs_vote() {
		return is_vote;
	}

	public void setIs_vote(int is_vote) {
		this.is_vote = is_vote;
	}

	public List<Post> getPosts() {
		try {
			// Null text gives null; malformed text makes parseArray throw, which is caught and
			// also gives null, leaving posts with whatever it held before.
			if (data == null)
				return null;
			// Reparsed on every call, so each call returns a fresh list and edits to a returned
			// list are not kept.
			posts = JSON.parseArray(data, Post.class);
		} catch (Exception e) {
			return null;
		}
		return posts;
	}

	public List<String> getJoinsHeadIcons() {
		try {
			if (headicons == null)
				return null;
			// headicons holds a JSON array of strings; for example ["a.jpg","b.jpg"] gives a list
			// of two icon paths.
			joinsHeadIcons = JSON.parseArray(headicons, String.class);
		} catch (Exception e) {
			return null;
		}
		return joinsHeadIcons;
	}

	public List<Vote> getVotes() {
		try {
			if (vote_items == null)
				return null;
			// Decodes vote_items into Vote objects with the same null and failure rules as
			// getPosts.
			votes = JSON.parseArray(vote_items, Vote.class);
		} catch (Exception e) {
			return null;
		}
		return votes;
	}

}
