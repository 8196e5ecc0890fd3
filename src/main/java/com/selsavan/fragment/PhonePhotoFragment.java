/*
 * Shows one image file. It passes the file path and 800 by 800 to LoadImgsUtils.imgExcute and puts
 * the returned Bitmap into pic_iv. The fragment keeps the last Bitmap it displayed and recycles it
 * when a newer one arrives or in onDestroy. isSelect, true by default, and filePath are plain
 * state exposed through getters and setters.
 */
package com.selsavan.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsavan.R;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.tools.LoadImgsUtils;

public class PhonePhotoFragment extends Fragment {

    private boolean isSelect = true;
    private String filePath;
    private LoadImgsUtils utils;
    private Bitmap bitmap;
    private ImageView picIv;

    public PhonePhotoFragment(String filePath, LoadImgsUtils utils) {
        this.filePath = filePath;
        this.utils = utils;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_picture_fragment, container, false);
        picIv = (ImageView) view.findViewById(R.id.pic_iv);
        utils.imgExcute(picIv, new ImgCallBack() {
            @Override
            public void resultImgCall(ImageView imageView, Bitmap bitmap, String filePath) {
                // A null result is ignored, so the view and the kept Bitmap stay as they were.
                if (bitmap != null) {
                    imageView.setImageBitmap(bitmap);
                    // The old Bitmap is recycled only after the view has been given the new one,
                    // so the view never draws a recycled Bitmap.
                    if (PhonePhotoFragment.this.bitmap != null && !PhonePhotoFragment.this.bitmap.isRecycled()) {
                        PhonePhotoFragment.this.bitmap.recycle();
                    }
                    PhonePhotoFragment.this.bitmap = bitmap;
                }
            }
        }, 800, 800, filePath);
        return view;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    @Override
    public void onDestroy() {
        // The isRecycled check skips a Bitmap that was already recycled. Clearing the field
        // afterwards leaves no reference to a recycled Bitmap.
        boolean isNecessary = bitmap != null && !bitmap.isRecycled();
        if (isNecessary) {
            bitmap.recycle();
        }
        bitmap = null;
        super.onDestroy();
    }

}
