// Part of the app server stand-in (AppServer): posts in circles, their comments, praises and collections,
// the user's dynamics with their comments and praises, "my" posts, comments, collection and activities,
// and the post search in a circle.
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static appserver.AppServer.*;

/**
 * 帖子存在 post 表（post_id, community_id, circle_id, user_id, post_type, title, content, address,
 * is_top, is_essence, is_recommend, view_count, create_time），content 是客户端发来的JSON文字原样保存；
 * 评论在 post_comment（post_id, parent_id 0 为主评论, user_id, target_id 被回复的人, content），
 * 赞在 post_praise（type 1 帖子 / 2 评论, target_id, user_id），收藏在 collection（post_id, type 0 圈子帖 /
 * 1 活动帖, target_id, user_id）。动态在 dynamic（user_id, post_type, title, content, address），
 * 它的评论在 dynamic_comment（post_id, parent_id, user_id, target_user_id, content），赞在 dynamic_praise
 * （type 1 动态 / 2 评论, target_id, user_id）。列表里的计数、我是否赞过、发帖人昵称头像等在回答时算出。
 */
class PostRoutes {

	static void install() {
		// 发帖：circle_id 是一个圈子的编号，或同时发到几个圈子时的JSON数组 "[5,7,9]"，每个圈子一行
		route("post/push", (p, me) -> {
			if (blank(p.get("content"))) {
				return err(1, "内容不能为空");
			}
			List<JSONObject> circles = new ArrayList<JSONObject>();
			for (Object id : circleIds(p.get("circle_id"))) {
				JSONObject circle = find("circle", "circle_id", id);
				if (circle == null) {
					return err(1, "圈子不存在");
				}
				if (!circles.contains(circle)) {
					circles.add(circle);
				}
			}
			if (circles.isEmpty()) {
				return err(1, "请选择圈子");
			}
			JSONObject post = null;
			for (JSONObject circle : circles) {
				post = insert("post", obj("community_id", circle.get("community_id"), "circle_id",
						circle.get("circle_id"), "user_id", me.get("user_id"), "post_type", num(p.get("post_type")),
						"title", str(p.get("title")), "content", p.get("content"), "address", str(p.get("address")),
						"is_top", 0, "is_essence", 0, "is_recommend", 0, "view_count", 0));
			}
			return obj("code", 0, "msg", "成功", "post_id", post.get("post_id"));
		});
		// 发帖时可同时发到的圈子：我在这个社区里加入的圈子；community_id 为0时是我的当前社区
		route("circle/getCirclesInJoinCommunity", (p, me) -> {
			Object community = num(p.get("community_id")) > 0 ? p.get("community_id") : me.get("community_id");
			List<Object> circles = new ArrayList<Object>();
			for (JSONObject member : select("circle_member", "user_id", me.get("user_id"))) {
				JSONObject circle = find("circle", "circle_id", member.get("circle_id"));
				if (circle != null && str(circle.get("community_id")).equals(str(community))) {
					circles.add(obj("circle_id", circle.get("circle_id"), "name", circle.get("circle_name"),
							"headicon", str(circle.get("headicon"))));
				}
			}
			return ok(circles);
		});
		// 帖子详情：帖子的字段放在回答的最外层
		route("circle/getPost", (p, me) -> {
			JSONObject post = find("post", "post_id", p.get("post_id"));
			if (post == null) {
				return err(1, "帖子不存在");
			}
			post.put("view_count", num(post.get("view_count")) + 1);
			JSONObject answer = postView(post, me);
			answer.putAll(obj("code", 0, "msg", "成功"));
			return answer;
		});
		// 评论：sort_type 1 是热门评论（有人赞过的，赞多的在前），0 是全部评论（新的在前）；
		// 每条主评论的 data 带上它最早的 subcommentcount 条回复（JSON文字）
		route("postcomment/get", (p, me) -> {
			List<JSONObject> comments = new ArrayList<JSONObject>();
			for (JSONObject comment : select("post_comment", "post_id", p.get("post_id"))) {
				if (num(comment.get("parent_id")) == 0
						&& (num(p.get("sort_type")) != 1 || praises("post_praise", 2, comment) > 0)) {
					comments.add(comment);
				}
			}
			if (num(p.get("sort_type")) == 1) {
				// 分页时新的在前，所以按赞数从少到多排，赞最多的在第一条
				comments.sort(Comparator.comparingLong(c -> praises("post_praise", 2, c)));
			}
			List<Object> views = new ArrayList<Object>();
			long subs = num(p.get("subcommentcount")) > 0 ? num(p.get("subcommentcount")) : 6;
			for (Object comment : page(comments, sized(p, "commentcount"), 0)) {
				JSONObject view = commentView((JSONObject) comment, me);
				List<Object> replies = new ArrayList<Object>();
				for (JSONObject reply : replies((JSONObject) comment)) {
					if (replies.size() < subs) {
						replies.add(subCommentView(reply, me));
					}
				}
				view.put("data", JSON.toJSONString(replies));
				views.add(view);
			}
			return ok(views);
		});
		// 一条评论的回复，早的在前
		route("postcomment/getSub", (p, me) -> {
			JSONObject comment = find("post_comment", "post_comment_id", p.get("comment_id"));
			if (comment == null) {
				return err(1, "评论不存在");
			}
			List<Object> views = new ArrayList<Object>();
			for (JSONObject reply : replies(comment)) {
				views.add(subCommentView(reply, me));
			}
			Collections.reverse(views);
			return ok(page(views, sized(p, "subcommentcount"), 0));
		});
		// 评论帖子（parent_id 0）或回复一条评论（parent_id 为它，target_id 为被回复的人，0 时回复评论者）
		route("postcomment/push", (p, me) -> {
			JSONObject post = find("post", "post_id", p.get("post_id"));
			if (post == null) {
				return err(1, "帖子不存在");
			}
			if (blank(p.get("content"))) {
				return err(1, "评论内容不能为空");
			}
			long parent = num(p.get("parent_id"));
			if (parent != 0 && find("post_comment", "post_comment_id", parent) == null) {
				return err(1, "评论不存在");
			}
			insert("post_comment", obj("post_id", post.get("post_id"), "parent_id", parent,
					"user_id", me.get("user_id"), "target_id", num(p.get("target_id")), "content", p.get("content")));
			return ok(null);
		});
		// 删除评论：评论者本人或帖子的作者；主评论连同它的回复
		route("postcomment/delete", (p, me) -> {
			JSONObject comment = find("post_comment", "post_comment_id", p.get("comment_id"));
			if (comment == null) {
				return err(1, "评论不存在");
			}
			JSONObject post = find("post", "post_id", comment.get("post_id"));
			if (!mine(comment, me) && !(post != null && mine(post, me))) {
				return err(1, "您没有权限删除");
			}
			rows("post_comment").removeIf(row -> row == comment
					|| str(row.get("parent_id")).equals(str(comment.get("post_comment_id"))));
			return ok(null);
		});
		// 赞：type 1 帖子 / 2 评论，value 1 赞，0 取消
		route("postpraise/update", (p, me) -> {
			long type = num(p.get("type"));
			JSONObject target = type == 1 ? find("post", "post_id", p.get("target_id"))
					: find("post_comment", "post_comment_id", p.get("target_id"));
			if (target == null) {
				return err(1, type == 1 ? "帖子不存在" : "评论不存在");
			}
			JSONObject praise = myPraise("post_praise", type, p.get("target_id"), me);
			boolean on = num(p.get("value")) == 1;
			if (on && praise == null) {
				insert("post_praise", obj("type", type, "target_id", num(p.get("target_id")), "user_id", me.get("user_id")));
			} else if (!on && praise != null) {
				rows("post_praise").remove(praise);
			}
			return ok(null);
		});
		// 收藏：op 1 收藏，0 取消；type 0 圈子帖，1 活动帖，target_id 是圈子或活动
		route("common/collection", (p, me) -> {
			JSONObject collection = myCollection(p.get("post_id"), p.get("type"), me);
			if (num(p.get("op")) == 1) {
				if (collection == null) {
					insert("collection", obj("post_id", num(p.get("post_id")), "type", num(p.get("type")),
							"target_id", num(p.get("target_id")), "user_id", me.get("user_id")));
				}
			} else if (collection != null) {
				rows("collection").remove(collection);
			}
			return ok(null);
		});
		// 在一个圈子里按文字找帖子（标题或内容），回答 posts
		route("circle/searchPost", (p, me) -> {
			List<JSONObject> found = new ArrayList<JSONObject>();
			String word = str(p.get("searchchar")).trim();
			for (JSONObject post : select("post", "circle_id", p.get("circle_id"))) {
				if (!word.isEmpty() && (str(post.get("title")).contains(word) || text(post).contains(word))) {
					found.add(post);
				}
			}
			return obj("code", 0, "msg", "成功", "posts", views(page(found, p, 0), me));
		});

		// 我的帖子、我评论过的帖子、我的收藏、我的活动
		// 我在圈子里发的帖子和在活动里发的帖子（type_id 2），新的在前
		route("mine/getPost", (p, me) -> {
			List<JSONObject> posts = new ArrayList<JSONObject>();
			for (JSONObject post : select("post", "user_id", me.get("user_id"))) {
				posts.add(postView(post, me));
			}
			for (JSONObject post : select("activity_post", "user_id", me.get("user_id"))) {
				JSONObject view = ActivityRoutes.postView(post, me);
				view.put("type_id", 2);
				posts.add(view);
			}
			posts.sort(Comparator.comparingLong(v -> num(v.get("create_time"))));
			return ok(page(posts, p, 0));
		});
		// 我评论过的圈子帖（type 0）和动态（type 1，circle_id 0），带着我在其中的评论，我最近评论过的在前
		route("mine/getComment", (p, me) -> {
			List<JSONObject> items = new ArrayList<JSONObject>();
			commented(items, "post", "post_comment", me);
			commented(items, "dynamic", "dynamic_comment", me);
			items.sort(Comparator.comparingLong(item -> num(item.get("last"))));
			for (JSONObject item : items) {
				item.remove("last");
			}
			return ok(page(items, p, 0));
		});
		// 收藏的圈子帖（data_type 0）和活动帖（data_type 1），后收藏的在前
		route("mine/getCollection", (p, me) -> {
			List<Object> posts = new ArrayList<Object>();
			for (JSONObject collection : select("collection", "user_id", me.get("user_id"))) {
				boolean circlePost = num(collection.get("type")) == 0;
				JSONObject post = circlePost ? find("post", "post_id", collection.get("post_id"))
						: find("activity_post", "activity_post_id", collection.get("post_id"));
				if (post != null) {
					JSONObject view = circlePost ? postView(post, me) : ActivityRoutes.postView(post, me);
					view.put("data_type", circlePost ? 0 : 1);
					view.put("type_id", circlePost ? 0 : 2);
					posts.add(view);
				}
			}
			return ok(page(posts, p, 0));
		});
		// 我发起的和我报名了的（未被拒绝的，activity_join 的 status 2 是拒绝）活动
		route("mine/getActivity", (p, me) -> {
			List<JSONObject> activities = new ArrayList<JSONObject>();
			for (JSONObject activity : rows("activity")) {
				boolean joined = mine(activity, me);
				for (JSONObject join : select("activity_join", "activity_id", activity.get("activity_id"))) {
					joined |= mine(join, me) && num(join.get("status")) != 2;
				}
				if (joined) {
					activities.add(activity);
				}
			}
			return ok(page(activities, p, 0));
		});

		// 动态：发一条，看某人的（target_user_id）、看我关注的人的，删自己的，赞与取消（互换，回答之后的 is_praise）
		route("mine/addDynamic", (p, me) -> {
			if (blank(p.get("content"))) {
				return err(1, "内容不能为空");
			}
			insert("dynamic", obj("user_id", me.get("user_id"), "post_type", num(p.get("post_type")),
					"title", str(p.get("title")), "content", p.get("content"), "address", str(p.get("address"))));
			return ok(dynamicViews(page(select("dynamic", "user_id", me.get("user_id")), p, 0), me));
		});
		route("mine/getDynamic", (p, me) -> {
			Object target = blank(p.get("target_user_id")) ? me.get("user_id") : p.get("target_user_id");
			return ok(dynamicViews(page(select("dynamic", "user_id", target), p, 0), me));
		});
		route("mine/getDynamicConcerned", (p, me) -> {
			List<JSONObject> dynamics = new ArrayList<JSONObject>();
			for (JSONObject dynamic : rows("dynamic")) {
				if (follows(me.get("user_id"), dynamic.get("user_id"))) {
					dynamics.add(dynamic);
				}
			}
			return ok(dynamicViews(page(dynamics, p, 0), me));
		});
		route("mine/getSinglPost", (p, me) -> {
			JSONObject dynamic = find("dynamic", "dynamic_id", p.get("user_post_id"));
			return dynamic == null ? err(1, "动态不存在") : ok(dynamicView(dynamic, me));
		});
		route("mine/delDynamic", (p, me) -> {
			JSONObject dynamic = find("dynamic", "dynamic_id", p.get("user_post_id"));
			if (dynamic == null || !mine(dynamic, me)) {
				return err(1, dynamic == null ? "动态不存在" : "您没有权限删除");
			}
			rows("dynamic").remove(dynamic);
			rows("dynamic_comment").removeIf(row -> str(row.get("post_id")).equals(str(dynamic.get("dynamic_id"))));
			return ok(dynamicViews(page(select("dynamic", "user_id", me.get("user_id")), p, 0), me));
		});
		route("mine/praiseDynamic", (p, me) -> {
			long type = num(p.get("type"));
			JSONObject target = type == 1 ? find("dynamic", "dynamic_id", p.get("target_id"))
					: find("dynamic_comment", "dynamic_comment_id", p.get("target_id"));
			if (target == null) {
				return err(1, type == 1 ? "动态不存在" : "评论不存在");
			}
			JSONObject praise = myPraise("dynamic_praise", type, p.get("target_id"), me);
			if (praise == null) {
				insert("dynamic_praise", obj("type", type, "target_id", num(p.get("target_id")), "user_id", me.get("user_id")));
			} else {
				rows("dynamic_praise").remove(praise);
			}
			return ok(obj("is_praise", praise == null ? 1 : 0));
		});
		// 动态的评论：parent_id 0 是评论动态，否则回复那条评论（target_user_id 被回复的人）
		route("mine/addPostComment", (p, me) -> {
			JSONObject dynamic = find("dynamic", "dynamic_id", p.get("post_id"));
			if (dynamic == null) {
				return err(1, "动态不存在");
			}
			if (blank(p.get("content"))) {
				return err(1, "评论内容不能为空");
			}
			insert("dynamic_comment", obj("post_id", dynamic.get("dynamic_id"), "parent_id", num(p.get("parent_id")),
					"user_id", me.get("user_id"), "target_user_id", num(p.get("target_user_id")), "content", p.get("content")));
			return ok(null);
		});
		route("mine/delPostComment", (p, me) -> {
			JSONObject comment = find("dynamic_comment", "dynamic_comment_id", p.get("comment_id"));
			if (comment == null) {
				return err(1, "评论不存在");
			}
			JSONObject dynamic = find("dynamic", "dynamic_id", comment.get("post_id"));
			if (!mine(comment, me) && !(dynamic != null && mine(dynamic, me))) {
				return err(1, "您没有权限删除");
			}
			rows("dynamic_comment").removeIf(row -> row == comment
					|| str(row.get("parent_id")).equals(str(comment.get("dynamic_comment_id"))));
			return ok(null);
		});
		// 动态的主评论（sort_type 1 热门，0 全部），subcomment 带上 row_sub 条回复
		route("mine/getPostComment", (p, me) -> {
			List<JSONObject> comments = new ArrayList<JSONObject>();
			for (JSONObject comment : select("dynamic_comment", "post_id", p.get("post_id"))) {
				if (num(comment.get("parent_id")) == 0
						&& (num(p.get("sort_type")) != 1 || praises("dynamic_praise", 2, comment) > 0)) {
					comments.add(comment);
				}
			}
			long subs = num(p.get("row_sub")) > 0 ? num(p.get("row_sub")) : 6;
			List<Object> views = new ArrayList<Object>();
			for (Object comment : page(comments, p, 0)) {
				JSONObject view = dynamicCommentView((JSONObject) comment, me);
				List<Object> replies = new ArrayList<Object>();
				for (JSONObject reply : select("dynamic_comment", "parent_id", view.get("id"))) {
					if (replies.size() < subs) {
						replies.add(dynamicCommentView(reply, me));
					}
				}
				view.put("subcomment", JSON.toJSONString(replies));
				views.add(view);
			}
			return ok(views);
		});
		route("mine/getPostSubComment", (p, me) -> {
			List<Object> views = new ArrayList<Object>();
			for (JSONObject reply : select("dynamic_comment", "parent_id", p.get("comment_id"))) {
				views.add(dynamicCommentView(reply, me));
			}
			Collections.reverse(views);
			return ok(page(views, p, 0));
		});
	}

