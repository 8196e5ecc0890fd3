/*
 * Shows one picture whose source is chosen by a type code. newInstance stores the type and its
 * payload in the arguments Bundle, and onCreateView reads them back: 0 is a drawable resource id,
 * 1 is a local file path decoded through LoadImgsUtils, and 2 is a URL shown through
 * MyApp.getCCBmp(). A click is forwarded to MainActivity or CircleDetailActivity, and any other
 * host ignores it.
 */
package com.selsavan.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selsavan.R;
import com.selsavan.activity.CircleDetailActivity;
import com.selsavan.activity.MainActivity;
import com.selsavan.app.MyApp;
import com.selsavan.interfaces.ImgCallBack;
import com.selsavan.tools.LoadImgsUtils;

public class PictureFragment extends Fragment {

    private int resId;
    private int type;
    private String filePath;
    private String imgUrl;
    private ImageView picIv;
    private LoadImgsUtils utils;

    private Bitmap picBitmap = null;

    /**
     * obj must be an Integer for type 0 and a String for types 1 and 2, or the cast throws
     * ClassCastException; for any other type only "type" is stored and onCreateView sets no image.
     */
    public static final PictureFragment newInstance(int type, Object obj) {

        PictureFragment f = new PictureFragment();
        Bundle bd = new Bundle();
        bd.putInt("type", type);
        if (type == 0) {
            bd.putInt("id", (Integer) obj);
        } else if (type == 1) {
            bd.putString("path", (String) obj);
        } else if (type == 2) {
            bd.putString("url", (String) obj);
        }
        f.setArguments(bd);
        return f;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_picture_fragment, container, false);

        picIv = (ImageView) view.findViewById(R.id.pic_iv);
        // A missing "type" reads as 0, and then a missing "id" reads as resource id 0.
        type = getArguments().getInt("type", 0);
        if (type == 0) {
            resId = getArguments().getInt("id", 0);
            picIv.setImageResource(resId);
        } else if (type == 1) {
            // picBitmap is kept on the fragment instance, so when the view is created again the
            // decoded bitmap is reused instead of decoding the file again.
            if (picBitmap != null) {
                picIv.setImageBitmap(picBitmap);
            } else {
                filePath = getArguments().getString("path");
                utils = new LoadImgsUtils(getActivity());
                utils.imgExcute(picIv, new ImgCallBack() {
                    public void resultImgCall(ImageView imageView, Bitmap bitmap, String filePath) {

                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            // Cached only on success, so a failed decode is tried again the next
                            // time the view is created.
                            picBitmap = bitmap;
                        }

                    }
                }, 800, 800, filePath);
            }
        } else if (type == 2) {
            imgUrl = getArguments().getString("url");
            MyApp.getCCBmp().display(picIv, imgUrl);
        }

        picIv.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                Activity activity = getActivity();
                // Both host checks fail for any other activity, including a null one once the
                // fragment is detached, so the click then does nothing.
                if (activity instanceof MainActivity) {
                    ((MainActivity) (activity)).jumpCommunityNewsInfo();
                } else if (activity instanceof CircleDetailActivity) {
                    ((CircleDetailActivity) activity).jumpToPhotoDetail();
                }

            }
        });

        return view;
    }

    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Null until a type 1 view has been created and its cached bitmap was empty.
     */
    public String getFilePath() {
        return filePath;
    }

}
