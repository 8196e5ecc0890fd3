/*
 * Holds one post in a feed: its author, type, title, address and counters, plus two raw JSON
 * strings, one for pictures and one for the body. setPictures parses the pictures string straight
 * into PhotoModel objects. getContent turns the body into a post object on every call, using
 * post_type and photo_group_id. getUser_name and getNickname both consult
 * MyApp.getInstance().getAliseByUserId for user_id first, falling back to user_name and nickname
 * respectively. Both can therefore return the same looked-up name.
 */
package com.selsavan.model;

import com.alibaba.fastjson.JSON;
import com.selsavan.app.MyApp;

import java.io.Serializable;
import java.util.List;

public class DynamicModel implements Serializable{
    String user_headicon;

    public String getUser_headicon() {
        return user_headicon;
    }

    public void setUser_headicon(String user_headicon) {
        this.user_headicon = user_headicon;
    }

    public String getUser_name() {
        String name = MyApp.getInstance().getAliseByUserId(user_id);
        if(name == null || name.trim().equals(""))
            name = user_name;

        return name;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    String user_name;
    private String pictures;
    private List<PhotoModel> picList;
    private long user_id;
    private String nickname;
    private int post_type;
    private String title;
    private long user_post_id;
    private String address;
    private String headicon;
    private long create_time;
    private String content;
    private long photo_group_id;
    private int praise_count;
    private int mypraise;
    private int comment_count;

    public String getPictures() {
        return pictures;
    }

    /**
     * Replaces picList without touching pictures, so getPictures may no longer describe this list.
     */
    public void setPicList(List<PhotoModel> picList) {
        this.picList = picList;
    }

    public List<PhotoModel> getPicList() {
        return picList;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    /**
     * Uses the same lookup as getUser_name. The stored nickname is returned only when
     * getAliseByUserId gives null or blank text.
     */
    public String getNickname() {
        String name = MyApp.getInstance().getAliseByUserId(user_id);
        if(name == null || name.trim().equals(""))
            name = nickname;
        return name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getPost_type() {
        return post_type;
    }

    public void setPost_type(int post_type) {
        this.post_type = post_type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getUser_post_id() {
        return user_post_id;
    }

    public void setUser_post_id(long user_post_id) {
        this.user_post_id = user_post_id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    /**
     * Post type 0 parses as EmPhotoPost only when photo_group_id is 0; for a nonzero group id the
     * raw body string is returned instead. Types 1, 2 and 3 map to EmSharePost, EmArticalPost and
     * EmVedioPost. A parse exception, a null or blank body, or any other type gives null, so
     * callers must check for null and also check the runtime type.
     */
    public Object getContent() {
        Object content = null;
        if(this.content == null || this.content.trim().equals(""))
            return content;
        if(post_type == 0){
            if(photo_group_id == 0) {
                try {

                    content = JSON.parseObject(this.content, EmPhotoPost.class);
                } catch (Exception e) {

                }
            } else {
                content = this.content;
            }
        } else if(post_type == 1){
            try {
                content = JSON.parseObject( this.content,EmSharePost.class);
            } catch (Exception e) {

            }
        } else if(post_type == 2){
            try {
                content = JSON.parseObject( this.content,EmArticalPost.class);
            } catch (Exception e) {

            }
        } else if(post_type == 3){
            try {
                content = JSON.parseObject( this.content,EmVedioPost.class);
            } catch (Exception e) {

            }
        }
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getPhoto_group_id() {
        return photo_group_id;
    }

    public void setPhoto_group_id(long photo_group_id) {
        this.photo_group_id = photo_group_id;
    }

    /**
     * Parsing runs in the setter with no try/catch, so malformed JSON throws here. picList is
     * overwritten each time this string is set, which discards any list given earlier to
     * setPicList.
     */
    public void setPictures(String pictures) {
        this.pictures = pictures;
        picList = JSON.parseArray(pictures, PhotoModel.class);
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getMypraise() {
        return mypraise;
    }

    public void setMypraise(int mypraise) {
        this.mypraise = mypraise;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }
}
