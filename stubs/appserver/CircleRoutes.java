// Part of the app server stand-in (AppServer): circles — their types, lists, detail with its post pages,
// joining (freely, with a password or by review), signing in, leaving, the application to create one and its
// approval by the community's manager, the owner's settings and info, and its members.
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static appserver.AppServer.*;

/**
 * 圈子类型在 circle_type（circle_type_id, community_id, type_name, cover）；圈子在 circle（circle_id,
 * community_id, type_id, circle_name 与 name 同值, headicon, bg 逗号分隔, desc, circle_address, latitude,
 * longitude, user_id 圈主, level, member_count, is_examine, examine_tips, is_password, join_password,
 * is_private, chat_room_id）；成员在 circle_member（circle_id, user_id, role_id 1 成员 / 2 管理员 / 3 圈主），
 * 圈主也可由圈子的 user_id 认出；等审核的加入申请在 circle_join（circle_id, user_id, examine_msg）；
 * 签到在 circle_sign（circle_id, user_id, day）；创建圈子的申请在 circle_apply（community_id, user_id,
 * name, headicon, bg, desc, reason, circle_address, latitude, longitude, state 0 待审 / 1 通过, circle_id），
 * 由社区管理员用 AppServer.approveCircle 批准。回答里的 type 是我在圈子里的身份（0 非成员，1 成员，
 * 2 管理员，3 圈主），state 1 已加入、0 已申请待审核、2 未加入。
 */
class CircleRoutes {

