// Part of the app server stand-in (AppServer): the communities a user joined, a community's members and
// their search, and community news with its comments, replies and praises.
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
import java.util.TimeZone;

import static appserver.AppServer.*;

/**
 * 社区在 community 表（服务器自己的数据，见 data.json：community_name, desc, cover, city, address,
 * longitude, latitude, invitation_code），成员在 member（community_id, user_id, role_id 1 成员 / 2 管理员）。
 * 社区要闻在 community_news（community_id, user_id 发布的管理员, title, content 客户端发来的JSON文字原样,
 * post_type 0 图文 / 1 分享 / 2 文章 / 3 视频, from_type, cover, view_count），评论在 community_news_comment
 * （community_news_id, parent_id 0 为主评论, user_id, target_user_id 被回复的人, content），
 * 赞在 community_news_praise（type 1 要闻 / 2 评论, target_id, user_id）。计数和“我是否赞过”在回答时算出。
 */
class CommunityRoutes {

	static void install() {
		// 我加入的社区（新加入的在前），带上我在其中的角色
		route("mine/getCommunity", (p, me) -> {
			List<Object> communities = new ArrayList<Object>();
			for (JSONObject member : select("member", "user_id", me.get("user_id"))) {
				JSONObject community = find("community", "community_id", member.get("community_id"));
				if (community != null) {
					communities.add(communityView(community, me));
				}
			}
			return ok(page(communities, p, 0));
		});
		// 当前社区的简介和一页成员（新加入的在前）
		route("community/getCommunityMembers", (p, me) -> {
			JSONObject community = find("community", "community_id", p.get("community_id"));
			if (community == null) {
				return err(1, "社区不存在");
			}
			List<JSONObject> members = members(community);
			return ok(Collections.singletonList(obj("community_id", community.get("community_id"),
					"community_name", community.get("community_name"), "desc", community.get("desc"),
					"member_count", members.size(), "memberList", page(members, p, 0))));
		});
		// 在当前社区的成员里按昵称找（flag 是客户端的搜索种类，成员搜索固定为4）；空关键字是全部成员
		route("community/searchMembers", (p, me) -> {
			JSONObject community = find("community", "community_id", p.get("community_id"));
			if (community == null) {
				return err(1, "社区不存在");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject user : members(community)) {
				if (str(user.get("nickname")).contains(str(p.get("value")).trim())) {
					found.add(user);
				}
			}
			return ok(page(found, p, 0));
		});
		// 发布要闻：社区的管理员才可以；社区是 community（有时）或当前社区，type 是要闻的 post_type
		route("communitynews/releaseNews", (p, me) -> {
			JSONObject community = find("community", "community_id",
					num(p.get("community")) > 0 ? p.get("community") : p.get("community_id"));
			if (community == null) {
				return err(1, "社区不存在");
			}
			if (!manager(community, me)) {
				return err(1, "只有社区管理员才能发布要闻");
			}
			if (blank(p.get("content"))) {
				return err(1, "要闻内容不能为空");
			}
			JSONObject news = insert("community_news", obj("community_id", community.get("community_id"),
					"user_id", me.get("user_id"), "title", str(p.get("title")), "content", p.get("content"),
					"post_type", num(p.get("type")), "from_type", num(p.get("from_type")),
					"cover", cover(num(p.get("type")), p.get("content")), "view_count", 0));
			return obj("code", 0, "msg", "成功", "post_id", news.get("community_news_id"));
		});
		// 当前社区的要闻（新的在前），带上发布的年、月（两位）供按月分组
		route("communitynews/getNewsList", (p, me) -> {
			List<Object> views = new ArrayList<Object>();
			for (Object news : page(select("community_news", "community_id", p.get("community_id")), p, 0)) {
				views.add(newsView((JSONObject) news, me));
			}
			return ok(views);
		});
		// 一条要闻（看一次阅读数加一），带上发布者的昵称、头像和他在社区里的角色
		route("communitynews/getNews", (p, me) -> {
			JSONObject news = find("community_news", "community_news_id", p.get("community_news_id"));
			if (news == null) {
				return err(1, "要闻不存在");
			}
			news.put("view_count", num(news.get("view_count")) + 1);
			JSONObject view = newsView(news, me);
			JSONObject author = find("user", "user_id", news.get("user_id"));
			JSONObject community = find("community", "community_id", news.get("community_id"));
			JSONObject member = author == null || community == null ? null : member(community, author);
			view.put("nickname", author == null ? "" : author.get("nickname"));
			view.put("headicon", author == null ? "" : author.get("headicon"));
			view.put("role_id", member == null ? 0 : member.get("role_id"));
			return ok(view);
		});
		// 主评论：sort_type 1 是热门评论（有人赞过的，赞多的在前），0 是全部评论（新的在前）；
		// 每条带上它最早的 row_sub 条回复（subcomment，JSON文字）
		route("communitynews/getComment", (p, me) -> {
			List<JSONObject> comments = new ArrayList<JSONObject>();
			boolean hot = num(p.get("sort_type")) == 1;
			for (JSONObject comment : select("community_news_comment", "community_news_id", p.get("community_news_id"))) {
				if (num(comment.get("parent_id")) == 0 && (!hot || praiseCount("community_news_praise", 2, comment.get("community_news_comment_id")) > 0)) {
					comments.add(comment);
				}
			}
			if (hot) {
				// 分页时后面的在前，所以按赞数从少到多排，赞最多的在第一条
				comments.sort(Comparator.comparingLong(c -> praiseCount("community_news_praise", 2, c.get("community_news_comment_id"))));
			}
			long subs = num(p.get("row_sub")) > 0 ? num(p.get("row_sub")) : 6;
			List<Object> views = new ArrayList<Object>();
			for (Object comment : page(comments, p, 0)) {
				JSONObject view = commentView((JSONObject) comment, me);
				List<Object> replies = new ArrayList<Object>();
				for (JSONObject reply : select("community_news_comment", "parent_id", view.get("id"))) {
					if (replies.size() < subs) {
						replies.add(commentView(reply, me));
					}
				}
				view.put("subcomment", JSON.toJSONString(replies));
				views.add(view);
			}
			return ok(views);
		});
		// 一条评论的回复，早的在前
		route("communitynews/getSubComment", (p, me) -> {
			List<Object> views = new ArrayList<Object>();
			for (JSONObject reply : select("community_news_comment", "parent_id", p.get("comment_id"))) {
				views.add(commentView(reply, me));
			}
			Collections.reverse(views);
			return ok(page(views, p, 0));
		});
		// 评论要闻（parent_id 0）或回复一条评论（parent_id 为它，target_user_id 为被回复的人，0 时回复评论者）
		route("communitynews/commentNews", (p, me) -> {
			JSONObject news = find("community_news", "community_news_id", p.get("community_news_id"));
			if (news == null) {
				return err(1, "要闻不存在");
			}
			if (blank(p.get("content"))) {
				return err(1, "评论内容不能为空");
			}
			long parent = num(p.get("parent_id"));
			if (parent != 0 && find("community_news_comment", "community_news_comment_id", parent) == null) {
				return err(1, "评论不存在");
			}
			insert("community_news_comment", obj("community_news_id", news.get("community_news_id"),
					"parent_id", parent, "user_id", me.get("user_id"),
					"target_user_id", num(p.get("target_user_id")), "content", p.get("content")));
			return ok(null);
		});
		// 删除评论：评论者本人或社区的管理员；主评论连同它的回复
		route("communitynews/deleteComment", (p, me) -> {
			JSONObject comment = find("community_news_comment", "community_news_comment_id", p.get("comment_id"));
			if (comment == null) {
				return err(1, "评论不存在");
			}
			JSONObject news = find("community_news", "community_news_id", comment.get("community_news_id"));
			JSONObject community = news == null ? null : find("community", "community_id", news.get("community_id"));
			if (!mine(comment, me) && !(community != null && manager(community, me))) {
				return err(1, "您没有权限删除");
			}
			rows("community_news_comment").removeIf(row -> row == comment
					|| str(row.get("parent_id")).equals(str(comment.get("community_news_comment_id"))));
			return ok(null);
		});
		// 赞：type 1 要闻，is_praise 1 赞 0 取消；type 2 评论，客户端带上它看到的状态，赞与取消互换
		route("communitynews/praiseNews", (p, me) -> {
			long type = num(p.get("type"));
			JSONObject target = type == 1 ? find("community_news", "community_news_id", p.get("target_id"))
					: find("community_news_comment", "community_news_comment_id", p.get("target_id"));
			if (target == null) {
				return err(1, type == 1 ? "要闻不存在" : "评论不存在");
			}
			JSONObject praise = myPraise("community_news_praise", type, p.get("target_id"), me);
			boolean on = type == 1 ? num(p.get("is_praise")) == 1 : praise == null;
			if (on && praise == null) {
				insert("community_news_praise", obj("type", type, "target_id", num(p.get("target_id")),
						"user_id", me.get("user_id")));
			} else if (!on && praise != null) {
				rows("community_news_praise").remove(praise);
			}
			return ok(null);
		});
		// 删除要闻：它所在社区的管理员；连同它的评论
		route("communitynews/delete", (p, me) -> {
			JSONObject news = find("community_news", "community_news_id", p.get("community_news_id"));
			if (news == null) {
				return err(1, "要闻不存在");
			}
			JSONObject community = find("community", "community_id", news.get("community_id"));
			if (community == null || !manager(community, me)) {
				return err(1, "您没有权限删除");
			}
			rows("community_news").remove(news);
			rows("community_news_comment").removeIf(
					row -> str(row.get("community_news_id")).equals(str(news.get("community_news_id"))));
			return ok(null);
		});
	}

