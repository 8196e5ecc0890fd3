/*
 * Feeds a sticky-header list with circle posts. Each Post becomes one row, and the post type picks
 * which section shows: photo grid, shared link card, article or video. The row's buttons open
 * detail screens, toggle a praise through PostMsgManager, or open the shared SelectedPostDialog.
 * Callers pass the list and the circle's privacy flags through setDatas, the essence flag through
 * setIsEssence, and the publisher filter through showHeadTile or changeShowHead; each stores
 * fields and calls notifyDataSetChanged so getView and getHeaderView redraw from them. Every row
 * shares header id 0, so one sticky header holds the publisher banner, and a private-and-closed or
 * empty circle shows a single placeholder row.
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

import com.easemob.util.DensityUtil;
import com.selsavan.R;
import com.selsavan.activity.ArticleDetailActivity;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.activity.PlayVedioActivity;
import com.selsavan.activity.PostDetailActivity;
import com.selsavan.activity.SharePostCommentsActivity;
import com.selsavan.activity.WebViewActivity;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.SelectedPostDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.EmArtical;
import com.selsavan.model.EmArticalPost;
import com.selsavan.model.EmPhotoPost;
import com.selsavan.model.EmSharePost;
import com.selsavan.model.EmVedioPost;
import com.selsavan.model.Post;
import com.selsavan.model.PostPicModel;
import com.selsavan.msgs.PostMsgManager;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Every screen opened from a row uses startActivityForResult with request code 1, so the hosting
 * activity receives all of their results under that one code and must tell them apart by other
 * means.
 */