	/** 把我在 table 的帖子下的评论（comments 表）按帖子归成 mine/getComment 的条目，last 是我最后评论的时间。 */
	@SuppressWarnings("unchecked")
	static void commented(List<JSONObject> items, String table, String comments, JSONObject me) {
		Map<String, JSONObject> byPost = new java.util.HashMap<String, JSONObject>();
		for (JSONObject comment : select(comments, "user_id", me.get("user_id"))) {
			JSONObject post = find(table, table + "_id", comment.get("post_id"));
			if (post == null) {
				continue;
			}
			JSONObject item = byPost.get(str(comment.get("post_id")));
			if (item == null) {
				JSONObject author = user(post.get("user_id"));
				JSONObject circle = find("circle", "circle_id", post.get("circle_id"));
				item = obj("type", table.equals("post") ? 0 : 1, "circle_id", num(post.get("circle_id")),
						"post_id", comment.get("post_id"), "circle_name", circle == null ? "" : circle.get("circle_name"),
						"post_type", post.get("post_type"), "post_user_id", post.get("user_id"),
						"post_user_name", author == null ? "" : author.get("nickname"),
						"post_user_headicon", author == null ? "" : str(author.get("headicon")),
						"post_content", post.get("content"), "post_title", str(post.get("title")),
						"comment_count", select(comments, "post_id", comment.get("post_id")).size(),
						"comments", new ArrayList<Object>());
				byPost.put(str(comment.get("post_id")), item);
				items.add(item);
			}
			JSONObject target = user(table.equals("post") ? targetOf(comment) : comment.get("target_user_id"));
			((List<Object>) item.get("comments")).add(obj("user_name", me.get("nickname"),
					"target_user_name", target == null ? "" : target.get("nickname"),
					"comment_content", comment.get("content"), "create_time", comment.get("create_time")));
			item.put("last", comment.get("create_time"));
		}
	}

