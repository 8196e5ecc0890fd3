/*
 * Shows one image in a zoomable PhotoView and loads it in one of two ways, chosen by type. When
 * type is 2, which is the default and the value the id constructor leaves in place, a small
 * preview shows under a progress bar while MyApp.getCCBmp() loads the full image, and both are
 * hidden once that load reports success. Any other type decodes imgUrl through LoadImgsUtils and
 * keeps the bitmap so onDestroy can recycle it. A tap on the image either has
 * CircleBackgroudPreviewActivity set its result or finishes the activity given to the constructor.
 */
package com.selsavan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cc.frame.interfaces.DownloadBmpCompleteNotify;

import com.selsavan.R;
import com.selsavan.activity.CircleBackgroudPreviewActivity;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.uk.photoview.PhotoView;
import com.selsavan.uk.photoview.PhotoViewAttacher;

public class PhotoFragment extends Fragment {

    /**
     * Set only by the LoadImgsUtils path; the MyApp.getCCBmp() path never fills it, so onDestroy
     * recycles only bitmaps decoded here.
     */
    private Bitmap imgBitmap;

    /**
     * Defaults to 2, so a fragment built with the id constructor always takes the MyApp.getCCBmp()
     * path.
     */
    private int type = 2;
    private String smallImgUrl;
    private String imgUrl;

    //点击图片，关闭当前activity
    private Activity activity;
    /**
     * Set only by the second constructor; getPhotoId returns 0 for fragments built with the type
     * constructor.
     */
    private long id;
    private PhotoView picIv;
    private ImageView smllImgIv;

    private ProgressBar pbProgress;
    private LoadImgsUtils utils;

    /**
     * All values live in fields, not in the arguments Bundle, so they exist only on this instance.
     */
    public PhotoFragment(int type, String smallImgUrl, String imgUrl, Activity activity) {
        super();
        this.type = type;
        this.smallImgUrl = smallImgUrl;
        this.imgUrl = imgUrl;
        this.activity = activity;
    }

    public PhotoFragment(long id, String smallImgUrl, String imgUrl, Activity activity) {
        super();
        this.id = id;
        this.smallImgUrl = smallImgUrl;
        this.imgUrl = imgUrl;
        this.activity = activity;

    }

    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_photo_fragment, container, false);

        smllImgIv = (ImageView) view.findViewById(R.id.small_img_id);

        picIv = (PhotoView) view.findViewById(R.id.big_img_id);

        pbProgress = (ProgressBar) view.findViewById(R.id.pb_progress);

        // Type 2 shows the preview image first and swaps in the full image only after its download
        // finishes.
        if (type == 2) {
            if (smallImgUrl != null && !smallImgUrl.isEmpty()) {
                MyApp.getCCBmp().display(smllImgIv, smallImgUrl);
            }
            pbProgress.setVisibility(View.VISIBLE);
            if (imgUrl != null && !(imgUrl.isEmpty())) {
                MyApp.getCCBmp().display(picIv, imgUrl, new DownloadBmpCompleteNotify() {

                    public void onComplete(boolean isSuccess) {

                        // On a failed download nothing changes, so the progress bar and preview
                        // stay on screen and picIv keeps its layout visibility.
                        if (isSuccess) {
                            pbProgress.setVisibility(View.GONE);
                            smllImgIv.setVisibility(View.GONE);
                            picIv.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        } else {
            // This path has no preview or progress step; picIv is made visible only when there is
            // a URL to load.
            pbProgress.setVisibility(View.GONE);
            smllImgIv.setVisibility(View.GONE);
            utils = new LoadImgsUtils(getActivity());
            if (imgUrl != null && !(imgUrl.isEmpty())) {
                picIv.setVisibility(View.VISIBLE);
                utils.imgExcute(picIv, new ImgCallBack() {

                    public void resultImgCall(ImageView imageView, Bitmap bitmap, String filePath) {
                        // A null result leaves picIv without an image and imgBitmap unchanged.
                        if (bitmap != null) {
                            imgBitmap = bitmap;
                            imageView.setImageBitmap(imgBitmap);
                        }
                    }
                }, 1000, 1000, imgUrl);
            }

        }

        picIv.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {

            public void onViewTap(View view, float x, float y) {

                // The preview activity decides for itself what a tap does; any other host is
                // simply finished, so activity must not be null here.
                if (activity instanceof CircleBackgroudPreviewActivity) {
                    //设置选择过的背景
                    ((CircleBackgroudPreviewActivity) activity).setResult();
                } else {
                    activity.finish();
                }

            }
        });

        return view;
    }

    /**
     * 获取当前photo的id编号
     */
    public long getPhotoId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getType() {
        return type;
    }

    public void onDestroy() {
        super.onDestroy();
        // The view's reference is cleared before recycling so it never draws a recycled bitmap;
        // the isRecycled check lets a second call pass without recycling again.
        if (imgBitmap != null && !imgBitmap.isRecycled()) {
            picIv.setImageBitmap(null);
            imgBitmap.recycle();
        }
        imgBitmap = null;

    }

}
