/*
 * Binds a list of Post objects to rows of an adapter view, drawing one of several body layouts per
 * post and wiring each row's taps to detail screens, praise toggles and a delete flow. setData
 * swaps in the caller's list and turns on the empty-state view, while getCount reports one row
 * even for an empty list so getView can draw that placeholder at the height given to the
 * constructor. getView reuses a ViewHolder per inflated row, hides every optional section, then
 * picks the body by post_type and the request routing by type_id; getPostPics and setPostPicLayout
 * must agree on the picture-count buckets that size the grid. Praise and delete requests go
 * through the message managers and change the list and redraw only when the reply reports no
 * error; after a delete, getImagePath gathers the removed post's media so OssFileManager can
 * remove it. post2Dynamic converts a Post into a DynamicModel whenever the target screen expects
 * the dynamic form.
 */
package com.selsavan.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.activity.PlayVedioActivity;
import com.selsavan.activity.PostDetailActivity;
import com.selsavan.activity.SharePostCommentsActivity;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.AlertAddDlg;
import com.selsavan.dialog.MoreDialog;
import com.selsavan.dialog.PraiseDialog;
import com.selsavan.interfaces.DialogListener;
import com.selsavan.interfaces.DlgBtnCallBackListnter;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.model.DynamicModel;
import com.selsavan.model.EmArtical;
import com.selsavan.model.EmArticalPost;
import com.selsavan.model.EmPhotoPost;
import com.selsavan.model.EmSharePost;
import com.selsavan.model.EmVedioPost;
import com.selsavan.model.Post;
import com.selsavan.model.PostPicModel;
import com.selsavan.msgs.CommunityNewsMsgManager;
import com.selsavan.msgs.DynamicMsgManager;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.msgs.PostMsgManager;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Every screen this adapter opens is started from the Activity passed in, with request code 1, so
 * returns from detail screens arrive in that Activity's onActivityResult.
 */