	/** 圈子编号：一个数，或JSON数组文字。 */
	static List<Object> circleIds(String s) {
		List<Object> ids = new ArrayList<Object>();
		if (blank(s)) {
			return ids;
		}
		if (s.trim().startsWith("[")) {
			ids.addAll(JSONArray.parseArray(s));
		} else {
			ids.add(num(s));
		}
		return ids;
	}

	static JSONObject user(Object userId) {
		return find("user", "user_id", userId);
	}

	static int praises(String table, long type, JSONObject target) {
		Object id = target.get(table.equals("post_praise") ? (type == 1 ? "post_id" : "post_comment_id")
				: (type == 1 ? "dynamic_id" : "dynamic_comment_id"));
		return praiseCount(table, type, id);
	}

	static JSONObject myCollection(Object postId, Object type, JSONObject me) {
		for (JSONObject collection : select("collection", "post_id", postId)) {
			if (num(collection.get("type")) == num(type) && mine(collection, me)) {
				return collection;
			}
		}
		return null;
	}

	/** 帖子内容里的文字（图文、视频的 data，文章的 content，分享的 desc）。 */
	static String text(JSONObject post) {
		try {
			JSONObject content = JSON.parseObject(str(post.get("content")));
			return str(content.get("data")) + str(content.get("content")) + str(content.get("desc"));
		} catch (RuntimeException e) {
			return str(post.get("content"));
		}
	}

