/*
 * Shows a paged list of nearby users that match the filter values passed in the starting intent.
 * onCreate turns the intent extras into a filter string and a community keyword, then registers a
 * listener with the base class and waits for a location. A successful location enables
 * pull-to-refresh and starts loadFirst. loadFirst replaces the list and resets page to 1, while
 * loadMore requests the current page and appends to it. Both methods advance page and enable
 * load-more only when a full page of pageSize results came back, and both apply results to the
 * views through runOnUiThread.
 */
package com.selsavan.activity;

import android.os.Bundle;
import android.text.format.Time;
import android.view.View;
import android.widget.RelativeLayout;

import com.amap.api.location.AMapLocation;
import com.selsavan.R;
import com.selsavan.adapter.NearByUserAdapter;
import com.selsavan.app.MyApp;
import com.selsavan.dialog.FirstLoadingDialog;
import com.selsavan.interfaces.SelsaVanMsgListener;
import com.selsavan.model.NearbyUser;
import com.selsavan.msgs.NearbyMsgMagager;
import com.selsavan.pulltorefresh.XListView;
import com.selsavan.tools.T;
import com.selsavan.util.TimeStampParser;

import java.util.ArrayList;
import java.util.List;

public class NearByUserActivity extends LocationBaseActivity {

	private XListView xListView;
	private NearByUserAdapter adapter;

	private List<NearbyUser> nearbyUsers = new ArrayList<NearbyUser>();
	private RelativeLayout rootView;
	private FirstLoadingDialog dialog;

	/**
	 * page holds the next page to request once loading starts; it begins at 1 and only grows after
	 * a full page arrives.
	 */
	private int page = 0;
	private int pageSize = 20;
	/**
	 * A value of -1 in these fields means the value was not given. distance is sent to the request
	 * as it stands, even when it is -1.
	 */
	private long startAgeStamp = -1;
	private long endAgeStamp = -1;
	private int distance = -1;
	private int sex = -1;
	private String sign = "";

