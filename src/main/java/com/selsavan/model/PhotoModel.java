/*
 * Serializable bean for one photo: ids for the photo, its album, group and owner, a creation time,
 * comment and praise counts, a mypraise int and an image string. Post.setPictures builds a list of
 * these from a JSON array, so the setter names here decide which keys of that array are picked up.
 */
package com.selsavan.model;

import java.io.Serializable;

public class PhotoModel implements Serializable {

    /**
     * Counts and times are long here, while MyPostModel keeps its comment count, praise count and
     * create_time as int.
     */
    private long album_id;
    private long comment_count;
    private long create_time;
    private int mypraise;
    private long photo_group_id;
    private long photo_id;
    /**
     * Held as given; this class does no URL building or checking on it.
     */
    private String photo_img;
    private long praise_count;
    private long user_id;

    public long getComment_count() {
        return comment_count;
    }

    public void setComment_count(long comment_count) {
        this.comment_count = comment_count;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public long getPhoto_id() {
        return photo_id;
    }

    public void setPhoto_id(long photo_id) {
        this.photo_id = photo_id;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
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

    public int getMypraise() {
        return mypraise;
    }

    public void setMypraise(int mypraise) {
        this.mypraise = mypraise;
    }

    public long getPhoto_group_id() {
        return photo_group_id;
    }

    public void setPhoto_group_id(long photo_group_id) {
        this.photo_group_id = photo_group_id;
    }

    public String getPhoto_img() {
        return photo_img;
    }

    public void setPhoto_img(String photo_img) {
        this.photo_img = photo_img;
    }
}