	static List<JSONObject> replies(JSONObject comment) {
		return select("post_comment", "parent_id", comment.get("post_comment_id"));
	}

	/** 帖子加上作者、圈子、计数和我的状态；type 是作者在圈子里的身份：3 圈主，2 管理员，1 成员。 */
	static JSONObject postView(JSONObject post, JSONObject me) {
		JSONObject view = (JSONObject) post.clone();
		JSONObject author = user(post.get("user_id"));
		JSONObject circle = find("circle", "circle_id", post.get("circle_id"));
		long role = 1;
		for (JSONObject member : select("circle_member", "circle_id", post.get("circle_id"))) {
			role = mine(member, post) ? Math.max(role, num(member.get("role_id"))) : role;
		}
		int comments = 0;
		for (JSONObject comment : select("post_comment", "post_id", post.get("post_id"))) {
			comments += num(comment.get("parent_id")) == 0 ? 1 : 0;
		}
		view.putAll(obj("user_name", author == null ? "" : author.get("nickname"),
				"user_headicon", author == null ? "" : str(author.get("headicon")),
				"circle_name", circle == null ? "" : circle.get("circle_name"),
				"type", circle != null && mine(circle, post) ? 3 : role,
				"comment_count", comments, "praise_count", praises("post_praise", 1, post),
				"mypraise", myPraise("post_praise", 1, post.get("post_id"), me) == null ? 0 : 1,
				"is_collection", myCollection(post.get("post_id"), 0, me) == null ? 0 : 1));
		return view;
	}

