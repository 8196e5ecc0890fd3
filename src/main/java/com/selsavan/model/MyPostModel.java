/*
 * Serializable record of one post by the user, carrying circle, author, counts and a raw JSON
 * content string. getNickname swaps in an alias from MyApp when one exists, and getContent turns
 * the stored content into a typed post object chosen by post_type, so post_type should be set
 * before getContent is called.
 */
package com.selsavan.model;

import com.alibaba.fastjson.JSON;
import com.selsavan.app.MyApp;

import java.io.Serializable;

/**
 * 我的发表
 *
 */
public class MyPostModel implements Serializable {
    long circle_id;
    String circle_name;
    int comment_count;// 评论的数量
    String content;
    int create_time;
    String nickname;
    long post_id;
    int post_type;
    int praise_count;
    String title;// 标题
    int type;
    long user_id;

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    /**
     * Asks MyApp for an alias keyed by user_id and falls back to the stored nickname when the
     * alias is null or only whitespace, so the result depends on user_id being set.
     */
    public String getNickname() {
        String alise= MyApp.getInstance().getAliseByUserId(user_id);
        if(alise==null||alise.trim().equals(""))
            alise=nickname;
        return alise;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public long getCircle_id() {
        return circle_id;
    }

    public void setCircle_id(long circle_id) {
        this.circle_id = circle_id;
    }

    public long getPost_id() {
        return post_id;
    }

    public void setPost_id(long post_id) {
        this.post_id = post_id;
    }

    public int getCreate_time() {
        return create_time;
    }

    public void setCreate_time(int create_time) {
        this.create_time = create_time;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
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

    public String getCircle_name() {
        return circle_name;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    /**
     * Returns null for null or blank content; otherwise post_type picks the class fastjson parses
     * into: 0 EmPhotoPost, 1 EmSharePost, 2 EmArticalPost, 3 EmVedioPost. A parse exception is
     * swallowed and gives null, and any other post_type also gives null, so callers see null both
     * for bad JSON and for unknown types and must check the returned class.
     */
    public Object getContent(){
        if(content==null||content.trim().equals(""))
            return null;
        if(post_type==0){

            EmPhotoPost obj=null;
            try {
                obj=JSON.parseObject(content,EmPhotoPost.class);
            }
            catch (Exception e){

            }
            return obj;
        }else if(post_type==1){
            EmSharePost obj=null;
            try {
                obj=JSON.parseObject(content,EmSharePost.class);
            }
            catch (Exception e){

            }
            return obj;
        }else if(post_type==2){
            EmArticalPost obj=null;
            try {
                obj=JSON.parseObject(content,EmArticalPost.class);
            }
            catch (Exception e){

            }
            return obj;
        }
        else if(post_type==3){
            EmVedioPost obj=null;
            try {
                obj=JSON.parseObject(content,EmVedioPost.class);
            }
            catch (Exception e){

            }
            return obj;
        }
        // Reached for any post_type outside 0 to 3, for example 4, which Post returns as a raw
        // string but this class turns into null.
        return null;
    }

    public void setContent(String content){
        this.content=content;
    }
}