	static void install() {
		route("community/getCirclesByType", (p, me) -> {
			List<Object> circles = new ArrayList<Object>();
			for (Object circle : page(select("circle", "type_id", p.get("type_id")), p, 0)) {
				circles.add(view((JSONObject) circle, me));
			}
			return ok(circles);
		});
		// 圈子详情：圈子的字段在回答的最外层，posts 是第一页帖子（JSON文字）；私密圈只给成员看帖子
		route("circle/getDetail", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null) {
				return err(1, "圈子不存在");
			}
			JSONObject answer = view(circle, me);
			answer.put("posts", JSON.toJSONString(posts(circle, p, me)));
			answer.putAll(obj("code", 0, "msg", "成功"));
			return answer;
		});
		// type 0 全部（target_id 非0时只看这个人的），1 精华，2 我评论过的；sort_type 1 按发帖时间，2 按评论数；置顶的在前
		route("circle/getMorePost", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null) {
				return err(1, "圈子不存在");
			}
			return obj("code", 0, "msg", "成功", "posts", posts(circle, p, me));
		});
		route("circle/setPostTop", (p, me) -> setPostFlag(p, me, "is_top"));
		route("circle/setPostEssence", (p, me) -> setPostFlag(p, me, "is_essence"));
		// 删帖：发帖人自己，或圈主、管理员
		route("circle/delPost", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			JSONObject post = find("post", "post_id", p.get("circle_post_id"));
			if (circle == null || post == null || !str(post.get("circle_id")).equals(str(circle.get("circle_id")))) {
				return err(1, "帖子不存在");
			}
			if (!str(post.get("user_id")).equals(str(me.get("user_id"))) && role(circle, me) < 2) {
				return err(1, "您没有权限");
			}
			rows("post").remove(post);
			return ok(null);
		});
		// 加入：要口令的圈子口令对了即加入，要审核的圈子留下申请等圈主或管理员处理，其余直接加入
		route("circle/joinCircle", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null) {
				return err(1, "圈子不存在");
			}
			if (role(circle, me) > 0) {
				return err(1, "您已经是圈子成员了");
			}
			if (num(circle.get("is_password")) == 1) {
				if (!str(circle.get("join_password")).equals(p.get("password"))) {
					return err(1, "密码错误");
				}
			} else if (num(circle.get("is_examine")) == 1) {
				if (waiting(circle, me.get("user_id")) == null) {
					insert("circle_join", obj("circle_id", circle.get("circle_id"), "user_id", me.get("user_id"),
							"examine_msg", str(p.get("examine_msg"))));
				}
				return ok(null);
			}
			addMember(circle, me.get("user_id"));
			return ok(null);
		});
		route("circle/leaveCircle", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null) {
				return err(1, "圈子不存在");
			}
			int role = role(circle, me);
			if (role == 3) {
				return err(1, "请先转让圈子");
			}
			if (role == 0) {
				return err(1, "您还不是圈子里的成员呢");
			}
			removeMember(circle, me.get("user_id"));
			return ok(null);
		});
		// 成员每天可签到一次
		route("circle/sign", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null || role(circle, me) == 0) {
				return err(1, circle == null ? "圈子不存在" : "加入圈子后才能签到");
			}
			if (signed(circle, me)) {
				return err(1, "今天已经签到过了");
			}
			insert("circle_sign", obj("circle_id", circle.get("circle_id"), "user_id", me.get("user_id"), "day", today()));
			return ok(null);
		});
		route("circle/getUserPowerOfCircle", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			JSONObject user = find("user", "user_id", blank(p.get("user_id")) ? me.get("user_id") : p.get("user_id"));
			return circle == null ? err(1, "圈子不存在") : ok(role(circle, user));
		});
		// 创建圈子的申请，等社区管理员批准（AppServer.approveCircle）
		route("apply/createCircle", (p, me) -> {
			JSONObject community = find("community", "community_id", p.get("community_id"));
			if (community == null) {
				return err(1, "社区不存在");
			}
			if (member(community, me) == null) {
				return err(1, "加入社区后才能创建圈子");
			}
			if (blank(p.get("name"))) {
				return err(1, "请输入圈子名称");
			}
			insert("circle_apply", obj("community_id", community.get("community_id"), "user_id", me.get("user_id"),
					"name", p.get("name").trim(), "headicon", str(p.get("headicon")), "bg", str(p.get("bg")),
					"desc", str(p.get("desc")), "reason", str(p.get("reason")),
					"circle_address", str(p.get("circle_address")), "latitude", number(p.get("latitude")),
					"longitude", number(p.get("longitude")), "state", 0));
			return ok(null);
		});
		route("circle/getCircleInfo", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			return circle == null ? err(1, "圈子不存在") : ok(view(circle, me));
		});
		// 圈主修改资料；经纬度都不为0时才改位置
		route("circle/updateCircleInfo", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null || role(circle, me) != 3) {
				return err(1, circle == null ? "圈子不存在" : "您没有修改圈子资料权限");
			}
			if (p.containsKey("name") && blank(p.get("name"))) {
				return err(1, "请输入圈子名称");
			}
			for (String key : new String[] { "headicon", "bg", "desc", "circle_address" }) {
				if (p.containsKey(key)) {
					circle.put(key, p.get(key));
				}
			}
			if (p.containsKey("name")) {
				circle.put("name", p.get("name").trim());
				circle.put("circle_name", p.get("name").trim());
			}
			Double latitude = dbl(p.get("latitude")), longitude = dbl(p.get("longitude"));
			if (latitude != null && longitude != null && latitude != 0 && longitude != 0) {
				circle.put("latitude", latitude);
				circle.put("longitude", longitude);
			}
			return ok(null);
		});
		route("circle/getCircleConfig", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null || role(circle, me) != 3) {
				return err(1, circle == null ? "圈子不存在" : "您没有权限");
			}
			return ok(obj("is_examine", num(circle.get("is_examine")), "examine_tips", str(circle.get("examine_tips")),
					"is_password", num(circle.get("is_password")), "password", str(circle.get("join_password")),
					"is_private", num(circle.get("is_private"))));
		});
		// 加入方式（自由、审核、口令）和非成员能否看帖
		route("circle/setCircleConfig", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null || role(circle, me) != 3) {
				return err(1, circle == null ? "圈子不存在" : "您没有权限");
			}
			if (num(p.get("is_password")) == 1 && blank(p.get("password"))) {
				return err(1, "请输入加入圈子的密码");
			}
			circle.putAll(obj("is_examine", num(p.get("is_examine")), "examine_tips", str(p.get("examine_tips")),
					"is_password", num(p.get("is_password")), "join_password", str(p.get("password")),
					"is_private", num(p.get("is_private"))));
			return ok(null);
		});
		// type 0 等审核的申请人，其余是成员（圈主、管理员、成员的次序）；回答 members
		route("circle/getMember", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null) {
				return err(1, "圈子不存在");
			}
			List<Object> views = new ArrayList<Object>();
			if (p.containsKey("type") && num(p.get("type")) == 0) {
				if (role(circle, me) < 2) {
					return err(1, "您没有权限");
				}
				for (JSONObject join : select("circle_join", "circle_id", circle.get("circle_id"))) {
					JSONObject view = memberView(find("user", "user_id", join.get("user_id")), 0);
					view.put("desc", join.get("examine_msg"));
					views.add(view);
				}
				return obj("code", 0, "msg", "成功", "members", page(views, p, 0));
			}
			return obj("code", 0, "msg", "成功", "members", page(members(circle, ""), p, 0));
		});
		// 按昵称找圈子成员
		route("circle/searchMember", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null) {
				return err(1, "圈子不存在");
			}
			return obj("code", 0, "msg", "成功", "members", page(members(circle, str(p.get("searchchar")).trim()), p, 0));
		});
		// value 0 移出圈子，1 取消管理员，2 设为管理员，3 转让圈子；targetid 是用户编号的JSON数组
		route("circle/setMemberPower", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null) {
				return err(1, "圈子不存在");
			}
			int mine = role(circle, me);
			long value = num(p.get("value"));
			List<Object> targets = blank(p.get("targetid")) ? new ArrayList<Object>()
					: p.get("targetid").trim().startsWith("[") ? JSONArray.parseArray(p.get("targetid"))
					: new ArrayList<Object>(Collections.singletonList(p.get("targetid")));
			if (targets.isEmpty()) {
				return err(1, "请选择成员");
			}
			for (Object id : targets) {
				JSONObject target = find("user", "user_id", id);
				int role = target == null ? 0 : role(circle, target);
				if (role == 0 || role == 3) {
					return err(1, "TA不是圈子成员");
				}
				if (mine != 3 && !(value == 0 && mine == 2 && role == 1)) {
					return err(1, "您没有权限");
				}
			}
			for (Object id : targets) {
				if (value == 0) {
					removeMember(circle, id);
				} else if (value == 3) {
					addMember(circle, me.get("user_id"));
					membership(circle, me.get("user_id")).put("role_id", 1);
					membership(circle, id).put("role_id", 3);
					circle.put("user_id", num(id));
				} else {
					membership(circle, id).put("role_id", value == 2 ? 2 : 1);
				}
			}
			return ok(null);
		});
		// 处理加入申请：op 2 通过，1 拒绝（content 是理由），0 忽略
		route("circle/confirmMember", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null || role(circle, me) < 2) {
				return err(1, circle == null ? "圈子不存在" : "您没有权限");
			}
			JSONObject join = waiting(circle, p.get("target_id"));
			if (join == null) {
				return err(1, "申请不存在");
			}
			rows("circle_join").remove(join);
			if (num(p.get("op")) == 2) {
				addMember(circle, join.get("user_id"));
			}
			return ok(null);
		});
		// 照片墙（用户的背景图，逗号分隔）
		route("mine/updateUserBg", (p, me) -> {
			me.put("user_bg", str(p.get("bg")));
			return ok(null);
		});
	}

	/**
	 * 社区管理员批准这个社区里名为 name 的待审申请，把圈子放进 typeId 这一类；申请人成为圈主。返回新圈子。
	 */
	static JSONObject approve(String name, long typeId) {
		JSONObject type = find("circle_type", "circle_type_id", typeId);
		if (type == null) {
			throw new IllegalArgumentException("no circle type " + typeId);
		}
		for (JSONObject apply : select("circle_apply", "community_id", type.get("community_id"))) {
			if (num(apply.get("state")) == 0 && str(apply.get("name")).equals(name)) {
				JSONObject circle = insert("circle", obj("community_id", apply.get("community_id"), "type_id", typeId,
						"circle_name", name, "name", name, "headicon", apply.get("headicon"), "bg", apply.get("bg"),
						"desc", apply.get("desc"), "circle_address", apply.get("circle_address"),
						"latitude", apply.get("latitude"), "longitude", apply.get("longitude"),
						"user_id", apply.get("user_id"), "level", 1, "member_count", 0,
						"is_examine", 0, "examine_tips", "", "is_password", 0, "join_password", "", "is_private", 0));
				circle.put("chat_room_id", "circle" + circle.get("circle_id"));
				addMember(circle, apply.get("user_id"));
				membership(circle, apply.get("user_id")).put("role_id", 3);
				apply.put("state", 1);
				apply.put("circle_id", circle.get("circle_id"));
				return circle;
			}
		}
		throw new IllegalArgumentException("no waiting application for a circle named " + name + " in the type's community");
	}

	/** 这个用户在圈子里的身份：圈主 3（圈子的 user_id），管理员 2，成员 1，非成员 0。 */
	static int role(JSONObject circle, JSONObject user) {
		if (user == null) {
			return 0;
		}
		if (str(circle.get("user_id")).equals(str(user.get("user_id")))) {
			return 3;
		}
		JSONObject member = membership(circle, user.get("user_id"));
		return member == null ? 0 : num(member.get("role_id")) == 2 ? 2 : 1;
	}

	static JSONObject membership(JSONObject circle, Object userId) {
		for (JSONObject member : select("circle_member", "circle_id", circle.get("circle_id"))) {
			if (str(member.get("user_id")).equals(str(userId))) {
				return member;
			}
		}
		return null;
	}

	static JSONObject waiting(JSONObject circle, Object userId) {
		for (JSONObject join : select("circle_join", "circle_id", circle.get("circle_id"))) {
			if (str(join.get("user_id")).equals(str(userId))) {
				return join;
			}
		}
		return null;
	}

	static void addMember(JSONObject circle, Object userId) {
		rows("circle_join").remove(waiting(circle, userId));
		if (membership(circle, userId) == null) {
			insert("circle_member", obj("circle_id", circle.get("circle_id"), "user_id", num(userId), "role_id", 1));
		}
		circle.put("member_count", select("circle_member", "circle_id", circle.get("circle_id")).size());
	}

	static void removeMember(JSONObject circle, Object userId) {
		rows("circle_member").remove(membership(circle, userId));
		circle.put("member_count", select("circle_member", "circle_id", circle.get("circle_id")).size());
	}

	static boolean signed(JSONObject circle, JSONObject me) {
		for (JSONObject sign : select("circle_sign", "circle_id", circle.get("circle_id"))) {
			if (str(sign.get("user_id")).equals(str(me.get("user_id"))) && today().equals(sign.get("day"))) {
				return true;
			}
		}
		return false;
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static Object number(String s) {
		Double d = dbl(s);
		return d == null ? 0 : d;
	}

	/** 圈子加上我的身份和状态、成员数、今天是否签到、待审核人数、最新五位成员的头像、帖子数。 */
	static JSONObject view(JSONObject circle, JSONObject me) {
		JSONObject view = (JSONObject) circle.clone();
		view.remove("join_password");
		int role = role(circle, me);
		List<JSONObject> members = select("circle_member", "circle_id", circle.get("circle_id"));
		List<String> icons = new ArrayList<String>();
		for (int i = members.size() - 1; i >= 0 && icons.size() < 5; i--) {
			JSONObject user = find("user", "user_id", members.get(i).get("user_id"));
			icons.add(user == null ? "" : str(user.get("headicon")));
		}
		view.putAll(obj("name", circle.get("circle_name"), "type", role,
				"state", role > 0 ? 1 : me != null && waiting(circle, me.get("user_id")) != null ? 0 : 2,
				"is_sign", role > 0 && signed(circle, me) ? 1 : 0, "member_count", members.size(),
				"needconfirmmember__count", role >= 2 ? select("circle_join", "circle_id", circle.get("circle_id")).size() : 0,
				"lastfivemember", JSON.toJSONString(icons),
				"post_count", select("post", "circle_id", circle.get("circle_id")).size(),
				"activity_count", select("activity", "circle_id", circle.get("circle_id")).size(),
				"chat_speech", num(circle.get("chat_speech")), "post", num(circle.get("post"))));
		return view;
	}

	/** 圈子的一页帖子，发帖人的 type 是他在这个圈子里的身份。 */
	static List<Object> posts(JSONObject circle, Map<String, String> p, JSONObject me) {
		List<JSONObject> views = new ArrayList<JSONObject>();
		if (num(circle.get("is_private")) == 1 && role(circle, me) == 0) {
			return new ArrayList<Object>();
		}
		long type = num(p.get("type")), target = num(p.get("target_id"));
		for (JSONObject post : select("post", "circle_id", circle.get("circle_id"))) {
			boolean commented = false;
			for (JSONObject comment : select("post_comment", "post_id", post.get("post_id"))) {
				commented |= str(comment.get("user_id")).equals(str(me.get("user_id")));
			}
			if ((type == 1 && num(post.get("is_essence")) != 1) || (type == 2 && !commented)
					|| (target != 0 && num(post.get("user_id")) != target)) {
				continue;
			}
			JSONObject view = PostRoutes.postView(post, me);
			view.put("type", Math.max(1, role(circle, find("user", "user_id", post.get("user_id")))));
			views.add(view);
		}
		// 分页时新的在前，所以按要在最后的排到最前：置顶的排最后，再按评论数或发帖次序
		Comparator<JSONObject> order = Comparator.comparingLong(v -> num(v.get("is_top")));
		if (num(p.get("sort_type")) == 2) {
			order = order.thenComparingLong(v -> num(v.get("comment_count")));
		}
		views.sort(order.thenComparingLong(v -> num(v.get("post_id"))));
		return page(views, p, 0);
	}

	static JSONObject setPostFlag(Map<String, String> p, JSONObject me, String flag) {
		JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
		JSONObject post = find("post", "post_id", p.get("circle_post_id"));
		if (circle == null || post == null || !str(post.get("circle_id")).equals(str(circle.get("circle_id")))) {
			return err(1, "帖子不存在");
		}
		if (role(circle, me) < 2) {
			return err(1, "您没有权限");
		}
		post.put(flag, num(p.get("state")) == 1 ? 1 : 0);
		return ok(null);
	}

	/** 圈子成员（昵称含 word 的），按圈主、管理员、成员排好，分页时新的在前所以倒着排。 */
	static List<Object> members(JSONObject circle, String word) {
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject member : select("circle_member", "circle_id", circle.get("circle_id"))) {
			JSONObject user = find("user", "user_id", member.get("user_id"));
			if (user != null && str(user.get("nickname")).contains(word)) {
				views.add(memberView(user, role(circle, user)));
			}
		}
		views.sort(Comparator.comparingLong(v -> num(v.get("type"))));
		return new ArrayList<Object>(views);
	}

	static JSONObject memberView(JSONObject user, int role) {
		return obj("user_id", user.get("user_id"), "nickname", user.get("nickname"), "headicon", str(user.get("headicon")),
				"sex", num(user.get("sex")), "birth", num(user.get("birth")), "sign", user.get("sign"),
				"type", String.valueOf(role));
	}
}
