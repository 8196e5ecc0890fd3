// Part of the app server stand-in (stubs/appserver): albums and photos: a user's albums, the photos
// uploaded to them in batches, and the praises, comments and replies on each photo.
package appserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static appserver.AppServer.*;

/**
 * 相册是 album 表的一行（user_id 是主人，password 是客户端发来的密码摘要，is_comment / is_praise 为1时相片可评论、
 * 可点赞）。每次上传的一批相片是 photo_group 的一行，相片是 photo 的行；评论是 photo_comment 的行，parent_id 为0
 * 的是对相片的评论，其余是对那条评论的回复（target_user_id 是被回复的人，0 表示不是回复）；赞是 photo_praise 的行。
 * 相片的评论数只数对相片的评论（不含回复），与客户端自己加减的一致。私密相册的密码由客户端比对摘要。
 */
class AlbumRoutes {
	static void install() {
		route("album/createAlbum", (p, me) -> {
			if (blank(p.get("album_name"))) {
				return err(1, "请添加相册名称");
			}
			JSONObject album = insert("album", obj("user_id", me.get("user_id")));
			settings(album, p);
			return ok(albumView(album, me));
		});
		route("album/updateAlbumInfo", (p, me) -> {
			JSONObject album = find("album", "album_id", p.get("album_id"));
			if (album == null || !mine(album, me)) {
				return err(1, album == null ? "相册不存在" : "只能编辑自己的相册");
			}
			if (blank(p.get("album_name"))) {
				return err(1, "请添加相册名称");
			}
			settings(album, p);
			return ok(albumView(album, me));
		});
		// 相册和它的相片、评论、赞一起删去
		route("album/deleteAlbum", (p, me) -> {
			JSONObject album = find("album", "album_id", p.get("album_id"));
			if (album == null || !mine(album, me)) {
				return err(1, album == null ? "相册不存在" : "只能删除自己的相册");
			}
			for (JSONObject photo : select("photo", "album_id", album.get("album_id"))) {
				removePhoto(photo);
			}
			rows("photo_group").removeAll(select("photo_group", "album_id", album.get("album_id")));
			rows("album").remove(album);
			return ok(null);
		});
		// page 从0起
		route("album/getAlbumList", (p, me) -> {
			List<Object> albums = new ArrayList<Object>();
			for (JSONObject album : select("album", "user_id", p.get("target_user_id"))) {
				albums.add(albumView(album, me));
			}
			return ok(page(albums, p, 0));
		});
		route("photo/getAlbumTitle", (p, me) -> {
			JSONObject album = find("album", "album_id", p.get("album_id"));
			return album == null ? err(1, "相册不存在") : ok(albumView(album, me));
		});
		// 按上传的批次分组，新的在前，一页 row 批，page 从0起
		route("photo/getPhotos", (p, me) -> {
			if (find("album", "album_id", p.get("album_id")) == null) {
				return err(1, "相册不存在");
			}
			List<Object> groups = new ArrayList<Object>();
			for (JSONObject group : select("photo_group", "album_id", p.get("album_id"))) {
				List<Object> photos = new ArrayList<Object>();
				for (JSONObject photo : select("photo", "photo_group_id", group.get("photo_group_id"))) {
					photos.add(photoView(photo, me));
				}
				groups.add(obj("create_time", group.get("create_time"), "photo_group_id",
						group.get("photo_group_id"), "photosList", photos));
			}
			return ok(page(groups, p, 0));
		});
		// photos 是上传后各相片地址的JSON数组，成为一批
		route("photo/addPhotoToAlbum", (p, me) -> {
			JSONObject album = find("album", "album_id", p.get("album_id"));
			if (album == null || !mine(album, me)) {
				return err(1, album == null ? "相册不存在" : "只能往自己的相册里添加相片");
			}
			JSONArray photos = JSON.parseArray(blank(p.get("photos")) ? "[]" : p.get("photos"));
			if (photos.isEmpty()) {
				return err(1, "请选择图片");
			}
			JSONObject group = insert("photo_group", obj("album_id", album.get("album_id"),
					"user_id", me.get("user_id"), "address", str(p.get("address"))));
			for (Object img : photos) {
				insert("photo", obj("album_id", album.get("album_id"), "user_id", me.get("user_id"),
						"photo_group_id", group.get("photo_group_id"), "photo_img", str(img)));
			}
			return ok(null);
		});
		// photo_ids 是相片id的JSON数组；删空了的批次随之删去
		route("photo/deletePhoto", (p, me) -> {
			JSONObject album = find("album", "album_id", p.get("album_id"));
			if (album == null || !mine(album, me)) {
				return err(1, album == null ? "相册不存在" : "只能删除自己相册里的相片");
			}
			for (Object id : JSON.parseArray(blank(p.get("photo_ids")) ? "[]" : p.get("photo_ids"))) {
				JSONObject photo = find("photo", "photo_id", id);
				if (photo != null && str(photo.get("album_id")).equals(str(album.get("album_id")))) {
					removePhoto(photo);
					if (select("photo", "photo_group_id", photo.get("photo_group_id")).isEmpty()) {
						rows("photo_group").remove(find("photo_group", "photo_group_id", photo.get("photo_group_id")));
					}
				}
			}
			return ok(null);
		});
		route("photo/getPhotoTitle", (p, me) -> {
			JSONObject photo = find("photo", "photo_id", p.get("photo_id"));
			if (photo == null) {
				return err(1, "相片不存在");
			}
			JSONObject owner = find("user", "user_id", photo.get("user_id"));
			JSONObject view = photoView(photo, me);
			view.putAll(obj("nickname", owner.get("nickname"), "headicon", owner.get("headicon"),
					"album_name", find("album", "album_id", photo.get("album_id")).get("name"),
					"group_count", select("photo", "photo_group_id", photo.get("photo_group_id")).size()));
			return ok(view);
		});
		// 对相片的评论，先发的在前，每条带上它的前 child_row 条回复
		route("photo/getPhotoComment", (p, me) -> {
			List<Object> comments = new ArrayList<Object>();
			for (JSONObject comment : comments(p.get("photo_id"), 0)) {
				JSONObject view = commentView(comment);
				List<Object> replies = new ArrayList<Object>();
				for (JSONObject reply : comments(p.get("photo_id"), comment.get("photo_comment_id"))) {
					if (num(p.get("child_row")) <= 0 || replies.size() < num(p.get("child_row"))) {
						replies.add(commentView(reply));
					}
				}
				view.put("subcommentList", replies);
				comments.add(view);
			}
			return ok(oldestFirst(comments, p));
		});
		route("photo/getPhotoSubComment", (p, me) -> {
			List<Object> replies = new ArrayList<Object>();
			for (JSONObject reply : comments(p.get("photo_id"), p.get("comment_id"))) {
				replies.add(commentView(reply));
			}
			return ok(oldestFirst(replies, p));
		});
		// parent_id 不为0时是对那条评论的回复；回答新的评论
		route("photo/commentPhoto", (p, me) -> {
			JSONObject photo = find("photo", "photo_id", p.get("photo_id"));
			if (photo == null) {
				return err(1, "相片不存在");
			}
			if (num(find("album", "album_id", photo.get("album_id")).get("is_comment")) != 1) {
				return err(1, "该相册不允许评论");
			}
			if (blank(p.get("content"))) {
				return err(1, "请输入评论内容");
			}
			long parent = num(p.get("parent_id"));
			if (parent != 0 && !comments(photo.get("photo_id"), 0).contains(find("photo_comment", "photo_comment_id", parent))) {
				return err(1, "评论不存在");
			}
			JSONObject comment = insert("photo_comment", obj("photo_id", photo.get("photo_id"),
					"album_id", photo.get("album_id"), "user_id", me.get("user_id"), "parent_id", parent,
					"target_user_id", parent == 0 ? photo.get("user_id") : num(p.get("target_user_id")),
					"content", p.get("content")));
			JSONObject view = commentView(comment);
			if (parent == 0) {
				view.put("subcommentList", new ArrayList<Object>());
			}
			return ok(view);
		});
		// 评论的人或相册的主人可以删，对评论的回复随之删去
		route("photo/delPhotoComment", (p, me) -> {
			JSONObject comment = find("photo_comment", "photo_comment_id", p.get("comment_id"));
			if (comment == null) {
				return err(1, "评论不存在");
			}
			if (!str(comment.get("user_id")).equals(str(me.get("user_id")))
					&& !mine(find("album", "album_id", comment.get("album_id")), me)) {
				return err(1, "只能删除自己的评论");
			}
			rows("photo_comment").removeAll(select("photo_comment", "parent_id", comment.get("photo_comment_id")));
			rows("photo_comment").remove(comment);
			return ok(null);
		});
		// 赞过的再赞即取消
		route("photo/praisePhoto", (p, me) -> {
			JSONObject photo = find("photo", "photo_id", p.get("photo_id"));
			if (photo == null) {
				return err(1, "相片不存在");
			}
			if (num(find("album", "album_id", photo.get("album_id")).get("is_praise")) != 1) {
				return err(1, "该相册不允许点赞");
			}
			JSONObject praise = praise(photo, me);
			if (praise != null) {
				rows("photo_praise").remove(praise);
			} else {
				insert("photo_praise", obj("photo_id", photo.get("photo_id"), "album_id", photo.get("album_id"),
						"user_id", me.get("user_id")));
			}
			return ok(null);
		});
	}