	private String filter = "";
	private String keyWord = "";
	private double longitude = 0;
	private double latitude = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_nearby_user_activity);

		findViewById(R.id.rl_back_icon).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		rootView = (RelativeLayout) findViewById(R.id.root_view);
		dialog = new FirstLoadingDialog(this, rootView);
		dialog.show();

		// Missing extras default to -1, which getFilter treats as absent. sign stays null when its
		// extra is missing, so the trim is guarded.
		int startAge = getIntent().getIntExtra("startage", -1);
		int endAge = getIntent().getIntExtra("endage", -1);
		distance = getIntent().getIntExtra("distance", -1);
		sign = getIntent().getStringExtra("sign");
		if (sign != null) {
			sign = sign.trim();
		}
		sex = getIntent().getIntExtra("sex", -1);

		if (startAge != -1) {
			startAgeStamp = getStampFromAge(startAge);
		}

		if (endAge != -1) {
			// endAge + 1 moves the bound back a full extra year. With endAge 30 the stamp is
			// today's date 31 years ago, so users who are still 30 fall inside the range.
			endAgeStamp = getStampFromAge(endAge + 1);
		}

		// getFilter reads sex, sign and both stamps, so it must run after they are set above.
		filter = getFilter();
		getKeyWord();

		xListView = (XListView) findViewById(R.id.x_listview);
		adapter = new NearByUserAdapter(this, true);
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

		// Both pull gestures stay off until a location arrives, because every request needs the
		// coordinates as its center.
		xListView.setPullRefreshEnable(false);
		xListView.setPullLoadEnable(false);

		setSelsavanListener(new SelsaVanMsgListener() {

			@Override
			public void retuenResult(Object object, boolean isError) {
				// On success the object is cast to AMapLocation. On error it is a message string
				// shown as a short toast on the UI thread.
				if (!isError) {
					@SuppressWarnings("deprecation")
					final AMapLocation location = (AMapLocation) object;

					if (location != null) {
						longitude = location.getLongitude();
						latitude = location.getLatitude();

						xListView.setPullRefreshEnable(true);
						xListView.setPullLoadEnable(false);

						loadFirst();
					}
				} else {
					final String msg = (String) object;
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							T.ShortToast(msg);
						}
					});
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void loadFirst() {
		page = 1;
		// The center is sent as "longitude,latitude", for example "116.4,39.9".
		String center = longitude + "," + latitude;
		NearbyMsgMagager.getNearbyUser(keyWord, center, distance, filter, page,
				pageSize, new SelsaVanMsgListener() {

					@Override
					public void retuenResult(Object object, boolean isError) {
						final Object obj = object;
						final boolean isErr = isError;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// The loading dialog is dismissed on any result, errors included,
								// because loadFirst is also the first load after the location
								// arrives.
								dialog.dismiss();
								xListView.stopRefresh();
								if (!isErr) {
									@SuppressWarnings("unchecked")
									List<NearbyUser> datas = (List<NearbyUser>) obj;
									if (datas != null) {
										// A full page means more results may follow. With pageSize
										// 20, 20 results move page from 1 to 2 and enable
										// load-more, while 12 results turn it off.
										if (datas.size() >= pageSize) {
											page++;
											xListView.setPullLoadEnable(true);
										} else {
											xListView.setPullLoadEnable(false);
										}
										// The returned list becomes the backing list, so later
										// loadMore calls append to it.
										nearbyUsers = datas;
										adapter.setNearbyDatas(nearbyUsers);
									}
								}
							}
						});
					}
				});
	}

	private void loadMore() {
		String center = longitude + "," + latitude;
		// page is only changed after a full page, so a failed request leaves it as it was and a
		// retry asks for the same page again.
		NearbyMsgMagager.getNearbyUser(keyWord, center, distance, filter, page,
				pageSize, new SelsaVanMsgListener() {

					@Override
					public void retuenResult(Object object, boolean isError) {
						final Object obj = object;
						final boolean isErr = isError;
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								xListView.stopLoadMore();
								if (!isErr) {
									@SuppressWarnings("unchecked")
									List<NearbyUser> datas = (List<NearbyUser>) obj;
									if (datas != null) {
										if (datas.size() >= pageSize) {
											page++;
											xListView.setPullLoadEnable(true);
										} else {
											xListView.setPullLoadEnable(false);
										}

										nearbyUsers.addAll(datas);
										adapter.setNearbyDatas(nearbyUsers);
									}
								}
							}
						});
					}
				});
	}

	/**
	 * Returns the stamp for midnight of today's date in GMT+8, moved age years back. If today is
	 * month 5, day 10 of year Y, age 20 formats "(Y-20)-5-10 00:00:00" before parsing.
	 */
	private long getStampFromAge(int age) {
		Time time = new Time("GMT+8");
		time.setToNow();

		int year = time.year;
		// Time.month counts from 0, hence the +1. Month and day are not zero-padded in the string.
		int mounth = time.month + 1;
		int day = time.monthDay;

		year -= age;

		String strDate = String.valueOf(year) + "-" + mounth + "-" + day
				+ " 00:00:00";
		long stamp = TimeStampParser.dateToTimeStamp2(strDate);

		return stamp;
	}

	/**
	 * Joins the parts with "+" in the order sex, sign, birth. For example, sex 1 and sign "abc"
	 * give "sex:1+sign:abc", and an empty result means no filter.
	 */
	private String getFilter() {
		String filter = "";

		if (sex != -1) {
			filter = "sex:" + sex;
		}

		if (sign != null && !sign.trim().equals("")) {
			if (!filter.trim().equals("")) {
				filter += "+sign:" + sign;
			} else {
				filter = "sign:" + sign;
			}
		}

		// The birth range is added only when both ages were given. The larger age gives the
		// earlier stamp, so it comes first. For example, ages 20 to 30 give [stamp of 31 years
		// ago, stamp of 20 years ago].
		if (startAgeStamp != -1 && endAgeStamp != -1) {
			if (!filter.trim().equals("")) {
				filter += "+birth:[" + endAgeStamp + "," + startAgeStamp + "]";
			} else {
				filter += "birth:[" + endAgeStamp + "," + startAgeStamp + "]";
			}
		}

		return filter;
	}

	private void getKeyWord() {
		// Recomputed on each onCreate from the app-wide community id. Both load methods send it
		// unchanged.
		keyWord = "CM" + MyApp.getInstance().getCommunityId() + "E";
	}
}
