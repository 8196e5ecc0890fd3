/*
 * Shows a small action popup under a tapped comment and reports the chosen action to a
 * PopListener. Each public show or showSub overload passes one of six comment model types to a
 * matching private initPopWindow. That method finds the buttons again in one shared inflated
 * layout and chooses which to show by comparing the comment's author with the current user. It
 * then rebinds the click listeners and toggles the single PopupWindow. Every click sends a result
 * code and dismisses the popup: 1 (report) and 2 (cancel) send the comment id, while 3 (letter), 4
 * (praise) and 5 (reply) send the comment object.
 */
package com.selsavan.widgets;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.PopListener;
import com.selsavan.model.AlbumCommentModel;
import com.selsavan.model.AlbumSubCommentModel;
import com.selsavan.model.Comment;
import com.selsavan.model.DynamicComment;
import com.selsavan.model.DynamicSubcomment;
import com.selsavan.model.SubComment;

/**
 * An instance holds one content view and one PopupWindow for its whole life, so successive show
 * calls reuse and rewire the same widgets instead of building new ones.
 */
public class CommentPopup {

    private Activity activity;
    private PopupWindow popupWindow;
    private View content;
    /**
     * Read once when the instance is constructed; every later ownership check compares against
     * this stored value.
     */
    private long myUserId = MyApp.getInstance().getUserId_2();
    /**
     * Reassigned on each initPopWindow call from the same content view, so they keep pointing at
     * the same widgets; they are fields so the click handlers can reach them.
     */
    private TextView tvCancel, tvLetter, tvReport, tvZan;
    private ImageView ivZan;
    private LinearLayout llReply;
    /**
     * Called from every click handler without a null check, so a null listener makes any button
     * tap throw.
     */
    private PopListener mListener;

