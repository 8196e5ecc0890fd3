/*
 * Lists the members of one activity returned by the getConfirmed endpoint, in pages of 20, in a
 * pull-to-refresh XListView backed by the inner CheckAdapter. requestData loads page 0 and
 * replaces checkMemberModelList, and LoadMoreData appends the next page. Both advance page only on
 * a full page and switch load-more on or off to match. Tapping a row opens
 * ActivitiesMemberControlDialog when the signed-in user's id equals ower_id; otherwise it opens
 * MsgUserDataActivity for that member. onActivityResult reloads the first page.
 */
package com.selsavan.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.activity.MsgUserDataActivity;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.ActivitiesMemberControlDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.CheckMemberModel;
import com.selsavan.msgs.ActivitiesMsgManager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.OssFileUrlParser;
import com.selsavan.util.TimeStampParser;
import com.selsavan.widgets.CircularImage;

import java.util.List;

public class PassCheckFragment extends Fragment {
    private Context mContext;
    private View mConteview;
    private XListView xlv_pass_check;
    private CheckAdapter adapter;
    private int page;
    /**
     * Rows asked for per request, and also the full-page threshold that decides whether load-more
     * stays on.
     */
    private int pagecount = 20;
    private long activity_id;
    /**
     * Rows on screen, shared with the adapter by reference. requestData swaps in a new list, while
     * LoadMoreData and kickPassMember change this list in place and then hand it to the adapter
     * again.
     */
    private List<CheckMemberModel> checkMemberModelList;
    /**
     * Compared with the signed-in user's id to choose between the member control dialog and the
     * profile screen, and to allow kicks.
     */
    private long ower_id;
    /**
     * Not used here directly; it is handed to each ActivitiesMemberControlDialog opened from a row
     * tap.
     */
    private Handler handler;
    private ActivitiesMemberControlDialog activityDialog;

    public PassCheckFragment(long activity_id, long ower_id, Handler handler) {
        super();
        this.activity_id = activity_id;
        this.ower_id = ower_id;
        this.handler = handler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mContext = getActivity().getApplicationContext();
        // The view reuses the wait-check layout, and initView finds the list by the xlv_wait_check
        // id.
        mConteview = inflater.inflate(R.layout.fragment_wait_check, null);
        init();

        return mConteview;
    }

    /**
     * initView must run first, because the callbacks in requestData use xlv_pass_check and
     * adapter.
     */
    private void init() {
        initView();
        requestData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        requestData();

    }

    private void initView() {
        xlv_pass_check = (XListView) mConteview
                .findViewById(R.id.xlv_wait_check);
        adapter = new CheckAdapter();
        xlv_pass_check.setAdapter(adapter);
        xlv_pass_check.setPullRefreshEnable(true);
        xlv_pass_check.setPullLoadEnable(false);
        xlv_pass_check.setAutoLoadEnable(true);
        xlv_pass_check.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                requestData();
            }

