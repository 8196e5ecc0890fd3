/*
 * Serializable post record covering photo, share, article, video and idle items, with several
 * pairs of fields that name the same value under different keys. Setters keep those pairs in step:
 * post_id with user_post_id and community_news_id, nickname with user_name, headicon with
 * user_headicon, circle_id into photo_group_id, and pictures and content into their Str mirrors.
 * Because a later setter overwrites what an earlier one copied, the order in which fields are set
 * decides the final values, and getContent reads post_type, type_id and photo_group_id to decide
 * how to decode content.
 */
package com.selsavan.model;

import com.alibaba.fastjson.JSON;
import com.selsavan.app.MyApp;

import java.io.Serializable;
import java.util.List;

/**
 * 用户发表的信息（专辑，分享，文章，留言）
 *
 *
 */
public class Post implements Serializable {
    private long comment_count;//评论数
    private String address;// 位置
    private long create_time;//发表时间戳
    private String user_name; //用户昵称
    private String title;//文章标题
    private String content;// 说说内容
    private int is_top;// 是否置顶0/不是，1/是
    private long post_id;// 发表留言的编号
    private long user_id;//用户编号
    private int is_recommend;//是否推荐  0/不是，1/是
    private int is_essence;//0/不是，1/是
    private long praise_count;// 赞的数量
    private int post_type;// 0图文/1分享/2文章/介绍/3视频/4闲置
    private long view_count;
    private String user_headicon;//头像
    private int type;//1相册2签到  发表种类（相册，签到，其他等等）
    private String nickname;
    private String headicon;
    private String circle_name;//圈名称
    private int mypraise;//点赞状态（0/没有点赞，1/点赞了）
    private long community_news_id;//文章id
    private long circle_id;//圈id
    private int is_collection;//是否收藏（0/没有收藏，1/收藏了）
    private int data_type;//闲置分类  0/先租，1/出售  值为100时是，我的闲置，值为101是，我收藏的
    private long activity_id;
    private int type_id;//如果type=4   则  0专辑1头像   如果type=2   则  0活动介绍1评论 type=3   0、文章介绍1评论
    /**
     * Raw JSON text of the picture array; setPictures also parses it into picList and copies it
     * into picturesStr.
     */
    private String pictures;
    private List<PhotoModel> picList;
    private long user_post_id;//发表id
    private long photo_group_id;//图专辑id
    private String activity_name;//活动名称
    private String cover;//封面
    /**
     * picturesStr and contentStr have getters but no setters of their own; they are filled only by
     * setPictures and setContent, and getContentStr returns the undecoded text that getContent
     * would parse.
     */
    private String picturesStr;
    private String contentStr;
    private int role_id;

    public int getRole_id() {
        return role_id;
    }

    public void setRole_id(int role_id) {
        this.role_id = role_id;
    }

    public String getActivity_name() {
        return activity_name;
    }

