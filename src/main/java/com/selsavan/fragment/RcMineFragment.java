/*
 * Shows the signed-in user's own profile summary in a pull-to-refresh list drawn by
 * UserMineAdapter. The view is first filled from the model cached in MyApp. A refresh then posts
 * to the mine index endpoint and stores the parsed UserMineModel back through setUModel. On
 * success it chains a second request that sets the adapter's icon. The user field is shared by the
 * network callbacks, setData and onActivityResult, which edit it in place and redraw the adapter.
 */
package com.selsavan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.UserMineAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.model.UserMineModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;

public class RcMineFragment extends Fragment{
	private UserMineAdapter adapter;
	private UserMineModel user;
	private XListView listView;
	private View view;
	private FirstLoadingDialog loadDlg;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =inflater.inflate(R.layout.layout_user_mine, null);
		RelativeLayout rlRoot = (RelativeLayout) view.findViewById(R.id.rl_root);
		// The loading overlay is attached to the root layout and is dismissed by either outcome of
		// post.
		loadDlg = new FirstLoadingDialog(getActivity(), rlRoot);
		loadDlg.show();
		initView();
		initData();
		return view;
	}

	private void initView() {
		listView = (XListView) view.findViewById(R.id.xlv_user_mine);
		adapter = new UserMineAdapter(getActivity());
		listView.setAdapter(adapter);
		listView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				post();
			}
			
			@Override
			public void onLoadMore() {
				
			}
		});
		listView.setPullRefreshEnable(true);
		// The profile is a single record, so only pull-to-refresh is enabled and onLoadMore is
		// left empty.
		listView.setPullLoadEnable(false);
		listView.autoRefresh();
	}
	
	/**
	 * Runs after initView, so the adapter exists. A null cached model leaves the adapter's current
	 * model untouched, but the adapter is still redrawn.
	 */
	public void initData(){
		user = MyApp.getInstance().getUserMine();
		if(user!=null){
			adapter.setModel(user);
		}
		adapter.notifyDataSetChanged();
	}
	
	private void post(){
		AjaxParams params = new AjaxParams();
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/mine/getIndex", params, new BaseAjaxCallBack<String>() {

			@Override
			protected void onMySuccess(String result) {
				listView.stopRefresh();
				loadDlg.dismiss();
				try {
					JSONObject jsonResult = JSON.parseObject(result);
					int code = jsonResult.getIntValue("code");
					// A code of 0 means success. Any other code shows the server's msg as a toast,
					// and a parse failure shows the exception message instead.
					if(code==0){
						String data = jsonResult.getString("data");
						//parser to usermine model
						user = JSON.parseObject(data, UserMineModel.class);
						if (user!=null) {
							MyApp.getInstance().setUModel(user);
						}
						adapter.setModel(user);
						adapter.notifyDataSetChanged();
						// The follow-icon request is chained here, so it runs only after a
						// successful profile load.
						getLastUpdateAttentionUser();
					}else{
						String msg = jsonResult.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				listView.stopRefresh();
				loadDlg.dismiss();
			}
		});
	}
	
	public void getLastUpdateAttentionUser() {
		AjaxParams params = new AjaxParams();
		MyApp.getApiClient().post("http://app.example/AppServer/circle/getLastUpdateAttentionUser", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				try {
					JSONObject obj = JSON.parseObject(result);
					int code = obj.getIntValue("code");
					if (code==0) {
						// headicon is read from the top level of the response, not from a data
						// object.
						String headIcon = obj.getString("headicon");
						adapter.setIcon(headIcon);
					}else{
						String msg = obj.getString("msg");
						T.ShortToast(msg);
					}
				} catch (Exception e) {
					T.ShortToast(e.getMessage());
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
			}
		});
	}
	
	//设置数据
	public void setData(String headicon,String nickname) {
		// Blank or null icons are ignored, and nothing changes until a profile has been loaded
		// into user.
		if(headicon!=null && !headicon.trim().equals("")){
			if(user != null){
				user.setHeadicon(headicon);
				user.setNickname(nickname);
				adapter.setModel(user);
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 is handled, and the returned activityClass extra picks the action.
		if(requestCode==1 && data != null && data.getExtras() != null) {
			String activityClass = data.getExtras().getString("activityClass");
			if(activityClass.equals("MineFansActivity")) {
				// Coming back from the fans screen moves one person from fans to friends locally,
				// without a request: fans 10 and friend 3 become fans 9 and friend 4.
				int friend = user.getFriend()+1;
				int fans = user.getFans()-1;
				user.setFans(fans);
				user.setFriend(friend);
				adapter.notifyDataSetChanged();
			} else if (activityClass.trim().equals("CircleDynamicConcernedActivity")) {
				// Follow changes only need the follow icon refreshed, while the own-dynamics
				// screen reloads the whole profile through post.
				getLastUpdateAttentionUser();
			} else if (activityClass.equals("MyDynamicActivity")) {
				post();
			}
		}
	}
	
}