	/** 创建和编辑相册时发来的名称、描述、封面、密码和开关。 */
	private static void settings(JSONObject album, Map<String, String> p) {
		album.putAll(obj("name", p.get("album_name"), "desc", str(p.get("album_desc")), "cover", str(p.get("cover")),
				"is_password", num(p.get("is_password")), "password", num(p.get("is_password")) == 1 ? p.get("password") : "",
				"is_comment", num(p.get("is_comment")), "is_praise", num(p.get("is_praise")),
				"is_notice", num(p.get("is_notice"))));
	}

	private static boolean mine(JSONObject album, JSONObject me) {
		return album != null && str(album.get("user_id")).equals(str(me.get("user_id")));
	}

	/** 相册加上相片数、评论数、赞数；没有封面时用最新的相片。 */
	private static JSONObject albumView(JSONObject album, JSONObject me) {
		JSONObject view = (JSONObject) album.clone();
		List<JSONObject> photos = select("photo", "album_id", album.get("album_id"));
		int comments = 0;
		for (JSONObject comment : select("photo_comment", "album_id", album.get("album_id"))) {
			comments += num(comment.get("parent_id")) == 0 ? 1 : 0;
		}
		view.putAll(obj("photo_count", photos.size(), "comment_count", comments,
				"praise_count", select("photo_praise", "album_id", album.get("album_id")).size()));
		if (blank(str(album.get("cover"))) && !photos.isEmpty()) {
			view.put("cover", photos.get(photos.size() - 1).get("photo_img"));
		}
		return view;
	}