	/** 社区成员的公开资料，按加入的先后。 */
	static List<JSONObject> members(JSONObject community) {
		List<JSONObject> users = new ArrayList<JSONObject>();
		for (JSONObject member : select("member", "community_id", community.get("community_id"))) {
			JSONObject user = find("user", "user_id", member.get("user_id"));
			if (user != null) {
				users.add(publicView(user));
			}
		}
		return users;
	}

	/** 管理员（role_id 2）或超级管理员（3）。 */
	static boolean manager(JSONObject community, JSONObject me) {
		JSONObject member = member(community, me);
		return member != null && num(member.get("role_id")) >= 2;
	}

	/** 列表里的封面：分享的图片，或文章的第一张图。 */
	static String cover(long type, String content) {
		try {
			JSONObject json = JSON.parseObject(content);
			if (type == 1) {
				return json.getString("img");
			}
			JSONArray article = type == 2 ? json.getJSONArray("article") : null;
			return article == null || article.isEmpty() ? null : article.getJSONObject(0).getString("img");
		} catch (RuntimeException e) {
			return null;
		}
	}

	static JSONObject newsView(JSONObject news, JSONObject me) {
		JSONObject view = (JSONObject) news.clone();
		Date time = new Date(num(news.get("create_time")) * 1000);
		view.put("year", date("yyyy", time));
		view.put("month", date("MM", time));
		view.put("comment_count", select("community_news_comment", "community_news_id", news.get("community_news_id")).size());
		view.put("praise_count", praiseCount("community_news_praise", 1, news.get("community_news_id")));
		view.put("mypraise", myPraise("community_news_praise", 1, news.get("community_news_id"), me) == null ? 0 : 1);
		return view;
	}

	static String date(String pattern, Date time) {
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
		return format.format(time);
	}

	static JSONObject commentView(JSONObject comment, JSONObject me) {
		JSONObject user = find("user", "user_id", comment.get("user_id"));
		JSONObject target = find("user", "user_id", comment.get("target_user_id"));
		Object id = comment.get("community_news_comment_id");
		return obj("id", id, "comment_id", comment.get("parent_id"), "user_id", comment.get("user_id"),
				"rc_id", user == null ? 0 : user.get("rc_id"),
				"user_name", user == null ? "" : user.get("nickname"),
				"user_headicon", user == null ? "" : user.get("headicon"),
				"target_user_id", comment.get("target_user_id"),
				"target_name", target == null ? "" : target.get("nickname"), "content", comment.get("content"),
				"create_time", comment.get("create_time"), "praise_count", praiseCount("community_news_praise", 2, id),
				"mypraise", myPraise("community_news_praise", 2, id, me) == null ? 0 : 1);
	}
}