    public void setActivity_name(String activity_name) {
        this.activity_name = activity_name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPicturesStr() {
        return picturesStr;
    }

    public String getContentStr() {
        return contentStr;
    }

    public long getPhoto_group_id() {
        return photo_group_id;
    }

    public void setPhoto_group_id(long photo_group_id) {
        this.photo_group_id = photo_group_id;
    }

    public long getUser_post_id() {
        return user_post_id;
    }

    /**
     * Copies into post_id but not into community_news_id, so after setPost_id(5) then
     * setUser_post_id(8), post_id is 8, user_post_id is 8 and community_news_id is still 5.
     */
    public void setUser_post_id(long user_post_id) {
        this.user_post_id = user_post_id;
        this.post_id=user_post_id;
    }

    public List<PhotoModel> getPicList() {
        return picList;
    }

    /**
     * fastjson parses the array here with no catch, so unlike getContent a parse failure leaves
     * this setter by exception, after pictures and picturesStr were already assigned.
     */
    public void setPictures(String pictures) {
        this.pictures=pictures;
        this.picturesStr=pictures;
        this.picList=JSON.parseArray(pictures, PhotoModel.class);
    }

    public int getType_id() {
        return type_id;
    }

    public void setType_id(int type_id) {
        this.type_id = type_id;
    }

    public long getActivity_id() {
        return activity_id;
    }

    public void setActivity_id(long activity_id) {
        this.activity_id = activity_id;
    }

    public int getData_type() {
        return data_type;
    }

    public void setData_type(int data_type) {
        this.data_type = data_type;
    }

    public long getComment_count() {
        return comment_count;
    }

    public void setComment_count(long comment_count) {
        this.comment_count = comment_count;
    }

    public long getPost_id() {
        return post_id;
    }

    /**
     * Writes all three id fields. Example: setPost_id(5) then setCommunity_news_id(9) leaves
     * post_id 9, user_post_id 5 and community_news_id 9, since the later setter copies only into
     * post_id.
     */
    public void setPost_id(long post_id) {
        this.post_id = post_id;
        this.user_post_id=post_id;
        this.community_news_id=post_id;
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

    public long getView_count() {
        return view_count;
    }

    public void setView_count(long view_count) {
        this.view_count = view_count;
    }

    public long getCircle_id() {
        return circle_id;
    }

    /**
     * Overwrites photo_group_id, so setPhoto_group_id must come after this to keep its own value.
     * A nonzero circle_id here makes getContent return the raw string for post_type 0 with type_id
     * 1.
     */
    public void setCircle_id(long circle_id) {
        this.circle_id = circle_id;
        this.photo_group_id=circle_id;
    }

    public int getIs_collection() {
        return is_collection;
    }

    public void setIs_collection(int is_collection) {
        this.is_collection = is_collection;
    }

    public long getCommunity_news_id() {
        return community_news_id;
    }

    public void setCommunity_news_id(long community_news_id) {
        this.community_news_id = community_news_id;
        // Setting this also copies community_news_id into post_id.
        this.post_id=community_news_id;
    }

    /**
     * Asks MyApp for an alias keyed by user_id and falls back to nickname when it is null or
     * whitespace only; setNickname and setUser_name each write both nickname and user_name, so
     * this and getUser_name give the same result.
     */
    public String getNickname() {
        String alise=MyApp.getInstance().getAliseByUserId(user_id);
        if(alise==null||alise.trim().equals(""))
            alise=nickname;
        return alise;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
        this.user_name=nickname;
    }

    public String getHeadicon() {
        return headicon;
    }

    /**
     * Mirrors into user_headicon, and setUser_headicon mirrors back, so whichever of the two is
     * set last holds for both.
     */
    public void setHeadicon(String headicon) {
        this.headicon = headicon;
        this.user_headicon=headicon;
    }

    public String getCircle_name() {
        return circle_name;
    }

    public void setCircle_name(String circle_name) {
        this.circle_name = circle_name;
    }

    public int getMypraise() {
        return mypraise;
    }

    public void setMypraise(int mypraise) {
        this.mypraise = mypraise;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(long create_time) {
        this.create_time = create_time;
    }

    public String getUser_name() {
        String alise=MyApp.getInstance().getAliseByUserId(user_id);
        if(alise==null||alise.trim().equals(""))
            alise=user_name;
        return alise;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
        this.nickname=user_name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns null for null or blank content; otherwise post_type picks the result: 0 to 3 decode
     * the JSON into EmPhotoPost, EmSharePost, EmArticalPost or EmVedioPost, 4 and 5 return the
     * content String itself, and any other value returns null. Decoding errors are swallowed and
     * give null, and each call parses again, so callers must test the returned class and should
     * not expect the same object twice.
     */
    public Object getContent(){
        if(content==null||content.trim().equals(""))
            return null;
        if(post_type==0){
            // For a photo post with type_id 1, a photo_group_id of 0 decodes as EmPhotoPost and
            // any other value returns the raw string; e.g. post_type 0, type_id 1, photo_group_id
            // 12 returns content unparsed. Every other type_id decodes as EmPhotoPost.
            if(type_id==1){
                //type_id=1  专辑        =0  头像
                if(photo_group_id==0){
                    EmPhotoPost obj=null;
                    try {
                        obj=JSON.parseObject(content,EmPhotoPost.class);
                    }
                    catch (Exception e){

                    }
                    return obj;
                }
                return content;
            }else{
                EmPhotoPost obj=null;
                try {
                    obj=JSON.parseObject(content,EmPhotoPost.class);
                }
                catch (Exception e){

                }
                return obj;
            }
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
        else if(post_type==4){
            return content;
        }
        else if(post_type==5){
            return content;
        }
        return null;
    }

    public int getGenre() {
        return genre;
    }

    public void setGenre(int genre) {
        this.genre = genre;
    }

    /**
     * Also copies into contentStr, so getContentStr returns exactly what was set here.
     */
    public void setContent(String content){
        this.content=content;
        this.contentStr=content;
    }

    /**
     * Declared here among the methods rather than with the other fields; nothing in the code ties
     * it to post_type or type, so the relation in the note above holds only if whoever sets it
     * keeps it.
     */
    private int genre;//0闲置，1视频   type==4 时，genre=0;type==3时，genre 对应post_type

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public int getIs_essence() {
        return is_essence;
    }

    public void setIs_essence(int is_essence) {
        this.is_essence = is_essence;
    }

    public int getPost_type() {
        return post_type;
    }

    public void setPost_type(int post_type) {
        this.post_type = post_type;
    }

    public String getUser_headicon() {
        return user_headicon;
    }

    public void setUser_headicon(String user_headicon) {
        this.user_headicon = user_headicon;
        this.headicon=user_headicon;
    }

    /**
     * Prints the stored nickname and user_name rather than the MyApp alias, and leaves out genre,
     * role_id, activity_name, cover, picturesStr and contentStr.
     */
    @Override
    public String toString() {
        return "Post [comment_count=" + comment_count + ", address=" + address
                + ", create_time=" + create_time + ", user_name=" + user_name
                + ", title=" + title + ", content=" + content + ", is_top="
                + is_top + ", post_id=" + post_id + ", user_id=" + user_id
                + ", is_recommend=" + is_recommend + ", is_essence="
                + is_essence + ", praise_count=" + praise_count
                + ", post_type=" + post_type + ", view_count=" + view_count
                + ", user_headicon=" + user_headicon + ", type=" + type
                + ", nickname=" + nickname + ", headicon=" + headicon
                + ", circle_name=" + circle_name + ", mypraise=" + mypraise
                + ", community_news_id=" + community_news_id + ", circle_id="
                + circle_id + ", is_collection=" + is_collection
                + ", data_type=" + data_type + ", activity_id=" + activity_id
                + ", type_id=" + type_id + ", pictures=" + pictures
                + ", picList=" + picList + ", user_post_id=" + user_post_id + ", photo_group_id="
                + photo_group_id + "]";
    }

}
