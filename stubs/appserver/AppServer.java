// Stand-in for the app's server (the AppServer API behind every *.example URL) and for the object store
// that uploads go to: one in-memory server on com.sun.net.httpserver, reached through the JVM's HTTP proxy setting.
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用服务器的替身。所有数据放在内存的表里（表名 -> 行），每行有 "表名_id" 和 create_time（秒）。
 * 请求经JVM的HTTP代理设置到达这里，按地址路径分派：路径为 /xxxAppServer/模块/方法 的是应用接口，
 * 回答 {"code":0,"msg":"…","data":…}（版本接口用 ret，位置云接口用 status/info/datas），
 * 其余路径是对象存储：PUT 或 POST 保存请求体，GET 取回，DELETE 删除。
 * 社区管理员的操作：approveCircle(圈子名, 类型编号) 批准创建圈子的申请。
 */
public class AppServer {
	private static final Pattern API = Pattern.compile("/\\w*AppServer/(.+)");
	/** 不需要登录的接口，其余接口在 sessionid 无效时回答 code 1002。 */
	static final Set<String> OPEN = new HashSet<String>(Arrays.asList("version",
			"user/sendIdentifyCode", "user/userSendIdentifyCode", "user/checkIdentifyCode",
			"user/userRegister", "user/userLogin", "user/forgotPwd",
			"gaode/getLocalCommunity", "gaode/updateUser"));
	/** 客户端每次都带上的字段和由服务器管理的字段，修改资料时不会写进用户。 */
	static final Set<String> RESERVED = new HashSet<String>(Arrays.asList("user_id",
			"sessionid", "session_id", "community_id", "communityid", "phone", "password",
			"identify_code", "rc_id", "gaodemap_id", "create_time", "exp"));

	private static HttpServer server;
	private static int httpsProxyPort;
	static final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	static final Map<String, Long> lastIds = new HashMap<String, Long>();
	static final Map<String, String> codes = new HashMap<String, String>();
	static final Set<String> verified = new HashSet<String>();
	static final Map<String, byte[]> objects = new HashMap<String, byte[]>();
	static final Map<String, Route> routes = new HashMap<String, Route>();
	static final SecureRandom random = new SecureRandom();

	interface Route {
		JSONObject answer(Map<String, String> p, JSONObject me);
	}

