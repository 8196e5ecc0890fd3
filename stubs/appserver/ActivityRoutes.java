// Part of the app server stand-in (see AppServer.java): activities (events) in a community or circle, who
// joins them and how the organiser reviews them, their vote options and votes, and the posts, comments and
// praises inside an activity.
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static appserver.AppServer.*;

/**
 * 表：activity（发起人 user_id，status 2 正常，chat_room_id 组织者和报名者的聊天室；member_count 随报名审核更新，列表直接读它），
 * activity_join（activity_id, user_id, desc, img, status 0 待审核 / 1 已通过 / 2 已拒绝或忽略, content 拒绝理由），
 * vote_item（activity_id, user_id, desc, img；报名成员发布投票的活动里是报名者通过审核后的那一项），
 * vote（activity_id, vote_item_id, user_id），activity_post（activity_id, user_id, post_type, title, content, address），
 * activity_post_comment（post_id, parent_id 0 为一级评论, user_id, target_id, content），
 * activity_praise（type 1 帖子 / 2 评论, target_id, user_id）。
 */
class ActivityRoutes {
	/** 报名状态 */
	static final int WAITING = 0, PASSED = 1, REFUSED = 2;

	static void install() {
		// 发起活动：在圈子里时属于圈子的社区，否则属于当前社区；投票项是 [{desc, img}]
		route("activity/push", (p, me) -> {
			if (blank(p.get("name")) || blank(p.get("address"))) {
				return err(1, "请输入活动标题和地点");
			}
			if (num(p.get("end_time")) <= num(p.get("start_time"))) {
				return err(1, "设置活动时间不正确");
			}
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			Object communityId = circle != null ? circle.get("community_id") : value(p.get("community_id"));
			JSONObject community = find("community", "community_id", communityId);
			if (community == null || member(community, me) == null) {
				return err(1, "请先加入社区");
			}
			Map<String, Object> fields = fields(p);
			fields.remove("vote_items");
			fields.put("cost", dbl(p.get("cost")) == null ? 0 : dbl(p.get("cost")));
			fields.put("community_id", communityId);
			fields.put("phone", p.get("phone"));
			fields.put("user_id", me.get("user_id"));
			fields.put("status", 2);
			fields.put("member_count", 0);
			JSONObject activity = insert("activity", fields);
			activity.put("chat_room_id", "activity" + activity.get("activity_id"));
			addItems(activity, me, p.get("vote_items"));
			return ok(obj("activity_id", activity.get("activity_id")));
		});
		route("activity/getDetail", (p, me) -> {
			JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
			if (activity == null) {
				return err(1, "活动不存在或已取消");
			}
			JSONObject answer = ok(page(posts(activity, me), p, 0));
			answer.putAll(detail(activity, me));
			answer.put("vote_items", votePage(activity, p));
			return answer;
		});
		route("activity/getMoreVotes", (p, me) -> {
			JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
			return activity == null ? err(1, "活动不存在或已取消")
					: obj("code", 0, "msg", "成功", "vote_items", votePage(activity, p));
		});
		// 组织者发布投票的活动，组织者可以再加选项
		route("activity/addVoteItem", (p, me) -> {
			JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
			if (activity == null) {
				return err(1, "活动不存在或已取消");
			}
			if (!mine(activity, me) || num(activity.get("is_voted")) != 1 || num(activity.get("voted_type")) != 1) {
				return err(2, "只有发起人可以添加投票选项");
			}
			addItems(activity, me, p.get("vote_items"));
			return ok(null);
		});
		// op 0 报名，1 取消报名；回答 1 已报过名，2 人数已满，3 报名已截止
		route("activity/jion", (p, me) -> {
			JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
			if (activity == null) {
				return err(4, "活动不存在或已取消");
			}
			if (num(p.get("op")) == 1) {
				JSONObject join = join(activity, me);
				if (join != null) {
					rows("activity_join").remove(join);
					dropItem(activity, me);
					recount(activity);
				}
				return ok(null);
			}
			return apply(activity, me, null, null);
		});
		// 报名成员发布投票的活动：报名带一段话和一张照片，通过后成为一个投票项
		route("activity/jionVote", (p, me) -> {
			JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
			if (activity == null) {
				return err(4, "活动不存在或已取消");
			}
			return apply(activity, me, p.get("desc"), p.get("img"));
		});
		// 每人一票，只能投本活动的选项，活动结束后不能投
		route("activity/vote", (p, me) -> {
			JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
			JSONObject item = find("vote_item", "vote_item_id", p.get("id"));
			if (activity == null || item == null || !same(item.get("activity_id"), activity.get("activity_id"))) {
				return err(1, "没有这个投票选项");
			}
			if (now() > num(activity.get("end_time"))) {
				return err(2, "活动已结束");
			}
			if (voted(activity, me)) {
				return err(3, "已投过票");
			}
			insert("vote", obj("activity_id", activity.get("activity_id"), "vote_item_id", item.get("vote_item_id"),
					"user_id", me.get("user_id")));
			return ok(null);
		});
		route("activity/getNeedConfirm", (p, me) -> members(p, me, WAITING));
		route("activity/getConfirmed", (p, me) -> members(p, me, PASSED));
		route("activity/getConfirmDetail", (p, me) -> {
			JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
			if (activity == null) {
				return err(1, "活动不存在或已取消");
			}
			return obj("code", 0, "msg", "成功", "confirmedCount", joins(activity, PASSED).size(),
					"needconfirmCount", joins(activity, WAITING).size());
		});
		// 发起人审核一个报名：op 2 通过，1 拒绝（content 为理由），0 忽略
		route("activity/confirm", (p, me) -> {
			JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
			JSONObject join = find("activity_join", "activity_join_id", p.get("id"));
			if (activity == null || join == null || !same(join.get("activity_id"), activity.get("activity_id"))) {
				return err(1, "没有这个报名");
			}
			if (!mine(activity, me)) {
				return err(2, "只有发起人可以审核");
			}
			if (num(join.get("status")) != WAITING) {
				return err(3, "已审核过");
			}
			long op = num(p.get("op"));
			if (op == 2) {
				if (full(activity)) {
					return err(4, "报名人数已满");
				}
				join.put("status", PASSED);
				passed(activity, join);
			} else {
				join.put("status", REFUSED);
				join.put("content", op == 1 ? str(p.get("content")) : "");
			}
			recount(activity);
			return ok(null);
		});
		// 发起人把已通过的人移出活动
		route("activity/kicked", (p, me) -> {
			JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
			if (activity == null) {
				return err(1, "活动不存在或已取消");
			}
			if (!mine(activity, me)) {
				return err(2, "只有发起人可以移出报名人员");
			}
			JSONObject target = find("user", "user_id", p.get("target_id"));
			JSONObject join = target == null ? null : join(activity, target);
			if (join == null) {
				return err(3, "此人没有报名");
			}
			rows("activity_join").remove(join);
			dropItem(activity, target);
			recount(activity);
			return ok(null);
		});
		// 发起人取消（已结束的即删除）活动；未结束的要有理由，理由留给报过名的人
		route("activity/cancel", (p, me) -> {
			JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
			if (activity == null) {
				return err(1, "活动不存在或已取消");
			}
			if (!mine(activity, me)) {
				return err(2, "只有发起人可以取消活动");
			}
			if (now() <= num(activity.get("end_time")) && blank(p.get("content"))) {
				return err(3, "请输入取消理由");
			}
			rows("activity").remove(activity);
			for (JSONObject join : select("activity_join", "activity_id", activity.get("activity_id"))) {
				insert("activity_cancel", obj("activity_id", activity.get("activity_id"), "name",
						activity.get("name"), "user_id", join.get("user_id"), "content", str(p.get("content"))));
			}
			return ok(null);
		});

		// 活动里发帖：is_post 1 只有参加者，2 只有发起人，其他所有人；发起人总可以
		route("activityPost/push", (p, me) -> {
			JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
			if (activity == null) {
				return err(1, "活动不存在或已取消");
			}
			if (!mine(activity, me)) {
				JSONObject join = join(activity, me);
				if (num(activity.get("is_post")) == 1 && (join == null || num(join.get("status")) != PASSED)) {
					return err(2, "只有参加者可以发帖");
				}
				if (num(activity.get("is_post")) == 2) {
					return err(2, "只有活动发布人可以发帖");
				}
			}
			if (blank(p.get("content"))) {
				return err(3, "请填写内容");
			}
			insert("activity_post", obj("activity_id", activity.get("activity_id"), "user_id", me.get("user_id"),
					"post_type", num(p.get("post_type")), "title", str(p.get("title")),
					"content", p.get("content"), "address", str(p.get("address"))));
			return ok(null);
		});
		route("activityPost/get", (p, me) -> {
			JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
			return activity == null ? err(1, "活动不存在或已取消") : ok(page(posts(activity, me), p, 0));
		});
		route("activityPost/getPost", (p, me) -> {
			JSONObject post = find("activity_post", "activity_post_id", p.get("post_id"));
			if (post == null) {
				return err(1, "帖子不存在");
			}
			JSONObject answer = obj("code", 0, "msg", "成功");
			answer.putAll(postView(post, me));
			return answer;
		});
		// 帖子的作者或活动发起人可以删帖：1 没有这个帖子，2 没有权限
		route("activityPost/delPost", (p, me) -> {
			JSONObject post = find("activity_post", "activity_post_id", p.get("post_id"));
			if (post == null) {
				return err(1, "没有这个帖子");
			}
			JSONObject activity = find("activity", "activity_id", post.get("activity_id"));
			if (!mine(post, me) && (activity == null || !mine(activity, me))) {
				return err(2, "您没有权限删除");
			}
			rows("activity_post").remove(post);
			rows("activity_post_comment").removeIf(c -> same(c.get("post_id"), post.get("activity_post_id")));
			return ok(null);
		});
		// 评论：parent_id 0 是一级评论，否则是它下面的回复（target_id 为回复的人，0 即回复评论本身）
		route("activitypostcomment/push", (p, me) -> {
			JSONObject post = find("activity_post", "activity_post_id", p.get("post_id"));
			if (post == null) {
				return err(1, "帖子不存在");
			}
			if (blank(p.get("content"))) {
				return err(2, "请输入评论内容");
			}
			long parent = num(p.get("parent_id"));
			if (parent != 0 && find("activity_post_comment", "activity_post_comment_id", parent) == null) {
				return err(3, "评论不存在");
			}
			insert("activity_post_comment", obj("post_id", post.get("activity_post_id"), "parent_id", parent,
					"user_id", me.get("user_id"), "target_id", num(p.get("target_id")), "content", p.get("content")));
			return ok(null);
		});
		// sort_type 1 是热门评论（有人赞过的，赞多的在前），0 是全部评论（新的在前）；
		// 一页 commentcount 条，每条带前 subcommentcount 条回复
		route("activitypostcomment/get", (p, me) -> {
			boolean hot = num(p.get("sort_type")) == 1;
			List<JSONObject> comments = new ArrayList<JSONObject>();
			for (JSONObject comment : select("activity_post_comment", "post_id", p.get("post_id"))) {
				if (num(comment.get("parent_id")) == 0 && (!hot || !praises(2, comment).isEmpty())) {
					comments.add(comment);
				}
			}
			if (hot) {
				// page() 把列表倒过来，所以赞少的排前面交给它
				Collections.sort(comments, (a, b) -> Integer.compare(praises(2, a).size(), praises(2, b).size()));
			}
			List<Object> views = new ArrayList<Object>();
			for (Object comment : page(comments, sized(p, "commentcount"), 0)) {
				JSONObject view = commentView((JSONObject) comment, me);
				List<Object> subs = new ArrayList<Object>(replies((JSONObject) comment, me));
				long count = num(p.get("subcommentcount"));
				view.put("data", JSON.toJSONString(count > 0 && subs.size() > count ? subs.subList(0, (int) count) : subs));
				views.add(view);
			}
			return ok(views);
		});
		route("activitypostcomment/getSub", (p, me) -> {
			JSONObject comment = find("activity_post_comment", "activity_post_comment_id", p.get("comment_id"));
			if (comment == null) {
				return err(1, "评论不存在");
			}
			List<Object> subs = replies(comment, me);
			Collections.reverse(subs);
			return ok(page(subs, sized(p, "subcommentcount"), 0));
		});
		// 评论的作者或帖子的作者可以删评论，连同它的回复
		route("activitypostcomment/delete", (p, me) -> {
			JSONObject comment = find("activity_post_comment", "activity_post_comment_id", p.get("comment_id"));
			if (comment == null) {
				return err(1, "评论不存在");
			}
			JSONObject post = find("activity_post", "activity_post_id", comment.get("post_id"));
			if (!mine(comment, me)
					&& (post == null || !mine(post, me))) {
				return err(2, "您没有权限删除");
			}
			rows("activity_post_comment").removeIf(c -> c == comment
					|| same(c.get("parent_id"), comment.get("activity_post_comment_id")));
			return ok(null);
		});
		// type 1 帖子，2 评论；value 1 赞，0 取消赞；一人一赞
		route("activitypostpraise/update", (p, me) -> {
			long type = num(p.get("type"));
			JSONObject target = type == 1 ? find("activity_post", "activity_post_id", p.get("target_id"))
					: type == 2 ? find("activity_post_comment", "activity_post_comment_id", p.get("target_id")) : null;
			if (target == null) {
				return err(1, "没有这个帖子或评论");
			}
			rows("activity_praise").removeIf(row -> num(row.get("type")) == type
					&& same(row.get("target_id"), p.get("target_id")) && mine(row, me));
			if (num(p.get("value")) == 1) {
				insert("activity_praise", obj("type", type, "target_id", num(p.get("target_id")),
						"user_id", me.get("user_id")));
			}
			return ok(null);
		});
	}

