/*
 * Builds the form for sharing a link, made of a title limited to 25 characters, a description, a
 * URL and one picture, and publishes it. The host activity drives the fragment: the image picker
 * and the circle picker both report back to the activity, which hands the results to setpic and
 * setSelectedCircles. postSharePost checks the input, uploads the picture through OssFileManager
 * and then publishes to one of three endpoints chosen by type and post_random. Every outcome
 * reaches the caller's SelsaVanMsgListener as a message with an isError flag, and the progress
 * dialog opened before the upload is dismissed in each completion callback.
 */
package com.selsavan.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.activity.CirclePostSelectCircleActivity;
import com.selsavan.activity.LoaderImgActivity;
import com.selsavan.adapter.GVselectCircleAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.msgs.OssFileManager;
import com.selsavan.msgs.PostMsgManager;
import com.selsavan.tools.DensityUtil;
import com.selsavan.tools.LoadImgsUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostLinkFragment extends Fragment {


    /**
     * 圈子id
     */
    private long assign_id;
    /**
     * 圈子显示名
     */
    private String circleName;
    /**
     * 分享到  0圈子,1活动
     */
    private int post_random;
    /**
     * Filled together with slectedCircles in setSelectedCircles and also used as the grid
     * adapter's data list, so clearing or refilling it changes what the grid shows.
     */
    private List<String> selectedCirclesIcon = new ArrayList<String>();
    /**
     * Extra circle ids picked by the user; assign_id is not kept here but is put first in the list
     * when publishing.
     */
    private List<Long> slectedCircles = new ArrayList<Long>();
    private GVselectCircleAdapter gvadapter;


    private LoadImgsUtils utils;
    private ImageView iv_add_img;
    private EditText ev_link, et_link_title, et_link_url;
    private LoadProgressDialog dialog;
    /**
     * Set in postSharePost before the upload and read later in the asynchronous publish callbacks,
     * so it keeps the description as it was when posting began.
     */
    private String strContent;

    /**
     * Holds the 200x200 thumbnail; whether it is null decides whether posting is allowed, while
     * the file that is uploaded is filePath.
     */
    private Bitmap selectedBitmap;

    /**
     * 图片存储地址
     */

    private String filePath;
    private View view;

    private long community_id;

    private View ll_bottom;

    /**
     * 社区动态发布时为"news"
     */
    private String type = "other";
    private GridView gv_circle_icon;
    private TextView circle_name;

    /**
     * 圈子|活动
     *
     * @param assign_id  圈子id
     * @param circleName 圈子显示名
     * @param post_random 分享到  0圈子,1活动
     * @param community_id
     */
    public PostLinkFragment(long assign_id, String circleName, int post_random, long community_id) {
        // The circle and activity constructor leaves type as "other", so posts from it go through
        // publishSharePost.
        super();
        this.assign_id = assign_id;
        this.circleName = circleName;
        this.post_random = post_random;
        this.community_id = community_id;
    }

    /**
     * 社区动态发布时调用
     *
     * @param type         "news"
     * @param community_id
     */
    public PostLinkFragment(String type, long community_id) {
        // Leaves post_random at 0 and assign_id at 0; with type "news" or "dynamicphoto" the
        // bottom bar is hidden and those fields are not used for the bar.
        super();
        this.type = type;
        this.community_id = community_id;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.layout_circle_post_link_fragment, container, false);
        // utils and dialog are created before init and before any setpic or postSharePost call,
        // since both methods use them.
        utils = new LoadImgsUtils(getActivity());
        dialog = new LoadProgressDialog(getActivity());

        init();

        return view;
    }


    public void init() {
        iv_add_img = (ImageView) view.findViewById(R.id.iv_add_img);
        ev_link = (EditText) view.findViewById(R.id.ev_link);
        et_link_title = (EditText) view.findViewById(R.id.et_link_title);
        // The title is capped at 25 characters by the watcher set up in LimitWordNum.
        LimitWordNum(et_link_title, 25);
        et_link_url = (EditText) view.findViewById(R.id.et_link_url);
        iv_add_img.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), LoaderImgActivity.class);
                intent.putExtra("iscut", false);
                intent.putExtra("maxcount", 1);
                // Started on the activity, so the result arrives in the activity's
                // onActivityResult and must be passed on to setpic; the circle picker also uses
                // request code 1, so the code alone does not tell the two results apart.
                getActivity().startActivityForResult(intent, 1);

            }
        });

        ll_bottom = view.findViewById(R.id.ll_bottom);

        if (type.equals("news") || type.equals("dynamicphoto")) {
            ll_bottom.setVisibility(View.GONE);
        } else {
            // Only circle posts (post_random 0) show the selection bar; for other values
            // circle_name, gv_circle_icon and gvadapter stay null.
            if (post_random == 0) {
                ll_bottom.setVisibility(View.VISIBLE);
                circle_name = (TextView) ll_bottom.findViewById(R.id.circle_name);
                gv_circle_icon = (GridView) ll_bottom.findViewById(R.id.gv_circle_icon);
                ll_bottom.findViewById(R.id.rl_select_circle).setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CirclePostSelectCircleActivity.class);
                        intent.putExtra("circleid", assign_id);
                        // Sends the ids picked so far as an Object array of Long, together with
                        // the current circle and community ids.
                        intent.putExtra("ids", (Serializable) slectedCircles.toArray());
                        intent.putExtra("community_id", community_id);
                        getActivity().startActivityForResult(intent, 1);
                    }
                });
                gvadapter = new GVselectCircleAdapter(getActivity(), selectedCirclesIcon);
                gv_circle_icon.setAdapter(gvadapter);
                circle_name.setText(circleName);
            } else {
                ll_bottom.setVisibility(View.GONE);
            }
        }
    }


    /**
     * filePath is stored at once, but the previous thumbnail is replaced and recycled only after
     * the new decode returns a bitmap; if decoding fails, the old thumbnail stays while filePath
     * already points to the new file.
     */
    public void setpic(String filePath) {
        this.filePath = filePath;
        utils.imgExcute(iv_add_img, new ImgCallBack() {

            public void resultImgCall(ImageView imageView, Bitmap bitmap, String filePath) {
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
                        selectedBitmap.recycle();
                    }
                    selectedBitmap = bitmap;
                }
            }
        }, 200, 200, filePath);
    }

    /**
     * Both lists are always cleared first, so each call replaces the selection instead of adding
     * to it; a null or empty ids empties them, and icons must be non-null whenever ids has entries
     * or addAll throws.
     */
    public void setSelectedCircles(final long[] ids, ArrayList<String> icons) {
        if (ids == null || ids.length == 0) {
            selectedCirclesIcon.clear();
            slectedCircles.clear();
        } else {
            selectedCirclesIcon.clear();
            slectedCircles.clear();
            selectedCirclesIcon.addAll(icons);
            for (int i = 0; i < ids.length; i++) {
                slectedCircles.add(ids[i]);
            }
        }
        setGridViewHeight(selectedCirclesIcon);
    }


    /**
     * 发布分享链接
     *
     * @param address
     * @param listener
     */
    public void postSharePost(final String address, final SelsaVanMsgListener listener) {
        // The checks run in order: title, then the description default, then the picture, then the
        // URL. The first failure reports its message with isError true and returns before the
        // dialog is shown; for example, an empty description becomes the nickname followed by
        // "分享了一条链接".
        String strTitle = et_link_title.getEditableText().toString();
        strContent = ev_link.getEditableText().toString();
        String strUrl = et_link_url.getEditableText().toString();
        if (strTitle == null || strTitle.trim().equals("")) {
            String msg = "请添加标题";
            if (listener != null) {
                listener.retuenResult(msg, true);
            }
            return;
        }
        if (strContent == null || strContent.trim().equals("")) {
            strContent = MyApp.getInstance().getNickName() + "分享了一条链接";
        }
        if (selectedBitmap == null) {
            String msg = "请添加图片";
            if (listener != null) {
                listener.retuenResult(msg, true);
            }

            return;
        }
        if (!URLUtil.isNetworkUrl(strUrl)) {
            String msg = "请输入正确的URL地址";
            if (listener != null) {
                listener.retuenResult(msg, true);
            }
            return;
        }
        dialog.setMessage("正在发布链接...");
        dialog.show();
        // Uploads the file at filePath, not the thumbnail, passing 1000 and 1000 along with utils;
        // on success data is a String that goes into the "img" field of the post.
        OssFileManager.getInstace(getActivity()).uploadAsyncFileCache(filePath, utils, 1000, 1000, new SelsaVanMsgListener() {

            public void retuenResult(Object data, boolean isError) {
                if (!isError) {//图片上传成功

                    String res = (String) data;

                    // Chooses the publish target: community news, a user's photo feed post, or a
                    // circle or activity post.
                    if (type.equals("news")) {
                        publishNews(res, new SelsaVanMsgListener() {

                            public void retuenResult(Object data, boolean isError) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.retuenResult(data, isError);
                                }

                            }
                        });
                    } else if (type.equals("dynamicphoto")) {
                        // Title and URL are read again when the upload finishes, so edits made
                        // during the upload are sent, while the description comes from strContent
                        // captured earlier.
                        String strTitle = et_link_title.getEditableText().toString();
                        String strUrl = et_link_url.getEditableText().toString();

                        JSONObject jsObj = new JSONObject();
                        jsObj.put("url", strUrl);
                        jsObj.put("title", strTitle);
                        jsObj.put("desc", strContent);
                        jsObj.put("img", res);
                        String strJson = jsObj.toJSONString();

                        // The title is sent both as its own argument and inside the JSON content.
                        PostMsgManager.publishUserPost(et_link_title.getEditableText().toString(), strJson, address, 1, 0, 1, new SelsaVanMsgListener() {
                            public void retuenResult(Object data, boolean isError) {
                                dialog.dismiss();
                                if (listener != null) {
                                    listener.retuenResult(data, isError);
                                }
                            }
                        });
                    } else {
                        // publishSharePost dismisses the dialog in its own callbacks, so it is not
                        // dismissed here.
                        publishSharePost(res, address, listener);
                    }

                } else {//图片上传失败
                    // On upload failure nothing is published and the upload's message goes
                    // straight to the caller.
                    String msg = (String) data;
                    if (listener != null) {
                        listener.retuenResult(msg, true);
                    }
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * After this, postSharePost reports "请添加图片" until setpic decodes a new image; filePath and the
     * text fields are left as they are.
     */
    public void clearAll() {
        if (selectedBitmap != null && !selectedBitmap.isRecycled()) {
            selectedBitmap.recycle();
        }
        selectedBitmap = null;

    }

    /**
     * 发布链接
     *
     * @param res
     * @param address
     * @param listener
     */
    private void publishSharePost(String res, String address, final SelsaVanMsgListener listener) {
        // A null address becomes an empty string before it is passed to either publish call.
        String strAddress = address;
        if (address == null) {
            strAddress = "";
        }
        String strTitle = et_link_title.getEditableText().toString();
        String strUrl = et_link_url.getEditableText().toString();

        JSONObject jsObj = new JSONObject();
        jsObj.put("url", strUrl);
        jsObj.put("title", strTitle);
        jsObj.put("desc", strContent);

        jsObj.put("img", res);

        String strJson = jsObj.toJSONString();

        // For a post_random value other than 0 or 1 neither request is sent.
        if (post_random == 0) {

            // The current circle always comes first, followed by the picked ones, with no removal
            // of duplicates; for example assign_id 5 with picked [7, 9] gives [5,7,9], written by
            // JSON.toJSONString with pretty formatting turned on.
            List<Long> selectedIds = new ArrayList<Long>();
            selectedIds.add(assign_id);
            selectedIds.addAll(slectedCircles);
            String strCircleIds = JSON.toJSONString(selectedIds, true);

            PostMsgManager.publishCircleArticalPost(strCircleIds, 1, strAddress, "", strJson, new SelsaVanMsgListener() {

                public void retuenResult(Object data, boolean isError) {
                    dialog.dismiss();
                    if (!isError) {
                        if (listener != null) {
                            // Success is reported with an empty string as data, not the server's
                            // response.
                            listener.retuenResult("", false);
                        }

                    } else {
                        String msg = (String) data;
                        if (listener != null) {
                            listener.retuenResult(msg, true);
                        }
                    }

                }
            });
        } else if (post_random == 1) {

            // Activity posts go only to assign_id and ignore any picked circles.
            PostMsgManager.publishActivitiesPost(assign_id, 1, "", strJson, strAddress, new SelsaVanMsgListener() {

                public void retuenResult(Object data, boolean isError) {
                    dialog.dismiss();
                    if (!isError) {
                        if (listener != null) {
                            listener.retuenResult("", false);
                        }

                    } else {
                        String msg = (String) data;
                        if (listener != null) {
                            listener.retuenResult(msg, true);
                        }
                    }

                }
            });
        }

    }

    /**
     * 为社区动态发布链接
     *
     * @param res
     * @param listener
     */
    private void publishNews(String res, final SelsaVanMsgListener listener) {
        // Does not dismiss the dialog itself; the listener passed in by postSharePost does that.
        // The community id comes from MyApp, not from the community_id field, and address is not
        // used.
        String strTitle = et_link_title.getEditableText().toString();
        String strUrl = et_link_url.getEditableText().toString();

        JSONObject jsObj = new JSONObject();
        jsObj.put("url", strUrl);
        jsObj.put("title", strTitle);
        jsObj.put("desc", strContent);

        jsObj.put("img", res);

        String strJson = jsObj.toJSONString();

        AjaxParams params = new AjaxParams();
        params.put("title", "");
        params.put("content", strJson);
        params.put("type", String.valueOf(1));
        params.put("from_type", String.valueOf(0));
        params.put("community", String.valueOf(MyApp.getInstance().getCommunityId()));
        // Cancels pending tasks on the shared API client before this post is sent.
        MyApp.getApiClient().cancleTask();
        MyApp.getApiClient().post("http://app.example/AppServer/communitynews/releaseNews", params, new BaseAjaxCallBack<String>() {

            protected void onMySuccess(String result) {
                // A response code of 0 counts as success; any other code reports the server's
                // "msg" as an error.
                JSONObject jsonResult = JSON.parseObject(result);
                int code = jsonResult.getIntValue("code");
                if (code == 0) {
                    if (listener != null) {
                        listener.retuenResult("发送成功", false);
                    }
                } else {
                    String msg = jsonResult.getString("msg");
                    if (listener != null) {
                        listener.retuenResult(msg, true);
                    }
                }
            }

            // Network failures reach the caller as a fixed message with isError true.
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                String msg = "网络信号不给力，请您稍后再试";
                if (listener != null) {
                    listener.retuenResult(msg, true);
                }
            }
        });
    }

    /**
     * 限制字数
     *
     * @param editText
     * @param maxWords
     */
    private void LimitWordNum(final EditText editText, final int maxWords) {
        // After each change the watcher checks the text length against maxWords, and when it is
        // over, deletes from one character before the cursor to the end of the selection, sets the
        // shortened text back and restores the earlier cursor index.
        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                private CharSequence temp;
                private int selectionStart;
                private int selectionEnd;

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    temp = s;
                }

                public void afterTextChanged(Editable s) {
                    selectionStart = editText.getSelectionStart();
                    selectionEnd = editText.getSelectionEnd();
                    if (temp.length() > maxWords) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        editText.setText(s);
                        editText.setSelection(tempSelection);
                    }
                }
            });
        }

    }

    /**
     * 根据有效值（长度）， 来设置gridview控件布局
     */
    private void setGridViewHeight(List<String> filePaths) {

        // Up to five icons share a single row with one column per icon; otherwise six columns are
        // used and the rows are rounded up. For example, 3 icons give a width of 3 items plus 2
        // paddings and a height of one item, while 8 icons give 2 rows, a width of 6 items plus 5
        // paddings and a height of 2 items plus 1 padding.
        if (filePaths != null) {
            int len = filePaths.size();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            float itemSize = getResources().getDimension(R.dimen.select_circle_pic_size);
            // The 2dp spacing between items is converted to pixels so it matches the pixel size
            // from getDimension.
            float itemPadding = DensityUtil.dip2px(getActivity(), 2f);
            float totalW, totalH;
            if (len > 0 && len < 6) {
                int size = len;
                totalW = size * itemSize + (size - 1) * itemPadding;
                totalH = itemSize;
                gv_circle_icon.setNumColumns(size);
            } else {
                int level = 0;
                if (len % 6 != 0) {
                    level = len / 6 + 1;
                } else {
                    level = len / 6;
                }
                totalW = itemSize * 6 + (6 - 1) * itemPadding;
                totalH = level * itemSize + (level - 1) * itemPadding;
                gv_circle_icon.setNumColumns(6);
            }

            params.width = (int) totalW;
            params.height = (int) totalH;
            gv_circle_icon.setLayoutParams(params);

            // Called with selectedCirclesIcon, the adapter gets the same list it was built with,
            // now holding the new icons.
            gvadapter.setData(filePaths);
        }
    }
}