public class StickyPostAdapter extends BaseAdapter implements
        StickyListHeadersAdapter {
    /**
     * Starts as an empty list so getCount works before setDatas is called. setDatas then stores
     * the caller's list reference itself, and the praise callbacks change Post objects inside it
     * in place.
     */
    private List<Post> posts = new ArrayList<Post>();
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Set by showHeadTile or changeShowHead and cleared by the banner's cancel button;
     * getHeaderView reads it on every redraw to show or hide the banner.
     */
    private boolean hasShowHead = false;
    /**
     * Publisher name shown in the banner text; a null value leaves whatever text the header view
     * last showed.
     */
    private String nickName = "";
    /**
     * One dialog built in the constructor and shared by all rows; the more button updates its
     * essence flag and then shows it for the clicked post and position.
     */
    private SelectedPostDialog selectedDlg;
    /**
     * In the shown code the role only reaches the dialog's constructor.
     */
    private int role = 1;
    /**
     * Not read by the rows themselves; it is copied into the dialog each time the more button is
     * pressed, so a change through setIsEssence applies to the next opening.
     */
    private int isEssence = 0;
    /**
     * Together with state decides the private placeholder: is_private equal to 1 and state
     * anything other than 1 hides all posts behind one placeholder row.
     */
    private int is_private = 0;
    private int state = 1;
    /**
     * False until the first setDatas, so an empty list before any load shows a blank row instead
     * of the empty-circle placeholder.
     */
    private boolean defaultShow = false;//默认展示

    /**
     * The role goes both to the field and to the dialog, so both see the same value from the
     * start.
     */
    public StickyPostAdapter(Activity act, int role) {
        this.activity = act;
        this.inflater = LayoutInflater.from(act);
        this.role = role;
        defaultShow = false;
        selectedDlg = new SelectedPostDialog(act, role);
    }

    public SelectedPostDialog getDialog() {
        return selectedDlg;
    }

    /**
     * Stores the flags before notifying so the redraw sees the new privacy state and the new list
     * together. A null list is accepted: getCount and getView treat it the same as an empty one.
     */
    public void setDatas(List<Post> posts, int is_private, int state) {

        this.is_private = is_private;
        this.state = state;
        this.posts = posts;
        defaultShow = true;
        notifyDataSetChanged();
    }

    /**
     * Triggers a redraw, but the value only takes effect when the more button next opens the
     * dialog.
     */
    public void setIsEssence(int isEssence) {
        this.isEssence = isEssence;
        notifyDataSetChanged();
    }

    /**
     * Three cases give exactly one row: null list, empty list, or is_private 1 with state not 1.
     * For example is_private 1, state 0 and twenty posts still gives a count of 1, because the
     * private placeholder replaces them all.
     */
    @Override
    public int getCount() {
        int count;
        // The single ampersand evaluates both comparisons, which gives the same boolean result as
        // the short-circuit form here.
        if (posts == null || posts.size() == 0 || (is_private == 1 & state != 1)) {
            count = 1;
        } else {
            count = posts.size();
        }
        return count;
    }

    /**
     * Returns null for every position; rows read their Post straight from posts by position
     * instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Binds one row. It reuses or inflates the view, resets every top-level section, and then
     * picks one of three states: private placeholder, empty placeholder or a real post. For a real
     * post it also reattaches all click listeners and fills the type-specific section.
     */
    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once per inflated row and kept in a ViewHolder stored as the tag, so
        // recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_post_adpater, null);
            holder.llItem = (LinearLayout) convertView.findViewById(R.id.ll_item_id);
            holder.headIv = (ImageView) convertView
                    .findViewById(R.id.head_iv);
            holder.nickNameTv = (TextView) convertView
                    .findViewById(R.id.nick_name_id);
            holder.timeTv = (TextView) convertView
                    .findViewById(R.id.time_tv_id);
            holder.llCircleTitle = (LinearLayout) convertView.findViewById(R.id.ll_circle_title_id);
            holder.circleTitleIv = (ImageView) convertView.findViewById(R.id.title_iv_id);
            holder.circleTitleTv = (TextView) convertView.findViewById(R.id.title_tv_id);
            holder.llPostTag = (LinearLayout) convertView.findViewById(R.id.ll_post_tag);
            holder.rlEssenceTag = (RelativeLayout) convertView.findViewById(R.id.ession_tag_id);
            holder.rlTopTag = (RelativeLayout) convertView.findViewById(R.id.top_tag_id);
            holder.postContentTv = (TextView) convertView
                    .findViewById(R.id.post_content_id);
            holder.llPostDynamic = (LinearLayout) convertView.findViewById(R.id.post_dynamic);
            holder.rl_pics = (RelativeLayout) convertView.findViewById(R.id.rl_pics_root);
            holder.postImgGv = (GridView) convertView.findViewById(R.id.post_imgs_id);
            // Each inflated row gets its own PostPicAdapter once; when the row is recycled the
            // same adapter is reused and only given new data in setPostPicLayout.
            holder.adapter = new PostPicAdapter(activity);
            holder.postImgGv.setAdapter(holder.adapter);
            holder.llPostShare = (LinearLayout) convertView
                    .findViewById(R.id.post_share_id);
            holder.shareImgIv = (ImageView) convertView
                    .findViewById(R.id.share_iv_id);
            holder.shareDescTv = (TextView) convertView
                    .findViewById(R.id.share_tv_id);
            holder.llPostArticle = (LinearLayout) convertView
                    .findViewById(R.id.post_article_id);
            holder.articleImgIv = (ImageView) convertView
                    .findViewById(R.id.artical_iv_id);
            holder.articleContentIv = (TextView) convertView
                    .findViewById(R.id.artical_tv_id);
            holder.pariseCountTv = (TextView) convertView.findViewById(R.id.zan_count_tv);
            holder.commentCountTv = (TextView) convertView.findViewById(R.id.comment_count_tv);
            holder.llParise = (RelativeLayout) convertView.findViewById(R.id.rl_parise_id);
            holder.pariseIv = (ImageView) convertView.findViewById(R.id.parise_iv_id);
            holder.llMoreBtn = (RelativeLayout) convertView.findViewById(R.id.rl_more_btn);
            holder.llCommentBtn = (RelativeLayout) convertView.findViewById(R.id.rl_comment_id);
            holder.llVideo = (LinearLayout) convertView.findViewById(R.id.ll_video);
            holder.ivVideo = (ImageView) convertView.findViewById(R.id.iv_video);

            holder.llCirclePost = (LinearLayout) convertView.findViewById(R.id.ll_circle_post);
            holder.llPrivateCircle = (LinearLayout) convertView.findViewById(R.id.ll_private_circle);
            holder.ll_post_top = (LinearLayout) convertView.findViewById(R.id.ll_post_top);
            holder.tv_comtent_more = (TextView) convertView.findViewById(R.id.tv_comtent_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A recycled convertView may still show another state's sections, so all four containers
        // are hidden first and each branch below turns on only what it needs.
        holder.ll_post_top.setVisibility(View.GONE);
        holder.llItem.setVisibility(View.GONE);
        holder.llCirclePost.setVisibility(View.GONE);
        holder.llPrivateCircle.setVisibility(View.GONE);
        // The private check comes before the empty check, so a private, closed circle shows the
        // private placeholder even when posts exist.
        if (is_private == 1 & state != 1) {
            holder.llItem.setVisibility(View.GONE);
            holder.llCirclePost.setVisibility(View.GONE);
            holder.llPrivateCircle.setVisibility(View.VISIBLE);
        } else if (posts == null || posts.size() == 0) {
            holder.llItem.setVisibility(View.GONE);
            if (defaultShow) {
                holder.llCirclePost.setVisibility(View.VISIBLE);
            } else {
                holder.llCirclePost.setVisibility(View.GONE);
            }
            holder.llPrivateCircle.setVisibility(View.GONE);
        } else {
            holder.ll_post_top.setVisibility(View.VISIBLE);
            holder.llItem.setVisibility(View.VISIBLE);
            holder.llPrivateCircle.setVisibility(View.GONE);
            holder.llPrivateCircle.setVisibility(View.GONE);
            // Captured as final for the listeners below. Listeners are reassigned on every bind,
            // so a recycled row never keeps handlers for the post it showed before.
            final Post model = posts.get(pos);
            // Post types 0 and 3 open PostDetailActivity with the whole Post, type 1 opens
            // SharePostCommentsActivity with only the post and circle ids, and type 2 opens
            // ArticleDetailActivity. Any other type does nothing, and each intent carries
            // post_random 0 and isMember 1.
            holder.llItem.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (model.getPost_type() == 0) {
                        Intent intent = new Intent();
                        intent.setClass(activity, PostDetailActivity.class);
                        intent.putExtra("post_random", 0);
                        intent.putExtra("post", model);
                        intent.putExtra("isMember", 1);
                        activity.startActivityForResult(intent, 1);
                    } else if (model.getPost_type() == 1) {
                        Intent intent = new Intent();
                        intent.setClass(activity, SharePostCommentsActivity.class);
                        intent.putExtra("post_id", model.getPost_id());
                        intent.putExtra("circle_id", model.getCircle_id());
                        intent.putExtra("post_random", 0);
                        intent.putExtra("isMember", 1);
                        activity.startActivityForResult(intent, 1);
                    } else if (model.getPost_type() == 2) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ArticleDetailActivity.class);
                        intent.putExtra("post", model);
                        intent.putExtra("post_random", 0);
                        intent.putExtra("isMember", 1);
                        activity.startActivityForResult(intent, 1);
                    } else if (model.getPost_type() == 3) {
                        Intent intent = new Intent();
                        intent.setClass(activity, PostDetailActivity.class);
                        intent.putExtra("post_random", 0);
                        intent.putExtra("post", model);
                        intent.putExtra("isMember", 1);
                        activity.startActivityForResult(intent, 1);
                    }

                }
            });

            // Toggles the praise on the server and updates the local copy only after success. For
            // example, with mypraise 0 and praise_count 5, t is 1; on success the count becomes 6
            // and mypraise becomes 1, and a second tap sends 0 and brings the count back to 5.
            holder.llParise.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    int t = posts.get(pos).getMypraise() == 0 ? 1 : 0;
                    final int i = t;
                    PostMsgManager.updateCirclePostAndCommentPraise(1,
                            posts.get(pos).getPost_id(), t, new SelsaVanMsgListener() {

                                @Override
                                public void retuenResult(Object obj,
                                                         boolean isError) {
                                    // On error the post is left untouched, so the count and icon
                                    // keep their old state.
                                    if (!isError) {
                                        if (i == 0) {
                                            posts.get(pos).setPraise_count(posts.get(pos).getPraise_count() - 1);
                                        } else {
                                            posts.get(pos).setPraise_count(posts.get(pos).getPraise_count() + 1);
                                        }

                                        posts.get(pos).setMypraise(i);
                                        StickyPostAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            });
                }
            });
            // Routes by post type exactly as the whole-row click does, so tapping the comment
            // button opens the same detail screen.
            holder.llCommentBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (model.getPost_type() == 0) {
                        Intent intent = new Intent();
                        intent.setClass(activity, PostDetailActivity.class);
                        intent.putExtra("post_random", 0);
                        intent.putExtra("post", model);
                        intent.putExtra("isMember", 1);
                        activity.startActivityForResult(intent, 1);
                    } else if (model.getPost_type() == 1) {
                        Intent intent = new Intent();
                        intent.setClass(activity, SharePostCommentsActivity.class);
                        intent.putExtra("post_id", model.getPost_id());
                        intent.putExtra("circle_id", model.getCircle_id());
                        intent.putExtra("post_random", 0);
                        intent.putExtra("isMember", 1);
                        activity.startActivityForResult(intent, 1);
                    } else if (model.getPost_type() == 2) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ArticleDetailActivity.class);
                        intent.putExtra("post", model);
                        intent.putExtra("post_random", 0);
                        intent.putExtra("isMember", 1);
                        activity.startActivityForResult(intent, 1);
                    } else if (model.getPost_type() == 3) {
                        Intent intent = new Intent();
                        intent.setClass(activity, PostDetailActivity.class);
                        intent.putExtra("post_random", 0);
                        intent.putExtra("post", model);
                        intent.putExtra("isMember", 1);
                        activity.startActivityForResult(intent, 1);
                    }

                }
            });

            // The essence flag is pushed right before show, so the dialog always opens with the
            // adapter's current value together with this post and its position.
            holder.llMoreBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedDlg.setIsEssence(isEssence);
                    selectedDlg.show(model, pos);
                }
            });

            // A null name leaves the text from the recycled row in place; the same holds for the
            // avatar when the head icon URL is null.
            if (model.getUser_name() != null) {
                holder.nickNameTv.setText(model.getUser_name());
            }
            // The tag bar is hidden only when the post is neither essence nor top; otherwise each
            // tag is shown only for a value of exactly 1.
            if (model.getIs_essence() == 0 && model.getIs_top() == 0) {
                holder.llPostTag.setVisibility(View.GONE);
            } else {
                holder.llPostTag.setVisibility(View.VISIBLE);
                if (model.getIs_essence() == 1) {
                    holder.rlEssenceTag.setVisibility(View.VISIBLE);
                } else {
                    holder.rlEssenceTag.setVisibility(View.GONE);
                }
                if (model.getIs_top() == 1) {
                    holder.rlTopTag.setVisibility(View.VISIBLE);
                } else {
                    holder.rlTopTag.setVisibility(View.GONE);
                }
            }
            String strTime = TimeStampParser.getTimeDesc(model.getCreate_time());
            holder.timeTv.setText(strTime);
            if (model.getUser_headicon() != null) {
                // The avatar URL asks OssFileUrlParser for an 80 by 80 variant before the app-wide
                // bitmap loader shows it.
                String headUrl = OssFileUrlParser.parseOssFileUrl(model.getUser_headicon(), 80, 80);
                MyApp.getCCBmp().display(holder.headIv, headUrl);
            }
            // Tapping the avatar opens MsgUserDataActivity for the post author's user id.
            holder.headIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MsgUserDataActivity.class);
                    intent.putExtra("target_user_id", model.getUser_id());
                    activity.startActivityForResult(intent, 1);
                }
            });

            holder.pariseCountTv.setText(String.valueOf(model.getPraise_count()));
            holder.commentCountTv.setText(String.valueOf(model.getComment_count()));

            // Type 1 hides the title badge, type 2 shows the administrator text with its icon, and
            // type 3 shows the circle owner text with its icon. Other values leave the badge
            // visible or hidden as the recycled row had it.
            if (model.getType() == 1) {
                holder.llCircleTitle.setVisibility(View.GONE);
            } else if (model.getType() == 2) {
                holder.llCircleTitle.setVisibility(View.VISIBLE);
                holder.circleTitleTv.setText("管理员");
                holder.circleTitleIv.setImageResource(R.drawable.guanliyuan);
            } else if (model.getType() == 3) {
                holder.llCircleTitle.setVisibility(View.VISIBLE);
                holder.circleTitleTv.setText("圈主");
                holder.circleTitleIv.setImageResource(R.drawable.quanzhu);
            }


            // The more label and the video section are hidden before the type branches; only type
            // 3 turns the video section back on, and the posted runnable below decides the more
            // label.
            holder.tv_comtent_more.setVisibility(View.GONE);
            holder.llVideo.setVisibility(View.GONE);
            // Photo post: the text goes to postContentTv, and the image grid section stays visible
            // only when the photo list is non-empty. With no photos the section is hidden, though
            // the text has already been set.
            if (model.getPost_type() == 0) {
                holder.llPostShare.setVisibility(View.GONE);
                holder.llPostArticle.setVisibility(View.GONE);
                final EmPhotoPost myPost = (EmPhotoPost) model.getContent();

                if (myPost != null) {
                    holder.llPostDynamic.setVisibility(View.VISIBLE);
                    String content = myPost.getData();
                    if (content != null) {

                        holder.postContentTv.setText(content);
                    }

                    final List<String> img = myPost.getPhotoes();
                    if (img != null && img.size() > 0) {
                        holder.llPostDynamic.setVisibility(View.VISIBLE);
                        // Thumbnail URLs are built first, because setPostPicLayout sizes the grid
                        // from the same count and then hands the models to the row's adapter.
                        List<PostPicModel> imgs = getPostPics(img);
                        setPostPicLayout(imgs, holder.postImgGv, holder.adapter);
                    } else {
                        holder.llPostDynamic.setVisibility(View.GONE);
                    }


                } else {
                    holder.llPostDynamic.setVisibility(View.GONE);
                }

            } else if (model.getPost_type() == 1) {
                // Shared-link post: only the share card is shown. The card is filled from the
                // EmSharePost content and opens the link in WebViewActivity.
                holder.llPostDynamic.setVisibility(View.GONE);

                holder.llPostShare.setVisibility(View.VISIBLE);
                holder.llPostArticle.setVisibility(View.GONE);
                final EmSharePost sharePost = (EmSharePost) model.getContent();

                // When content is null the card is hidden and its old click listener stays
                // attached, but it cannot be reached while the card is gone.
                if (sharePost != null) {
                    holder.llPostShare.setVisibility(View.VISIBLE);
                    if (sharePost.getTitle() != null) {
                        holder.postContentTv.setText(sharePost.getDesc());
                    }
                    if (sharePost.getImg() != null) {
                        // The share thumbnail is requested at 100 by 100 through OssFileUrlParser.
                        String imgstr = OssFileUrlParser.parseOssFileUrl(sharePost.getImg(), 100, 100);
                        MyApp.getCCBmp().display(holder.shareImgIv, imgstr);
                    }

                    if (sharePost.getDesc() != null) {
                        holder.shareDescTv.setText(sharePost.getTitle());
                    }

                    // Besides the URL, the web screen receives the post, its ids, the author id
                    // and the current comment and praise counts, so it can show them without
                    // loading the post again.
                    holder.llPostShare.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(activity, WebViewActivity.class);
                            intent.putExtra("url",
                                    sharePost.getUrl());
                            intent.putExtra("post_id", model.getPost_id());
                            intent.putExtra("post_random", 0);
                            intent.putExtra("target_user_id", model.getUser_id());
                            intent.putExtra("post", model);
                            intent.putExtra("circle_id", model.getCircle_id());
                            intent.putExtra("commentCount", model.getComment_count());
                            intent.putExtra("praiseCount", model.getPraise_count());

                            activity.startActivityForResult(intent, 1);
                        }
                    });

                } else {
                    holder.llPostShare.setVisibility(View.GONE);
                }

            } else if (model.getPost_type() == 2) {
                // 文章

                holder.llPostDynamic.setVisibility(View.GONE);
                // Article post: the post title fills the main text line, and the article card
                // shows the content text plus the image of the first entry.
                holder.llPostShare.setVisibility(View.GONE);
                holder.llPostArticle.setVisibility(View.VISIBLE);
                final EmArticalPost articalPost = (EmArticalPost) model.getContent();

                if (model.getTitle() != null) {
                    holder.postContentTv.setText(model.getTitle());
                }
                if (articalPost != null) {
                    holder.llPostArticle.setVisibility(View.VISIBLE);
                    if (articalPost.getContent() != null) {
                        holder.articleContentIv.setText(articalPost.getContent());
                    }
                    if (articalPost.getEmArticals() != null && articalPost.getEmArticals().size() > 0) {
                        // Only the first entry's image is used for the card, requested at 250 by
                        // 250.
                        EmArtical artical = articalPost.getEmArticals().get(0);
                        if (artical.getImg() != null) {
                            String imgstr = OssFileUrlParser.parseOssFileUrl(artical.getImg(), 250, 250);
                            MyApp.getCCBmp().display(holder.articleImgIv, imgstr);
                        }
                    }
                } else {
                    holder.llPostArticle.setVisibility(View.GONE);
                }


            } else if (model.getPost_type() == 3) {
                // Video post: only the video section is shown, with the text from the content's
                // data and a 250 by 250 preview image.
                holder.llPostDynamic.setVisibility(View.GONE);
                holder.llPostShare.setVisibility(View.GONE);
                holder.llPostArticle.setVisibility(View.GONE);
                holder.llVideo.setVisibility(View.VISIBLE);

                final EmVedioPost emSharePost = (EmVedioPost) model.getContent();

                if (emSharePost != null) {

                    String content = emSharePost.getData();
                    if (content != null) {
                        holder.postContentTv.setText(content);
                    }
                    if (emSharePost.getImg() != null) {
                        String imgstr = OssFileUrlParser.parseOssFileUrl(emSharePost.getImg(), 250, 250);
                        MyApp.getCCBmp().display(holder.ivVideo, imgstr);
                    }
                    // Opens PlayVedioActivity with the preview image as background and the media
                    // file as the remote URL.
                    holder.ivVideo.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent it = new Intent();
                            it.setClass(activity, PlayVedioActivity.class);
                            it.putExtra("bgUrl", emSharePost.getImg());
                            it.putExtra("romoteUrl", emSharePost.getMediafile());
                            activity.startActivityForResult(it, 1);
                        }
                    });

                } else {
                    // Clearing the listener when content is null stops a recycled row from playing
                    // the previous post's video.
                    holder.ivVideo.setOnClickListener(null);
                }
            }


            // The icon is chosen from the current mypraise, so the notifyDataSetChanged after a
            // successful toggle redraws it in its new state.
            if (posts.get(pos).getMypraise() == 0) {
                holder.pariseIv.setImageResource(R.drawable.t_dianzan);
            } else {
                holder.pariseIv.setImageResource(R.drawable.t_dianzan_s);
            }
        }

        // Anonymous classes can only capture final locals, so the holder is copied into a final
        // variable for the runnable.
        final ViewHolder holder1 = holder;
        // show the "more" label once the content text exceeds three lines
        holder.postContentTv.post(new Runnable() {
            // Posting defers the check until after the TextView has been laid out with its new
            // text; read directly in getView, getLineCount would reflect the old layout or none.
            // It also runs for placeholder rows, where it reads whatever text the recycled view
            // still holds.
            @Override
            public void run() {

                if (holder1.postContentTv.getLineCount() > 3) {
                    holder1.tv_comtent_more.setVisibility(View.VISIBLE);
                } else {
                    holder1.tv_comtent_more.setVisibility(View.GONE);
                }

            }
        });


        return convertView;
    }

    /**
     * Builds the single sticky header. The cancel button is rebound on each call, and the banner
     * shows only while hasShowHead is true.
     */
    @Override
    public View getHeaderView(final int pos, View convertView, ViewGroup parent) {
        final HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            // Inflated with a null parent, like the rows, and cached through HeaderViewHolder in
            // the view tag.
            convertView = inflater.inflate(R.layout.head_sticky_publisher, null);
            holder.rlHeadItem = (RelativeLayout) convertView.findViewById(R.id.head_item_rl);
            holder.publisherNameTv = (TextView) convertView.findViewById(R.id.post_publisher_tv_id);
            holder.btnCancleRl = (RelativeLayout) convertView.findViewById(R.id.btn_canle_id);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        // Cancel hides the banner through a redraw. When the host is CircleDetailActivity it also
        // asks for posts with id 0 and turns off the only-see mode there.
        holder.btnCancleRl.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hasShowHead = false;
                StickyPostAdapter.this.notifyDataSetChanged();
                if (activity instanceof CircleDetailActivity) {
                    ((CircleDetailActivity) activity).postByID(0L);
                    ((CircleDetailActivity) activity).setOnlySee(false);
                }
            }
        });

        if (!hasShowHead) {
            holder.rlHeadItem.setVisibility(View.GONE);
        } else {
            holder.rlHeadItem.setVisibility(View.VISIBLE);
            if (nickName != null) {
                // Builds the banner text that names the publisher being viewed, quoting the
                // nickname.
                String desc = "正在查看\"" + nickName + "\"发的帖";
                holder.publisherNameTv.setText(desc);
            }
        }


        return convertView;
    }

    /**
     * All positions return 0, so every row falls under one group and the one header stays pinned
     * at the top.
     */
    @Override
    public long getHeaderId(int position) {
        return 0;
    }

    /**
     * Stores the name and the flag together, then redraws so the header shows the new banner.
     */
    public void showHeadTile(String nickName) {
        hasShowHead = true;
        this.nickName = nickName;
        notifyDataSetChanged();

    }

    /**
     * Builds one PostPicModel per media path. The small URL asks OssFileUrlParser for a size that
     * depends on the list length, and the original path is kept as the full image URL.
     */
    private List<PostPicModel> getPostPics(List<String> medias) {
        List<PostPicModel> imgs = new ArrayList<PostPicModel>();
        if (medias != null) {
            int len = medias.size();

            for (int i = 0; i < medias.size(); i++) {
                String resPath = medias.get(i);
                int maxsize = 0;
                // One image uses the large width and height dimens, two use the middle size, and
                // exactly four use the minimum size. Three, and five or more, fall to the regular
                // grid size.
                if (len == 1) {
                    maxsize = (int) activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_w);
                    int height = (int) activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_h);
                    resPath = OssFileUrlParser.parseOssFileUrl(resPath, maxsize, height);
                } else if (len == 2) {
                    maxsize = (int) activity.getResources().getDimension(R.dimen.post_pic_grid_middle_size);
                    resPath = OssFileUrlParser.parseOssFileUrl(resPath, maxsize, maxsize);
                } else if (len == 4) {
                    maxsize = (int) activity.getResources().getDimension(R.dimen.min_post_pic_grid_size);
                    resPath = OssFileUrlParser.parseOssFileUrl(resPath, maxsize, maxsize);
                } else {
                    maxsize = (int) activity.getResources().getDimension(R.dimen.post_pic_grid_size);
                    resPath = OssFileUrlParser.parseOssFileUrl(resPath, maxsize, maxsize);
                }


                // Keeps the resized URL for the grid and the untouched path for the full view.
                PostPicModel model = new PostPicModel();
                model.setSmallimgurl(resPath);
                model.setImgurl(medias.get(i));
                imgs.add(model);
            }
        }

        return imgs;
    }


    /**
     * Sizes the GridView in pixels from the image count and sets its column count, then gives the
     * models to the row's adapter.
     */
    private void setPostPicLayout(List<PostPicModel> imgs, GridView gv, PostPicAdapter adapter) {
        int len = imgs.size();
        float parentW = activity.getResources().getDimension(R.dimen.post_pic_grid_size);
        float parentH = 0;
        // A single image gets one column sized by the large width and height dimens.
        if (len == 1) {
            parentW = activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_w);
            parentH = activity.getResources().getDimension(R.dimen.post_pic_grid_max_size_h);
            gv.setNumColumns(1);
        } else if (len == 2) {
            // The 4dp gap is converted to pixels for the current density; at a density where 4dp
            // is 8px and a middle size of 100px, two images give a 208 by 100 grid.
            float itemMarginRight = DensityUtil.dip2px(activity, 4);
            float itemW = activity.getResources().getDimension(R.dimen.post_pic_grid_middle_size);
            gv.setNumColumns(2);
            parentW = itemW * 2 + itemMarginRight;
            parentH = itemW;
        } else if (len == 3) {
            float itemMarginRight = DensityUtil.dip2px(activity, 4);
            float itemW = activity.getResources().getDimension(R.dimen.post_pic_grid_size);
            gv.setNumColumns(3);
            // Three images span three item widths plus three gaps, in one row.
            parentW = itemW * 3 + itemMarginRight * (3);
            parentH = itemW;
        } else if (len == 4) {
            float itemMarginRight = DensityUtil.dip2px(activity, 4);
            float itemW = activity.getResources().getDimension(R.dimen.min_post_pic_grid_size);
            gv.setNumColumns(4);
            // Four images sit in a single row of four, with three gaps between them.
            parentW = itemW * 4 + itemMarginRight * (3);
            parentH = itemW;
        } else if (len >= 5 && len <= 6) {
            float itemMarginRight = DensityUtil.dip2px(activity, 4);
            float itemW = activity.getResources().getDimension(R.dimen.post_pic_grid_size);
            gv.setNumColumns(3);
            parentW = itemW * 3 + itemMarginRight * (3);
            // Five or six images fill two rows of three, so the height counts two items and two
            // gaps.
            parentH = itemW * 2 + itemMarginRight * (2);
        } else if (len >= 7 && len <= 9) {
            float itemMarginRight = DensityUtil.dip2px(activity, 4);
            float itemW = activity.getResources().getDimension(R.dimen.post_pic_grid_size);
            gv.setNumColumns(3);
            parentW = itemW * 3 + itemMarginRight * (3);
            // Seven to nine images fill three rows of three, so the height counts three items and
            // three gaps.
            parentH = itemW * 3 + itemMarginRight * (3);
        } else {
            // For counts above nine only the three-column width is computed, and parentH keeps its
            // initial 0.
            float itemMarginRight = DensityUtil.dip2px(activity, 4);
            float itemW = activity.getResources().getDimension(R.dimen.post_pic_grid_size);
            gv.setNumColumns(3);
            parentW = itemW * 3 + itemMarginRight * (3);
        }

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The WRAP_CONTENT values from the constructor are replaced by the computed sizes; the
        // float to int cast drops any fraction.
        rp.width = (int) parentW;
        rp.height = (int) parentH;
        gv.setLayoutParams(rp);
        // Data is given to the grid's adapter after the columns and size are set, so the grid lays
        // out the new items in the new shape.
        adapter.setDatas(imgs);
    }

    /**
     * Caches the row's views so rebinding a recycled row needs no lookups. The grid adapter lives
     * here too, so it shares the row's lifetime.
     */
    private class ViewHolder {
        public ImageView headIv;
        public TextView nickNameTv;
        public TextView timeTv;
        public TextView postContentTv;
        public GridView postImgGv;
        public LinearLayout llPostDynamic;
        public PostPicAdapter adapter;
        public LinearLayout llPostShare;
        public ImageView shareImgIv;
        public TextView shareDescTv;
        public LinearLayout llPostArticle;
        public ImageView articleImgIv;
        public TextView articleContentIv;
        public RelativeLayout rl_pics;
        public LinearLayout llItem;
        public LinearLayout llCircleTitle;
        public LinearLayout llPostTag;
        public RelativeLayout rlTopTag;
        public RelativeLayout rlEssenceTag;
        public ImageView circleTitleIv;
        public TextView circleTitleTv;
        public TextView pariseCountTv;
        public TextView commentCountTv;
        public RelativeLayout llParise;
        public ImageView pariseIv;
        public RelativeLayout llMoreBtn;
        public RelativeLayout llCommentBtn;
        public LinearLayout llVideo;
        public ImageView ivVideo;
        public LinearLayout llCirclePost;
        public LinearLayout llPrivateCircle;
        public LinearLayout ll_post_top;
        public TextView tv_comtent_more;

    }

    /**
     * Caches the header's banner container, its text and its cancel button for reuse.
     */
    private class HeaderViewHolder {
        public RelativeLayout rlHeadItem;
        public TextView publisherNameTv;
        public RelativeLayout btnCancleRl;
    }

    /**
     * Sets the banner flag without touching nickName, so showing the banner again reuses the last
     * name. A null argument throws NullPointerException when it is unboxed into the boolean field.
     */
    public void changeShowHead(Boolean isshow) {
        hasShowHead = isshow;
        notifyDataSetChanged();
    }
}