	/** 报名（带 desc 和 img 时是报名成员发布投票的报名）：回答 1 已报过名，2 人数已满，3 报名已截止。 */
	static JSONObject apply(JSONObject activity, JSONObject me, String desc, String img) {
		JSONObject join = join(activity, me);
		if (mine(activity, me) || (join != null && num(join.get("status")) != REFUSED)) {
			return err(1, "已报过名");
		}
		long deadline = num(activity.get("join_end_time")) > 0 ? num(activity.get("join_end_time"))
				: num(activity.get("start_time"));
		if (now() > deadline || now() > num(activity.get("end_time"))) {
			return err(3, "报名时间已截止");
		}
		if (full(activity)) {
			return err(2, "报名人数已满");
		}
		if (join != null) {
			rows("activity_join").remove(join);
		}
		boolean confirm = num(activity.get("is_confirm")) == 1;
		join = insert("activity_join", obj("activity_id", activity.get("activity_id"), "user_id", me.get("user_id"),
				"desc", desc, "img", img, "status", confirm ? WAITING : PASSED));
		if (!confirm) {
			passed(activity, join);
		}
		recount(activity);
		return obj("code", 0, "msg", "报名成功");
	}

	/** 已通过和待审核的人数到了限制（0 不限）。 */
	static boolean full(JSONObject activity) {
		long limit = num(activity.get("join_limit"));
		return limit > 0 && joins(activity, PASSED).size() + joins(activity, WAITING).size() >= limit;
	}

