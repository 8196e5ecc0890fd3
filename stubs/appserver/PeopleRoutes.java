// Part of the app server stand-in (stubs/appserver): people: user pages, follows, friends, fans, aliases,
// the black-list lookup, finding users through the location cloud, the dictionary of choices and reports.
package appserver;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static appserver.AppServer.*;

/**
 * 关注是 follow 表的一行（user_id 关注 target_user_id，alias 是 user_id 给对方的备注）。互相关注的是好友；
 * 关注列表和粉丝列表都不含好友，与 mine/getIndex 的计数一致。找人用位置云里的用户记录（gaode/updateUser 写入的
 * cloud_user），字典（签名标签、举报原因）是 data.json 里 dictionary 表的行。
 */
class PeopleRoutes {
	private static final Pattern COMMUNITY_KEYWORD = Pattern.compile("CM(\\d+)E");

	static void install() {
		route("user/getUserDetail", (p, me) -> detail(find("user", "user_id", p.get("target_user_id")), me));
		route("user/getUserDetailByRcID", (p, me) -> detail(find("user", "rc_id", p.get("target_rc_id")), me));
		route("friend/attention", (p, me) -> {
			JSONObject target = find("user", "user_id", p.get("target_user_id"));
			if (target == null) {
				return err(1, "用户不存在");
			}
			if (str(target.get("user_id")).equals(str(me.get("user_id")))) {
				return err(1, "不能关注自己");
			}
			if (!follows(me.get("user_id"), target.get("user_id"))) {
				insert("follow", obj("user_id", me.get("user_id"), "target_user_id", target.get("user_id")));
			}
			return ok(null);
		});
		// 取消关注，给对方的备注随之删去
		route("friend/cancelAttention", (p, me) -> {
			rows("follow").remove(follow(me, p.get("target_user_id")));
			return ok(null);
		});
		// 备注记在自己对对方的关注上，空的备注即取消
		route("friend/alias", (p, me) -> {
			JSONObject follow = follow(me, p.get("target_user_id"));
			if (follow == null) {
				return err(1, "请先关注对方");
			}
			follow.put("alias", str(p.get("alias")).trim());
			return ok(null);
		});
		route("friend/searchBlacklist", (p, me) -> {
			boolean black = false;
			for (JSONObject row : select("blacklist", "user_id", me.get("user_id"))) {
				black |= str(row.get("target_user_id")).equals(str(p.get("target_user_id")));
			}
			return obj("code", 0, "msg", "成功", "is_black", black ? 1 : 0);
		});
		route("friend/getFriends", (p, me) -> {
			List<JSONObject> friends = new ArrayList<JSONObject>(), attention = new ArrayList<JSONObject>();
			for (JSONObject follow : select("follow", "user_id", me.get("user_id"))) {
				JSONObject user = find("user", "user_id", follow.get("target_user_id"));
				(follows(user.get("user_id"), me.get("user_id")) ? friends : attention).add(user);
			}
			return ok(obj("attentin_count", attention.size(), "fans_count", fans(me).size(),
					"friends", page(views(friends), p, 0)));
		});
		route("friend/getAttention", (p, me) -> {
			List<JSONObject> attention = new ArrayList<JSONObject>();
			for (JSONObject follow : select("follow", "user_id", me.get("user_id"))) {
				if (!follows(follow.get("target_user_id"), me.get("user_id"))) {
					attention.add(find("user", "user_id", follow.get("target_user_id")));
				}
			}
			return ok(page(views(attention), p, 0));
		});
		// 粉丝：关注了我而我没有关注的人，带上他关注我的时间
		route("friend/getFans", (p, me) -> {
			List<JSONObject> fans = new ArrayList<JSONObject>();
			for (JSONObject follow : fans(me)) {
				JSONObject view = publicView(find("user", "user_id", follow.get("user_id")));
				view.put("create_time", follow.get("create_time"));
				view.put("is_atten", 0);
				fans.add(view);
			}
			return ok(page(fans, p, 0));
		});
		// 位置云：周边的人，按离 center 的距离排序，radius 米以内
		route("gaode/getAroundUser", (p, me) -> {
			Map<String, String> arg = arg(p.get("arg"));
			String[] center = str(arg.get("center")).split(",");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject record : cloudUsers(arg, me)) {
				String[] at = str(record.get("_location")).split(",");
				Double lng1 = dbl(center[0]), lat1 = dbl(center.length > 1 ? center[1] : null);
				Double lng2 = dbl(at[0]), lat2 = dbl(at.length > 1 ? at[1] : null);
				if (lng1 != null && lat1 != null && lng2 != null && lat2 != null) {
					long distance = distance(lng1, lat1, lng2, lat2);
					if (num(arg.get("radius")) <= 0 || distance <= num(arg.get("radius"))) {
						record.put("_distance", distance);
						found.add(record);
					}
				}
			}
			found.sort((a, b) -> Long.compare(a.getLongValue("_distance"), b.getLongValue("_distance")));
			return obj("status", 1, "info", "OK", "count", found.size(), "datas", slice(found, arg));
		});
		// 位置云：按条件找的人，新记下的在前（客户端的 city 总是“全国”，记录里也没有城市）
		route("gaode/getLocalUser", (p, me) -> {
			Map<String, String> arg = arg(p.get("arg"));
			List<JSONObject> found = cloudUsers(arg, me);
			return obj("status", 1, "info", "OK", "count", found.size(), "datas", page(found, arg, 1));
		});
		// 字典：group_id 1 签名标签，2 内容的举报原因，4 用户的举报原因
		route("common/getDictionary", (p, me) -> {
			List<Object> items = new ArrayList<Object>();
			for (JSONObject row : select("dictionary", "group_id", p.get("group_id"))) {
				items.add(obj("type_id", row.get("type_id"), "name", row.get("name")));
			}
			return ok(items);
		});
		// 举报：type 是被举报的东西的种类（1 用户），reason_id 是字典里的原因，等运营方处理
		route("common/report", (p, me) -> {
			if (find("dictionary", "type_id", p.get("reason_id")) == null) {
				return err(1, "请选择举报原因");
			}
			insert("report", obj("user_id", me.get("user_id"), "type", num(p.get("type")),
					"target_id", num(p.get("target_id")), "reason_id", num(p.get("reason_id")),
					"notes", str(p.get("notes")), "state", 0));
			return ok(null);
		});
	}

	/** 别人的资料，加上与我的关系（0 我关注了他，1 好友，2 陌生人）和他加入的社区。 */
	static JSONObject detail(JSONObject target, JSONObject me) {
		if (target == null) {
			return err(1, "用户不存在");
		}
		JSONObject view = publicView(target);
		view.put("relation", !follows(me.get("user_id"), target.get("user_id")) ? 2
				: follows(target.get("user_id"), me.get("user_id")) ? 1 : 0);
		List<Object> communities = new ArrayList<Object>();
		for (JSONObject member : select("member", "user_id", target.get("user_id"))) {
			JSONObject community = find("community", "community_id", member.get("community_id"));
			if (community != null) {
				communities.add(obj("community_name", community.get("community_name")));
			}
		}
		view.put("allCommunityName", communities);
		return ok(view);
	}

	static JSONObject follow(JSONObject me, Object targetUserId) {
		for (JSONObject follow : select("follow", "user_id", me.get("user_id"))) {
			if (str(follow.get("target_user_id")).equals(str(targetUserId))) {
				return follow;
			}
		}
		return null;
	}

	/** 关注了我而我没有关注的人的关注行。 */
	static List<JSONObject> fans(JSONObject me) {
		List<JSONObject> fans = new ArrayList<JSONObject>();
		for (JSONObject follow : select("follow", "target_user_id", me.get("user_id"))) {
			if (!follows(me.get("user_id"), follow.get("user_id"))) {
				fans.add(follow);
			}
		}
		return fans;
	}

	static List<JSONObject> views(List<JSONObject> users) {
		List<JSONObject> views = new ArrayList<JSONObject>();
		for (JSONObject user : users) {
			views.add(publicView(user));
		}
		return views;
	}

	/**
	 * 位置云里合乎条件的用户记录（副本，不含发问的人）：keywords 里的 CM社区idE 要求是那个社区的成员；filter 是
	 * 以 + 连接的 sex:性别、sign:标签（签名里含有）、birth:[起,止]（生日的时间戳，含两端）。
	 */
	static List<JSONObject> cloudUsers(Map<String, String> arg, JSONObject me) {
		Matcher keyword = COMMUNITY_KEYWORD.matcher(str(arg.get("keywords")));
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject record : rows("cloud_user")) {
			JSONObject user = find("user", "user_id", record.get("userID"));
			if (user == null || str(user.get("user_id")).equals(str(me.get("user_id")))) {
				continue;
			}
			if (keyword.find(0) && select("member", "user_id", user.get("user_id")).stream()
					.noneMatch(m -> str(m.get("community_id")).equals(keyword.group(1)))) {
				continue;
			}
			if (matches(record, str(arg.get("filter")))) {
				found.add((JSONObject) record.clone());
			}
		}
		return found;
	}

	static boolean matches(JSONObject record, String filter) {
		for (String condition : filter.split("\\+")) {
			int i = condition.indexOf(':');
			if (i < 0) {
				continue;
			}
			String key = condition.substring(0, i), value = condition.substring(i + 1);
			if (key.equals("birth")) {
				String[] range = value.replaceAll("[\\[\\]]", "").split(",");
				long birth = num(record.get("birth"));
				if (range.length != 2 || birth < num(range[0]) || birth > num(range[1])) {
					return false;
				}
			} else if (key.equals("sign") ? !str(record.get("sign")).contains(value)
					: !str(record.get(key)).equals(value)) {
				return false;
			}
		}
		return true;
	}

	static long distance(double lng1, double lat1, double lng2, double lat2) {
		double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
		return Math.round(2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b)));
	}

	/** 按给定的顺序取第 page 页（从1起），一页 limit 条。 */
	static List<JSONObject> slice(List<JSONObject> list, Map<String, String> arg) {
		long size = num(arg.get("limit")) > 0 ? num(arg.get("limit")) : 20;
		long from = Math.max(0, num(arg.get("page")) - 1) * size;
		return from >= list.size() ? new ArrayList<JSONObject>()
				: list.subList((int) from, (int) Math.min(list.size(), from + size));
	}
}
