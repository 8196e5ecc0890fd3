/*
 * Shows a searchable, paged list of the members of one circle, whose id comes in the launching
 * intent as "circle_id" (0 if absent). Each edit to the search box stores the trimmed text in key
 * and, when it is non-empty, starts a fresh first-page request; pulling up asks for the next page
 * and appends it. Both requests share key, page and memberList, and memberList is the same list
 * object the adapter reads, so clearing or appending to it changes the rows directly. A response
 * whose key no longer matches the current text is dropped. Tapping a member hands it and the
 * circle id to AttornSearchCircleActivity and closes this screen.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.model.CircleMemberModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.widgets.CircularImage;

import java.io.Serializable;
import java.util.List;

public class SearchAttronMemberActivity extends BaseActivity implements View.OnClickListener {

    private XListView xlvMember;
    private EditText et_search_member;
    private MyListViewAdapter adapter;
    private String key;
    /**
     * The list from the latest first-page response, grown in place by load-more; the adapter holds
     * this same reference after setMemberList.
     */
    private List<CircleMemberModel> memberList;
    /**
     * Index of the next page to ask for: reset to 0 by a new search and advanced only when a
     * response holds a full page.
     */
    private int page;
    /**
     * Page size sent to the server, and also the threshold that decides whether another page may
     * exist.
     */
    private int pagecount = 20;
    private View selectorView;
    private int selectorMemberPosition;
    private long circle_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_attron_member);
        circle_id = getIntent().getLongExtra("circle_id",0);
        init();
    }

    private void init() {
        initView();
    }

    private void initView() {
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        cancel.setOnClickListener(this);
        ImageView iv_clean = (ImageView) findViewById(R.id.iv_clean);
        iv_clean.setOnClickListener(this);
        et_search_member = (EditText) findViewById(R.id.et_search_member);
        SearchingTextWatcher search = new SearchingTextWatcher();
        et_search_member.addTextChangedListener(search);
        initLV();
    }

    private void initLV() {
        xlvMember = (XListView) findViewById(R.id.xlv_show_member);
        adapter = new MyListViewAdapter();
        xlvMember.setAdapter(adapter);
        // Load-more starts off and is switched on only after a first page comes back full.
        xlvMember.setPullRefreshEnable(true);
        xlvMember.setPullLoadEnable(false);
        xlvMember.setAutoLoadEnable(true);
        xlvMember.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // With no search term there is nothing to reload, so the spinner is just stopped.
                if (key == null || key.equals("")) {
                    xlvMember.stopRefresh();
                } else {
                    requestSearchMemberData();
                }
            }

            @Override
            public void onLoadMore() {
                if (key == null || key.equals("")) {
                    xlvMember.stopLoadMore();
                } else {
                    loadMoreSearchMemberData();
                }
            }
        });
        xlvMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// A tap on the header or footer gives a position outside the data range, and is
            	// ignored.
            	if (memberList == null || position - 1 < 0 || position - 1 >= memberList.size()) {
            		return;
            	}
            	Intent intent = new Intent(SearchAttronMemberActivity.this , AttornSearchCircleActivity.class);
            	Bundle bundle = new Bundle();
            	// position is offset by one because of the list header
            	bundle.putSerializable("member", (Serializable) memberList.get(position -1));
            	// circle_id is boxed to a Long here, so the receiver reads it as a Serializable.
            	bundle.putSerializable("circle_id", circle_id);
            	intent.putExtras(bundle);
                startActivityForResult(intent, 1);
                SearchAttronMemberActivity.this.finish();
            }
        });
    }

    /**
     * Starts a new search from page 0 and, on success, replaces memberList with the returned
     * members. With pagecount 20, a reply of 20 members sets page to 1 and enables load-more; a
     * reply of 7 leaves page at 0 and disables it.
     */
    private void requestSearchMemberData() {
        page = 0;
        String url = "http://app.example-server.example/AppServer/circle/searchMember";
        AjaxParams params = new AjaxParams();
        params.put("circle_id", new String(circle_id + ""));
        params.put("searchchar", key);
        params.put("page", page + "");
        params.put("pagecount", pagecount + "");
        // Captures the term this request was sent for, so the callback can tell whether the user
        // has typed since.
        final String requestKey = key;
        BaseAjaxCallBack<String> callBack = new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String result) {
                // The refresh indicator is stopped before the staleness check, so it also ends
                // when a stale reply is dropped.
                xlvMember.stopRefresh();
                // Also true when key was set to null by the clear button, so replies that land
                // after clearing are discarded.
                if (!requestKey.equals(key)) {
                    return;
                }
                try {
                    JSONObject obj = JSON.parseObject(result);
                    int code = obj.getIntValue("code");

                    if (code == 0) {
                        // A reply with code 0 must carry a "members" field; if it is missing, get
                        // returns null and toString throws, which the catch below handles.
                        String strJson = obj.get("members").toString();
                        List<CircleMemberModel> circleMember = JSON.parseArray(strJson, CircleMemberModel.class);
                        if (circleMember.size() >= pagecount) {
                            page++;
                            xlvMember.setPullLoadEnable(true);
                        } else {
                            xlvMember.setPullLoadEnable(false);
                        }
                        // memberList now points at the new list, and the adapter is given the same
                        // reference.
                        memberList = circleMember;
                        adapter.setMemberList(memberList);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A nonzero code is reported with the server's own "msg" text.
                        String msg = obj.getString("msg");
                        T.LongToast(msg);
                    }
                } catch (Exception e) {
                    T.LongToast("网速不给力请稍后刷新");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                xlvMember.stopRefresh();
                T.LongToast("网速不给力请稍后刷新");
            }

            ;
        };
        MyApp.getApiClient().post(url, params, callBack);
    }

    /**
     * Sends the same query as a new search, but with the current page. Members are appended to the
     * existing list, and page advances again only if this page was full. It is reached only
     * through onLoadMore with a non-empty key, after a first page has set memberList.
     */
    private void loadMoreSearchMemberData() {
        String url = "http://app.example-server.example/AppServer/circle/searchMember";
        AjaxParams params = new AjaxParams();
        params.put("circle_id", new String(circle_id + ""));
        params.put("searchchar", key);
        params.put("page", page + "");
        params.put("pagecount", pagecount + "");
        final String requestKey = key;

        BaseAjaxCallBack<String> callBack = new BaseAjaxCallBack<String>() {
            @Override
            protected void onMySuccess(String result) {
                // Stopped before the staleness check for the same reason as in the first-page
                // callback.
                xlvMember.stopLoadMore();
                if (!requestKey.equals(key)) {
                    return;
                }
                try {
                    JSONObject obj = JSON.parseObject(result);
                    int code = obj.getIntValue("code");

                    if (code == 0) {
                        String strJson = obj.get("members").toString();
                        List<CircleMemberModel> circleMember = JSON.parseArray(strJson, CircleMemberModel.class);
                        if (circleMember.size() >= pagecount) {
                            page++;
                            xlvMember.setPullLoadEnable(true);
                        } else {
                            xlvMember.setPullLoadEnable(false);
                        }
                        // Appends in place, so rows already shown keep their positions.
                        memberList.addAll(circleMember);
                        adapter.setMemberList(memberList);
                        adapter.notifyDataSetChanged();
                    } else {
                        String msg = obj.getString("msg");
                        T.LongToast(msg);
                    }
                } catch (Exception e) {
                    T.LongToast("网速不给力请稍后刷新");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                xlvMember.stopLoadMore();
                T.LongToast("网速不给力请稍后刷新");
            }

            ;
        };
        MyApp.getApiClient().post(url, params, callBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.iv_clean:
                // key is nulled before the text is cleared. setText("") then fires onTextChanged,
                // which sets key to "" and empties the list again; any reply still in flight fails
                // its key check.
                key = null;
                et_search_member.setText("");
                // memberList stays null until the first successful search.
                if (memberList != null) {
                    memberList.clear();
                    adapter.setMemberList(memberList);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    private class ViewHolder {
        TextView tv_selector_member;
        TextView tv_nikyname;
        TextView tv_type;
        ImageView iv_mark;
        TextView tv_desc;
        CircularImage headicon;
        /**
         * tv_type and Rtv_power are both bound to R.id.Rtv_power, so they refer to the same view.
         */
        TextView Rtv_power;
        ImageView iv_quanzhu;
        LinearLayout ll_pic;
    }

    /**
     * Adapter over the activity's shared member list. getCount reports 0 until a list has been
     * set.
     */
    private class MyListViewAdapter extends BaseAdapter {
        private List<CircleMemberModel> memberList;

        public void setMemberList(List<CircleMemberModel> memberList) {
            this.memberList = memberList;
        }

        @Override
        public int getCount() {
            return memberList == null ? 0 : memberList.size();
        }

        @Override
        public Object getItem(int position) {
            return memberList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the id; no stable member id is used.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CircleMemberModel member = memberList.get(position);
            String s = member.getType();
            // The member type must be a numeric string, or Integer.valueOf throws
            // NumberFormatException and the row is not built.
            int type = Integer.valueOf(s);
            ViewHolder viewHolder = null;
            // Inflates and looks up the child views only for a new row; a recycled row gets its
            // holder back from the view tag.
            if (null == convertView) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(SearchAttronMemberActivity.this.getApplicationContext()).inflate(R.layout.item_member_manager, null);
                viewHolder.tv_selector_member = (TextView) convertView.findViewById(R.id.Rtv_selector_member);
                viewHolder.tv_nikyname = (TextView) convertView.findViewById(R.id.Rtv_nikyname);
                viewHolder.tv_type = (TextView) convertView.findViewById(R.id.Rtv_power);
                viewHolder.tv_desc = (TextView) convertView.findViewById(R.id.Rtv_desc);
                viewHolder.iv_mark = (ImageView) convertView.findViewById(R.id.iv_mark);
                viewHolder.headicon = (CircularImage) convertView.findViewById(R.id.iv_head_icon);
                viewHolder.Rtv_power = (TextView) convertView.findViewById(R.id.Rtv_power);
                viewHolder.iv_quanzhu = (ImageView) convertView.findViewById(R.id.iv_quanzhu);
                viewHolder.ll_pic = (LinearLayout) convertView.findViewById(R.id.ll_pic);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_nikyname.setText(member.getNickname());
            viewHolder.tv_selector_member.setSelected(member.isSelector());
            switch (type) {
                // Type 1 hides the type label, the badge image and the picture area.
                case 1:
                    viewHolder.tv_type.setText("");
                    viewHolder.tv_selector_member.setVisibility(View.GONE);
                    viewHolder.iv_quanzhu.setVisibility(View.GONE);
                    viewHolder.tv_type.setVisibility(View.GONE);
                    viewHolder.ll_pic.setVisibility(View.GONE);
                    break;
                // Types 2 and 3 show the label, the picture area and a badge image, with different
                // text and drawable per type.
                case 2:
                    viewHolder.tv_type.setText("管理员");
                    viewHolder.tv_selector_member.setVisibility(View.GONE);
                    viewHolder.iv_quanzhu.setVisibility(View.VISIBLE);
                    viewHolder.iv_quanzhu.setImageResource(R.drawable.guanliyuan);
                    viewHolder.tv_type.setVisibility(View.VISIBLE);
                    viewHolder.ll_pic.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    viewHolder.tv_type.setText("圈主");
                    viewHolder.tv_selector_member.setVisibility(View.GONE);
                    viewHolder.ll_pic.setVisibility(View.VISIBLE);
                    viewHolder.iv_quanzhu.setVisibility(View.VISIBLE);
                    viewHolder.iv_quanzhu.setImageResource(R.drawable.quanzhu);
                    viewHolder.tv_type.setVisibility(View.VISIBLE);
                    break;
                // A type-0 member is removed from the shared list while its row is being bound,
                // and the adapter is told to redraw. The view returned below still shows that
                // member's name for this pass.
                case 0:
                    memberList.get(position).setType("0");
                    memberList.remove(position);
                    adapter.setMemberList(memberList);
                    adapter.notifyDataSetChanged();
                    break;
            }
            // A signature wins over a description and is shown with the mark icon. A description
            // alone is shown without the icon, and with neither, both views are hidden.
            if (member.getSign() != null) {
                viewHolder.iv_mark.setVisibility(View.VISIBLE);
                viewHolder.tv_desc.setVisibility(View.VISIBLE);
                viewHolder.tv_desc.setText(member.getSign());
            } else if (member.getDesc() != null) {
                viewHolder.iv_mark.setVisibility(View.GONE);
                viewHolder.tv_desc.setVisibility(View.VISIBLE);
                viewHolder.tv_desc.setText(member.getDesc());
            } else {
                viewHolder.iv_mark.setVisibility(View.GONE);
                viewHolder.tv_desc.setVisibility(View.GONE);
            }
            // The head icon is loaded from the member's headicon value through the app-wide image
            // loader.
            MyApp.getCCBmp().display(viewHolder.headicon, member.getHeadicon());
            return convertView;
        }
    }

    /**
     * Turns every text change into a search, so each keystroke that leaves a non-empty term sends
     * a new first-page request.
     */
    private class SearchingTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trimming means input made only of spaces counts as empty and clears the results
            // instead of searching.
            key = s.toString().trim();
            if (key != null && !key.equals("")) {
                requestSearchMemberData();
            } else {
                if (memberList != null) {
                    memberList.clear();
                    // No setMemberList call is needed here, because the adapter already holds the
                    // list that was just cleared.
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