            @Override
            public void onLoadMore() {
                LoadMoreData();
            }
        });

        xlv_pass_check.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list header takes position 0
                final CheckMemberModel passmember = checkMemberModelList
                        .get(position - 1);

                long target_user_id = passmember.getUser_id();
                // Only when the signed-in user's id equals ower_id does a tap open the control
                // dialog for the tapped member. Every other user is sent to MsgUserDataActivity
                // with target_user_id as an extra.
                if (MyApp.getUser_2().getUser_id() == ower_id) {
                    activityDialog = new ActivitiesMemberControlDialog(getActivity(), target_user_id, activity_id, handler);
                    activityDialog.show();
                } else {
                    Intent v = new Intent(getActivity(),
                            MsgUserDataActivity.class);
                    v.putExtra("target_user_id", target_user_id);
                    startActivity(v);
                }
            }
        });

    }

    /**
     * Requests the page index that page holds now, so it depends on the previous reply having
     * advanced page. A reply with a non-zero code only stops the load-more footer here; no message
     * is shown.
     */
    private void LoadMoreData() {
        String url = "http://app.sample.example/AppServer/activity/getConfirmed";
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("activity_id", activity_id + "");
        ajaxParams.put("page", page + "");
        ajaxParams.put("pagecount", pagecount + "");
        MyApp.getApiClient().post(url, ajaxParams,
                new BaseAjaxCallBack<String>() {

                    @Override
                    protected void onMySuccess(String result) {
                        // The footer is stopped before parsing, so it closes whatever the reply
                        // contains.
                        xlv_pass_check.stopLoadMore();
                        JSONObject object = JSON.parseObject(result);
                        int code = object.getIntValue("code");
                        if (code == 0) {
                            String strJson = object.getString("data");
                            List<CheckMemberModel> checkMemberModel = JSON
                                    .parseArray(strJson, CheckMemberModel.class);
                            // With pagecount 20, a reply of 20 rows moves page from 1 to 2 and
                            // keeps load-more on; a reply of 12 rows leaves page at 1 and turns
                            // load-more off.
                            if (checkMemberModel.size() >= pagecount) {
                                page++;
                                xlv_pass_check.setPullLoadEnable(true);
                            } else {
                                xlv_pass_check.setPullLoadEnable(false);
                            }
                            // Appends in place to the list the adapter already holds, then sets it
                            // again and notifies so the ListView reads the new count.
                            checkMemberModelList.addAll(checkMemberModel);
                            adapter.setCheckMemberModelList(checkMemberModelList);
                            adapter.notifyDataSetChanged();

                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        xlv_pass_check.stopLoadMore();
                        T.ShortToast("网络信号不给力,请稍后再试");
                    }
                });

    }

    /**
     * Resets page to 0 before building the params, so this always asks for the first page. A full
     * reply leaves page at 1, ready for LoadMoreData.
     */
    public void requestData() {
        page = 0;
        String url = "http://app.sample.example/AppServer/activity/getConfirmed";
        AjaxParams ajaxParams = new AjaxParams();
        ajaxParams.put("activity_id", activity_id + "");
        ajaxParams.put("page", page + "");
        ajaxParams.put("pagecount", pagecount + "");
        MyApp.getApiClient().post(url, ajaxParams,
                new BaseAjaxCallBack<String>() {

                    @Override
                    protected void onMySuccess(String result) {
                        // Stopping the refresh header before parsing closes it even when the code
                        // is non-zero.
                        xlv_pass_check.stopRefresh();
                        JSONObject object = JSON.parseObject(result);
                        int code = object.getIntValue("code");
                        if (code == 0) {
                            String strJson = object.getString("data");
                            List<CheckMemberModel> checkMemberModel = JSON
                                    .parseArray(strJson, CheckMemberModel.class);
                            if (checkMemberModel.size() >= pagecount) {
                                page++;
                                xlv_pass_check.setPullLoadEnable(true);
                            } else {
                                xlv_pass_check.setPullLoadEnable(false);
                            }
                            // Replacing the list object means a refresh drops rows that earlier
                            // LoadMoreData calls appended.
                            checkMemberModelList = checkMemberModel;
                            adapter.setCheckMemberModelList(checkMemberModelList);
                            adapter.notifyDataSetChanged();

                        } else {
                            // A non-zero code passes the server's msg field to T.ShortToast.
                            String str = object.getString("msg");
                            T.ShortToast(str);
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        xlv_pass_check.stopRefresh();
                        T.ShortToast("网络信号不给力，请您稍后再试");
                    }
                });

    }

    /**
     * Sends the kick through ActivitiesMsgManager only when ower_id equals the signed-in user's
     * id. pos is an index into checkMemberModelList, with no header offset.
     */
    private void kickPassMember(final int pos, long target_id) {
        if (ower_id == MyApp.getInstance().getUserId_2()) {
            ActivitiesMsgManager.activityKicked(activity_id, target_id,
                    new SelsaVanMsgListener() {

                        @Override
                        public void retuenResult(Object data, boolean isError) {
                            if (!isError) {
                                // Runs only when the listener reports no error. pos is read at
                                // that moment, so it must still index the intended member in the
                                // current list; remove(int) removes by index.
                                checkMemberModelList.remove(pos);
                                adapter.setCheckMemberModelList(checkMemberModelList);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    });
        }
    }

    /**
     * Holds its own reference to the member list, set through setCheckMemberModelList. getCount
     * treats a null list as empty, so the list view can be attached before any reply arrives.
     */
    private class CheckAdapter extends BaseAdapter {
        private List<CheckMemberModel> checkMemberModelList;

        public void setCheckMemberModelList(
                List<CheckMemberModel> checkMemberModel) {
            this.checkMemberModelList = checkMemberModel;
        }

        @Override
        public int getCount() {
            return checkMemberModelList == null ? 0 : checkMemberModelList.size();
        }

        @Override
        public Object getItem(int position) {
            return checkMemberModelList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CheckMemberModel passmember = checkMemberModelList
                    .get(position);
            ViewHolder viewHolder;

            // View-holder reuse: a new row is inflated once and its child views are looked up and
            // stored as the tag. Recycled rows read those views back from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_pass_check, null);

                viewHolder.tv_nickname = (TextView) convertView
                        .findViewById(R.id.tv_nickname);
                viewHolder.rl_age = (RelativeLayout) convertView
                        .findViewById(R.id.rl_age);
                viewHolder.iv_age = (ImageView) convertView
                        .findViewById(R.id.iv_age);
                viewHolder.tv_age = (TextView) convertView
                        .findViewById(R.id.tv_age);
                viewHolder.iv_sign = (ImageView) convertView
                        .findViewById(R.id.iv_sign);
                viewHolder.tv_desc = (TextView) convertView
                        .findViewById(R.id.tv_desc);
                viewHolder.tv_check = (TextView) convertView
                        .findViewById(R.id.tv_check);
                viewHolder.civ_icon = (CircularImage) convertView
                        .findViewById(R.id.civ_icon);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tv_nickname.setText(passmember.getUser_name());
            // A birth value of 0 or below hides the age badge. Otherwise TimeStampParser turns the
            // timestamp into a date and then into the age text.
            if (passmember.getBirth() > 0) {
                String age = TimeStampParser.getAge(TimeStampParser
                        .timeStampToDateNorTime(passmember.getBirth()));
                viewHolder.rl_age.setVisibility(View.VISIBLE);
                // A sex value of 0 picks the nan drawables and colour; any other value picks the
                // nv set.
                if (passmember.getSex() == 0) {
                    viewHolder.rl_age
                            .setBackgroundResource(R.drawable.nan_age_shape);
                    viewHolder.iv_age.setImageResource(R.drawable.nan);
                    viewHolder.tv_age.setTextColor(getResources().getColor(
                            R.color.nan));
                    viewHolder.tv_age.setText(age);
                } else {
                    viewHolder.rl_age
                            .setBackgroundResource(R.drawable.nv_age_shape);
                    viewHolder.iv_age.setImageResource(R.drawable.nv);
                    viewHolder.tv_age.setTextColor(getResources().getColor(
                            R.color.nv));
                    viewHolder.tv_age.setText(age);
                }
            } else {
                viewHolder.rl_age.setVisibility(View.GONE);
            }

            // The text falls back in order: sign, then desc, then user_desc, then empty. Only a
            // sign shows iv_sign. Every branch sets both views, because a recycled row still holds
            // the previous member's values.
            if (passmember.getSign() != null) {
                viewHolder.iv_sign.setVisibility(View.VISIBLE);
                viewHolder.tv_desc.setText(passmember.getSign());
            } else if (passmember.getDesc() != null) {
                viewHolder.iv_sign.setVisibility(View.GONE);
                viewHolder.tv_desc.setText(passmember.getDesc());
            } else if (passmember.getUser_desc() != null) {
                viewHolder.iv_sign.setVisibility(View.GONE);
                viewHolder.tv_desc.setText(passmember.getUser_desc());
            } else {
                viewHolder.iv_sign.setVisibility(View.GONE);
                viewHolder.tv_desc.setText("");
            }

            // A null or blank headicon clears the image, so a recycled row does not keep another
            // member's picture. Otherwise the value goes through OssFileUrlParser with 80 and 80
            // before MyApp.getCCBmp() displays it in civ_icon.
            if (passmember.getUser_headicon() != null && !passmember.getUser_headicon().trim().equals("")) {
                String headIcon = OssFileUrlParser.parseOssFileUrl(
                        passmember.getUser_headicon(), 80, 80);
                MyApp.getCCBmp().display(viewHolder.civ_icon, headIcon);
            } else {
                viewHolder.civ_icon.setImageDrawable(null);
            }

            return convertView;
        }

    }

    /**
     * Child views of one item_pass_check row, cached as the row's tag so getView skips
     * findViewById on recycled rows.
     */
    private class ViewHolder {
        TextView tv_nickname, tv_age, tv_check, tv_desc;
        ImageView iv_sign, iv_age;
        CircularImage civ_icon;
        RelativeLayout rl_age;
    }

}