	/** 报名通过：报名成员发布投票的活动里，他报名时的话和照片成为一个投票项。 */
	static void passed(JSONObject activity, JSONObject join) {
		if (num(activity.get("is_voted")) == 1 && num(activity.get("voted_type")) == 2 && !blank(str(join.get("img")))) {
			insert("vote_item", obj("activity_id", activity.get("activity_id"), "user_id", join.get("user_id"),
					"desc", join.get("desc"), "img", join.get("img")));
		}
	}

	/** 离开活动的人的投票项和投给它的票一起去掉。 */
	static void dropItem(JSONObject activity, JSONObject user) {
		for (JSONObject item : items(activity)) {
			if (mine(item, user) && !mine(activity, user)) {
				rows("vote_item").remove(item);
				rows("vote").removeIf(v -> same(v.get("vote_item_id"), item.get("vote_item_id")));
			}
		}
	}

	static void addItems(JSONObject activity, JSONObject me, String json) {
		if (blank(json)) {
			return;
		}
		for (Object o : JSON.parseArray(json)) {
			JSONObject item = (JSONObject) o;
			insert("vote_item", obj("activity_id", activity.get("activity_id"), "user_id", me.get("user_id"),
					"desc", item.getString("desc"), "img", item.getString("img")));
		}
	}

