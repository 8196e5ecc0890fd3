/*
 * Lets the user compose a photo post from a text field, a grid of up to nine picked image paths
 * and, for circle posts, a bar listing extra target circles. The image and circle pickers are
 * started through the host activity, which receives their results. The public methods addPics and
 * setSelectedCircles take picked data back and update filePaths or the circle lists and the grid
 * sizes. postPhotoPost checks the input, derives the post mode and target ids from type and
 * post_random, and hands everything to HttpPostSender. It reports the outcome through the caller's
 * listener on the UI thread.
 */
package com.selsavan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.selsavan.R;
import com.selsavan.activity.CirclePostSelectCircleActivity;
import com.selsavan.activity.LoaderImgActivity;
import com.selsavan.adapter.GVSelectedPhotoAdapter;
import com.selsavan.adapter.GVselectCircleAdapter;
import com.selsavan.dialog.LoadProgressDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.tools.DensityUtil;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.util.HttpPostSender;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PostPhotoFragment extends Fragment {
    private View view;

    /**
     * Adapter for the photo grid; it also holds a path-to-Bitmap map that the removal callback and
     * clearAll prune.
     */
    private GVSelectedPhotoAdapter adapter;
    private RelativeLayout rlAdd;

    private View photo_bottom;
    private TextView circle_name;
    private GridView gv_circle_icons;
    private GVselectCircleAdapter gvadapter;
    /**
     * Icon paths and ids of the circles chosen in the circle picker, refilled together by
     * setSelectedCircles; slectedCircles is sent to the picker as the current selection and
     * appended to the target id list in postPhotoPost.
     */
    private List<String> selectedCirclesIcon = new ArrayList<>();
    private List<Long> slectedCircles = new ArrayList<>();

    private GridView gv_photo;
    private EditText et_photo;
    /**
     * Post kind: "news" and "dynamicphoto" hide the circle bar and select fixed post modes, while
     * the default "other" falls back to post_random.
     */
    private String type = "other";
    /**
     * Paths of the picked images in display order; GvAddImage asks the picker for at most 9 minus
     * its size.
     */
    private List<String> filePaths = new ArrayList<>();

    private LoadImgsUtils utils;

    private String circleName = "";
    private int post_random;
    private long community_id;
    private long assgin_id;

    private LoadProgressDialog dialog;

    /**
     * Used for circle posts: assgin_id goes to the circle picker as "circleid" and heads the
     * target id list, circleName labels the bottom bar, and post_random decides between mode 1 and
     * extra circle selection.
     */
    public PostPhotoFragment(long assgin_id, String circleName, int post_random, long community_id) {
        this.assgin_id = assgin_id;
        this.circleName = circleName;
        this.post_random = post_random;
        this.community_id = community_id;
    }

    /**
     * Used for typed posts; post_random and assgin_id keep their default 0, so any type other than
     * "news" or "dynamicphoto" behaves like a circle post with extra circle selection.
     */
    public PostPhotoFragment(String type, long community_id) {
        this.type = type;
        this.community_id = community_id;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_circle_post_photo_fragment, container, false);
        utils = new LoadImgsUtils(getActivity());

        // A non-error result from the progress dialog's listener finishes the host activity.
        dialog = new LoadProgressDialog(getActivity());
        dialog.setListener(new SelsaVanMsgListener() {
            @Override
            public void retuenResult(Object obj, boolean isError) {
                if (!isError) {
                    if (PostPhotoFragment.this != null && PostPhotoFragment.this.getActivity() != null) {
                        PostPhotoFragment.this.getActivity().finish();
                    }
                }
            }
        });
        init();
        return view;
    }

    private void init() {
        et_photo = (EditText) view.findViewById(R.id.et_photo);
        gv_photo = (GridView) view.findViewById(R.id.gv_photo);
        // Called with the path of a photo the user removes: the path leaves filePaths, the grid is
        // resized (or swapped back to the add button when empty), and the bitmap for that path is
        // dropped from the adapter's map.
        adapter = new GVSelectedPhotoAdapter(getActivity(), utils, new SelsaVanMsgListener() {
            @Override
            public void retuenResult(Object obj, boolean isError) {
                String filePath = (String) obj;
                filePaths.remove(filePath);
                setFilePath(filePaths);

                Map<String, Bitmap> bitmaps = adapter.getBitmaps();
                if (bitmaps.containsKey(filePath)) {
                    Bitmap bitmap = bitmaps.get(filePath);
                    bitmaps.remove(filePath);
                    if (bitmap != null && !bitmap.isRecycled()) {
                    }
                }

            }
        });
        gv_photo.setAdapter(adapter);
        rlAdd = (RelativeLayout) view.findViewById(R.id.rl_added);
        rlAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GvAddImage();
            }
        });

        // Starts with no photos: the grid stays hidden and the add button shown until setFilePath
        // receives paths.
        gv_photo.setVisibility(View.GONE);
        rlAdd.setVisibility(View.VISIBLE);
        setBottomView();
    }

    private void setBottomView() {
        photo_bottom = view.findViewById(R.id.ll_bottom);
        // No circle bar for "news" and "dynamicphoto"; for other types it appears only when
        // post_random is 0, and only then are circle_name, gv_circle_icons and gvadapter created,
        // which setSelectedCircles later relies on.
        if (type.equals("news") || type.equals("dynamicphoto")) {
            photo_bottom.setVisibility(View.GONE);
        } else {
            if (post_random == 0) {
                photo_bottom.setVisibility(View.VISIBLE);
                circle_name = (TextView) photo_bottom.findViewById(R.id.circle_name);
                circle_name.setText(circleName);
                gv_circle_icons = (GridView) photo_bottom.findViewById(R.id.gv_circle_icon);
                photo_bottom.findViewById(R.id.rl_select_circle).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), CirclePostSelectCircleActivity.class);
                        intent.putExtra("circleid", assgin_id);
                        // toArray yields an Object[] of Long, passed as a Serializable extra
                        // holding the current selection.
                        intent.putExtra("ids", (Serializable) slectedCircles.toArray());
                        intent.putExtra("community_id", community_id);
                        // Started through the activity, so the result arrives in the activity's
                        // onActivityResult, not this fragment's; the image picker uses the same
                        // request code 1.
                        getActivity().startActivityForResult(intent, 1);
                    }
                });

                gvadapter = new GVselectCircleAdapter(getActivity(), selectedCirclesIcon);
                gv_circle_icons.setAdapter(gvadapter);

            } else {
                photo_bottom.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Opens the image picker without cropping, limited to the remaining slots: with 3 photos
     * picked, maxcount is 9 - 3 = 6.
     */
    private void GvAddImage() {
        Intent intent = new Intent();
        intent.setClass(getActivity(), LoaderImgActivity.class);
        intent.putExtra("iscut", false);
        intent.putExtra("maxcount", 9 - filePaths.size());
        getActivity().startActivityForResult(intent, 1);
    }

    /**
     * Stores the list, switches between the grid and the add button, and sizes the grid for four
     * columns with 4 dp gaps.
     */
    private void setFilePath(List<String> filesPath) {
        if (filesPath != null) {
            filePaths = filesPath;

            // A single blank path counts as no photos: the list is emptied and the add button
            // shown.
            if (filePaths.size() == 1 && filePaths.get(0).trim().equals("")) {
                gv_photo.setVisibility(View.GONE);
                rlAdd.setVisibility(View.VISIBLE);

                filePaths.clear();
            } else {
                if (filePaths.size() > 0) {
                    gv_photo.setVisibility(View.VISIBLE);
                    rlAdd.setVisibility(View.GONE);
                } else {
                    gv_photo.setVisibility(View.GONE);
                    rlAdd.setVisibility(View.VISIBLE);
                }
            }

            int num = filePaths.size();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            float h = getResources().getDimension(R.dimen.show_pic_size);
            float w = getResources().getDimension(R.dimen.show_pic_size);

            float height = 0;
            // Rows by count: 0–3 paths give one row, 4–7 give two rows with one 4 dp gap, and any
            // larger count gives three rows with two gaps; for example, 5 photos give a height of
            // 2h + 4 dp.
            if (num >= 0 && num < 4) {
                height = h;
            } else if (num >= 4 && num < 8) {
                height = h * 2 + DensityUtil.dip2px(getActivity(), 4);
            } else {
                height = h * 3 + DensityUtil.dip2px(getActivity(), 4) * 2;
            }

            // The width fits four cells and three gaps whatever the count.
            params.width = (int) (w * 4 + DensityUtil.dip2px(getActivity(), 4) * 3);
            params.height = (int) height;
            gv_photo.setLayoutParams(params);
            gv_photo.setNumColumns(4);
            // The adapter receives the list object passed in, which is filePaths itself when
            // called from addPics or the removal callback.
            adapter.setDatas(filesPath);
        }
    }

    /**
     * Sizes the selected-circle icon grid with 2 dp gaps: up to five icons sit in one row with as
     * many columns; larger counts use six columns and as many rows as needed.
     */
    private void setGridViewHeight(List<String> filePaths) {
        if (filePaths != null) {
            int len = filePaths.size();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            float size = getResources().getDimension(R.dimen.select_circle_pic_size);
            float paddingwidth = DensityUtil.dip2px(getActivity(), 2);
            float width = 0;
            float height = 0;
            // For example, 3 icons give 3 columns and a width of 3·size plus 2 gaps; 8 icons give
            // 8 / 6 + 1 = 2 rows, a height of 2·size plus one gap, and a width fixed at six icons
            // plus five gaps.
            if (len > 0 && len < 6) {
                width = size * len + (len - 1) * paddingwidth;
                height = size;
                gv_circle_icons.setNumColumns(len);
            } else {
                // Ceiling division of len by six.
                int level = 0;
                if (len % 6 != 0) {
                    level = len / 6 + 1;
                } else {
                    level = len / 6;
                }

                width = size * 6 + 5 * paddingwidth;
                height = level * size + (level - 1) * paddingwidth;
                gv_circle_icons.setNumColumns(6);
            }

            params.width = (int) width;
            params.height = (int) height;
            gv_circle_icons.setLayoutParams(params);
            gvadapter.setData(filePaths);
        }
    }


    /**
     * Appends picked paths after the existing ones; null or empty input leaves everything
     * unchanged.
     */
    public void addPics(List<String> pics) {
        if (pics != null && pics.size() > 0) {
            filePaths.addAll(pics);
            setFilePath(filePaths);
        }
    }
    /**
     * Recycles every cached bitmap not yet recycled and empties the map; recycled bitmaps can no
     * longer be drawn, so the grid must not show them afterwards.
     */
    public void clearAll() {
        Map<String, Bitmap> bitmaps = adapter.getBitmaps();
        for (Bitmap bitmap : bitmaps.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        bitmaps.clear();

    }

    /**
     * Replaces the circle selection: null or empty ids clear both lists and ignore icons;
     * otherwise the icons and ids are stored as given. Either way the icon grid is resized.
     */
    public void setSelectedCircles(long[] ids, ArrayList<String> icons) {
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

    public void postPhotoPost(String address, final SelsaVanMsgListener listener) {
        // Removes one empty path, if present, so it is not uploaded.
        filePaths.remove("");

        // Photo-only dynamic posts need at least one image; otherwise a prompt asking for photos
        // is returned as an error and nothing is sent.
        if (type.equals("dynamicphoto") && filePaths.size() == 0) {
            String msg = "请添加相片";
            if (listener != null){
                listener.retuenResult(msg,true);
            }

        } else {
            String content = et_photo.getEditableText().toString();
            // Text is required for every type; blank content is reported as an error in the final
            // else branch.
            if (content != null && !content.trim().equals("")) {
                long assginId = 0;
                int postRandom = 0;
                String string_ids = "";
                // Mode mapping: "news" sends mode 3 with community_id as the assign id;
                // "dynamicphoto" sends 2 with 0; other types send 1 with assgin_id when
                // post_random is 1, and otherwise 0 with a JSON id list in string_ids.
                if (type.equals("news")) {
                    postRandom = 3;
                    assginId = community_id;
                } else if (type.equals("dynamicphoto")) {
                    postRandom = 2;
                    assginId = 0;
                } else {
                    if (post_random == 1) {
                        postRandom = 1;
                        assginId = assgin_id;
                    } else {
                        postRandom = 0;
                        // assgin_id comes first, then the chosen circles: assgin_id 5 with chosen
                        // 7 and 9 gives "[5,7,9]"; since the list always holds assgin_id,
                        // string_ids is always set on this path.
                        List<Long> ids = new ArrayList<>();
                        ids.add(assgin_id);
                        ids.addAll(slectedCircles);
                        String ids_json = JSON.toJSONString(ids);
                        if (ids.size() > 0) {
                            string_ids = ids_json;
                        }
                    }

                }

                // The progress dialog appears only when images are uploaded; text-only posts show
                // no dialog.
                if (filePaths.size() != 0) {
                    dialog.setMessage("正在发布相片...");
                    dialog.show();
                }

                HttpPostSender.getInstance().publishPhoto(filePaths, 1000, 1000, postRandom, string_ids, assginId, content, new SelsaVanMsgListener() {
                    @Override
                    public void retuenResult(final Object obj, final boolean isError) {
                        final Activity activity = getActivity();
                        if (activity != null) {
                            // The result is handled on the UI thread because it dismisses the
                            // dialog and the caller's listener may touch views; once the fragment
                            // is detached, getActivity() is null and the result is dropped.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    if (!isError) {
                                        if (listener != null) {
                                            // Success passes an empty string with isError false;
                                            // failure forwards obj as the message.
                                            listener.retuenResult("", false);
                                        }

                                    } else {
                                        String msg = (String) obj;
                                        if (listener != null){
                                            listener.retuenResult(msg,true);
                                        }

                                    }
                                }
                            });
                        }

                    }
                });
            } else {
                String msg = "请填写内容";
                if (listener != null) {
                    listener.retuenResult(msg, true);
                }
            }
        }
    }
}
