/*
 * Serializable profile summary for one user: id, nickname, head icon, authentication string,
 * experience, level, counters, and friend and attention flags. Every getter returns its field as
 * stored, with no alias lookup through MyApp, unlike the name getters in Post, MyPostModel and
 * SubComment.
 */
package com.selsavan.model;

import java.io.Serializable;

public class UserMineModel implements Serializable {
    private long user_id;
    private String nickname;
    private String authentication;
    private String headicon;
    /**
     * Both exp and exp_upgrade are double, so fractional values are kept and the two can be
     * compared or divided without conversion.
     */
    private double  exp;
    private int friend;//0 非好友，1已好友
    private int attention;//0没关注  1关注
    /**
     * Level is long while the counters below are int.
     */
    private long level;
    /**
     * Held as a single String; any structure inside it is left to whoever reads it.
     */
    private String icons;
    private int new_count;
    private int fans;
    private double exp_upgrade;
    /**
     * Stored as an int, not a boolean, so any value the source sends is kept as is.
     */
    private int has_dynamic;

    public int getHas_dynamic() {
        return has_dynamic;
    }

    public void setHas_dynamic(int has_dynamic) {
        this.has_dynamic = has_dynamic;
    }

    public double getExp() {
        return exp;
    }

    public double getExp_upgrade() {
        return exp_upgrade;
    }

    public void setExp_upgrade(double exp_upgrade) {
        this.exp_upgrade = exp_upgrade;
    }

    public void setExp(double exp) {
        this.exp = exp;
    }

    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }

    public String getHeadicon() {
        return headicon;
    }

    public void setHeadicon(String headicon) {
        this.headicon = headicon;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public long  getLevel() {
        return level;
    }

    public void setLevel(long level) {
        this.level = level;
    }

    public int getNew_count() {
        return new_count;
    }

    public void setNew_count(int new_count) {
        this.new_count = new_count;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getFriend() {
        return friend;
    }

    public void setFriend(int friend) {
        this.friend = friend;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    public String getIcons() {
        return icons;
    }

    public void setIcons(String icons) {
        this.icons = icons;
    }

    public int getFans() {
        return fans;
    }

    public void setFans(int fans) {
        this.fans = fans;
    }
}
