/*
 * Shows a paged list of a user's albums and opens one when it is tapped. The owner comes from the
 * target_id extra, or is the current user when that extra is 0. For the current user, a header row
 * opens album creation and the add button opens photo publishing. For someone else, the add button
 * is hidden, and type 1 sets the title and isOther flag. postGetAlbumList reloads from page 0 and
 * replaces the list; postLoadMore appends the next page. Both share the page counter, which
 * advances only when a full page of row items comes back. Results from the create and detail
 * screens trigger a fresh reload.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cc.frame.http.AjaxParams;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selsavan.R;
import com.selsavan.adapter.AlbumListAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.common.BaseAjaxCallBack;
import com.selsavan.model.AlbumModel;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;

import java.util.ArrayList;
import java.util.List;

public class UserMyAlbumActivity extends BaseActivity {

	private View headView;
	private AlbumListAdapter adapter;
	/**
	 * page is the next page to request, and row is the page size used both in the request and to
	 * decide whether more pages exist.
	 */
	private int page=0,row=20;
	private XListView xlvAlbumList;
	private List<AlbumModel> albums = new ArrayList<AlbumModel>();//相册列表
	private AlbumModel album;
	private Boolean loadMore = false;//加载更多判断
	private long target_id =0;//相册的拥有者ID
	private int type = 0;
	private TextView title;
	/**
	 * 1 only when viewing another user's albums through the type 1 entry; it is handed to
	 * AlbumListAdapter.
	 */
	private int isOther = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_album_activity);
		target_id = getIntent().getLongExtra("target_id", 0);
		type = getIntent().getIntExtra("type", 0);
		// A missing extra defaults to 0, which is replaced by the current user's id, so the page
		// then shows the user's own albums.
		if(target_id==0){
			target_id = MyApp.getInstance().getUserId_2();
		}
		if(target_id!=MyApp.getInstance().getUserId_2() && type == 1){//type==1为他的相册入口
			title = (TextView) findViewById(R.id.activity_head_title_id);
			title.setText("TA的相册");
			isOther = 1;
		}
		toSkip();
		upUi();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//页面跳转
	private void toSkip(){
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				UserMyAlbumActivity.this.finish();
			}
		});
		if(target_id == MyApp.getInstance().getUserId_2()){
			findViewById(R.id.tv_add_album).setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					if(MyApp.getInstance().verificateBand(UserMyAlbumActivity.this)){
						//跳到发布照片页面
						Intent intent = new Intent(UserMyAlbumActivity.this,UserAlbumPublishphotoActivity.class);
						UserMyAlbumActivity.this.startActivity(intent);
					}
				}
			});
		}else{
			findViewById(R.id.tv_add_album).setVisibility(View.GONE);
		}
	}
	
	private void upUi(){
		xlvAlbumList = (XListView) findViewById(R.id.xlv_album_list);
		// headView exists only for the user's own albums; the header click listener below is
		// attached under the same condition, since headView is null otherwise.
		if(target_id == MyApp.getInstance().getUserId_2()){
			headView = View.inflate(UserMyAlbumActivity.this, R.layout.head_my_album, null);
			xlvAlbumList.addHeaderView(headView);
		}
		adapter = new AlbumListAdapter(this,isOther);
		xlvAlbumList.setAdapter(adapter);
		xlvAlbumList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
					postGetAlbumList();
			}
			@Override
			public void onLoadMore() {
				postLoadMore();
			}
		});
	
		xlvAlbumList.setPullRefreshEnable(true);
		// Load-more starts disabled and is switched on only after a fetch returns a full page.
		xlvAlbumList.setPullLoadEnable(false);
		xlvAlbumList.autoRefresh();
		xlvAlbumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if(target_id == MyApp.getInstance().getUserId_2()){//如果相册的拥有者是自己，由于第一种布局有headView
					// On the own-albums list two rows come before the first album, so position 2
					// maps to albums.get(0); the other-user branch below uses an offset of 1
					// because headView is not added there.
					if(arg2>=2 &&(albums == null || albums.size() != 0)){
						if(MyApp.getInstance().verificateBand(UserMyAlbumActivity.this)){
							Intent intent = new Intent(UserMyAlbumActivity.this,UserAlbumDetailActivity.class);
							album = albums.get(arg2-2);
							intent.putExtra("album_id", album.getAlbum_id());
							intent.putExtra("name", album.getName());
							intent.putExtra("target_id", target_id);
							UserMyAlbumActivity.this.startActivityForResult(intent,1);
						}
					}
				} else{//如果是他人的相册
					if(arg2>=1 &&(albums == null || albums.size() != 0)){
						album = albums.get(arg2-1);
						// An is_password value of 0 opens the album directly; any other value
						// routes through PassWordActivity with the stored password and type 0.
						if(album.getIs_password() == 0){//不需要密码
							if(MyApp.getInstance().verificateBand(UserMyAlbumActivity.this)){
								Intent intent = new Intent(UserMyAlbumActivity.this,UserAlbumDetailActivity.class);
								intent.putExtra("album_id", album.getAlbum_id());
								intent.putExtra("name", album.getName());
								intent.putExtra("target_id", target_id);
								UserMyAlbumActivity.this.startActivityForResult(intent,1);
							}
						}else{	//需要密码
							if(MyApp.getInstance().verificateBand(UserMyAlbumActivity.this)){
								Intent intent = new Intent(UserMyAlbumActivity.this,PassWordActivity.class);
								intent.putExtra("album_id", album.getAlbum_id());
								intent.putExtra("name", album.getName());
								intent.putExtra("target_id", target_id);
								intent.putExtra("password", album.getPassword());
								intent.putExtra("type", 0);
								UserMyAlbumActivity.this.startActivityForResult(intent,1);
							}
						}
					}
				}
			}
		});
		//只有自己的相册才会有创建相册
		if(target_id == MyApp.getInstance().getUserId_2()){
			headView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(MyApp.getInstance().verificateBand(UserMyAlbumActivity.this)){
						Intent intent = new Intent(UserMyAlbumActivity.this,UserAlbumCreateUpdateActivity.class);
						intent.putExtra("action", "createAlbum");
						UserMyAlbumActivity.this.startActivityForResult(intent,1);
					}
				}
			});
		}
	}
	/**
	 * 获取相册列表
	 */
	private void postGetAlbumList(){
		// A refresh always restarts at page 0 and later replaces the whole list instead of
		// appending.
		page = 0;//重置page
		AjaxParams params = new AjaxParams();
		params.put("target_user_id", String.valueOf(this.target_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/album/getAlbumList", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xlvAlbumList.stopRefresh();
				JSONObject jsonResult=JSON.parseObject(result);
				int code=jsonResult.getIntValue("code");
				if (code==0) {
					String data=jsonResult.getString("data");
					List<AlbumModel> datas = JSON.parseArray(data, AlbumModel.class);
					// A full page means more may follow: with row 20, receiving 20 albums enables
					// load-more and moves page to 1. Receiving 7 disables load-more and leaves
					// page unchanged.
					if(datas != null && datas.size()>=row){
						xlvAlbumList.setPullLoadEnable(true);
						page++;
					}else{
						xlvAlbumList.setPullLoadEnable(false);
					}
					if (datas != null) {
						albums.clear();
						albums.addAll(datas);
						adapter.setData(albums);
					}
				} else{
					String msg=jsonResult.getString("msg");
					T.ShortToast(msg);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				xlvAlbumList.stopRefresh();
			}
		});
	}
	
	/**
	 * 获取相册列表 加载更多
	 */
	private void postLoadMore(){
		AjaxParams params = new AjaxParams();
		params.put("target_user_id", String.valueOf(this.target_id));
		params.put("page", String.valueOf(page));
		params.put("row", String.valueOf(row));
		MyApp.getApiClient().cancleTask();
		MyApp.getApiClient().post("http://app.example/AppServer/album/getAlbumList", params, new BaseAjaxCallBack<String>() {
			@Override
			protected void onMySuccess(String result) {
				xlvAlbumList.stopLoadMore();
				JSONObject jsonResult=JSON.parseObject(result);
				int code=jsonResult.getIntValue("code");
				if (code==0) {
					String data=jsonResult.getString("data");
					List<AlbumModel> datas = JSON.parseArray(data, AlbumModel.class);
					// The same full-page rule as the refresh path, so repeated load-more calls
					// request page 1, 2 and so on until a short page arrives.
					if(datas != null && datas.size()>=row){
						xlvAlbumList.setPullLoadEnable(true);
						page++;
					}else{
						xlvAlbumList.setPullLoadEnable(false);
					}
					// Results are appended here; an empty page leaves the current list untouched.
					if (datas != null && datas.size() != 0) {
						albums.addAll(datas);
						adapter.setData(albums);
					}
				} else{
					String msg=jsonResult.getString("msg");
					T.ShortToast(msg);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				xlvAlbumList.stopLoadMore();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 1 && data != null){
			Bundle bundle = data.getExtras();
			String activityClass = bundle.getString("activityClass");
			// Returning from the create or detail screens reloads from page 0, so albums that were
			// added, edited or removed show up; any other sender is ignored.
			if(activityClass!=null && activityClass.trim().equals("UserAlbumCreateUpdateActivity")){
				postGetAlbumList();
			}else if(activityClass!=null && activityClass.trim().equals("UserAlbumDetailActivity")){
				postGetAlbumList();
			}
		}
	}
}
