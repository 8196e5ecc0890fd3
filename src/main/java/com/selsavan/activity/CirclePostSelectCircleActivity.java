/*
 * Lets the user pick circles of a community to post to. The launching Intent supplies the current
 * circle id, the community id and the ids already chosen, a request fetches the community's
 * circles, and the list shows them with checkboxes. The current circle is taken out of the fetched
 * list before it reaches the adapter. The adapter, built with the earlier ids, reports the
 * selection, while the activity keeps only a tap counter for the confirm label. Confirm returns
 * result code 1 with the chosen ids and head icons; the back button finishes without setting a
 * result.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.SelectCircleAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.model.SelectCircleModel;
import com.selsavan.tools.T;
import com.selsavan.widgets.SelsaVanTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 发布帖子选择要发送的圈
 *
 */
public class CirclePostSelectCircleActivity extends BaseActivity{
    private CheckBox cb_select;
    private List<SelectCircleModel> list; // listview的dataSet
    private SelectCircleAdapter adapter;  // listview的adapter
    private SelsaVanTextView activity_head_confirm; // 确定button
    /**
     * Starts at 0 and changes only on row taps in this screen.
     */
    private int count; // 选中的圈
    private ListView select_circle_lv; // 选择圈的listview
    private long community_id;

    /**
     * Filled from the ids extra and passed to the adapter constructor.
     */
    private List<Long> selectedCirclesIds = new ArrayList<Long>(); //已经选中过的id
    /**
     * Taken out of the fetched list by removeElem; 0 when the extra is missing.
     */
    private long circleId = 0; // 本圈的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_select_circle);
        circleId = getIntent().getLongExtra("circleid", 0);
        community_id = getIntent().getLongExtra("community_id", 0);
        // The extra is read as an Object array and each element is cast to Long; the list is
        // cleared first, then refilled.
        Object [] ids = (Object[]) getIntent().getSerializableExtra("ids");

        selectedCirclesIds.clear();
        if (ids != null && ids.length > 0) {
            for (int i = 0, len = ids.length; i < len; i++) {
                selectedCirclesIds.add((Long) ids[i]);
            }
        }

        // Order matters: initView finds the confirm button that row taps update, and initListView
        // creates the adapter before the request callback calls setDatas on it.
        initView();
        initListView();
        post();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化控件和监听
     */
    private void initView() {

        findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        activity_head_confirm = (SelsaVanTextView) findViewById(R.id.activity_head_confirm);
        activity_head_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CirclePostSelectCircleActivity.this.setResult();
            }
        });
    }

    /**
     * 初始化选择圈的listview
     */
    private void initListView() {
        select_circle_lv = (ListView) findViewById(R.id.select_circle_lv);
        adapter = new SelectCircleAdapter(this, selectedCirclesIds);
        select_circle_lv.setAdapter(adapter);
        select_circle_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The row's checkbox is toggled here and count follows it; at 0 the label is plain
                // and grey, otherwise it shows the number, e.g. taps on two different rows give
                // (2), and tapping one of them again gives (1).
                cb_select = (CheckBox) view.findViewById(R.id.cb_select);
                if (cb_select.isChecked()) {
                    cb_select.setChecked(false);
                    count--;
                    if (count == 0) {
                        activity_head_confirm.setTextColor(getResources().getColor(R.color.font_color2));
                        activity_head_confirm.setText("确定");
                    } else {
                        activity_head_confirm.setText("确定(" + count + ")");
                    }
                } else {
                    cb_select.setChecked(true);
                    count++;
                    if (count == 1) {
                        activity_head_confirm.setTextColor(getResources().getColor(R.color.deep_bule_color));
                        activity_head_confirm.setText("确定("+ count + ")");
                    } else {
                        activity_head_confirm.setText("确定("+ count + ")");
                    }
                }
            }
        });
    }

    private void setResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("activityClass", "CirclePostSelectCircleActivity");
        // The selection comes from the adapter's map, not from count; if the map is null, the id
        // array stays null and the icon list stays empty, and both are still put in the bundle.
        Map<Long, SelectCircleModel> models = adapter.getSelectedCircle();
        ArrayList<String> SelectedIcons = new ArrayList<String>();
        long [] selectedIds = null;
        if (models != null) {
            selectedIds= new long[models.size()];
            int i = 0;
            Iterator<SelectCircleModel> iter = models.values().iterator();
            while (iter.hasNext()) {
                SelectCircleModel model = iter.next();
                // Id and icon are added in the same pass, so position i in each refers to the same
                // circle.
                selectedIds[i] = model.getCircle_id();
                SelectedIcons.add(model.getHeadicon());
                i++;
            }
        }
        bundle.putLongArray("cirlceid", selectedIds);
        bundle.putStringArrayList("circlepic", SelectedIcons);
        intent.putExtras(bundle);
        setResult(1, intent);
        finish();
    }

    /**
     * Removes the first model whose circle id matches, and does nothing for a null list or no
     * match; the match is removed after the loop ends, so the loop never runs over a changed list.
     */
    private void removeElem(List<SelectCircleModel> models, long id) {
        if (models != null) {
            SelectCircleModel tmp = null;
            for (int index = 0; index < models.size(); index++) {
                SelectCircleModel model = models.get(index);
                if (model.getCircle_id() == id) {
                    tmp = model;
                    break;
                }
            }
            if (tmp != null) {
                models.remove(tmp);
            }
        }
    }

    private void post() {
        AjaxParams params = new AjaxParams();
        // Sent as a string; "0" when no community_id extra was given.
        params.put("community_id", community_id + "");

        MyApp.getApiClient().post("http://api.example/AppServer/circle/getCirclesInJoinCommunity", params, new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String result) {
                JSONObject jsonResult = JSON.parseObject(result);
                int code = jsonResult.getIntValue("code");
                // Code 0 means success: data is parsed into models, the current circle is dropped,
                // and the list goes to the adapter; any other code shows the server's msg as a
                // short toast.
                if (code == 0) {
                    String data = jsonResult.getString("data");
                    list = JSON.parseArray(data, SelectCircleModel.class);
                    removeElem(list, circleId);
                    adapter.setDatas(list);
                } else {
                    String msg = jsonResult.getString("msg");
                    T.ShortToast(msg);
                }
            }
        });
    }
}