	/** 相片加上评论数、赞数和我是否赞过（mypraise 1）。 */
	private static JSONObject photoView(JSONObject photo, JSONObject me) {
		JSONObject view = (JSONObject) photo.clone();
		view.putAll(obj("comment_count", comments(photo.get("photo_id"), 0).size(),
				"praise_count", select("photo_praise", "photo_id", photo.get("photo_id")).size(),
				"mypraise", praise(photo, me) == null ? 0 : 1));
		return view;
	}

	private static JSONObject praise(JSONObject photo, JSONObject me) {
		for (JSONObject praise : select("photo_praise", "photo_id", photo.get("photo_id"))) {
			if (str(praise.get("user_id")).equals(str(me.get("user_id")))) {
				return praise;
			}
		}
		return null;
	}

	/** 相片上 parent_id 为 parent 的评论（0 是对相片的评论）。 */
	private static List<JSONObject> comments(Object photoId, Object parent) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject comment : select("photo_comment", "photo_id", photoId)) {
			if (num(comment.get("parent_id")) == num(parent)) {
				found.add(comment);
			}
		}
		return found;
	}

	/** 评论者的昵称、头像、rc_id；回复时加上被回复的人的昵称。 */
	private static JSONObject commentView(JSONObject comment) {
		JSONObject user = find("user", "user_id", comment.get("user_id"));
		JSONObject target = num(comment.get("parent_id")) == 0 ? null
				: find("user", "user_id", comment.get("target_user_id"));
		return obj("id", comment.get("photo_comment_id"), "user_id", user.get("user_id"), "rc_id", user.get("rc_id"),
				"nickname", user.get("nickname"), "headicon", user.get("headicon"), "content", comment.get("content"),
				"create_time", comment.get("create_time"), "target_user_id", target == null ? 0 : target.get("user_id"),
				"target_name", target == null ? "" : target.get("nickname"));
	}

	/** 先发的在前，一页 row 条，page 从0起。 */
	private static List<Object> oldestFirst(List<Object> list, Map<String, String> p) {
		List<Object> reversed = new ArrayList<Object>(list);
		Collections.reverse(reversed);
		return page(reversed, p, 0);
	}

	/** 相片和它的评论、赞。 */
	private static void removePhoto(JSONObject photo) {
		rows("photo_comment").removeAll(select("photo_comment", "photo_id", photo.get("photo_id")));
		rows("photo_praise").removeAll(select("photo_praise", "photo_id", photo.get("photo_id")));
		rows("photo").remove(photo);
	}
}
