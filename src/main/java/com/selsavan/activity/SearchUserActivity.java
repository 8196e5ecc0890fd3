/*
 * Shows a paged list of users that match age, sex and sign criteria passed in the launching
 * Intent. onCreate turns those extras into a filter string and builds a community keyword, then
 * sets up the pull list. loadFirst fetches page 1 and replaces the list, while loadMore appends
 * the page held in page. Both hand NearbyMsgMagager results to the UI thread, and both advance
 * page only after a full page, which also decides whether load-more stays on.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.RelativeLayout;

import com.selsavan.R;
import com.selsavan.adapter.NearByUserAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.NearbyUser;
import com.selsavan.msgs.NearbyMsgMagager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

public class SearchUserActivity extends EmBaseActivity {
	
	private RelativeLayout rootView;
	private FirstLoadingDialog dialog;
	private XListView xListView;
	private NearByUserAdapter adapter;
	private List<NearbyUser> nearbyUsers=new ArrayList<NearbyUser>();
	/**
	 * -1 means no bound; getFilter adds a birth range only when both stamps are set.
	 */
	private long startAgeStamp=-1;
	private long endAgeStamp=-1;
	/**
	 * -1 means no sex filter.
	 */
	private int sex=-1;
	private String sign="";
	/**
	 * Next page to request; loadFirst sets it to 1, so pages count from 1 here.
	 */
	private int page=0;
	private int pageSize=20;
	private String filter="";
	private String keyWord="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_nearby_user_activity);
		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchUserActivity.this.finish();
			}
		});
		rootView=(RelativeLayout) findViewById(R.id.root_view);
		dialog=new FirstLoadingDialog(this, rootView);
		dialog.show();
		//获取参数开始年龄，结查年龄，签名和按照性别
		int startAge=getIntent().getIntExtra("startage", -1);
		int endAge=getIntent().getIntExtra("endage", -1);
		// getStringExtra gives null when the extra is missing, hence the null checks that follow.
		sign=getIntent().getStringExtra("sign");
		sex=getIntent().getIntExtra("sex", -1);
		if(startAge!=-1){
			startAgeStamp=getStampFromAge(startAge);
		}
		if(endAge!=-1){
			// A person is still endAge until their next birthday, so the earliest birth date is
			// taken endAge+1 years back to include the whole year.
			endAgeStamp=getStampFromAge(endAge+1);
		}
		if(sign!=null){
			sign=sign.trim();
		}
		// Runs after the stamps and trimmed sign are set, since getFilter reads those fields.
		filter=getFilter();
		getKeyWord();
		
		xListView=(XListView) findViewById(R.id.x_listview);
		adapter=new NearByUserAdapter(this, false);
		xListView.setAdapter(adapter);
		xListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadFirst();
			}
			@Override
			public void onLoadMore() {
				loadMore();
			}
		});
		xListView.setPullRefreshEnable(true);
		xListView.setPullLoadEnable(false);
		xListView.autoRefresh();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//加载网络数据到第一页
	private void loadFirst(){
		// A refresh always restarts from the first page.
		page=1;
		NearbyMsgMagager.getRoundedUser(keyWord, filter, page, pageSize, new SelsaVanMsgListener() {
			@Override
			public void retuenResult(final Object data, final boolean isError) {
				// The view updates are posted with runOnUiThread, so they run on the UI thread
				// whichever thread calls retuenResult.
				runOnUiThread(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						// The loading dialog and refresh indicator end on both success and error;
						// an error leaves the list unchanged.
						dialog.dismiss();
						xListView.stopRefresh();
						if(!isError){
							List<NearbyUser> datas=(List<NearbyUser>)data;
							if(datas!=null){
								// 20 rows move page to 2 and enable load-more; fewer rows leave
								// page at 1 and disable it.
								if(datas.size()>=pageSize){
									page++;
									xListView.setPullLoadEnable(true);
								}else{
									xListView.setPullLoadEnable(false);
								}
								//给adapt
								nearbyUsers=datas;
								adapter.setNearbyDatas(nearbyUsers);
								
							}
						}
					}
				});
			}
		});
	}
	
	//加载更多
	private void loadMore(){
		NearbyMsgMagager.getRoundedUser(keyWord, filter, page, pageSize, new SelsaVanMsgListener() {
			@Override
			public void retuenResult(final Object data, final boolean isError) {
				runOnUiThread(new Runnable() {
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						xListView.stopLoadMore();
						if(!isError){
							List<NearbyUser> datas=(List<NearbyUser>)data;
							if(datas!=null){
								// Same rule as the first page: only a full page advances page and
								// keeps load-more on.
								if(datas.size()>=pageSize){
									page++;
									xListView.setPullLoadEnable(true);
								}else{
									xListView.setPullLoadEnable(false);
								}
								//给adapt
								nearbyUsers.addAll(datas);
								adapter.setNearbyDatas(nearbyUsers);
								
							}
						}
					}
				});
			}
		});
	}
	
	//根据年龄获取时间戳
	private long getStampFromAge(int age){
		// Time.month is zero-based, hence the +1 below; month and day are taken in the GMT+8 zone.
		Time time=new Time("GMT+8");
		time.setToNow();
		int year=time.year;
		int mounth=time.month+1;
		int day=time.monthDay;
		// Age 20 gives today's month and day twenty years back, formatted as midnight for
		// TimeStampParser.
		year=year-age;
		String strDate=String.valueOf(year)+"-"+mounth+"-"+day+" "+"00:00:00";
		return TimeStampParser.dateToTimeStamp2(strDate);
	}
	
	/**
	 * 获取过滤字符串
	 * @return
	 */
	private String getFilter() {
		String filter="";
		if(sex!=-1){
			// Parts are joined with '+': sex 1 with sign "abc" gives "sex:1+sign:abc".
			filter="sex:"+sex;
		}
		if(sign!=null&&!sign.trim().equals("")){
			if(!filter.trim().equals("")){
				filter+="+sign:"+sign;
			}else{
				filter="sign:"+sign;
			}
		}
		// The birth range is added only when both ages are given. The higher age gives the earlier
		// timestamp, so endage comes first. For example, startage 20 and endage 30 give
		// birth:[stamp 31 years back, stamp 20 years back].
		if(startAgeStamp!=-1&&endAgeStamp!=-1){
			if(!filter.trim().equals("")){
				filter+="+birth:["+endAgeStamp+","+startAgeStamp+"]"; 
			}else{
				filter+="birth:["+endAgeStamp+","+startAgeStamp+"]";
			}
		}
		return filter;
	}
	
	//获取keyWord
	private void getKeyWord(){
		// The community id is wrapped between "CM" and "E"; both loads send this keyword.
		keyWord="CM"+MyApp.getInstance().getCommunityId()+"E";
	}

}