	static List<Object> views(List<Object> posts, JSONObject me) {
		List<Object> views = new ArrayList<Object>();
		for (Object post : posts) {
			views.add(postView((JSONObject) post, me));
		}
		return views;
	}

	static JSONObject commentView(JSONObject comment, JSONObject me) {
		JSONObject author = user(comment.get("user_id"));
		return obj("id", comment.get("post_comment_id"), "rc_id", author == null ? 0 : author.get("rc_id"),
				"user_id", comment.get("user_id"), "user_name", author == null ? "" : author.get("nickname"),
				"user_headicon", author == null ? "" : str(author.get("headicon")), "content", comment.get("content"),
				"create_time", comment.get("create_time"), "praise_count", praises("post_praise", 2, comment),
				"ispraise", myPraise("post_praise", 2, comment.get("post_comment_id"), me) == null ? 0 : 1);
	}

	/** 回复的 rc_id 是它所属的主评论；没有 target_id 时回复的是主评论的作者。 */
	static JSONObject subCommentView(JSONObject reply, JSONObject me) {
		JSONObject view = commentView(reply, me);
		JSONObject target = user(targetOf(reply));
		view.putAll(obj("rc_id", reply.get("parent_id"), "parise_count", view.remove("praise_count"),
				"target_user_id", target == null ? 0 : target.get("user_id"),
				"target_name", target == null ? "" : target.get("nickname")));
		return view;
	}

