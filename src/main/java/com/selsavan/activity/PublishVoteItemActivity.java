/*
 * Screen where the user builds vote options for one activity: each option is a row with a photo
 * and a description, it starts with two rows, and it allows at most ten. Tapping a row's photo
 * area records that row in selectedHolder and opens LoaderImgActivity; onActivityResult then loads
 * the chosen image into that row. An image is rejected if its path is already listed in paths,
 * which holds one entry per row that has a photo. The confirm button gathers rows that have a
 * photo into voteMap, keyed by image path. It then hands them and activityId to HttpPostSender
 * with a progress notification and closes the screen. Row bitmaps are recycled when a row is
 * removed, when its image is replaced and when the screen is destroyed.
 */
package com.selsavan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.model.VoteItem;
import com.selsavan.notications.Notifications;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.tools.T;
import com.selsavan.util.HttpPostSender;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动添加投票选项
 */
public class PublishVoteItemActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_publish_vote_item_activity);

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // isOpen starts from imm.isActive() and is read only by the confirm button's toggle.
        isOpen = imm.isActive();
        findViewById(R.id.rl_back_icon).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult();
            }
        });
        findViewById(R.id.sure_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both branches hide the keyboard; only the tracked flag differs, so each tap
                // flips isOpen.
                if (isOpen) {
                    isOpen = false;
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } else {
                    isOpen = true;
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // Publishing runs on every tap, whichever keyboard branch ran.
                publishVoteItem();
            }
        });
        findViewById(R.id.rl_add).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // holders only contains rows still on screen, because removeHolder drops them, so
                // this caps visible rows at ten.
                if (holders.size() >= 10) {
                    T.ShortToast("投票项已达到最大数");
                    return;
                }
                View v1 = createItem();
                if (v1 != null) {
                    llRoot.addView(v1);
                }

            }
        });

        // With the default of 0, publishVoteItem silently does nothing.
        activityId = getIntent().getLongExtra("activityid", 0);
        // Seconds since the epoch, truncated to int, give this upload's notification its own id.
        int targetId = (int) (System.currentTimeMillis() / 1000);
        notification = new Notifications(targetId);
        utils = new LoadImgsUtils(this);
        llRoot = (LinearLayout) findViewById(R.id.ll_root);
        // Two rows are built up front, so they are labelled 选项1 and 选项2.
        View view = createItem();
        llRoot.addView(view);
        view = createItem();
        llRoot.addView(view);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only bitmaps are released here; the row views go away with the activity.
        clearAll();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code is not checked: any result with code 1, data, and activityClass
        // "LoaderImgActivity" is handled.
        if (resultCode == 1 && data != null) {
            Bundle bundle = data.getExtras();
            String activityClass = bundle.getString("activityClass");
            if (activityClass.trim().equals("LoaderImgActivity")) {
                boolean isSingle = bundle.getBoolean("isSingle", false);
                if (isSingle) {
                    String[] imgs = bundle.getStringArray("imgs");
                    if (imgs != null && imgs.length > 0) {
                        // Only the first path is used, since each picker launch asks for maxcount
                        // 1.
                        String filePath = imgs[0];
                        if (selectedHolder != null) {
                            // LoadImgsUtils receives the target view, 200 and 200, and the file
                            // path, and reports back with the bitmap and its path.
                            utils.imgExcute(selectedHolder.photoIv, new ImgCallBack() {

                                @Override
                                public void resultImgCall(ImageView targetImageView, Bitmap bitmap, String path) {
                                    if (bitmap != null) {
                                        boolean isSame = false;
                                        // The comparison covers every row's path, including the
                                        // selected row's own, so picking the image it already
                                        // shows is also rejected.
                                        for (int i = 0; i < paths.size(); i++) {
                                            String temPath = paths.get(i);
                                            if (temPath.equals(path)) {
                                                isSame = true;
                                            }
                                        }
                                        if (isSame) {
                                            T.ShortToast("该图片已被添加");
                                            return;
                                        }
                                        // The old path is dropped before the new one is added,
                                        // keeping one entry per photographed row; a row with no
                                        // photo yet has a null filePath, and removing null changes
                                        // nothing.
                                        paths.remove(selectedHolder.filePath);
                                        paths.add(path);
                                        selectedHolder.photoIv.setImageBitmap(bitmap);
                                        selectedHolder.rlTakePhoto.setVisibility(View.GONE);
                                        selectedHolder.rlBeTaken.setVisibility(View.VISIBLE);
                                        selectedHolder.filePath = path;
                                        // The previous bitmap is recycled only after the ImageView
                                        // has been switched to the new one.
                                        if (selectedHolder.bitmap != null && !selectedHolder.bitmap.isRecycled()) {
                                            selectedHolder.bitmap.recycle();
                                        }
                                        selectedHolder.bitmap = bitmap;
                                        // selectedHolder is cleared only on success; after a
                                        // duplicate or a null bitmap it stays set until the next
                                        // tap.
                                        selectedHolder = null;
                                    }

                                }
                            }, 200, 200, filePath);
                        }

                    }
                }
            }

        }

    }

    private LinearLayout llRoot;
    /**
     * List order is display order, and it sets each row's "选项N" label.
     */
    private List<ViewHolder> holders = new ArrayList<ViewHolder>();
    private ViewHolder selectedHolder = null;
    private boolean isOpen;
    private InputMethodManager imm;
    private Notifications notification;
    private LoadImgsUtils utils;
    /**
     * Rebuilt on each publish; keys are image paths, so each photographed row gives one entry.
     */
    private Map<String, VoteItem> voteMap = new HashMap<String, VoteItem>();
    private long activityId = 0;
    /**
     * Holds the path of every row that currently shows a photo; it is checked against new picks to
     * refuse duplicates.
     */
    private List<String> paths = new ArrayList<String>();

    /**
     * Inflates one row, wires its three click targets, labels it by its position at the end of
     * holders, and appends it to holders; the caller must add the returned view to llRoot.
     */
    private View createItem() {
        final ViewHolder holder = new ViewHolder();
        View view = View.inflate(this, R.layout.item_voted_layout, null);
        holder.view = view;
        holder.rlTakePhoto = (RelativeLayout) view.findViewById(R.id.rl_take_photo);
        holder.itemValueTv = (TextView) view.findViewById(R.id.item_value_id);
        holder.contentEt = (EditText) view.findViewById(R.id.content_et_id);
        holder.rlBeTaken = (RelativeLayout) view.findViewById(R.id.rl_be_take);
        holder.photoIv = (ImageView) view.findViewById(R.id.photo);
        holder.cancleIv = (ImageView) view.findViewById(R.id.iv_cancel);
        holder.contentEt.setTypeface(MyApp.getFont());
        holder.rlTakePhoto.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The clicked view is mapped back to its row by identity, so the listener does not
                // need to capture this holder.
                ViewHolder h = getViewHolder(v);
                if (h != null) {
                    selectedHolder = h;
                    Intent intent = new Intent();
                    intent.setClass(PublishVoteItemActivity.this, LoaderImgActivity.class);
                    intent.putExtra("maxcount", 1);
                    // Request code 1; onActivityResult uses selectedHolder, not this code, to find
                    // the row.
                    startActivityForResult(intent, 1);
                }
            }
        });
        holder.photoIv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ViewHolder h = getViewHolder(v);
                if (h != null) {
                    selectedHolder = h;
                    Intent intent = new Intent();
                    intent.setClass(PublishVoteItemActivity.this, LoaderImgActivity.class);
                    intent.putExtra("maxcount", 1);
                    startActivityForResult(intent, 1);
                }
            }
        });
        holder.cancleIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewHolder h = getViewHolder(v);
                // removeHolder ignores null; renumbering afterwards closes the gap, so deleting
                // 选项2 of three turns the old 选项3 into 选项2.
                removeHolder(h);
                refreshViewHolder();
            }
        });
        int size = holders.size();
        holder.itemValueTv.setText("选项" + (size + 1));
        holders.add(holder);
        return view;
    }

    private class ViewHolder {
        public View view;
        public TextView itemValueTv;
        public EditText contentEt;
        public RelativeLayout rlTakePhoto;
        public RelativeLayout rlBeTaken;
        public ImageView photoIv;
        public ImageView cancleIv;
        public String filePath;
        public Bitmap bitmap;
    }

    /**
     * Linear search by reference against each row's photo, photo-area and cancel views; returns
     * null when no row owns v.
     */
    public ViewHolder getViewHolder(View v) {
        ViewHolder h = null;
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder vh = holders.get(i);
            if (vh.photoIv == v || vh.rlTakePhoto == v || vh.cancleIv == v) {
                h = vh;
                break;
            }
        }

        return h;
    }

    private void removeHolder(ViewHolder h) {
        if (h != null) {
            // The row leaves the layout, its bitmap is recycled, and its path is freed so the same
            // image can be picked again for another row.
            llRoot.removeView(h.view);
            if (h.bitmap != null && !h.bitmap.isRecycled()) {
                h.bitmap.recycle();
            }
            holders.remove(h);
            paths.remove(h.filePath);
        }
    }

    private void refreshViewHolder() {
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder h = holders.get(i);
            if (h != null) {
                h.itemValueTv.setText("选项" + (i + 1));
            }
        }
    }

    /**
     * Recycles every row bitmap and empties holders without removing views from the layout.
     */
    private void clearAll() {
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder h = holders.get(i);
            if (h.bitmap != null && !h.bitmap.isRecycled()) {
                h.bitmap.recycle();
            }
        }
        holders.clear();
    }

    /**
     * Rows without a photo are skipped even if they have text; one photographed row with a blank
     * description makes the whole call return false, leaving voteMap only partly filled.
     */
    private boolean setVotedItems() {
        voteMap.clear();
        for (int i = 0; i < holders.size(); i++) {
            ViewHolder h = holders.get(i);
            if (h.filePath != null && !h.filePath.trim().equals("")) {
                String path = h.filePath;
                String desc = h.contentEt.getEditableText().toString();
                if (desc == null || desc.trim().equals("")) {
                    return false;
                }
                VoteItem item = new VoteItem();
                item.setDesc(desc);
                voteMap.put(path, item);
            }

        }
        return true;

    }

    /**
     * Returns result code 1 with this class name in activityClass, so the caller can tell which
     * screen answered, and then closes.
     */
    private void setResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("activityClass", "PublishVoteItemActivity");
        intent.putExtras(bundle);
        this.setResult(1, intent);
        finish();
    }

    private void publishVoteItem() {
        if (activityId != 0) {
            int state = setVotedItems() == true ? 1 : 0;
            if (state == 0) {
                T.ShortToast("请填写投票选项描述");
                return;
            }
            // When every row lacks a photo, the descriptions pass but the map is empty, so this
            // prompt is shown instead.
            if (voteMap.size() < 1) {
                T.ShortToast("请设置投票选项");
                return;
            }
            // The progress notification is passed to the sender below, and the screen finishes at
            // once without waiting for the upload.
            notification.showCustomProgressNotify(MyApp.getContext(), "发布投票选项", R.drawable.logo2);
            HttpPostSender.getInstance().publishVoteItem("http://app.server.example/AppServer/activity/addVoteItem",
                    activityId, voteMap, notification);
            finish();
        }
    }
}
