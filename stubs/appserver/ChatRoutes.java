// Part of the app server stand-in (stubs/appserver): who may speak in a circle's chat room and post in it.
package appserver;

import com.alibaba.fastjson.JSONObject;

import static appserver.AppServer.*;

/**
 * 圈子的发言权限记在 circle 行里：chat_speech（聊天室）和 post（发帖），0 所有成员，1 圈主和管理员。
 */
class ChatRoutes {
	static void install() {
		route("circle/getSpeechAllow", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			return circle == null ? err(1, "圈子不存在")
					: ok(obj("circle_id", circle.get("circle_id"), "chat_speech", num(circle.get("chat_speech")),
							"post", num(circle.get("post"))));
		});
		// 只有圈主能设置
		route("circle/setSpeechAllow", (p, me) -> {
			JSONObject circle = find("circle", "circle_id", p.get("circle_id"));
			if (circle == null) {
				return err(1, "圈子不存在");
			}
			if (!str(circle.get("user_id")).equals(str(me.get("user_id")))) {
				return err(1, "您没有设置权限");
			}
			circle.put("chat_speech", num(p.get("chat_speech")) == 1 ? 1 : 0);
			circle.put("post", num(p.get("post")) == 1 ? 1 : 0);
			return ok(null);
		});
	}
}