	static void recount(JSONObject activity) {
		activity.put("member_count", joins(activity, PASSED).size());
	}

	/** 这个活动给这个用户看的样子：发起人、参加情况、投票情况、参加者头像。 */
	static JSONObject detail(JSONObject activity, JSONObject me) {
		JSONObject view = (JSONObject) activity.clone();
		JSONObject owner = find("user", "user_id", activity.get("user_id"));
		JSONObject join = join(activity, me);
		long status = join == null ? REFUSED : num(join.get("status"));
		List<Object> heads = new ArrayList<Object>();
		List<JSONObject> passed = joins(activity, PASSED);
		for (int i = passed.size() - 1; i >= 0 && heads.size() < 6; i--) {
			heads.add(JSON.toJSONString(obj("user_headicon",
					str(find("user", "user_id", passed.get(i).get("user_id")).get("headicon")))));
		}
		int votes = 0;
		for (JSONObject item : items(activity)) {
			votes += select("vote", "vote_item_id", item.get("vote_item_id")).size();
		}
		view.putAll(obj("user_name", owner == null ? "" : owner.get("nickname"),
				"user_headicon", owner == null ? "" : str(owner.get("headicon")),
				"is_join", mine(activity, me) || status == PASSED ? 1 : status == WAITING ? 0 : 2,
				"needConfirmCount", joins(activity, WAITING).size(),
				"headicons", JSON.toJSONString(heads),
				"vote_count", votes, "is_vote", voted(activity, me) ? 1 : 0,
				"post_count", select("activity_post", "activity_id", activity.get("activity_id")).size(),
				"is_attention", follows(me.get("user_id"), activity.get("user_id")) ? 1 : 0));
		return view;
	}