    /**
     * Inflates the popup layout with no parent view and wraps it in a PopupWindow whose size comes
     * from WRAP_CONTENT rather than from the layout root.
     */
    public CommentPopup(Activity activity, int type, PopListener listener) {
        this.activity = activity;
        this.mListener = listener;
        content = ((LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwin_comment, null, false);
        popupWindow = new PopupWindow(content, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * Same setup as the other constructor; one of the two must have run, because every
     * initPopWindow reads content and popupWindow.
     */
    public CommentPopup(Activity activity, PopListener listener) {
        this.activity = activity;
        this.mListener = listener;
        content = ((LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popupwin_comment, null, false);
        popupWindow = new PopupWindow(content, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
    }

    /**
     * 展示专辑评论pop
     */
    private void initPopWindow(View v, final Comment comment) {
        // A null comment returns at once, neither showing nor dismissing the popup.
        if (null != comment) {
            // Looked up again on every call, but always from the same content view, so each lookup
            // returns the same widget as before.
            tvReport = (TextView) content.findViewById(R.id.tv_report);
            tvCancel = (TextView) content.findViewById(R.id.tv_cancel);
            tvLetter = (TextView) content.findViewById(R.id.tv_letter);
            tvZan = (TextView) content.findViewById(R.id.tv_zan);
            ivZan = (ImageView) content.findViewById(R.id.iv_zan);
            llReply = (LinearLayout) content.findViewById(R.id.ll_reply);

            // Everything is reset first because the popup is reused across comments and model
            // types; otherwise a button shown for an earlier comment would stay visible. For this
            // model the praise icon is the one control left visible.
            tvReport.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvLetter.setVisibility(View.GONE);
            tvZan.setVisibility(View.GONE);
            ivZan.setVisibility(View.VISIBLE);
            llReply.setVisibility(View.GONE);

            // For the user's own comment only cancel is offered, with the praise icon still shown;
            // for anyone else's comment report, letter and reply appear as well.
            if (myUserId == comment.getUser_id()) {
                tvCancel.setVisibility(View.VISIBLE);
            } else {
                tvReport.setVisibility(View.VISIBLE);
                tvLetter.setVisibility(View.VISIBLE);
                llReply.setVisibility(View.VISIBLE);

                // A flag of 0 picks the normal icon; any other value picks the pressed icon.
                if (comment.getIspraise() == 0) {
                    ivZan.setImageResource(R.drawable.cb_comment_fav_normal);
                } else {
                    ivZan.setImageResource(R.drawable.cb_comment_fav_pressed);
                }
            }

            // setOnClickListener replaces the handler bound on the previous call, so each tap acts
            // on the comment passed most recently.
            tvReport.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Report sends only the comment id, with code 1.
                    mListener.retuenResult(comment.getId(), 1);
                    popupWindow.dismiss();
                }
            });

            tvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel, shown only for the user's own comment, likewise sends just the id,
                    // with code 2.
                    mListener.retuenResult(comment.getId(), 2);
                    popupWindow.dismiss();
                }
            });

            tvLetter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Letter and reply send the whole comment object rather than its id, so the
                    // listener receives all of the comment's fields.
                    mListener.retuenResult(comment, 3);
                    popupWindow.dismiss();
                }
            });

            // Sets the icon a second time from the same flag, so the own-comment branch above,
            // which skipped this step, also gets an icon that matches the flag.
            if (comment.getIspraise() == 0) {
                ivZan.setImageResource(R.drawable.cb_comment_fav_normal);
            } else {
                ivZan.setImageResource(R.drawable.cb_comment_fav_pressed);
            }

            ivZan.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the flag and moves the count one step in the same direction. Example:
                    // flag 0 with count 3 becomes flag 1 with count 4, and a second press after
                    // reopening returns it to flag 0 with count 3. The model is changed in place,
                    // so the caller's object already holds the new values.
                    if (comment.getIspraise() == 0) {
                        ivZan.setImageResource(R.drawable.cb_comment_fav_normal);
                        comment.setIspraise(1);
                        comment.setPraise_count(comment.getPraise_count() + 1);
                    } else {
                        ivZan.setImageResource(R.drawable.cb_comment_fav_pressed);
                        comment.setIspraise(0);
                        comment.setPraise_count(comment.getPraise_count() - 1);

                    }
                    // Code 4 is sent only after the flag and count are updated, so the listener
                    // sees the new state.
                    mListener.retuenResult(comment, 4);
                    popupWindow.dismiss();
                }
            });

            llReply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment, 5);
                    popupWindow.dismiss();
                }
            });

            popupWindow.setBackgroundDrawable(null);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);

            // Works as a toggle: if the popup is already open, this call closes it instead of
            // moving it, so tapping another comment while it shows only dismisses it.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                // showAsDropDown places the popup just below the anchor view v.
                popupWindow.showAsDropDown(v);
            }
        }
    }

    /**
     * 展示专辑子评论pop
     */
    private void initPopWindow(View v, final SubComment comment) {
        // Album sub-comments follow the same flow as top-level comments but offer no praise: the
        // icon is hidden and no praise handler is bound here.
        if (null != comment) {
            tvReport = (TextView) content.findViewById(R.id.tv_report);
            tvCancel = (TextView) content.findViewById(R.id.tv_cancel);
            tvLetter = (TextView) content.findViewById(R.id.tv_letter);
            tvZan = (TextView) content.findViewById(R.id.tv_zan);
            ivZan = (ImageView) content.findViewById(R.id.iv_zan);
            llReply = (LinearLayout) content.findViewById(R.id.ll_reply);

            tvReport.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvLetter.setVisibility(View.GONE);
            tvZan.setVisibility(View.GONE);
            // Hiding the icon also keeps a praise listener left from an earlier top-level call out
            // of reach; that listener would still act on the older comment.
            ivZan.setVisibility(View.GONE);
            llReply.setVisibility(View.GONE);

            if (myUserId == comment.getUser_id()) {
                tvCancel.setVisibility(View.VISIBLE);
            } else {
                tvReport.setVisibility(View.VISIBLE);
                tvLetter.setVisibility(View.VISIBLE);
                llReply.setVisibility(View.VISIBLE);
            }

            tvReport.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment.getId(), 1);
                    popupWindow.dismiss();
                }
            });

            tvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment.getId(), 2);
                    popupWindow.dismiss();
                }
            });

            tvLetter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment, 3);
                    popupWindow.dismiss();
                }
            });

            llReply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment, 5);
                    popupWindow.dismiss();
                }
            });

            popupWindow.setBackgroundDrawable(null);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(v);
            }
        }
    }

    /**
     * The public entry points pick an initPopWindow overload by the argument's static type;
     * passing null shows nothing.
     */
    public void show(View v, Comment comment) {
        initPopWindow(v, comment);
    }

    public void showSub(View v, SubComment comment) {
        initPopWindow(v, comment);
    }

    /**
     * 展示动态评论pop
     */
    private void initPopWindow(View v, final DynamicComment comment) {
        // Mirrors the album comment flow, except that the praise flag comes from getMypraise
        // instead of getIspraise.
        if (null != comment) {
            tvReport = (TextView) content.findViewById(R.id.tv_report);
            tvCancel = (TextView) content.findViewById(R.id.tv_cancel);
            tvLetter = (TextView) content.findViewById(R.id.tv_letter);
            tvZan = (TextView) content.findViewById(R.id.tv_zan);
            ivZan = (ImageView) content.findViewById(R.id.iv_zan);
            llReply = (LinearLayout) content.findViewById(R.id.ll_reply);

            tvReport.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvLetter.setVisibility(View.GONE);
            tvZan.setVisibility(View.GONE);
            ivZan.setVisibility(View.VISIBLE);
            llReply.setVisibility(View.GONE);

            if (myUserId == comment.getUser_id()) {
                tvCancel.setVisibility(View.VISIBLE);
            } else {
                tvReport.setVisibility(View.VISIBLE);
                tvLetter.setVisibility(View.VISIBLE);
                llReply.setVisibility(View.VISIBLE);

                if (comment.getMypraise() == 0) {
                    ivZan.setImageResource(R.drawable.cb_comment_fav_normal);
                } else {
                    ivZan.setImageResource(R.drawable.cb_comment_fav_pressed);
                }
            }

            tvReport.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment.getId(), 1);
                    popupWindow.dismiss();
                }
            });

            tvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment.getId(), 2);
                    popupWindow.dismiss();
                }
            });

            tvLetter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment, 3);
                    popupWindow.dismiss();
                }
            });

            if (comment.getMypraise() == 0) {
                ivZan.setImageResource(R.drawable.cb_comment_fav_normal);
            } else {
                ivZan.setImageResource(R.drawable.cb_comment_fav_pressed);
            }

            ivZan.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same flip as for album comments: flag 0 with count 7 becomes flag 1 with
                    // count 8, and code 4 then reports the changed object.
                    if (comment.getMypraise() == 0) {
                        ivZan.setImageResource(R.drawable.cb_comment_fav_normal);
                        comment.setMypraise(1);
                        comment.setPraise_count(comment.getPraise_count() + 1);
                    } else {
                        ivZan.setImageResource(R.drawable.cb_comment_fav_pressed);
                        comment.setMypraise(0);
                        comment.setPraise_count(comment.getPraise_count() - 1);

                    }
                    mListener.retuenResult(comment, 4);
                    popupWindow.dismiss();
                }
            });

            llReply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment, 5);
                    popupWindow.dismiss();
                }
            });

            popupWindow.setBackgroundDrawable(null);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(v);
            }
        }
    }

    /**
     * 展示动态子评论pop
     */
    private void initPopWindow(View v, final DynamicSubcomment comment) {
        // Dynamic sub-comments offer no praise; only the ownership check chooses between cancel
        // and the report, letter and reply set.
        if (null != comment) {
            tvReport = (TextView) content.findViewById(R.id.tv_report);
            tvCancel = (TextView) content.findViewById(R.id.tv_cancel);
            tvLetter = (TextView) content.findViewById(R.id.tv_letter);
            tvZan = (TextView) content.findViewById(R.id.tv_zan);
            ivZan = (ImageView) content.findViewById(R.id.iv_zan);
            llReply = (LinearLayout) content.findViewById(R.id.ll_reply);

            tvReport.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvLetter.setVisibility(View.GONE);
            tvZan.setVisibility(View.GONE);
            ivZan.setVisibility(View.GONE);
            llReply.setVisibility(View.GONE);

            if (myUserId == comment.getUser_id()) {
                tvCancel.setVisibility(View.VISIBLE);
            } else {
                tvReport.setVisibility(View.VISIBLE);
                tvLetter.setVisibility(View.VISIBLE);
                llReply.setVisibility(View.VISIBLE);
            }

            tvReport.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment.getId(), 1);
                    popupWindow.dismiss();
                }
            });

            tvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment.getId(), 2);
                    popupWindow.dismiss();
                }
            });

            tvLetter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment, 3);
                    popupWindow.dismiss();
                }
            });

            llReply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment, 5);
                    popupWindow.dismiss();
                }
            });

            popupWindow.setBackgroundDrawable(null);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(v);
            }
        }
    }

    public void show(View v, DynamicComment comment) {
        initPopWindow(v, comment);
    }

    public void showSub(View v, DynamicSubcomment comment) {
        initPopWindow(v, comment);
    }

    /**
     * 展示相册评论pop
     */
    private void initPopWindow(View v, final AlbumCommentModel comment) {
        // Unlike the album and dynamic top-level comments, photo-album comments hide the praise
        // icon, so only the ownership split applies.
        if (null != comment) {
            tvReport = (TextView) content.findViewById(R.id.tv_report);
            tvCancel = (TextView) content.findViewById(R.id.tv_cancel);
            tvLetter = (TextView) content.findViewById(R.id.tv_letter);
            tvZan = (TextView) content.findViewById(R.id.tv_zan);
            ivZan = (ImageView) content.findViewById(R.id.iv_zan);
            llReply = (LinearLayout) content.findViewById(R.id.ll_reply);

            tvReport.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvLetter.setVisibility(View.GONE);
            tvZan.setVisibility(View.GONE);
            ivZan.setVisibility(View.GONE);
            llReply.setVisibility(View.GONE);

            if (myUserId == comment.getUser_id()) {
                tvCancel.setVisibility(View.VISIBLE);
            } else {
                tvReport.setVisibility(View.VISIBLE);
                tvLetter.setVisibility(View.VISIBLE);
                llReply.setVisibility(View.VISIBLE);

            }

            tvReport.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment.getId(), 1);
                    popupWindow.dismiss();
                }
            });

            tvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment.getId(), 2);
                    popupWindow.dismiss();
                }
            });

            tvLetter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment, 3);
                    popupWindow.dismiss();
                }
            });

            llReply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment, 5);
                    popupWindow.dismiss();
                }
            });

            popupWindow.setBackgroundDrawable(null);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(v);
            }
        }
    }

    /**
     * 展示相册子评论pop
     */
    private void initPopWindow(View v, final AlbumSubCommentModel comment) {
        // Photo-album sub-comments use the same flow as the other sub-comment overloads.
        if (null != comment) {
            tvReport = (TextView) content.findViewById(R.id.tv_report);
            tvCancel = (TextView) content.findViewById(R.id.tv_cancel);
            tvLetter = (TextView) content.findViewById(R.id.tv_letter);
            tvZan = (TextView) content.findViewById(R.id.tv_zan);
            ivZan = (ImageView) content.findViewById(R.id.iv_zan);
            llReply = (LinearLayout) content.findViewById(R.id.ll_reply);

            tvReport.setVisibility(View.GONE);
            tvCancel.setVisibility(View.GONE);
            tvLetter.setVisibility(View.GONE);
            tvZan.setVisibility(View.GONE);
            ivZan.setVisibility(View.GONE);
            llReply.setVisibility(View.GONE);

            if (myUserId == comment.getUser_id()) {
                tvCancel.setVisibility(View.VISIBLE);
            } else {
                tvReport.setVisibility(View.VISIBLE);
                tvLetter.setVisibility(View.VISIBLE);
                llReply.setVisibility(View.VISIBLE);
            }

            tvReport.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment.getId(), 1);
                    popupWindow.dismiss();
                }
            });

            tvCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment.getId(), 2);
                    popupWindow.dismiss();
                }
            });

            tvLetter.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment, 3);
                    popupWindow.dismiss();
                }
            });

            llReply.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.retuenResult(comment, 5);
                    popupWindow.dismiss();
                }
            });

            popupWindow.setBackgroundDrawable(null);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setTouchable(true);

            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            } else {
                popupWindow.showAsDropDown(v);
            }
        }
    }

    /**
     * Like the other pairs, show and showSub differ only in which private overload they reach.
     */
    public void show(View v, AlbumCommentModel comment) {
        initPopWindow(v, comment);
    }

    public void showSub(View v, AlbumSubCommentModel comment) {
        initPopWindow(v, comment);
    }

    /**
     * 关闭pop
     */
    public void dismiss() {
        // Closes the window but keeps the listeners and the comments they captured; the next show
        // call rebinds them.
        popupWindow.dismiss();
    }

    /**
     * Background and touch settings changed through this reference are overwritten on the next
     * show call, because each initPopWindow sets them again.
     */
    public PopupWindow getPopupWindow() {
        return popupWindow;
    }
}
