/*
 * Holds one check-in album record as plain Serializable fields: ids, name, cover, note, password
 * text, counts and int flags. Each accessor reads or writes its field unchanged, with no parsing,
 * defaults or checks.
 */
package com.selsavan.model;

import java.io.Serializable;

/**
 * 签到相册实体
 *
 */
public class AlbumModel implements Serializable {
	private long comment_count;// 评论数
	private long create_time;// 创建时间
	private int is_password;// 是否私密
	private int is_praise;// 是否点赞
	private String cover;// 封面
	private String password;// 密码
	private long photo_count;// 照片张数
	private long user_id;// 用户id
	private String name;// 相册名称
	private int is_comment;// 是否评论
	private long praise_count;// 点赞数
	private long album_id;// 相册id
	private int is_notice;// 是否提示
	private String desc;// 备注

	/**
	 * Counts are longs and, like every field here, read 0 or null until set.
	 */
	public long getComment_count() {
		return comment_count;
	}

	public void setComment_count(long comment_count) {
		this.comment_count = comment_count;
	}

	/**
	 * create_time is a long with no unit conversion here; it is returned exactly as stored.
	 */
	public long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(long create_time) {
		this.create_time = create_time;
	}

	/**
	 * Flags such as is_password, is_praise, is_comment and is_notice are ints rather than
	 * booleans, passed through as given with no range check.
	 */
	public int getIs_password() {
		return is_password;
	}

	public void setIs_password(int is_password) {
		this.is_password = is_password;
	}

	public int getIs_praise() {
		return is_praise;
	}

	public void setIs_praise(int is_praise) {
		this.is_praise = is_praise;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public long getPhoto_count() {
		return photo_count;
	}

	public void setPhoto_count(long photo_count) {
		this.photo_count = photo_count;
	}

	public long getUser_id() {
		return user_id;
	}

	public void setUser_id(long user_id) {
		this.user_id = user_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIs_comment() {
		return is_comment;
	}

	public void setIs_comment(int is_comment) {
		this.is_comment = is_comment;
	}

	public long getPraise_count() {
		return praise_count;
	}

	public void setPraise_count(long praise_count) {
		this.praise_count = praise_count;
	}

	public long getAlbum_id() {
		return album_id;
	}

	public void setAlbum_id(long album_id) {
		this.album_id = album_id;
	}

	public int getIs_notice() {
		return is_notice;
	}

	public void setIs_notice(int is_notice) {
		this.is_notice = is_notice;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

}
