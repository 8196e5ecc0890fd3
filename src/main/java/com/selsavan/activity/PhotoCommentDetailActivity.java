/*
 * Shows one photo comment, received as the serializable "comment" extra, as the list header, with
 * its replies below it loaded page by page from the server. When is_comment is 1, the input
 * keyboard is visible and tapping a reply opens a popup with four actions: report, delete, open a
 * chat with its author, or select it as the reply target. Sending text posts a reply whose parent
 * is the header comment and whose target is the selected user, then reloads the first page.
 * Leaving by the back key or the back icon returns result code 1 with photo_id.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.AlbumSubCommentAdapter;
import com.selsavan.adapter.RCFragmentPageAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.ReportDialog;
import com.selsavan.fragment.ExpressionFirstClassifyFragment;
import com.selsavan.interfaces.PopListener;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.interfaces.ReportDialogListener;
import com.selsavan.model.AlbumCommentModel;
import com.selsavan.model.AlbumSubCommentModel;
import com.selsavan.msgs.CommonMsgManager;
import com.selsavan.msgs.PhotoMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CommentPopup;
import com.selsavan.widgets.KeyboardView;

import java.util.ArrayList;
import java.util.List;

public class PhotoCommentDetailActivity extends EmBaseActivity {

    private AlbumCommentModel comment;
    private XListView xListView;
    private List<AlbumSubCommentModel> list = new ArrayList<AlbumSubCommentModel>();
    private RCFragmentPageAdapter rcPageAdapter;
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private ViewPager expressionViewPager;
    /**
     * Set from the header comment in setHeadView, and stays 0 if no comment was passed. It is both
     * the parent_id of new replies and the key for fetching them.
     */
    private long comment_id = 0;
    private ImageView headIv;
    private TextView userNameTv;
    private TextView timeTv;
    private TextView contentTv;
    private View headView;
    /**
     * Index of the next page to request. loadFirstData resets it to 0, and each full page advances
     * it by one.
     */
    private int page = 0;
    /**
     * Page size. A response with fewer items than this ends paging.
     */
    private int row = 20;
    private AlbumSubCommentAdapter adapter;
    private TextView praiseCountTv;
    private long photo_id = 0;
    private CommentPopup subCommentPopup;
    private AlbumSubCommentModel subCommentItem;
    private ImageView iv_view;
    private ReportDialog reportDialog;
    /**
     * Id of the reply the popup last acted on. The report dialog callback reads it later.
     */
    private long commentId = 0;
    /**
     * Author id of the reply being answered, where 0 means none is chosen. It is cleared after a
     * successful post.
     */
    private long selecteduser_id;
    private KeyboardView keyboardView;
    /**
     * Read from the intent. A value of 1 shows the keyboard and enables the reply popup. Any other
     * value hides the keyboard and ignores taps on replies.
     */
    private int is_comment = 0;
    private long album_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_comment_detail_activity);

        photo_id = getIntent().getLongExtra("photo_id", 0);
        album_id = getIntent().getLongExtra("album_id", 0);
        is_comment = getIntent().getIntExtra("is_comment", 0);
        findViewById(R.id.rl_back_icon).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setResult();
                    }
                });
        iv_view = (ImageView) findViewById(R.id.iv_view);
        xListView = (XListView) findViewById(R.id.xlv_comment);
        // The header is added to the list before setAdapter. It takes up a list position, which
        // the item-click handler has to offset.
        headView = LayoutInflater.from(this).inflate(R.layout.head_comment_detail,
                null);

        /**
         * 加入头布局
         */
        xListView.addHeaderView(headView);

        adapter = new AlbumSubCommentAdapter(this);
        xListView.setAdapter(adapter);

        comment = (AlbumCommentModel) getIntent().getSerializableExtra("comment");

        headIv = (ImageView) headView.findViewById(R.id.user_icon);
        userNameTv = (TextView) headView.findViewById(R.id.user_name);
        timeTv = (TextView) headView.findViewById(R.id.time_tv);
        praiseCountTv = (TextView) headView.findViewById(R.id.parise_count_id);
        contentTv = (TextView) headView.findViewById(R.id.content_tv);

        keyboardView = (KeyboardView) findViewById(R.id.keyboard_view_id);
        if (is_comment == 1)
            keyboardView.setVisibility(View.VISIBLE);
        else
            keyboardView.setVisibility(View.GONE);
        expressionViewPager = keyboardView.getViewPager();
        fragments.clear();
        // The expression page writes into the keyboard's paste edit text, so chosen expressions
        // end up in the text that gets sent.
        fragments.add(new ExpressionFirstClassifyFragment(keyboardView
                .getPasteEditText()));
        rcPageAdapter = new RCFragmentPageAdapter(getSupportFragmentManager(),
                fragments);
        expressionViewPager.setAdapter(rcPageAdapter);
        expressionViewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageSelected(int arg0) {

                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });
        keyboardView.setOnSelsavanListener(new SelsaVanMsgListener() {

            @Override
            public void retuenResult(Object data, boolean bool) {

                // A false flag means the keyboard delivered text to send. Only text that is
                // non-blank after trimming is posted, and only when a header comment exists.
                if (!bool) {
                    String result = (String) data;
                    if (result != null && comment != null) {

                        if (!TextUtils.isEmpty(result.trim())) {

                            long target_id;
                            // Both branches yield selecteduser_id, so the target is 0 until a
                            // reply has been selected through the popup.
                            if (selecteduser_id == 0) {
                                target_id = 0;
                            } else {
                                target_id = selecteduser_id;
                            }
                            postCommentPhoto(result, album_id, comment_id, target_id,
                                    new SelsaVanMsgListener() {

                                        @Override
                                        public void retuenResult(Object data, boolean bool) {

                                            if (!bool) {

                                                // After a successful post the list is reloaded from
                                                // page 0, the input is emptied and the target is
                                                // reset, so the next message is not addressed to the
                                                // previous user.
                                                loadFirstData();
                                                keyboardView.clear();
                                                selecteduser_id = 0;
                                            } else {
                                                String msg = (String) data;
                                                T.ShortToast(msg);
                                            }
                                        }
                                    });
                        }
                    }
                }
            }
        });
        // Must run before the refresh starts, because it sets comment_id, which every fetch sends.
        setHeadView();

        xListView.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {

                loadFirstData();
            }

            @Override
            public void onLoadMore() {

                loadMoreData();
            }
        });
        xListView.setPullRefreshEnable(true);
        // Load-more stays off until a response returns a full page.
        xListView.setPullLoadEnable(false);

        // Triggers onRefresh, so the first page is fetched through loadFirstData.
        xListView.autoRefresh();
        // iv_view is shown while the popup is open. Any touch on it hides it and dismisses the
        // popup. It returns false, so the touch is not consumed.
        iv_view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        iv_view.setVisibility(View.GONE);
                        if (subCommentPopup.getPopupWindow() != null
                                && subCommentPopup.getPopupWindow().isShowing()) {
                            subCommentPopup.getPopupWindow().dismiss();
                        }
                        break;

                    default:
                        break;
                }
                return false;
            }
        });
        subCommentPopup = new CommentPopup(this, 1, new PopListener() {

            @Override
            public void retuenResult(Object data, int postion) {

                // The popup reports an action code. 1 is report, 2 is delete, 3 is reply in chat
                // and 5 is select as target. Other codes do nothing.
                switch (postion) {
                    case 1:
                        // 点击举报时
                        if (data != null) {
                            // The report is sent with type 11, this reply's id, the chosen reason
                            // and empty text. Only success shows a toast.
                            commentId = (Long) data;
                            reportDialog = new ReportDialog(PhotoCommentDetailActivity.this,
                                    new ReportDialogListener() {

                                        @Override
                                        public void setting(int reasonId, int position) {

                                            // 对举报接口请求数据
                                            CommonMsgManager.postRepost(11, commentId, reasonId, "",
                                                    new SelsaVanMsgListener() {

                                                        @Override
                                                        public void retuenResult(Object data, boolean bool) {

                                                            if (!bool) {
                                                                T.ShortToast("举报成功");
                                                            }
                                                        }
                                                    });
                                        }
                                    });
                            reportDialog.show();
                        }
                        break;
                    case 2:
                        // 删除评论时
                        if (data != null) {
                            commentId = (Long) data;
                            // Deletion is scoped by album_id. On success the list is reloaded from
                            // the first page.
                            PhotoMsgManager.delPhotoComment(commentId, album_id, new SelsaVanMsgListener() {

                                @Override
                                public void retuenResult(Object data, boolean bool) {

                                    if (!bool) {
                                        loadFirstData();
                                    }
                                }
                            });
                        }
                        break;
                    case 3:
                        // 点击回复时，跳转到聊天界面
                        if (data != null) {
                            subCommentItem = (AlbumSubCommentModel) data;
                            // Opens a one-to-one chat (chatType 1) with the reply's author,
                            // identified by rc_id, with request code 1.
                            Intent intent2 = new Intent();
                            intent2.setClass(PhotoCommentDetailActivity.this, ChatActivity.class);
                            intent2.putExtra("chatType", 1);
                            intent2.putExtra("userId", String.valueOf(subCommentItem.getRc_id()));
                            intent2.putExtra("nickname", subCommentItem.getNickname());
                            intent2.putExtra("headicon", subCommentItem.getHeadicon());
                            startActivityForResult(intent2, 1);
                        }
                        break;
                    case 5:
                        // 选中评论时
                        if (data != null) {
                            subCommentItem = (AlbumSubCommentModel) data;
                            // Makes the reply's author the target of the next post and shows their
                            // nickname as the input hint.
                            setSelectedComment(subCommentItem.getUser_id(),
                                    subCommentItem.getNickname());
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        // 点击所选内容时
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击子评论时弹出评论菜单
                if (is_comment == 1) {
                    // Positions below 2 are not replies, and position 2 maps to list.get(0). The
                    // popup is anchored at the tapped row's time text.
                    if (position >= 2) {
                        iv_view.setVisibility(View.VISIBLE);
                        subCommentPopup.showSub(view.findViewById(R.id.time_tv),
                                list.get(position - 2));
                    }
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The back key returns the same result as the back icon instead of finishing without one.
        setResult();
    }

    /**
     * Result code 1, with photo_id, lets the caller know which photo's comments may have changed.
     */
    private void setResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("activityClass", "PhotoCommentDetailActivity");
        bundle.putLong("photo_id", photo_id);
        intent.putExtras(bundle);
        setResult(1, intent);
        finish();
    }

    private void setHeadView() {
        if (comment != null) {

            comment_id = comment.getId();
            // 加载头像
            if (comment.getHeadicon() != null) {

                // The avatar URL is requested at 100x100 before it is shown.
                String headIcon = OssFileUrlParser.parseOssFileUrl(comment.getHeadicon(),
                        100, 100);
                MyApp.getCCBmp().display(headIv, headIcon);
            }

            // 加载名字
            if (comment.getNickname() != null) {

                userNameTv.setText(comment.getNickname());
            }
            if (comment.getContent() != null) {

                contentTv.setText(comment.getContent());
            }
            String strTime = TimeStampParser.getTimeDesc(comment.getCreate_time());
            timeTv.setText(strTime);
            // The praise count is always hidden on this screen.
            praiseCountTv.setVisibility(View.GONE);
        }
    }

    /**
     * 选中评论时
     */
    public void setSelectedComment(long id, String nickName) {
        this.selecteduser_id = id;
        keyboardView.setEditTextHint(nickName);
    }

    /**
     * Starts again from page 0 and replaces the list instead of appending to it. Pull-to-refresh
     * and every successful post or delete use this method.
     */
    private void loadFirstData() {

        page = 0;
        AjaxParams params = new AjaxParams();
        params.put("comment_id", String.valueOf(comment_id));
        params.put("page", String.valueOf(page));
        params.put("row", String.valueOf(row));
        params.put("photo_id", String.valueOf(photo_id));
        MyApp.getApiClient().post(
                "http://app.example/AppServer/photo/getPhotoSubComment", params,
                new BaseAjaxCallBack<String>() {

                    @Override
                    protected void onMySuccess(String result) {

                        xListView.stopRefresh();
                        try {

                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {

                                String array_json = obj.getString("data");
                                List<AlbumSubCommentModel> subComments = JSON.parseArray(
                                        array_json, AlbumSubCommentModel.class);
                                // A full page means more may follow. With row 20, 20 items move
                                // page to 1 and enable load-more, while 7 items disable it.
                                if (subComments.size() >= row) {

                                    xListView.setPullLoadEnable(true);
                                    page++;
                                } else {
                                    xListView.setPullLoadEnable(false);
                                }
                                // The list is swapped for the parsed one, so the item-click
                                // indexes match what the adapter shows.
                                list = subComments;
                                adapter.setDatas(list);
                            } else {

                                String msg = obj.getString("msg");
                                T.ShortToast(msg);
                            }
                        } catch (Exception e) {
                            // Parse errors, such as a null data field, surface as a toast of the
                            // exception message, and the list keeps its old contents.
                            T.ShortToast(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {

                        T.ShortToast("网络信号不给力，请您稍后再试");
                        xListView.stopRefresh();
                    }
                });
    }

    /**
     * Sends the current page without resetting it and appends the results. It is only reachable
     * after loadFirstData has found a full page and advanced page.
     */
    private void loadMoreData() {

        AjaxParams params = new AjaxParams();
        params.put("comment_id", String.valueOf(comment_id));
        params.put("page", String.valueOf(page));
        params.put("row", String.valueOf(row));
        params.put("photo_id", String.valueOf(photo_id));
        MyApp.getApiClient().post(
                "http://app.example/AppServer/photo/getPhotoSubComment", params,
                new BaseAjaxCallBack<String>() {

                    @Override
                    protected void onMySuccess(String result) {

                        // Ends the load-more spinner before parsing, so it stops on any server
                        // response, including error codes.
                        xListView.stopLoadMore();
                        try {

                            JSONObject obj = JSON.parseObject(result);
                            int code = obj.getIntValue("code");
                            if (code == 0) {

                                String array_json = obj.getString("data");
                                List<AlbumSubCommentModel> subComments = JSON.parseArray(
                                        array_json, AlbumSubCommentModel.class);
                                if (subComments.size() >= row) {

                                    xListView.setPullLoadEnable(true);
                                    page++;
                                } else {
                                    xListView.setPullLoadEnable(false);
                                }
                                // The new items are added to the list the adapter already holds,
                                // then the adapter is refreshed with the same list.
                                list.addAll(subComments);
                                adapter.setDatas(list);
                            } else {

                                String msg = obj.getString("msg");
                                T.ShortToast(msg);
                            }
                        } catch (Exception e) {
                            T.ShortToast(e.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {

                        T.ShortToast("网络信号不给力，请您稍后再试");
                        xListView.stopLoadMore();
                    }
                });
    }

    /**
     * 发表照片评论
     */
    private void postCommentPhoto(String content, long album_id, long parent_id,
                                  long target_user_id, SelsaVanMsgListener listener) {
        // album_id and parent_id come from the arguments, while photo_id comes from the field.
        AjaxParams params = new AjaxParams();
        params.put("content", content);
        params.put("album_id", String.valueOf(album_id));
        params.put("photo_id", String.valueOf(photo_id));
        params.put("parent_id", String.valueOf(parent_id));
        params.put("target_user_id", String.valueOf(target_user_id));

        MyApp.getApiClient().cancleTask();
        MyApp.getApiClient().post(
                "http://app.example/AppServer/photo/commentPhoto", params,
                new BaseAjaxCallBack<String>() {

                    @Override
                    protected void onMySuccess(String result) {
                        JSONObject jsonResult;
                        try {

                            // The listener gets (text, false) on success and (message, true) on a
                            // server error code, a parse exception or a network failure. The
                            // caller branches on that flag.
                            jsonResult = JSON.parseObject(result);
                            int code = jsonResult.getIntValue("code");
                            if (code == 0) {

                                if (listener != null) {

                                    listener.retuenResult("发布成功", false);
                                }
                            } else {

                                String msg = jsonResult.getString("msg");
                                if (listener != null) {

                                    listener.retuenResult(msg, true);
                                }
                            }
                        } catch (Exception e) {
                            if (listener != null) {

                                listener.retuenResult(e.getMessage(), true);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // The base callback's failure handling runs first, then the listener gets
                        // the fixed network-error text with the error flag set.
                        super.onFailure(t, errorNo, strMsg);

                        if (listener != null) {

                            listener.retuenResult("网络信号不给力，请您稍后再试", true);
                        }
                    }
                });
    }

}
