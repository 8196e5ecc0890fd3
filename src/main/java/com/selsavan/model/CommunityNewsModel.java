/*
 * Holds one community news item whose body is kept both as a raw string and as a post object built
 * on demand. setContent writes the same string into content and contentStr, so getContentStr
 * returns the raw text while getContent parses it according to post_type. getMapKey joins year and
 * month into one number that serves as a grouping key for items.
 */
package com.selsavan.model;

import com.alibaba.fastjson.JSON;

public class CommunityNewsModel {
    private long community_news_id;
    private String month;
    private String year;
    private String content;
    private String contentStr;

    public void setContentStr(String contentStr) {
        this.contentStr = contentStr;
    }

    public String getContentStr() {
        return contentStr;
    }

    private String title;
    private int post_type;
    private String cover;

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /**
     * The strings are joined before parsing, so zero padding changes the key: year "12" with month
     * "5" gives 125, but with month "05" it gives 1205. A null part becomes the text "null", and
     * parseLong then throws NumberFormatException, as it does for any other non-digit text.
     */
    public long getMapKey() {
        long key = Long.parseLong(year + month);
        return key;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getView_count() {
        return view_count;
    }

    public void setView_count(int view_count) {
        this.view_count = view_count;
    }

    private int comment_count;
    private int is_recommend;
    private int praise_count;
    private int view_count;

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    private long create_time;

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public long getCommunity_news_id() {
        return community_news_id;
    }

    public void setCommunity_news_id(long community_news_id) {
        this.community_news_id = community_news_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * post_type values 0 to 3 parse into EmPhotoPost, EmSharePost, EmArticalPost and EmVedioPost,
     * and give null if parsing throws. Values 4 and 5 return the raw string unchanged. Any other
     * type, or null or blank content, gives null.
     */
    public Object getContent() {
        Object content = null;
        if (this.content == null || this.content.trim().equals("")) {
            return content;
        }
        if (post_type == 0) {
            try {
                content = JSON.parseObject(this.content, EmPhotoPost.class);
            } catch (Exception e) {
            }
        } else if (post_type == 1) {
            try {
                content = JSON.parseObject(this.content, EmSharePost.class);
            } catch (Exception e) {
            }
        } else if (post_type == 2) {
            try {

                content = JSON.parseObject(this.content, EmArticalPost.class);
            } catch (Exception e) {
            }
        } else if (post_type == 3) {
            try {
                content = JSON.parseObject(this.content, EmVedioPost.class);
            } catch (Exception e) {
            }
        } else if (post_type == 4) {
            content = this.content;

        } else if (post_type == 5) {
            content = this.content;
        }
        return content;
    }

    /**
     * setContentStr on its own leaves content untouched, so only this setter keeps the two fields
     * equal.
     */
    public void setContent(String content) {
        this.content = content;
        this.contentStr = content;
    }

    public int getPost_type() {
        return post_type;
    }

    public void setPost_type(int post_type) {
        this.post_type = post_type;
    }

}
