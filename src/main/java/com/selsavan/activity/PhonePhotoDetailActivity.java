/*
 * Shows the photo paths passed in the "pics" extra as a swipeable pager, with one
 * PhonePhotoFragment per path, and lets the user toggle each photo's selection with a shared check
 * icon. The toggle handler and the page listener share curNum, the fragments list, the running
 * count and the list of deselected paths. The confirm button returns result code 1 with only the
 * deselected paths under "imgs". The back icon finishes without a result. The activity is added to
 * AppManager on create and finished through it on destroy.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsavan.R;
import com.selsavan.adapter.FragmentViewPagerAdapter;
import com.selsavan.app.AppManager;
import com.selsavan.fragment.PhonePhotoFragment;
import com.selsavan.tools.LoadImgsUtils;
import com.selsavan.widgets.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

public class PhonePhotoDetailActivity extends EmBaseActivity {

    private ImageView selectedIv;
    /**
     * Equals the number of pages, and serves as the total in the "n/total" title.
     */
    private int maxNum = 0;
    private TextView titleTv;
    /**
     * Starts equal to the page count. Each toggle moves it by one.
     */
    private int beSelectCount = 0; // 已经选择的图片个数
    private TextView btnSureTv;
    private HackyViewPager viewPager;
    private FragmentViewPagerAdapter rcAdapter;
    /**
     * Index of the visible page. onPageSelected keeps it current, and the toggle uses it to pick
     * the fragment to act on.
     */
    private int curNum = 0;
    private List<String> filePaths = new ArrayList<String>();
    /**
     * The result carries this list rather than the selected paths.
     */
    private ArrayList<String> unselectedFilePaths = new ArrayList<String>(); // 不选的照片路径
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    private LoadImgsUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.layout_phone_photo_detail_activity);
        findViewById(R.id.rl_back_icon).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        finish();
                    }
                });

        findViewById(R.id.btn_sure_id).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        setResult();
                    }
                });

        viewPager = (HackyViewPager) findViewById(R.id.viewPager);

        titleTv = (TextView) findViewById(R.id.activity_title_id);
        btnSureTv = (TextView) findViewById(R.id.btn_sure_tv);

        selectedIv = (ImageView) findViewById(R.id.selected_iv_id);
        selectedIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // fragments is index-aligned with pager positions, so curNum addresses the photo
                // on screen.
                PhonePhotoFragment fragment = (PhonePhotoFragment) fragments.get(curNum);

                if (fragment != null) {

                    // Deselecting records the path and reselecting removes one occurrence of it.
                    // With 3 photos, deselecting page 2 gives count 2 and list [p2]; reselecting
                    // it gives count 3 and an empty list.
                    if (fragment.isSelect()) {

                        String filePath = fragment.getFilePath();
                        if (filePath != null) {
                            unselectedFilePaths.add(filePath);
                        }
                        beSelectCount--;
                        selectedIv.setImageResource(R.drawable.picture_unselected);
                        fragment.setSelect(false);
                    } else {

                        String filePath = fragment.getFilePath();
                        if (filePath != null) {
                            unselectedFilePaths.remove(filePath);
                        }
                        beSelectCount++;
                        selectedIv.setImageResource(R.drawable.pictures_selected);
                        fragment.setSelect(true);
                    }

                    btnSureTv.setText("确定( " + beSelectCount + " )");
                }
            }
        });

        utils = new LoadImgsUtils(this);
        // If the extra is missing or empty, filePaths stays empty, so there are no fragments,
        // maxNum is 0 and the title reads "1/0".
        ArrayList<String> pics = getIntent()
                .getStringArrayListExtra("pics");
        if (pics != null && pics.size() > 0) {

            filePaths.clear();
            filePaths.addAll(pics);
        }
        fragments.clear();
        for (int i = 0; i < filePaths.size(); i++) {

            PhonePhotoFragment fragment = new PhonePhotoFragment(filePaths.get(i), utils);
            fragments.add(fragment);
        }
        maxNum = fragments.size();
        beSelectCount = fragments.size();
        rcAdapter = new FragmentViewPagerAdapter(
                getSupportFragmentManager(), viewPager, fragments);
        viewPager.setAdapter(rcAdapter);
        viewPager
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {

                    }

                    @Override
                    public void onPageSelected(int pos) {

                        curNum = pos;
                        // Positions are zero-based, so page 0 of 5 shows "1/5".
                        String content = (pos + 1) + "/" + maxNum;
                        titleTv.setText(content);
                        PhonePhotoFragment fragment = (PhonePhotoFragment) fragments.get(curNum);
                        if (fragment != null) {

                            // One ImageView serves every page, so its image must be reset from the
                            // new fragment's state on each page change.
                            if (fragment.isSelect()) {
                                selectedIv.setImageResource(R.drawable.pictures_selected);
                            } else {
                                selectedIv.setImageResource(R.drawable.picture_unselected);
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int arg0) {

                    }
                });

        // The page listener is attached after the adapter, so the first page's title and the
        // button label are set here directly.
        String content = (1) + "/" + maxNum;
        titleTv.setText(content);
        curNum = 0;
        btnSureTv.setText("确定( " + beSelectCount + " )");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
    }


    /**
     * The result code is the literal 1, and "activityClass" names this screen so a shared result
     * handler can tell where the data came from.
     */
    private void setResult() {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("activityClass", "PhonePhotoDetailActivity");
        bundle.putStringArrayList("imgs", unselectedFilePaths);
        intent.putExtras(bundle);

        setResult(1, intent);
        finish();
    }
}