	/** 投票项按发布的先后，一页 pagecount 条，page 从0起。 */
	static String votePage(JSONObject activity, Map<String, String> p) {
		List<Object> views = new ArrayList<Object>();
		for (JSONObject item : items(activity)) {
			JSONObject user = find("user", "user_id", item.get("user_id"));
			views.add(obj("id", item.get("vote_item_id"), "user_id", item.get("user_id"),
					"user_name", user == null ? "" : user.get("nickname"),
					"user_headicon", user == null ? "" : str(user.get("headicon")),
					"user_desc", user == null ? "" : str(user.get("desc")),
					"desc", item.get("desc"), "img", item.get("img"),
					"vote_count", select("vote", "vote_item_id", item.get("vote_item_id")).size()));
		}
		Collections.reverse(views);
		return JSON.toJSONString(page(views, p, 0));
	}

	static JSONObject members(Map<String, String> p, JSONObject me, int status) {
		JSONObject activity = find("activity", "activity_id", p.get("activity_id"));
		if (activity == null) {
			return err(1, "活动不存在或已取消");
		}
		if (status == WAITING && !mine(activity, me)) {
			return err(2, "只有发起人可以审核");
		}
		List<Object> views = new ArrayList<Object>();
		for (JSONObject join : joins(activity, status)) {
			JSONObject user = find("user", "user_id", join.get("user_id"));
			views.add(obj("id", join.get("activity_join_id"), "user_id", user.get("user_id"),
					"user_name", user.get("nickname"), "user_headicon", str(user.get("headicon")),
					"user_desc", user.get("desc"), "sign", user.get("sign"), "sex", num(user.get("sex")),
					"birth", num(user.get("birth")), "desc", join.get("desc"), "img", join.get("img"),
					"status", join.get("status")));
		}
		return ok(page(views, p, 0));
	}

	static List<Object> posts(JSONObject activity, JSONObject me) {
		List<Object> views = new ArrayList<Object>();
		for (JSONObject post : select("activity_post", "activity_id", activity.get("activity_id"))) {
			views.add(postView(post, me));
		}
		return views;
	}

