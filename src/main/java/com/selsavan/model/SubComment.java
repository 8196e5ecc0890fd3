/*
 * Serializable reply under a main comment, linked to it by rc_id and holding its own id, text,
 * time, praise count and praise flag. It names two people, the author by user_id and the
 * replied-to user by target_user_id, and both name getters prefer an alias from MyApp over the
 * stored name.
 */
package com.selsavan.model;

import com.selsavan.app.MyApp;

import java.io.Serializable;

/**
 *子评论模型
 *
 */
public class SubComment implements Serializable {
    private long rc_id;//主评论id
    private long id;
    private String content;
    private long create_time;
    /**
     * Praise count as int, unlike the long counts in Post and PhotoModel.
     */
    private int parise_count;
    private long user_id;
    private String user_name;
    private String target_name;
    private String user_headicon;
    private long target_user_id;
    private int ispraise;//0/没有赞 1/赞了


    public long getRc_id() {
        return rc_id;
    }

    public void setRc_id(long rc_id) {
        this.rc_id = rc_id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public int getParise_count() {
        return parise_count;
    }

    public void setParise_count(int parise_count) {
        this.parise_count = parise_count;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    /**
     * Alias lookup keyed by user_id; a null or whitespace-only alias falls back to user_name.
     */
    public String getUser_name() {
        String alise= MyApp.getInstance().getAliseByUserId(user_id);
        if(alise==null||alise.trim().equals(""))
            alise=user_name;
        return alise;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    /**
     * Same rule as getUser_name but keyed by target_user_id, so the alias only applies once that
     * id is set; if it never was, the lookup is made with 0 and target_name is the fallback.
     */
    public String getTarget_name() {
        String alise= MyApp.getInstance().getAliseByUserId(target_user_id);
        if(alise==null||alise.trim().equals(""))
            alise=target_name;
        return alise;
    }

    public void setTarget_name(String target_name) {
        this.target_name = target_name;
    }

    public String getUser_headicon() {
        return user_headicon;
    }

    public void setUser_headicon(String user_headicon) {
        this.user_headicon = user_headicon;
    }

    public long getTarget_user_id() {
        return target_user_id;
    }

    public void setTarget_user_id(long target_user_id) {
        this.target_user_id = target_user_id;
    }

    public int getIspraise() {
        return ispraise;
    }

    public void setIspraise(int ispraise) {
        this.ispraise = ispraise;
    }

}
