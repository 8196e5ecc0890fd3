// Part of the app server stand-in (stubs/appserver): the app's own board messages (notices).
package appserver;

import com.alibaba.fastjson.JSONObject;

import static appserver.AppServer.*;

/**
 * 读尘公告：运营方发布的消息在 message 表里（title、img、content 为网页正文），推送里的 assign_id 是它的 message_id。
 */
class NoticeRoutes {
	static void install() {
		// 一条公告的网页正文
		route("common/getMessage", (p, me) -> {
			JSONObject message = find("message", "message_id", p.get("message_id"));
			return message == null ? err(1, "消息不存在")
					: ok(obj("message_id", message.get("message_id"), "title", message.get("title"),
							"content", message.get("content"), "create_time", message.get("create_time")));
		});
	}
}