	static {
		// 最新版本是 version 表的最后一行，没有时 ret 1（客户端当作无需更新）
		route("version", (p, me) -> {
			List<JSONObject> versions = rows("version");
			return versions.isEmpty() ? obj("ret", 1, "msg", "暂无版本信息")
					: obj("ret", 0, "version", versions.get(versions.size() - 1));
		});
		// 注册用的验证码只发给未注册的手机，找回密码用的只发给已注册的
		route("user/sendIdentifyCode", (p, me) -> sendCode(p.get("phone"), false));
		route("user/userSendIdentifyCode", (p, me) -> sendCode(p.get("phone"), true));
		route("user/checkIdentifyCode", (p, me) -> {
			if (!codeMatches(p)) {
				return err(1, "验证码错误");
			}
			verified.add(p.get("phone"));
			return ok(null);
		});
		// 注册要带对的验证码，或者这个手机已经通过了 checkIdentifyCode；注册后即登录
		route("user/userRegister", (p, me) -> {
			String phone = p.get("phone");
			if (blank(phone) || blank(p.get("password"))) {
				return err(1, "手机号和密码不能为空");
			}
			if (find("user", "phone", phone) != null) {
				return err(1, "该手机号已注册");
			}
			if (p.containsKey("identify_code") ? !codeMatches(p) : !verified.contains(phone)) {
				return err(1, "验证码错误");
			}
			codes.remove(phone);
			verified.remove(phone);
			JSONObject user = insert("user", fields(p));
			long id = user.getLongValue("user_id");
			user.put("phone", phone);
			user.put("password", p.get("password"));
			user.put("rc_id", 10000 + id);
			user.put("gaodemap_id", String.valueOf(id));
			user.put("exp", 0);
			return login(user);
		});
		route("user/userLogin", (p, me) -> {
			JSONObject user = find("user", "phone", p.get("phone"));
			return user != null && str(user.get("password")).equals(p.get("password")) ? login(user)
					: err(1, "手机号或密码错误");
		});
		route("user/forgotPwd", (p, me) -> {
			JSONObject user = find("user", "phone", p.get("phone"));
			if (user == null || !codeMatches(p)) {
				return err(1, user == null ? "该手机号未注册" : "验证码错误");
			}
			codes.remove(p.get("phone"));
			user.put("password", p.get("password"));
			return ok(null);
		});
		route("user/updateUserPwd", (p, me) -> {
			if (!str(me.get("password")).equals(p.get("old_password"))) {
				return err(1, "原密码错误");
			}
			me.put("password", p.get("password"));
			return ok(null);
		});
		route("user/userLogout", (p, me) -> {
			me.remove("session_id");
			return ok(null);
		});
		route("user/getDataByUserId", (p, me) -> ok(me));
		for (String path : new String[] { "user/updateUserData", "user/updateLocation",
				"user/updateJPushID", "mine/updateUserIcon" }) {
			route(path, (p, me) -> {
				me.putAll(fields(p));
				return ok(null);
			});
		}
		route("user/updateLoginTime", (p, me) -> {
			me.put("login_time", now());
			return ok(null);
		});
		route("friend/getAllFriends", (p, me) -> {
			List<Object> friends = new ArrayList<Object>();
			for (JSONObject follow : select("follow", "user_id", me.get("user_id"))) {
				if (follows(follow.get("target_user_id"), me.get("user_id"))) {
					JSONObject friend = publicView(find("user", "user_id", follow.get("target_user_id")));
					friend.put("alias", follow.get("alias"));
					friends.add(friend);
				}
			}
			return ok(friends);
		});
		// 黑名单：is_black 1 拉黑，0 移出
		route("friend/operateBlacklist", (p, me) -> {
			JSONObject target = find("user", "user_id", p.get("target_user_id"));
			if (target == null) {
				return err(1, "用户不存在");
			}
			rows("blacklist").removeIf(row -> str(row.get("user_id")).equals(str(me.get("user_id")))
					&& str(row.get("target_user_id")).equals(str(target.get("user_id"))));
			if (num(p.get("is_black")) == 1) {
				insert("blacklist", obj("user_id", me.get("user_id"), "target_user_id", target.get("user_id")));
			}
			return ok(null);
		});
		route("friend/getBlacklist", (p, me) -> {
			List<Object> users = new ArrayList<Object>();
			for (JSONObject row : select("blacklist", "user_id", me.get("user_id"))) {
				users.add(publicView(find("user", "user_id", row.get("target_user_id"))));
			}
			return ok(users);
		});
		// 好友是互相关注的人，关注数和粉丝数不含好友；经验每满100升一级
		route("mine/getIndex", (p, me) -> {
			JSONObject view = publicView(me);
			List<JSONObject> following = select("follow", "user_id", me.get("user_id"));
			int friends = 0;
			for (JSONObject follow : following) {
				friends += follows(follow.get("target_user_id"), me.get("user_id")) ? 1 : 0;
			}
			long level = num(me.get("exp")) / 100 + 1;
			view.putAll(obj("friend", friends, "attention", following.size() - friends,
					"fans", select("follow", "target_user_id", me.get("user_id")).size() - friends,
					"level", level, "exp_upgrade", level * 100,
					"has_dynamic", select("dynamic", "user_id", me.get("user_id")).isEmpty() ? 0 : 1));
			return ok(view);
		});
		// 所关注的人里最近发过动态的那位的头像，没有时为空
		route("circle/getLastUpdateAttentionUser", (p, me) -> {
			List<JSONObject> dynamics = new ArrayList<JSONObject>(rows("dynamic"));
			Collections.reverse(dynamics);
			for (JSONObject dynamic : dynamics) {
				if (follows(me.get("user_id"), dynamic.get("user_id"))) {
					return obj("code", 0, "msg", "成功", "headicon",
							find("user", "user_id", dynamic.get("user_id")).get("headicon"));
				}
			}
			return obj("code", 0, "msg", "成功", "headicon", "");
		});
		route("circle/getJoinCircles", (p, me) -> {
			List<Object> items = new ArrayList<Object>();
			for (JSONObject member : select("circle_member", "user_id", me.get("user_id"))) {
				JSONObject circle = find("circle", "circle_id", member.get("circle_id"));
				JSONObject community = find("community", "community_id", circle.get("community_id"));
				items.add(obj("circle_id", circle.get("circle_id"), "community_id", circle.get("community_id"),
						"cirlcleName", circle.get("circle_name"), "headicon", circle.get("headicon"),
						"communityName", community == null ? "" : community.get("community_name")));
			}
			return ok(page(items, p, 0));
		});
		// 查看一个社区即进入它：它成为这个用户的当前社区（登录时在用户资料的 community_id 里带回）
		route("community/getCommunityByID", (p, me) -> {
			JSONObject community = find("community", "community_id", p.get("community_id"));
			if (community == null) {
				return err(1, "社区不存在");
			}
			me.put("community_id", community.get("community_id"));
			return ok(communityView(community, me));
		});
		route("community/getIndex", (p, me) -> {
			JSONObject community = find("community", "community_id", p.get("community_id"));
			if (community == null) {
				return err(1, "社区不存在");
			}
			List<Object> types = new ArrayList<Object>();
			for (JSONObject type : select("circle_type", "community_id", community.get("community_id"))) {
				JSONObject view = (JSONObject) type.clone();
				view.put("type_id", type.get("circle_type_id"));
				view.put("circle_count", select("circle", "type_id", type.get("circle_type_id")).size());
				types.add(view);
			}
			return obj("code", 0, "msg", "成功", "community", communityView(community, me), "circle_type", types);
		});
		route("community/srhCommunityByKeyword", (p, me) -> {
			List<Object> found = new ArrayList<Object>();
			for (JSONObject community : rows("community")) {
				if (str(community.get("community_name")).contains(str(p.get("keyword")))) {
					found.add(communityView(community, me));
				}
			}
			return ok(found);
		});
		route("community/getRecommendPost",
				(p, me) -> ok(PostRoutes.views(page(select("post", "community_id", p.get("community_id")), p, 0), me)));
		route("community/getRecommendCircles",
				(p, me) -> ok(page(select("circle", "community_id", p.get("community_id")), p, 0)));
		// circle_id 为0时是当前社区的全部活动
		route("activity/get", (p, me) -> ok(page(num(p.get("circle_id")) == 0
				? select("activity", "community_id", p.get("community_id"))
				: select("activity", "circle_id", p.get("circle_id")), p, 0)));
		route("apply/joinCommunityByInvitation", (p, me) -> {
			JSONObject community = find("community", "community_id", p.get("community_id"));
			if (community == null || blank(str(community.get("invitation_code")))
					|| !str(community.get("invitation_code")).equals(p.get("invitation_code"))) {
				return err(106, "邀请码错误");
			}
			if (member(community, me) == null) {
				insert("member", obj("community_id", community.get("community_id"),
						"user_id", me.get("user_id"), "role_id", 1));
			}
			me.put("community_id", community.get("community_id"));
			return ok(null);
		});
		// 身份认证和管理员申请：保存申请，等社区处理
		route("apply/applyPowerOfCommunity", (p, me) -> {
			if (find("community", "community_id", p.get("join_community_id")) == null) {
				return err(1, "社区不存在");
			}
			insert("apply", obj("community_id", num(p.get("join_community_id")), "user_id",
					me.get("user_id"), "type", value(p.get("type")), "img", p.get("img"),
					"content", p.get("content"), "state", 0));
			return ok(null);
		});
		// 位置云：社区按城市列出（page 从1起，limit 条），用户位置按 gaodemap_id 记下
		route("gaode/getLocalCommunity", (p, me) -> {
			Map<String, String> arg = arg(p.get("arg"));
			String city = str(arg.get("city")).trim();
			List<Object> datas = new ArrayList<Object>();
			for (JSONObject community : rows("community")) {
				String at = str(community.get("city"));
				if (city.isEmpty() || at.contains(city) || (!at.isEmpty() && city.contains(at))) {
					JSONObject record = obj("_id", community.get("community_id"), "communityID",
							community.get("community_id"), "_name", community.get("community_name"),
							"_address", community.get("address"),
							"_location", community.get("longitude") + "," + community.get("latitude"));
					// 距离按服务器记下的用户位置算，位置未知时不给
					Double lng1 = dbl(me == null ? null : me.get("longitude")), lat1 = dbl(me == null ? null : me.get("latitude"));
					Double lng2 = dbl(community.get("longitude")), lat2 = dbl(community.get("latitude"));
					if (lng1 != null && lat1 != null && lng2 != null && lat2 != null) {
						double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
						record.put("_distance", Math.round(2 * 6371000
								* Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b))));
					}
					datas.add(record);
				}
			}
			return obj("status", 1, "info", "OK", "count", datas.size(), "datas", page(datas, arg, 1));
		});
		route("gaode/updateUser", (p, me) -> {
			Map<String, String> arg = arg(p.get("arg"));
			JSONObject user = find("user", "gaodemap_id", arg.get("_id"));
			if (user == null) {
				return obj("status", 0, "info", "记录不存在");
			}
			JSONObject record = find("cloud_user", "_id", arg.get("_id"));
			if (record == null) {
				record = insert("cloud_user", obj("_id", arg.get("_id")));
			}
			record.putAll(JSON.parseObject(arg.get("data")));
			record.put("userID", user.get("user_id"));
			return obj("status", 1, "info", "OK");
		});
		// 各部分的路径，各在本包的一个文件里
		AlbumRoutes.install();
		CommunityRoutes.install();
		CircleRoutes.install();
		ActivityRoutes.install();
		PostRoutes.install();
		ChatRoutes.install();
		PeopleRoutes.install();
		NoticeRoutes.install();
		seed();
	}

	/** 服务器在任何用户操作之前就有的数据（社区、字典等），在旁边的 data.json 里：表名 -> 行。 */
	private static void seed() {
		try (InputStream in = AppServer.class.getResourceAsStream("data.json")) {
			JSONObject data = JSON.parseObject(new String(read(in), "UTF-8"));
			for (String table : data.keySet()) {
				for (Object row : data.getJSONArray(table)) {
					insert(table, (JSONObject) row);
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 启动（已启动时不再启动），并让本JVM的HTTP和HTTPS请求都经代理到这里。返回端口。
	 */
	public static synchronized int start() {
		if (server == null) {
			try {
				server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			server.createContext("/", AppServer::handle);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread thread = new Thread(r, "AppServer");
				thread.setDaemon(true);
				return thread;
			}));
			// 从守护线程启动，服务器的分派线程随之是守护线程，不妨碍使用它的进程退出
			Thread starter = new Thread(server::start);
			starter.setDaemon(true);
			starter.start();
			try {
				starter.join();
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// 经 https:// 的地址：CONNECT 代理和HTTPS监听（https.proxyHost/https.proxyPort，信任库）
			httpsProxyPort = HttpsTunnel.start(AppServer::handle);
		}
		// Robolectric 的每个沙箱各有一份替身：每次启动都让代理指向调用者这一份
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(httpsProxyPort));
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		System.setProperty("http.nonProxyHosts", "");
		return port;
	}

	public static void main(String[] args) throws InterruptedException {
		System.out.println("AppServer on 127.0.0.1:" + start());
		Thread.currentThread().join();
	}

	/**
	 * 最后一次发给这个手机的验证码，没有时为null。
	 */
	public static synchronized String lastCode(String phone) {
		return codes.get(phone);
	}

	/**
	 * 社区管理员批准创建圈子的申请：申请里名为 name 的圈子放进 typeId 这一类，申请人成为圈主。返回新圈子。
	 */
	public static synchronized JSONObject approveCircle(String name, long typeId) {
		return CircleRoutes.approve(name, typeId);
	}

	/**
	 * 往表里加一行（运营方录入社区、版本等用），返回带上 "表名_id" 和 create_time 的行。
	 */
	public static synchronized JSONObject insert(String table, Map<String, ?> fields) {
		long id = lastIds.containsKey(table) ? lastIds.get(table) + 1 : 1;
		lastIds.put(table, id);
		JSONObject row = new JSONObject(new LinkedHashMap<String, Object>());
		row.put(table + "_id", id);
		row.put("create_time", now());
		row.putAll(fields);
		rows(table).add(row);
		return row;
	}

	private static void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String method = exchange.getRequestMethod();
		byte[] body = read(exchange.getRequestBody());
		Matcher matcher = API.matcher(uri.getPath());
		int status = 200;
		byte[] answer;
		synchronized (AppServer.class) {
			if (matcher.matches()) {
				Route route = routes.get(matcher.group(1));
				if (route == null) {
					System.err.println("AppServer: no path " + uri.getPath());
					status = 404;
					answer = JSON.toJSONString(err(404, "没有这个接口")).getBytes("UTF-8");
				} else {
					Map<String, String> p = form(uri.getRawQuery());
					p.putAll(form(new String(body, "UTF-8")));
					JSONObject me = blank(p.get("sessionid")) ? null : find("user", "session_id", p.get("sessionid"));
					JSONObject result;
					try {
						result = me == null && !OPEN.contains(matcher.group(1))
								? err(1002, "登录已失效，请重新登录") : route.answer(p, me);
					} catch (RuntimeException e) {
						e.printStackTrace();
						status = 500;
						result = err(500, e.toString());
					}
					answer = JSON.toJSONString(result, SerializerFeature.DisableCircularReferenceDetect)
							.getBytes("UTF-8");
				}
				exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
			} else if (method.equals("PUT") || method.equals("POST")) {
				objects.put(host + uri.getPath(), body);
				answer = new byte[0];
			} else if (method.equals("DELETE")) {
				objects.remove(host + uri.getPath());
				answer = new byte[0];
			} else {
				answer = objects.get(host + uri.getPath());
				status = answer == null ? 404 : 200;
				answer = answer == null ? new byte[0] : answer;
			}
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	static void route(String path, Route route) {
		routes.put(path, route);
	}

	static JSONObject sendCode(String phone, boolean registered) {
		if (blank(phone)) {
			return err(1, "请输入手机号码");
		}
		if ((find("user", "phone", phone) != null) != registered) {
			return err(1, registered ? "该手机号未注册" : "该手机号已注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(phone, code);
		verified.remove(phone);
		System.out.println("AppServer: SMS to " + phone + ": 验证码 " + code);
		return ok(null);
	}

	static boolean codeMatches(Map<String, String> p) {
		String code = codes.get(p.get("phone"));
		return code != null && code.equals(p.get("identify_code"));
	}

	/** 新的会话（旧的随之失效），回答用户的全部资料（含 session_id）和他的当前社区（有时）。 */
	static JSONObject login(JSONObject user) {
		user.put("session_id", UUID.randomUUID().toString().replace("-", ""));
		user.put("login_time", now());
		JSONObject answer = ok(user);
		JSONObject community = find("community", "community_id", user.get("community_id"));
		if (community != null) {
			answer.put("community", communityView(community, user));
		}
		return answer;
	}

	static JSONObject publicView(JSONObject user) {
		JSONObject view = (JSONObject) user.clone();
		view.remove("password");
		view.remove("session_id");
		return view;
	}

	/** 社区加上这个用户在其中的角色（0 未加入，1 成员，2 管理员）、成员数、成员头像和社区新闻。 */
	static JSONObject communityView(JSONObject community, JSONObject me) {
		JSONObject view = (JSONObject) community.clone();
		view.remove("invitation_code");
		List<JSONObject> members = select("member", "community_id", community.get("community_id"));
		List<String> icons = new ArrayList<String>();
		for (int i = members.size() - 1; i >= 0 && icons.size() < 8; i--) {
			String icon = str(find("user", "user_id", members.get(i).get("user_id")).get("headicon"));
			if (!icon.isEmpty()) {
				icons.add(icon);
			}
		}
		JSONObject mine = me == null ? null : member(community, me);
		view.putAll(obj("name", community.get("community_name"), "member_count", members.size(),
				"users_icon", String.join(",", icons), "role_id", mine == null ? 0 : mine.get("role_id"),
				"is_join", mine == null ? 0 : 1,
				"newsList", select("community_news", "community_id", community.get("community_id"))));
		return view;
	}

	static JSONObject member(JSONObject community, JSONObject user) {
		for (JSONObject member : select("member", "community_id", community.get("community_id"))) {
			if (str(member.get("user_id")).equals(str(user.get("user_id")))) {
				return member;
			}
		}
		return null;
	}

	/** 这一行（帖子、评论、活动……）是 me 的：user_id 相同。 */
	static boolean mine(JSONObject row, JSONObject me) {
		return str(row.get("user_id")).equals(str(me.get("user_id")));
	}

	/** me 在赞表 table 里对 targetId 的赞（type 1 赞内容，2 赞评论），没有时为null。 */
	static JSONObject myPraise(String table, long type, Object targetId, JSONObject me) {
		for (JSONObject praise : select(table, "target_id", targetId)) {
			if (num(praise.get("type")) == type && mine(praise, me)) {
				return praise;
			}
		}
		return null;
	}

	/** 赞表 table 里对 targetId 的赞数。 */
	static int praiseCount(String table, long type, Object targetId) {
		int n = 0;
		for (JSONObject praise : select(table, "target_id", targetId)) {
			n += num(praise.get("type")) == type ? 1 : 0;
		}
		return n;
	}

	static boolean follows(Object userId, Object targetUserId) {
		for (JSONObject follow : select("follow", "user_id", userId)) {
			if (str(follow.get("target_user_id")).equals(str(targetUserId))) {
				return true;
			}
		}
		return false;
	}

	static List<JSONObject> rows(String table) {
		List<JSONObject> rows = tables.get(table);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(table, rows);
		}
		return rows;
	}

	/** The rows of a table whose key has this value (tests read what a screen sent with it). */
	public static List<JSONObject> select(String table, String key, Object value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows(table)) {
			if (str(row.get(key)).equals(str(value))) {
				found.add(row);
			}
		}
		return found;
	}

	static JSONObject find(String table, String key, Object value) {
		List<JSONObject> found = select(table, key, value);
		return value == null || found.isEmpty() ? null : found.get(0);
	}

	/** 新的在前，一页 row（或 pagecount、limit）条，默认20；page 从 base 起数。 */
	static List<Object> page(List<?> list, Map<String, String> p, int base) {
		List<Object> all = new ArrayList<Object>(list);
		Collections.reverse(all);
		long size = num(p.get("row")) > 0 ? num(p.get("row"))
				: num(p.get("pagecount")) > 0 ? num(p.get("pagecount"))
				: num(p.get("limit")) > 0 ? num(p.get("limit")) : 20;
		long from = Math.max(0, num(p.get("page")) - base) * size;
		return from >= all.size() ? new ArrayList<Object>()
				: all.subList((int) from, (int) Math.min(all.size(), from + size));
	}

	/** 参数的副本，页大小取自 key（commentcount、subcommentcount）。 */
	static Map<String, String> sized(Map<String, String> p, String key) {
		Map<String, String> sized = new HashMap<String, String>(p);
		sized.put("row", str(p.get(key)));
		return sized;
	}

	/** 请求里可写进用户资料的字段，整数按数字存。 */
	static Map<String, Object> fields(Map<String, String> p) {
		Map<String, Object> fields = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, String> entry : p.entrySet()) {
			if (!RESERVED.contains(entry.getKey())) {
				fields.put(entry.getKey(), value(entry.getValue()));
			}
		}
		return fields;
	}

	static Object value(String s) {
		return s != null && s.matches("-?(0|[1-9]\\d{0,17})") ? (Object) Long.valueOf(s) : s;
	}

	static Map<String, String> form(String s) {
		Map<String, String> p = new LinkedHashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				p.put(decode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : decode(pair.substring(i + 1)));
			}
		}
		return p;
	}

	/** 位置云请求把参数拼在一个 arg 字段里："&city=北京&limit=20&page=1"。 */
	static Map<String, String> arg(String s) {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : str(s).split("&(?=\\w+=)")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				p.put(pair.substring(0, i), pair.substring(i + 1));
			}
		}
		return p;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	static JSONObject obj(Object... pairs) {
		JSONObject o = new JSONObject(new LinkedHashMap<String, Object>());
		for (int i = 0; i < pairs.length; i += 2) {
			o.put((String) pairs[i], pairs[i + 1]);
		}
		return o;
	}

	static JSONObject ok(Object data) {
		return data == null ? obj("code", 0, "msg", "成功") : obj("code", 0, "msg", "成功", "data", data);
	}

	static JSONObject err(int code, String msg) {
		return obj("code", code, "msg", msg);
	}

	static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	static long num(Object o) {
		try {
			return Long.parseLong(str(o).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static Double dbl(Object o) {
		try {
			return Double.valueOf(str(o).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