	static JSONObject postView(JSONObject post, JSONObject me) {
		JSONObject view = (JSONObject) post.clone();
		JSONObject user = find("user", "user_id", post.get("user_id"));
		JSONObject activity = find("activity", "activity_id", post.get("activity_id"));
		List<JSONObject> praises = praises(1, post);
		int comments = select("activity_post_comment", "post_id", post.get("activity_post_id")).size();
		view.putAll(obj("post_id", post.get("activity_post_id"), "user_name", user.get("nickname"),
				"nickname", user.get("nickname"), "user_headicon", str(user.get("headicon")),
				"headicon", str(user.get("headicon")), "praise_count", praises.size(), "comment_count", comments,
				"mypraise", praised(praises, me) ? 1 : 0, "is_collection", collected(post, me) ? 1 : 0,
				"activity_name", activity == null ? "" : activity.get("name")));
		return view;
	}

	/** 一级评论的 rc_id 是作者的聊天号（私聊用）。 */
	static JSONObject commentView(JSONObject comment, JSONObject me) {
		JSONObject user = find("user", "user_id", comment.get("user_id"));
		List<JSONObject> praises = praises(2, comment);
		return obj("id", comment.get("activity_post_comment_id"), "rc_id", user.get("rc_id"),
				"content", comment.get("content"), "user_id", comment.get("user_id"),
				"user_name", user.get("nickname"), "user_headicon", str(user.get("headicon")),
				"praise_count", praises.size(), "ispraise", praised(praises, me) ? 1 : 0,
				"create_time", comment.get("create_time"));
	}

	/** 一条评论下的回复，先回复的在前；回复的 rc_id 是它所属的评论，没有 target_id 时回复的是评论的作者。 */
	static List<Object> replies(JSONObject comment, JSONObject me) {
		List<Object> subs = new ArrayList<Object>();
		for (JSONObject sub : select("activity_post_comment", "parent_id", comment.get("activity_post_comment_id"))) {
			JSONObject view = commentView(sub, me);
			Object targetId = num(sub.get("target_id")) != 0 ? sub.get("target_id") : comment.get("user_id");
			JSONObject target = find("user", "user_id", targetId);
			view.putAll(obj("rc_id", comment.get("activity_post_comment_id"), "parise_count", view.remove("praise_count"),
					"target_user_id", target == null ? 0 : target.get("user_id"),
					"target_name", target == null ? "" : target.get("nickname")));
			subs.add(view);
		}
		return subs;
	}

	static List<JSONObject> praises(int type, JSONObject target) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		Object id = type == 1 ? target.get("activity_post_id") : target.get("activity_post_comment_id");
		for (JSONObject row : select("activity_praise", "target_id", id)) {
			if (num(row.get("type")) == type) {
				found.add(row);
			}
		}
		return found;
	}

	/** 收藏在 collection 表（PostRoutes 的 common/collection），活动帖的 type 是 1。 */
	static boolean collected(JSONObject post, JSONObject me) {
		for (JSONObject row : select("collection", "post_id", post.get("activity_post_id"))) {
			if (num(row.get("type")) == 1 && mine(row, me)) {
				return true;
			}
		}
		return false;
	}

	static boolean praised(List<JSONObject> praises, JSONObject me) {
		for (JSONObject row : praises) {
			if (mine(row, me)) {
				return true;
			}
		}
		return false;
	}

	static List<JSONObject> items(JSONObject activity) {
		return select("vote_item", "activity_id", activity.get("activity_id"));
	}

	static boolean voted(JSONObject activity, JSONObject me) {
		for (JSONObject vote : select("vote", "activity_id", activity.get("activity_id"))) {
			if (mine(vote, me)) {
				return true;
			}
		}
		return false;
	}

	static JSONObject join(JSONObject activity, JSONObject user) {
		if (user == null) {
			return null;
		}
		for (JSONObject join : select("activity_join", "activity_id", activity.get("activity_id"))) {
			if (mine(join, user)) {
				return join;
			}
		}
		return null;
	}

	static List<JSONObject> joins(JSONObject activity, int status) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject join : select("activity_join", "activity_id", activity.get("activity_id"))) {
			if (num(join.get("status")) == status) {
				found.add(join);
			}
		}
		return found;
	}

	static boolean same(Object a, Object b) {
		return str(a).equals(str(b));
	}
}