public class MyPostAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Activity activity;
    /**
     * Starts as an empty list so getCount and getView work before setData; after setData it is the
     * caller's own list object, and delete replies remove entries from it directly.
     */
    private List<Post> posts = new ArrayList<Post>();
    /**
     * Last Post converted by post2Dynamic inside a click handler; each tap on a dynamic overwrites
     * it before building its Intent.
     */
    private DynamicModel dynamic = null;
    /**
     * Single confirmation dialog shared by all rows; each delete confirmation reuses it with its
     * own button callback.
     */
    private AlertAddDlg delDialog;
    /**
     * Rebuilt on every getView call for a row with data, so at any moment it is the dialog built
     * for the most recently bound row; the more-button handler and the delete replies all read
     * this field, not a per-row copy.
     */
    private MoreDialog moreDialog;
    /**
     * Position of the row whose more button was tapped last; the dialog listener reads it because
     * the dialog being shown may have been built while binding a different row.
     */
    private int tempposition;
    /**
     * Used after a successful delete to remove each media path collected by getImagePath.
     */
    private OssFileManager ossFileManager;
    private long count;
    private long myPraise;
    /**
     * Pixel height given to the empty-state view's layout params when there are no posts.
     */
    private int height;
    private boolean isShow = false;// 是否显示rl_my_post_no_post
    /**
     * isShow starts false, so until setData is called the lone placeholder row from getCount shows
     * neither posts nor the no-post view.
     */
    public MyPostAdapter(Activity activity, int height) {
        this.activity = activity;
        this.height = height;
        isShow = false;
        inflater = LayoutInflater.from(activity);
        // Created once here and reused; what each delete does comes from the callback passed to
        // Show.
        delDialog = new AlertAddDlg(activity);
        ossFileManager = OssFileManager.getInstace(activity);
    }

    /**
     * 更改list数据
     * @param postList
     */
    public void setData(List<Post>postList){
        // Keeps the reference rather than a copy, so removals made after a delete also change the
        // list the caller holds. A null or empty list leaves getCount at 1 and draws the no-post
        // view.
        this.posts = postList;
        // From now on an empty list shows rl_my_post_no_post instead of a blank row.
        isShow = true;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Reports one row for a null or empty list so getView has a row in which to draw the empty
        // state; for example three posts give 3, zero posts give 1.
        return (posts == null || posts.size() == 0) ? 1 : posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a row's id changes when a post before it is deleted.
        return position;
    }
    /**
     * Binds a row in three stages: find or create the ViewHolder, fill the post row or the empty
     * state, then post a line-count check that decides whether the full-text label shows.
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation and every findViewById lookup happen only for a new row; recycled rows take
        // the holder from the tag set below, so each field set later must be reset for every post,
        // not only set when a value is present.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_post_adpater, null);
            holder.llItem = (LinearLayout) convertView
                    .findViewById(R.id.ll_item_id);
            holder.headIv = (ImageView) convertView
                    .findViewById(R.id.head_iv);
            holder.nickNameTv = (TextView) convertView
                    .findViewById(R.id.nick_name_id);
            holder.timeTv = (TextView) convertView.findViewById(R.id.time_tv_id);

            holder.llCircleTitle = (LinearLayout) convertView
                    .findViewById(R.id.ll_circle_title_id);
            holder.circleTitleIv = (ImageView) convertView
                    .findViewById(R.id.title_iv_id);
            holder.circleTitleTv = (TextView) convertView
                    .findViewById(R.id.title_tv_id);
            holder.llPostTag = (LinearLayout) convertView
                    .findViewById(R.id.ll_post_tag);
            holder.rlEssenceTag = (RelativeLayout) convertView
                    .findViewById(R.id.ession_tag_id);
            holder.rlTopTag = (RelativeLayout) convertView
                    .findViewById(R.id.top_tag_id);
            holder.postContentTv = (TextView) convertView
                    .findViewById(R.id.post_content_id);
            holder.llPostDynamic = (LinearLayout) convertView
                    .findViewById(R.id.post_dynamic);
            holder.rl_pics = (RelativeLayout) convertView.findViewById(R.id.rl_pics_root);
            holder.postImgGv = (GridView) convertView
                    .findViewById(R.id.post_imgs_id);
            // Each holder gets its own picture adapter once; setPostPicLayout later refills it
            // with new data instead of replacing it.
            holder.adapter = new PostPicAdapter(activity);
            holder.postImgGv.setAdapter(holder.adapter);
            holder.llPostShare = (LinearLayout) convertView.findViewById(R.id.post_share_id);
            holder.shareImgIv = (ImageView) convertView.findViewById(R.id.share_iv_id);
            holder.shareDescTv = (TextView) convertView.findViewById(R.id.share_tv_id);
            holder.llPostArticle = (LinearLayout) convertView.findViewById(R.id.post_article_id);
            holder.articleImgIv = (ImageView) convertView.findViewById(R.id.artical_iv_id);
            holder.articleContentIv = (TextView) convertView.findViewById(R.id.artical_tv_id);
            holder.pariseCountTv = (TextView) convertView.findViewById(R.id.zan_count_tv);
            holder.commentCountTv = (TextView) convertView.findViewById(R.id.comment_count_tv);
            holder.llParise = (RelativeLayout) convertView.findViewById(R.id.rl_parise_id);
            holder.pariseIv = (ImageView) convertView.findViewById(R.id.parise_iv_id);
            holder.llMoreBtn = (RelativeLayout) convertView.findViewById(R.id.rl_more_btn);
            holder.llCommentBtn = (RelativeLayout) convertView.findViewById(R.id.rl_comment_id);

            holder.llVideo = (LinearLayout)convertView.findViewById(R.id.ll_video);
            holder.ivVideo = (ImageView) convertView.findViewById(R.id.iv_video);

            holder.llCirclePost = (LinearLayout) convertView.findViewById(R.id.ll_circle_post);
            holder.llPrivateCircle = (LinearLayout) convertView.findViewById(R.id.ll_private_circle);

            //相册帖子
            holder.llAlbum = (LinearLayout)convertView.findViewById(R.id.ll_album);
            holder.tvPicNum = (TextView) convertView.findViewById(R.id.tv_pic_num);
            holder.tvAlbumName = (TextView) convertView.findViewById(R.id.tv_album_name);
            holder.gvPhotos = (GridView) convertView.findViewById(R.id.gv_photos);
            // Album-grid adapter, also created once per holder and refilled through setData for
            // album posts.
            holder.photoAdapter = new GVDynamicPhotosAdapter(activity,0);
            holder.gvPhotos.setAdapter(holder.photoAdapter);
            holder.tv_post_title = (TextView) convertView.findViewById(R.id.tv_post_title);
            holder.ll_post_top = (LinearLayout) convertView.findViewById(R.id.ll_post_top);
            holder.rl_my_post_no_post = (RelativeLayout) convertView.findViewById(R.id.rl_my_post_no_post);
            holder.tv_comtent_more = (TextView) convertView.findViewById(R.id.tv_comtent_more);//全文
            holder.tv_circle = (SelsaVanTextView) convertView.findViewById(R.id.tv_circle);//从话题
            holder.from_circle_id = (SelsaVanTextView) convertView.findViewById(R.id.from_circle_id);//所属话题
            // The holder is stored on the view so recycled views skip the lookups above.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared before the branch so the listeners can capture it; it is assigned only when
        // posts exist.
        final int type_id;
        // A post row is drawn only when the list has entries; otherwise the else branch draws the
        // empty state.
        if (posts != null && posts.size() != 0) {
            holder.ll_post_top.setVisibility(View.VISIBLE);
            holder.rl_my_post_no_post.setVisibility(View.GONE);
            // type_id picks the back end (0 simple circle post, 1 dynamic, 2 activity post, 3
            // tribe announcement) and is final so every handler built below sees the value this
            // row was bound with.
            type_id = posts.get(pos).getType_id();
            // All body sections and the album block are hidden first because a recycled row may
            // still show the section of the post it held before; only the section matching
            // post_type is turned back on below.
            holder.llPostDynamic.setVisibility(View.GONE);
            holder.llPostShare.setVisibility(View.GONE);
            holder.llPostArticle.setVisibility(View.GONE);
            holder.llVideo.setVisibility(View.GONE);
            holder.llAlbum.setVisibility(View.GONE);
            // model is the Post at bind time; handlers that call posts.get(pos) instead read
            // whatever sits at that index when the tap happens.
            final Post model = posts.get(pos);
            // Row tap routes by post_type to a screen (text and video to PostDetailActivity, share
            // to SharePostCommentsActivity, article to ArticleDetailActivity) and by type_id to
            // the extras. For example a share post with type_id 3 sends type "news" with
            // community_news_id, while type_id 1 converts the Post with post2Dynamic and sends
            // type "dynamic". A pair with no branch, such as a text post with type_id 3, starts
            // nothing.
            holder.llItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // post_type is read from the list at tap time, while type_id is the value
                    // captured at bind time.
                    if (posts.get(pos).getPost_type() == 0) {//text
                        if (type_id == 0) {
                            // 简单圈子帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, PostDetailActivity.class);
                            // In this handler post_random is 0 for type_id 0 and 1 for type_id 2.
                            intent.putExtra("post_random", 0);
                            intent.putExtra("post", model);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 1) {// 动态
                            // Dynamics reach the detail screen in the DynamicModel form built by
                            // post2Dynamic rather than as a Post.
                            dynamic = post2Dynamic(model);
                            Intent intent = new Intent();
                            intent.setClass(activity, PostDetailActivity.class);
                            intent.putExtra("type", "dynamic");
                            intent.putExtra("dynamic", dynamic);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 2) {// 活动帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, PostDetailActivity.class);
                            intent.putExtra("post_random", 1);
                            intent.putExtra(
                                    "post",
                                    model);
                            activity.startActivityForResult(intent, 1);
                        }
                    } else if (posts.get(pos).getPost_type() == 1) {//share
                        if (type_id == 0) {
                            // 简单圈子帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, SharePostCommentsActivity.class);
                            // Share posts open their comment screen by id: post_id and circle_id
                            // are sent instead of the whole Post.
                            intent.putExtra("post_id", model.getPost_id());
                            intent.putExtra("circle_id", model.getCircle_id());
                            intent.putExtra("post_random", 0);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 1) {// 动态
                            dynamic = post2Dynamic(model);
                            if (dynamic != null) {
                                Intent intent = new Intent();
                                intent.setClass(activity, SharePostCommentsActivity.class);
                                intent.putExtra("type", "dynamic");
                                // For a shared dynamic only the id is sent, taken from
                                // user_post_id, which post2Dynamic filled from the Post's post_id.
                                intent.putExtra("post_id", dynamic.getUser_post_id());
                                activity.startActivityForResult(intent, 1);
                            }
                        } else if (type_id == 2) {// 活动帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, SharePostCommentsActivity.class);
                            intent.putExtra("post_id", model.getPost_id());
                            intent.putExtra("circle_id", model.getCircle_id());
                            intent.putExtra("post_random", 1);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 3) {// 部落公告

                            Intent intent = new Intent();
                            intent.setClass(activity, SharePostCommentsActivity.class);
                            intent.putExtra("type", "news");
                            // Announcements are identified by community_news_id rather than
                            // post_id.
                            intent.putExtra("community_news_id", posts.get(pos).getCommunity_news_id());
                            activity.startActivityForResult(intent, 1);
                        }
                    } else if (posts.get(pos).getPost_type() == 2) {//Article
                        if (type_id == 0) {
                            // 简单圈子帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, ArticleDetailActivity.class);
                            intent.putExtra("post",model);
                            intent.putExtra("post_random", 0);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 1) {// 动态
                            dynamic = post2Dynamic(model);
                            if (dynamic != null) {
                                Intent intent = new Intent();
                                intent.setClass(activity, ArticleDetailActivity.class);
                                intent.putExtra("type", "dynamic");
                                intent.putExtra("dynamic", dynamic);
                                activity.startActivityForResult(intent, 1);
                            }

                        } else if (type_id == 2) {// 活动帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, ArticleDetailActivity.class);
                            intent.putExtra("post",model);
                            intent.putExtra("post_random", 0);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 3) {// 部落公告

                            Intent intent = new Intent();
                            intent.setClass(activity, ArticleDetailActivity.class);
                            intent.putExtra("type", "news");
                            intent.putExtra("community_news_id", posts.get(pos).getCommunity_news_id());
                            activity.startActivityForResult(intent, 1);
                        }
                    } else  if (posts.get(pos).getPost_type() == 3) {//视频
                        // Video posts use the same routing to PostDetailActivity as text posts;
                        // the player itself opens from the thumbnail tap set up further down.
                        if (type_id == 0) {
                            // 简单圈子帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, PostDetailActivity.class);
                            intent.putExtra("post_random", 0);
                            intent.putExtra("post",model);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 1) {// 动态
                            dynamic = post2Dynamic(model);
                            if (dynamic != null) {
                                Intent intent = new Intent();
                                intent.setClass(activity, PostDetailActivity.class);
                                intent.putExtra("type", "dynamic");
                                intent.putExtra("dynamic", dynamic);
                                activity.startActivityForResult(intent, 1);
                            }
                        } else if (type_id == 2) {// 活动帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, PostDetailActivity.class);
                            intent.putExtra("post_random", 1);
                            intent.putExtra(
                                    "post",
                                    model);
                            activity.startActivityForResult(intent, 1);
                        }
                    }

                }
            });
            // Tap toggles this user's praise. value is the target state: a current mypraise of 0
            // gives 1 (praise), anything else gives 0 (withdraw). The count and flag change
            // locally only after the reply reports no error, so a failed request leaves the row as
            // it was.
            holder.llParise.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int value = posts.get(pos).getMypraise() == 0 ? 1 : 0;
                    if(type_id == 0){
                        // Circle posts: on success the count moves by one in the direction of
                        // value, e.g. a post with 5 praises and mypraise 0 becomes 6 with mypraise
                        // 1, then the list is redrawn.
                        PostMsgManager.updateCirclePostAndCommentPraise(1, posts.get(pos).getPost_id(), value, new SelsaVanMsgListener() {
                            @Override
                            public void retuenResult(Object data, boolean isError) {
                                if (!isError) {
                                    if (value == 0) {
                                        posts.get(pos).setPraise_count(
                                                posts.get(pos).getPraise_count() - 1);

                                    } else {
                                        posts.get(pos).setPraise_count(posts.get(pos).getPraise_count() + 1);

                                    }
                                    // The flag is stored after the count so the next tap computes
                                    // the opposite value.
                                    posts.get(pos).setMypraise(value);
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }else if(type_id == 1){
                        // Dynamics send no target state; the reply handler decides the direction
                        // from model's flag at reply time and shows a PraiseDialog with the
                        // outcome text.
                        DynamicMsgManager.praiseDynamic(1, model.getPost_id(), new SelsaVanMsgListener() {
                            @Override
                            public void retuenResult(Object data, boolean isError) {
                                // The local flip happens only on a successful reply.
                                if (isError) {
                                    return;
                                }
                                if (model.getMypraise() == 0) {
                                    final PraiseDialog praiseDialog = new PraiseDialog(activity);
                                    praiseDialog.show("点赞成功");
                                    model.setMypraise(1);
                                    model.setPraise_count(model.getPraise_count() + 1);

                                } else {
                                    final PraiseDialog praiseDialog = new PraiseDialog(activity);
                                    praiseDialog.show("取消点赞");
                                    model.setMypraise(0);
                                    model.setPraise_count(model.getPraise_count() - 1);

                                }
                                notifyDataSetChanged();
                            }
                        });
                    }else if(type_id == 2){
                        // Activity posts follow the same success-only update as circle posts,
                        // using the value computed above.
                        PostMsgManager.updateActivityPostPraise(1,posts.get(pos).getPost_id(), value, new SelsaVanMsgListener() {
                            @Override
                            public void retuenResult(Object data, boolean isError) {
                                if (!isError) {
                                    if (value == 0) {
                                        posts.get(pos).setPraise_count(
                                                posts.get(pos).getPraise_count() - 1);
                                    } else {
                                        posts.get(pos).setPraise_count(posts.get(pos).getPraise_count() + 1);
                                    }
                                    posts.get(pos).setMypraise(value);
                                    notifyDataSetChanged();
                                }
                            }
                        });
                    }else if(type_id == 3){
                        // Announcements choose the request's last argument from the current flag:
                        // 1 when not yet praised, 0 when already praised; each reply then sets the
                        // flag to match and moves the count by one.
                        if(model.getMypraise() == 0){
                            CommunityNewsMsgManager.praiseNews(model.getPost_id(), 1, 1, new SelsaVanMsgListener() {
                                @Override
                                public void retuenResult(Object data, boolean isError) {
                                    if(!isError){
                                        model.setMypraise(1);
                                        model.setPraise_count(model.getPraise_count()+1);
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                        }else{
                            CommunityNewsMsgManager.praiseNews(model.getPost_id(), 1, 0, new SelsaVanMsgListener() {
                                @Override
                                public void retuenResult(Object data, boolean isError) {
                                    if(!isError){
                                        model.setMypraise(0);
                                        model.setPraise_count(model.getPraise_count()-1);
                                        notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }

                }
            });
            // Comment tap opens the same screens as the row tap, but some extras differ: share
            // posts with type_id 0 or 2 send the whole Post under "post" with post_random instead
            // of ids, and a shared dynamic sends the DynamicModel rather than its user_post_id.
            holder.llCommentBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (posts.get(pos).getPost_type() == 0) {//text
                        if (type_id == 0) {
                            // 简单圈子帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, PostDetailActivity.class);
                            intent.putExtra("post_random", 0);
                            intent.putExtra("post", model);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 1) {// 动态
                            dynamic = post2Dynamic(model);
                            Intent intent = new Intent();
                            intent.setClass(activity, PostDetailActivity.class);
                            intent.putExtra("type", "dynamic");
                            intent.putExtra("dynamic", dynamic);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 2) {// 活动帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, PostDetailActivity.class);
                            intent.putExtra("post_random", 1);
                            intent.putExtra(
                                    "post",
                                    model);
                            activity.startActivityForResult(intent, 1);
                        }
                    } else if (posts.get(pos).getPost_type() == 1) {//share
                        if (type_id == 0) {
                            // 简单圈子帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, SharePostCommentsActivity.class);
                            intent.putExtra("post", model);
                            intent.putExtra("post_random", 0);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 1) {// 动态
                            dynamic = post2Dynamic(model);
                            if (dynamic != null) {
                                Intent intent = new Intent();
                                intent.setClass(activity, SharePostCommentsActivity.class);
                                intent.putExtra("type", "dynamic");
                                intent.putExtra("dynamic", dynamic);
                                activity.startActivityForResult(intent, 1);
                            }

                        } else if (type_id == 2) {// 活动帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, SharePostCommentsActivity.class);
                            intent.putExtra("post", model);
                            intent.putExtra("post_random", 1);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 3) {// 部落公告
                            Intent intent = new Intent();
                            intent.setClass(activity, SharePostCommentsActivity.class);
                            intent.putExtra("type", "news");
                            intent.putExtra("community_news_id", posts.get(pos).getCommunity_news_id());

                            activity.startActivityForResult(intent, 1);
                        }
                    } else if (posts.get(pos).getPost_type() == 2) {//Article
                        if (type_id == 0) {
                            // 简单圈子帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, ArticleDetailActivity.class);
                            intent.putExtra("post",model);
                            intent.putExtra("post_random", 0);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 1) {// 动态
                            dynamic = post2Dynamic(model);
                            if (dynamic != null) {
                                Intent intent = new Intent();
                                intent.setClass(activity, ArticleDetailActivity.class);
                                intent.putExtra("type", "dynamic");
                                intent.putExtra("dynamic", dynamic);
                                activity.startActivityForResult(intent, 1);
                            }

                        } else if (type_id == 2) {// 活动帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, ArticleDetailActivity.class);
                            intent.putExtra("post", model);
                            intent.putExtra("post_random", 0);
                            activity.startActivityForResult(intent, 1);

                        } else if (type_id == 3) {// 部落公告
                            Intent intent = new Intent();
                            intent.setClass(activity, ArticleDetailActivity.class);
                            intent.putExtra("type", "news");
                            intent.putExtra("community_news_id", posts.get(pos).getCommunity_news_id());
                            activity.startActivityForResult(intent, 1);
                        }
                    } else if (posts.get(pos).getPost_type() == 3) {
                        if (type_id == 0) {
                            // 简单圈子帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, PostDetailActivity.class);
                            intent.putExtra("post_random", 0);
                            intent.putExtra("post", model);
                            activity.startActivityForResult(intent, 1);
                        } else if (type_id == 1) {// 动态
                            dynamic = post2Dynamic(model);
                            if (dynamic != null) {
                                Intent intent = new Intent();
                                intent.setClass(activity, PostDetailActivity.class);
                                intent.putExtra("type", "dynamic");
                                intent.putExtra("dynamic", dynamic);
                                activity.startActivityForResult(intent, 1);
                            }
                        } else if (type_id == 2) {// 活动帖子
                            Intent intent = new Intent();
                            intent.setClass(activity, PostDetailActivity.class);
                            intent.putExtra("post_random", 1);
                            intent.putExtra(
                                    "post",
                                    model);
                            activity.startActivityForResult(intent, 1);
                        }
                    }
                }
            });
            // A new MoreDialog replaces the field on each bind, and its report callback has an
            // empty body; the listener set below on this same instance handles the menu choice.
            moreDialog = new MoreDialog(activity, 4,
                    new ReportDialogListener() {
                        @Override
                        public void setting(int reason_id,int position) {

                        }
                    });
            holder.llMoreBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the tapped position for the dialog listener, which looks the post up
                    // through tempposition when an item is chosen.
                    tempposition = pos;
                    moreDialog.show(model.getUser_id(),model.getPost_id(),0);
                }
            });
                // Only item 2 is handled: it asks for confirmation with delDialog and then calls
                // the delete request matching the post's type_id. Each branch re-reads
                // posts.get(tempposition) when the confirm button is pressed, holds that Post in
                // delPost, and on a successful reply removes it by object, redraws, and removes
                // its media through ossFileManager.
                moreDialog.setDialogListener(new DialogListener() {
                    @Override
                    public void retuenResult(int itemId) {
                        switch (itemId) {
                            case 2:
                                // Circle posts are deleted by circle_id together with post_id.
                                if (posts.get(tempposition).getType_id() == 0) {
                                    delDialog.Show("是否删除该帖子!", "确定", new DlgBtnCallBackListnter() {
                                        @Override
                                        public void OnBtnClick(View view) {
                                            final Post delPost = posts.get(tempposition);
                                            PostMsgManager.delCirclePost(delPost.getCircle_id(),
                                                    delPost.getPost_id(),
                                                    new SelsaVanMsgListener() {
                                                        @Override
                                                        public void retuenResult(Object data, boolean isError) {
                                                            if (!isError) {
                                                                T.ShortToast("删除成功");
                                                                moreDialog.dismiss();
                                                                // The Post chosen when the delete was confirmed
                                                                // is removed. It is kept so its media paths can
                                                                // still be collected after the list has shrunk.
                                                                posts.remove(delPost);
                                                                notifyDataSetChanged();
                                                                // getImagePath returns null for other users' posts,
                                                                // album uploads and posts without media, so the null
                                                                // and size checks skip removal in those cases.
                                                                List<String> tempPaths = getImagePath(delPost);
                                                                if (tempPaths != null && tempPaths.size() > 0) {
                                                                    for(int i = 0; i < tempPaths.size(); i++){
                                                                        ossFileManager.removeObj(tempPaths.get(i));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                                } else if (posts.get(tempposition).getType_id() == 1) {
                                    delDialog
                                            .Show("是否删除该帖子!", "确定",
                                                    new DlgBtnCallBackListnter() {

                                                        @Override
                                                        public void OnBtnClick(View view) {
                                                            // Dynamics are deleted by user_post_id, and this
                                                            // reply also requires non-null data before the post
                                                            // is removed from the list.
                                                            final Post delPost = posts.get(tempposition);
                                                            DynamicMsgManager.delDynamic(
                                                                    delPost.getUser_post_id(),
                                                                    0, 20,
                                                                    new SelsaVanMsgListener() {
                                                                        @Override
                                                                        public void retuenResult(Object data, boolean isError) {
                                                                            if(!isError && data != null){
                                                                                T.ShortToast("删除成功");
                                                                                moreDialog.dismiss();
                                                                                posts.remove(delPost);
                                                                                notifyDataSetChanged();
                                                                                List<String> tempPaths = getImagePath(delPost);
                                                                                if (tempPaths != null && tempPaths.size() > 0) {
                                                                                    for(int i = 0; i < tempPaths.size(); i++){
                                                                                        ossFileManager.removeObj(tempPaths.get(i));
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    });
                                                        }
                                                    });
                                } else if (posts.get(tempposition).getType_id() == 2) {
                                    delDialog.Show("是否删除该帖子!", "确定", new DlgBtnCallBackListnter() {

                                        @Override
                                        public void OnBtnClick(View view) {
                                            final Post delPost = posts.get(tempposition);
                                            // Activity posts are deleted by post_id alone.
                                            PostMsgManager.delActivityPost(
                                                    delPost.getPost_id(),
                                                    new SelsaVanMsgListener() {
                                                        @Override
                                                        public void retuenResult(Object data, boolean isError) {
                                                            if (!isError) {
                                                                T.ShortToast("删除成功");
                                                                moreDialog.dismiss();
                                                                posts.remove(delPost);
                                                                notifyDataSetChanged();
                                                                List<String> tempPaths = getImagePath(delPost);
                                                                if (tempPaths != null && tempPaths.size() > 0) {
                                                                    for(int i = 0; i < tempPaths.size(); i++){
                                                                        ossFileManager.removeObj(tempPaths.get(i));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });


                                        }
                                    });
                                } else if (posts.get(tempposition).getType_id() == 3) {
                                    delDialog.Show("是否删除该帖子!", "确定", new DlgBtnCallBackListnter() {

                                        @Override
                                        public void OnBtnClick(View view) {
                                            final Post delPost = posts.get(tempposition);
                                            // Announcements are deleted through
                                            // CommunityNewsMsgManager by post_id.
                                            CommunityNewsMsgManager.deleteNews(
                                                    delPost.getPost_id(),
                                                    new SelsaVanMsgListener() {
                                                        @Override
                                                        public void retuenResult(Object data, boolean isError) {
                                                            if (!isError) {
                                                                T.ShortToast("删除成功");
                                                                moreDialog.dismiss();
                                                                posts.remove(delPost);
                                                                notifyDataSetChanged();
                                                                List<String> tempPaths = getImagePath(delPost);
                                                                if (tempPaths != null && tempPaths.size() > 0) {
                                                                    for(int i = 0; i < tempPaths.size(); i++){
                                                                        ossFileManager.removeObj(tempPaths.get(i));
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    });

                                        }
                                    });
                                }
                                break;
                        }
                    }
                });
            // The nickname is cleared when missing so a recycled row does not keep the previous
            // post's name.
            if (model.getUser_name() != null) {
                holder.nickNameTv.setText(model.getUser_name());
            } else {
                holder.nickNameTv.setText("");
            }
            // Tag, essence and circle-title blocks are hidden for every post this adapter draws.
            holder.llPostTag.setVisibility(View.GONE);
            holder.rlEssenceTag.setVisibility(View.GONE);
            holder.llCircleTitle.setVisibility(View.GONE);

            // create_time is turned into display text by TimeStampParser.getTimeDesc.
            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.timeTv.setText(strTime);
            // head
            if (model.getUser_headicon() != null) {
                // The head icon URL is passed through parseOssFileUrl with 80 by 80 before
                // display; a missing icon clears the image so a recycled view shows no old icon.
                String headUrl = OssFileUrlParser.parseOssFileUrl(model.getUser_headicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIv, headUrl);
            } else {
                holder.headIv.setImageDrawable(null);
            }
            // Tapping the avatar opens MsgUserDataActivity for the post's author, passed as
            // target_user_id.
            holder.headIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MsgUserDataActivity.class);
                    intent.putExtra("target_user_id", model.getUser_id());
                    activity.startActivityForResult(intent, 1);
                }
            });
            // count info
            holder.pariseCountTv.setText(String.valueOf(model.getPraise_count()));
            holder.commentCountTv.setText(String.valueOf(model.getComment_count()));
            // Full-text label and content text start hidden; the branches below show the text view
            // for the post types that use it, and the posted line-count checks decide the label.
            holder.tv_comtent_more.setVisibility(View.GONE);
            holder.postContentTv.setVisibility(View.GONE);//gone
            // Text posts with type_id 1 and a non-zero circle_id are album uploads whose content
            // is a JSON string; every other text post carries an EmPhotoPost.
            if (model.getPost_type() == 0) {
                if (type_id ==1) {
                    if (model.getCircle_id() !=0) {
                        holder.llAlbum.setVisibility(View.VISIBLE);
                        holder.tvPicNum.setVisibility(View.VISIBLE);
                        holder.tvAlbumName.setVisibility(View.VISIBLE);
                        holder.gvPhotos.setVisibility(View.VISIBLE);
                        // The JSON supplies img_count and album_name for the caption, e.g.
                        // img_count 3 gives "上传3张照片到 " followed by the album name; the photos
                        // themselves come from getPicList.
                        JSONObject jsonResult = JSON.parseObject((String)model.getContent());
                        int img_count = jsonResult.getIntValue("img_count");
                        long l = jsonResult.getIntValue("album_id");
                        String album_name = jsonResult.getString("album_name");
                        holder.tvPicNum.setText("上传"+img_count+"张照片到 ");
                        holder.tvAlbumName.setText(album_name);
                        if (model.getPicList() != null) {
                            holder.photoAdapter.setData(model.getPicList());
                        }
                    }else {
                        // Plain dynamics show the EmPhotoPost text and, when it has photos, the
                        // picture grid sized by setPostPicLayout; without photos the grid section
                        // stays hidden.
                        holder.postContentTv.setVisibility(View.VISIBLE);
                        EmPhotoPost photoPost = (EmPhotoPost) model.getContent();
                        if (photoPost != null) {
                            holder.llPostDynamic.setVisibility(View.VISIBLE);
                            String data = photoPost.getData();
                            if (data != null) {
                                holder.postContentTv.setText(data);
                            }
                            List<String> photoes = photoPost.getPhotoes();
                            if (photoes != null && photoes.size() > 0) {
                                holder.llPostDynamic.setVisibility(View.VISIBLE);
                                // Photo paths become PostPicModel entries with thumbnail URLs
                                // before the grid is sized for their count.
                                List<PostPicModel> postPics = getPostPics(photoes);
                                setPostPicLayout(postPics, holder.postImgGv, holder.adapter);
                            } else {
                                holder.llPostDynamic.setVisibility(View.GONE);
                            }
                        } else {
                            holder.llPostDynamic.setVisibility(View.GONE);
                        }
                    }
                } else {
                    holder.postContentTv.setVisibility(View.VISIBLE);
                    EmPhotoPost photoPost = (EmPhotoPost) model.getContent();
                    if (photoPost != null) {

                        holder.llPostDynamic.setVisibility(View.VISIBLE);

                        String data = photoPost.getData();
                        if (data != null) {
                            holder.postContentTv.setText(data);
                            // Line count is only known after layout, so the check is posted to the
                            // view's queue; more than 3 lines shows tv_comtent_more.
                            holder.postContentTv.post(new Runnable() {
                                @Override
                                public void run() {
                                    //在ui初始化完成后调用
                                    if (holder.postContentTv.getLineCount()>3) {
                                        holder.tv_comtent_more.setVisibility(View.VISIBLE);
                                    }else{
                                        holder.tv_comtent_more.setVisibility(View.GONE);
                                    }
                                }
                            });

                        }
                        List<String> photoes = photoPost.getPhotoes();
                        if (photoes != null && photoes.size() > 0) {
                            holder.llPostDynamic.setVisibility(View.VISIBLE);
                            List<PostPicModel> postPics = getPostPics(photoes);
                            setPostPicLayout(postPics, holder.postImgGv, holder.adapter);
                        } else {
                            holder.llPostDynamic.setVisibility(View.GONE);
                        }

                    } else {
                        holder.llPostDynamic.setVisibility(View.GONE);
                    }
                }
            } else if (model.getPost_type() == 1) {
                // Share posts fill the share card from EmSharePost, its image requested at 100 by
                // 100; with no content the card is hidden again.
                holder.llPostShare.setVisibility(View.VISIBLE);
                holder.postContentTv.setVisibility(View.VISIBLE);
                EmSharePost sharePost = (EmSharePost) model.getContent();
                if (sharePost != null) {
                    holder.llPostShare.setVisibility(View.VISIBLE);
                    if (sharePost.getTitle() != null) {
                        holder.postContentTv.setText(sharePost.getDesc());
                    }
                    if (sharePost.getImg() != null) {
                        String imgUrl = OssFileUrlParser.parseOssFileUrl(sharePost.getImg(), 100, 100);
                        MyApp.getCCBmp().display(holder.shareImgIv, imgUrl);
                    }
                    if (sharePost.getDesc() != null) {
                        holder.shareDescTv.setText(sharePost.getTitle());
                    }
                } else {
                    holder.llPostShare.setVisibility(View.GONE);
                }
            }  else if (model.getPost_type() == 2) {
                holder.llPostArticle.setVisibility(View.VISIBLE);
                holder.postContentTv.setVisibility(View.VISIBLE);
                // Article posts show the Post's own title as the content text and the first
                // EmArtical's image at 250 by 250 as the card image; later entries are not drawn
                // here, though getImagePath collects all of them.
                EmArticalPost articalPost = (EmArticalPost) model.getContent();
                if (model.getTitle() != null) {
                    holder.postContentTv.setText(model.getTitle());
                }
                if (articalPost != null) {
                    holder.llPostArticle.setVisibility(View.VISIBLE);
                    if (articalPost.getContent() != null) {
                        holder.articleContentIv.setText(articalPost.getContent());
                    }
                    if (articalPost.getEmArticals() != null && articalPost.getEmArticals().size() > 0) {
                        EmArtical emArtical = articalPost.getEmArticals().get(0);
                        if (emArtical.getImg() != null) {
                            String imgUrl = OssFileUrlParser.parseOssFileUrl(emArtical.getImg(), 250, 250);
                            MyApp.getCCBmp().display(holder.articleImgIv, imgUrl);
                        }
                    }
                } else {
                    holder.llPostArticle.setVisibility(View.GONE);
                }
            }else if (model.getPost_type() == 3) {
                // Video posts show the EmVedioPost text and a 250 by 250 thumbnail; the thumbnail
                // tap starts PlayVedioActivity with the image URL as bgUrl and the media file as
                // romoteUrl.
                holder.llVideo.setVisibility(View.VISIBLE);
                holder.postContentTv.setVisibility(View.VISIBLE);
                final EmVedioPost emSharePost = (EmVedioPost) model.getContent();
                if (emSharePost != null) {
                    String data = emSharePost.getData();
                    if (data != null) {
                        holder.postContentTv.setText(data);
                    }
                    if (emSharePost.getImg() != null) {
                        String imgUrl = OssFileUrlParser.parseOssFileUrl(emSharePost.getImg(), 250, 250);
                        MyApp.getCCBmp().display(holder.ivVideo, imgUrl);

                    }
                    holder.ivVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(activity, PlayVedioActivity.class);
                            intent.putExtra("bgUrl", emSharePost.getImg());
                            intent.putExtra("romoteUrl", emSharePost.getMediafile());
                            activity.startActivityForResult(intent, 1);
                        }
                    });
                } else {
                    // Without content the listener is cleared so a recycled thumbnail does not
                    // open the previous post's video.
                    holder.ivVideo.setOnClickListener(null);
                }
            }
            // The praise icon reflects mypraise at bind time; the praise handlers call
            // notifyDataSetChanged, so this runs again after each successful toggle.
            if (posts.get(pos).getMypraise() == 0) {
                holder.pariseIv.setImageResource(R.drawable.t_dianzan);
            } else {
                holder.pariseIv.setImageResource(R.drawable.t_dianzan_s);
            }

            //所属话题
            holder.from_circle_id.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, CircleDetailActivity.class);
                    intent.putExtra("circle_id", posts.get(pos).getCircle_id());
                    intent.putExtra("community_id", MyApp.getInstance().getCommunityId());
                    activity.startActivity(intent);
                }
            });
            // The source-circle line appears only for circle posts (type_id 0) and is hidden for
            // every other type.
            if (posts.get(pos).getType_id() == 0) {
                holder.tv_circle.setVisibility(View.VISIBLE);
                holder.from_circle_id.setVisibility(View.VISIBLE);
                if (posts.get(pos).getCircle_name() != null) {
                    holder.from_circle_id.setText(posts.get(pos).getCircle_name());
                }
            } else {
                holder.tv_circle.setVisibility(View.GONE);
                holder.from_circle_id.setVisibility(View.GONE);
            }
        } else {
            //没有数据
            holder.ll_post_top.setVisibility(View.GONE);
            // isShow keeps the no-post view hidden until setData has run, so a screen still
            // loading shows an empty row rather than the no-post message.
            if (isShow) {
                holder.rl_my_post_no_post.setVisibility(View.VISIBLE);
            } else {
                holder.rl_my_post_no_post.setVisibility(View.GONE);
            }
            // The placeholder gets full width and the constructor's height in pixels, e.g. a
            // height of 600 makes a 600-pixel-tall empty row.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            holder.rl_my_post_no_post.setLayoutParams(lp);
        }
        // Runs for every row, including the empty state and post types whose branch posted no
        // check of its own, so the full-text label is settled after each binding.
        holder.postContentTv.post(new Runnable() {
            @Override
            public void run() {
                //在ui初始化完成后调用
                if (holder.postContentTv.getLineCount()>3) {
                    holder.tv_comtent_more.setVisibility(View.VISIBLE);
                }else {
                    holder.tv_comtent_more.setVisibility(View.GONE);
                }
            }
        });
        return convertView;
    }
    /**
     * 根据图片数量生成带缩略图地址的图片列表
     * @param mdias
     * @return
     */
    private List<PostPicModel> getPostPics(List<String> mdias){
        // For each path it keeps the original as imgurl and a size-specific URL as smallimgurl;
        // the size bucket depends only on the total count: 1 uses the max width and height, 2 the
        // middle size, 4 the min size, any other count the standard grid size. These buckets
        // mirror setPostPicLayout, so changing one means changing the other. A null list yields an
        // empty list.
        List<PostPicModel> imgs = new ArrayList<PostPicModel>();
        if(mdias != null){
            // e.g. 3 paths all fall to the last branch and each gets a post_pic_grid_size square
            // URL.
            int len = mdias.size();
            for(int index=0; index<mdias.size(); index++){
                String resPath = mdias.get(index);
                if(len == 1){
                    int width = (int)activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_w);
                    int height = (int)activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_h);
                    resPath = OssFileUrlParser.parseOssFileUrl(resPath, width, height);
                }else if(len == 2){
                    int width = (int)activity.getResources().getDimension(R.dimen.post_pic_grid_middle_size);
                    resPath = OssFileUrlParser.parseOssFileUrl(resPath, width, width);
                }else if(len == 4){
                    int width = (int)activity.getResources().getDimension(R.dimen.min_post_pic_grid_size);
                    resPath = OssFileUrlParser.parseOssFileUrl(resPath, width, width);
                }else{
                    int width = (int)activity.getResources().getDimension(R.dimen.post_pic_grid_size);
                    resPath = OssFileUrlParser.parseOssFileUrl(resPath, width, width);
                }
                PostPicModel model = new PostPicModel();
                model.setSmallimgurl(resPath);
                model.setImgurl(mdias.get(index));
                imgs.add(model);
            }
        }
        return imgs;
    }

    /**
     * 动态适配图片显示范围
     * @param pics
     */
    private void setPostPicLayout(List<PostPicModel> pics, GridView gridView, PostPicAdapter adapter){
        // Sizes the grid for its picture count: 1 picture in one column at the max width by
        // height; 2 in two columns of the middle size plus one gap; 4 in one row of four min-size
        // cells plus three gaps; other counts in three columns of the standard size. Height is one
        // row for 3 pictures, two rows for 5 to 6, three rows for 7 to 9, each row adding a gap.
        // pics must be non-null; the callers pass the list from getPostPics.
        int len = pics.size();
        float max_size = activity.getResources().getDimension(R.dimen.post_pic_grid_size);
        float grid_width = 0;
        float grid_height = 0;

        if(len == 1){
            grid_width = activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_w);
            grid_height = activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_h);
            gridView.setNumColumns(1);
        }else if(len == 2){
            max_size = activity.getResources().getDimension(R.dimen.post_pic_grid_middle_size);
            gridView.setNumColumns(2);
            // Worked example: if the middle size were 100 px and dip2px(activity, 4) gave 8, two
            // pictures make a grid 208 px wide and 100 px tall.
            grid_width = max_size*2+ DensityUtil.dip2px(activity, 4);
            grid_height = max_size;
        }else if(len == 4){
            gridView.setNumColumns(4);
            max_size = activity.getResources().getDimension(R.dimen.min_post_pic_grid_size);
            grid_width = max_size*4+ DensityUtil.dip2px(activity, 4)*3;
            grid_height = max_size;
        }else{
            gridView.setNumColumns(3);
            grid_width = max_size*3+ DensityUtil.dip2px(activity, 4)*3;

            if(len == 3){
                grid_height = max_size;
            }else if(len >= 5 && len <= 6){
                // e.g. six pictures of 90 px with an 8 px gap: width 90*3+24 = 294, height 90*2+16
                // = 196.
                grid_height = max_size*2+ DensityUtil.dip2px(activity, 4)*2;
            }else if(len >= 7 && len <= 9){
                grid_height = max_size*3+ DensityUtil.dip2px(activity, 4)*3;
            }
        }

        // New params replace the old ones on each bind, so a recycled grid does not keep the
        // previous post's size.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        param.width = (int) grid_width;
        param.height = (int) grid_height;
        gridView.setLayoutParams(param);
        // The holder's adapter is refilled after the columns and size are set, rather than a new
        // adapter being attached.
        adapter.setDatas(pics);
    }

    /**
     * Copies the fields a dynamic screen needs from a Post into a new DynamicModel: post_id
     * becomes user_post_id, circle_id becomes photo_group_id, headicon fills both headicon and
     * user_headicon, nickname fills both nickname and user_name, and contentStr and picturesStr
     * supply the string forms of content and pictures. Null string fields are skipped so the
     * DynamicModel keeps its own defaults. Returns null only for a null Post.
     */
    private DynamicModel post2Dynamic(Post post) {
        DynamicModel dynamic = new DynamicModel();
        if (post == null) {
            return null;
        }
        dynamic.setUser_post_id(post.getPost_id());
        if (post.getAddress() != null) {
            dynamic.setAddress(post.getAddress());
        }
        if (post.getHeadicon() != null) {
            dynamic.setHeadicon(post.getHeadicon());
            dynamic.setUser_headicon(post.getHeadicon());
        }
        dynamic.setCreate_time(post.getCreate_time());
        if (post.getContentStr() != null) {
            dynamic.setContent(post.getContentStr());
        }
        dynamic.setPhoto_group_id(post.getCircle_id());
        if (post.getPicturesStr() != null) {
            dynamic.setPictures(post.getPicturesStr());
        }

        dynamic.setPraise_count((int) post.getPraise_count());
        dynamic.setMypraise(post.getMypraise());
        dynamic.setComment_count((int) post.getComment_count());
        dynamic.setPost_type(post.getPost_type());
        if (post.getTitle() != null) {
            dynamic.setTitle(post.getTitle());
        }
        dynamic.setUser_id(post.getUser_id());
        if (post.getNickname() != null) {
            dynamic.setNickname(post.getNickname());
            dynamic.setUser_name(post.getNickname());
        }

        return dynamic;
    }
    /**
     * Gathers the media URLs of a post so they can be removed after a delete. It returns null
     * unless the post's user_id equals MyApp's getUserId_2 and content is non-null, and also null
     * for album uploads (type_id 1 with non-zero circle_id) or when the post has no media. Photo
     * posts map each path through parseOssOldPrefixUrl; share, article and video URLs are added as
     * stored. Example: a video post with both thumbnail and file yields a list of two.
     */
    private List<String> getImagePath(Post post){
        List<String> list = null;
        if(post.getUser_id() == MyApp.getInstance().getUserId_2() && post.getContent() != null){//自己的帖子才删除内容中的图片
            list = new ArrayList<>();
            // Text posts split as in getView: album uploads are skipped, while dynamic and basic
            // posts both read photo paths from EmPhotoPost.
            if(post.getPost_type() == 0){
                if(post.getType_id() == 1){
                    if(post.getCircle_id() != 0){//相册--不处理
                        list = null;
                    }else{
                        EmPhotoPost photoPost = (EmPhotoPost)post.getContent();
                        if(photoPost.getPhotoes() != null && photoPost.getPhotoes().size() > 0){
                            for(int i = 0; i < photoPost.getPhotoes().size(); i++){
                                String pathStr = OssFileUrlParser.parseOssOldPrefixUrl(photoPost.getPhotoes().get(i));
                                list.add(pathStr);
                            }
                        }else{
                            list = null;
                        }
                    }
                }else{//基本帖子
                    EmPhotoPost photoPost = (EmPhotoPost)post.getContent();
                    if(photoPost.getPhotoes() != null && photoPost.getPhotoes().size() > 0){
                        for(int i = 0; i < photoPost.getPhotoes().size(); i++){
                            String pathStr = OssFileUrlParser.parseOssOldPrefixUrl(photoPost.getPhotoes().get(i));
                            list.add(pathStr);
                        }
                    }else{
                        list = null;
                    }
                }
            }else if(post.getPost_type() == 1){
                EmSharePost sharePost = (EmSharePost)post.getContent();
                String url = sharePost.getImg();
                if(url != null){
                    list.add(url);
                }else{
                    list = null;
                }
            }else if(post.getPost_type() == 2){
                EmArticalPost articalPost = (EmArticalPost)post.getContent();
                // Every EmArtical contributes its image and entries without one are skipped; if
                // all lack images the list comes back empty rather than null, which the callers'
                // size check also handles.
                if(articalPost.getEmArticals() != null && articalPost.getEmArticals().size() > 0){
                    for(int i = 0; i < articalPost.getEmArticals().size(); i++){
                        EmArtical emArtical = articalPost.getEmArticals().get(i);
                        if(emArtical.getImg() != null){
                            list.add(emArtical.getImg());
                        }
                    }
                }else{
                    list = null;
                }
            }else if(post.getPost_type() == 3){
                EmVedioPost emVedioPost = (EmVedioPost)post.getContent();
                if(emVedioPost.getImg() != null){
                    list.add(emVedioPost.getImg());
                }
                if(emVedioPost.getMediafile() != null){
                    list.add(emVedioPost.getMediafile());
                }
                // Null is returned only when both the thumbnail and the media file are missing;
                // one present gives a one-entry list.
                if(emVedioPost.getImg() == null & emVedioPost.getMediafile() == null){
                    list = null;
                }
            }
        }
        return list;
    }
    /**
     * Caches the child views of one inflated row plus its two grid adapters; created once per new
     * row and reached again through the view's tag.
     */
    private class ViewHolder {
        LinearLayout llItem;
        ImageView headIv;
        TextView nickNameTv;
        TextView timeTv;
        LinearLayout llCircleTitle;
        ImageView circleTitleIv;
        TextView circleTitleTv;

        LinearLayout llPostTag;
        RelativeLayout rlEssenceTag;
        RelativeLayout rlTopTag;

        TextView postContentTv;
        LinearLayout llPostDynamic;
        RelativeLayout rl_pics;
        GridView postImgGv;
        PostPicAdapter adapter;
        LinearLayout llPostShare;
        ImageView shareImgIv;
        TextView shareDescTv;
        LinearLayout llPostArticle;
        ImageView articleImgIv;
        TextView articleContentIv;
        TextView pariseCountTv;
        TextView commentCountTv;
        RelativeLayout llParise;
        ImageView pariseIv;
        RelativeLayout llMoreBtn;
        RelativeLayout llCommentBtn;
        LinearLayout llCirclePost;
        LinearLayout llPrivateCircle;

        LinearLayout llVideo;
        ImageView ivVideo;
        //相册帖子
        LinearLayout llAlbum;
        TextView tvPicNum;
        TextView tvAlbumName;
        GridView gvPhotos;
        GVDynamicPhotosAdapter photoAdapter;
        TextView tv_post_title;
        LinearLayout ll_post_top;//帖子
        RelativeLayout rl_my_post_no_post;//没有帖子
        TextView tv_comtent_more;//全文
        SelsaVanTextView tv_circle;
        SelsaVanTextView from_circle_id;
    }
}