	static Object targetOf(JSONObject comment) {
		if (num(comment.get("target_id")) != 0) {
			return comment.get("target_id");
		}
		JSONObject parent = find("post_comment", "post_comment_id", comment.get("parent_id"));
		if (num(comment.get("parent_id")) != 0 && parent != null) {
			return parent.get("user_id");
		}
		JSONObject post = find("post", "post_id", comment.get("post_id"));
		return post == null ? null : post.get("user_id");
	}

	static JSONObject dynamicView(JSONObject dynamic, JSONObject me) {
		JSONObject view = (JSONObject) dynamic.clone();
		JSONObject author = user(dynamic.get("user_id"));
		int comments = 0;
		for (JSONObject comment : select("dynamic_comment", "post_id", dynamic.get("dynamic_id"))) {
			comments += num(comment.get("parent_id")) == 0 ? 1 : 0;
		}
		view.putAll(obj("user_post_id", dynamic.get("dynamic_id"), "nickname", author == null ? "" : author.get("nickname"),
				"headicon", author == null ? "" : str(author.get("headicon")), "comment_count", comments,
				"praise_count", praises("dynamic_praise", 1, dynamic),
				"mypraise", myPraise("dynamic_praise", 1, dynamic.get("dynamic_id"), me) == null ? 0 : 1));
		return view;
	}

	static List<Object> dynamicViews(List<Object> dynamics, JSONObject me) {
		List<Object> views = new ArrayList<Object>();
		for (Object dynamic : dynamics) {
			views.add(dynamicView((JSONObject) dynamic, me));
		}
		return views;
	}

	static JSONObject dynamicCommentView(JSONObject comment, JSONObject me) {
		JSONObject author = user(comment.get("user_id"));
		JSONObject target = user(comment.get("target_user_id"));
		return obj("id", comment.get("dynamic_comment_id"), "comment_id", comment.get("parent_id"),
				"rc_id", author == null ? 0 : author.get("rc_id"), "user_id", comment.get("user_id"),
				"user_name", author == null ? "" : author.get("nickname"),
				"user_headicon", author == null ? "" : str(author.get("headicon")),
				"target_user_id", target == null ? 0 : target.get("user_id"),
				"target_name", target == null ? "" : target.get("nickname"), "content", comment.get("content"),
				"create_time", comment.get("create_time"), "praise_count", praises("dynamic_praise", 2, comment),
				"mypraise", myPraise("dynamic_praise", 2, comment.get("dynamic_comment_id"), me) == null ? 0 : 1);
	}
}
