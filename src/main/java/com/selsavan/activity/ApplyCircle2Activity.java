/*
 * Lets the user fix the location of a new circle, then passes it with the earlier form fields and
 * photo paths to ApplyCircle3Activity. With no latitude in the launching intent, the map's
 * location layer starts device positioning. Each fix stores province, city and cityCode, and asks
 * input tips for the address. With a latitude, the given point is reverse-geocoded instead. Tips
 * become AddressModel rows under the map; tapping one forward-geocodes its text, and that callback
 * opens the next step. The search button opens SearchAddressActivity, whose returned point also
 * opens the next step directly.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.help.Inputtips;
import com.amap.api.services.help.Tip;
import com.selsavan.R;
import com.selsavan.adapter.AddressAdapter;
import com.selsavan.interfaces.SelsaVanMsgListener2;
import com.selsavan.model.AddressModel;
import com.selsavan.tools.T;
import com.selsavan.util.AMapUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ApplyCircle2Activity extends BaseActivity implements GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener {

	private GeocodeSearch geocoderSearch;
	private Inputtips inputTips;

	private AMap aMap;
	private MapView mapView;

	private double latitude;
	private double longitude;
	private String address = "";
	/**
	 * Province, city and cityCode are filled by a location fix or a reverse geocode, and copied
	 * into every AddressModel built from input tips. Tips that arrive before either callback get
	 * null for these.
	 */
	private String provice;// ** 省/直辖市：XXX省
	private String city;// ** 市：XX市
	private String cityCode;// ** 区号：010
	/**
	 * Text of the tapped list row, kept so onGeocodeSearched can append it after the geocoded
	 * province and city.
	 */
	private String poiName = "";

	private String name;
	private String desc;
	private String reason;
	private List<String> filePaths;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_apply_circle2);

		Intent intent = getIntent();
		name = intent.getStringExtra("name");
		desc = intent.getStringExtra("desc");
		reason = intent.getStringExtra("reason");
		// The photo paths are not used here; they are only passed on to the next step as a
		// Serializable extra.
		filePaths = (List<String>) getIntent().getSerializableExtra("filePaths");

		findViewById(R.id.rl_back_icon).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplyCircle2Activity.this.finish();
			}
		});
		findViewById(R.id.btn_searcher_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(ApplyCircle2Activity.this, SearchAddressActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		LayoutInflater inflater = LayoutInflater.from(this);
		// The map is inflated as the list header, so it scrolls together with the address rows.
		View headView = inflater.inflate(R.layout.head_map_view, null);
		mapView = (MapView) headView.findViewById(R.id.bmapView);
		// 必须要写
		mapView.onCreate(savedInstanceState);

		listView = (ListView) findViewById(R.id.address_list_id);
		// On older Android versions a header view must be added before setAdapter, which is why
		// this comes first.
		listView.addHeaderView(headView);

		adapter = new AddressAdapter(this, new SelsaVanMsgListener2() {
			@Override
			public void retuenResult(Object data, Object data2, boolean isError) {
				// For a tapped row, data is the row's address text and data2 its city code.
				// geocoderSearch is built in initView at the end of onCreate, so it exists before
				// any row can be tapped. The result arrives in onGeocodeSearched.
				if (!isError) {
					String strAddress = (String) data;
					String cityCode = (String) data2;
					poiName = strAddress;
					GeocodeQuery query = new GeocodeQuery(strAddress, cityCode);
					geocoderSearch.getFromLocationNameAsyn(query);
				}
			}
		});
		listView.setAdapter(adapter);

		address = getIntent().getStringExtra("address");
		latitude = getIntent().getDoubleExtra("latitude", 0);
		// A missing extra gives 0, and initView treats a latitude of exactly 0 as "no point
		// given".
		longitude = getIntent().getDoubleExtra("longitude", 0);

		inputTips = new Inputtips(this, new Inputtips.InputtipsListener() {
			@Override
			public void onGetInputtips(final List<Tip> tipList, int rCode) {
				// Only rCode 0 fills the list; any other code is ignored without a message.
				if (rCode == 0) {// 正确返回
					final List<AddressModel> listString = new ArrayList<AddressModel>();
					for (int i = 0; i < tipList.size(); i++) {
						AddressModel _model = new AddressModel(provice, city, cityCode, tipList.get(i).getName());
						listString.add(_model);
					}
					// The list is handed to the adapter through runOnUiThread, so the adapter is
					// only updated on the main thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							adapter.setDatas(listString);
						}
					});
				}
			}
		});
		// Must run after inputTips is built, because the branch for a given point calls
		// requestInputtips at once.
		initView();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Positioning is stopped and the manager destroyed on every pause. activate only creates a
		// manager when the field is null, so a later activation builds a fresh one.
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == 1 && data != null) {
			Bundle bundle = data.getExtras();
			String key = bundle.getString("activityClass");
			// The result from SearchAddressActivity is recognised by its activityClass extra. The
			// chosen point skips the list and goes straight to step 3 with the form fields.
			if (key.equals("SearchAddressActivity")) {
				latitude = bundle.getDouble("latitude");
				longitude = bundle.getDouble("longitude");
				address = bundle.getString("address");

				Intent intent = new Intent();
				intent.setClass(ApplyCircle2Activity.this, ApplyCircle3Activity.class);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				intent.putExtra("address", address);
				intent.putExtra("name", name);
				intent.putExtra("desc", desc);
				intent.putExtra("reason", reason);
				intent.putExtra("filePaths", (Serializable) filePaths);
				startActivityForResult(intent, 1);
			}
		}
	}

	/**
	 * 设置返回结果 并结束该Activity
	 */
	private void setResult() {
		// 返回数据
		Intent intent = new Intent();
		// The result is tagged "ApplyCircle2Activity" and uses result code 1, the same convention
		// onActivityResult here checks for the search screen.
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "ApplyCircle2Activity");
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		bundle.putString("address", address);
		intent.putExtras(bundle);
		ApplyCircle2Activity.this.setResult(1, intent);
		finish();
	}

	private void initView() {
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// Either start live positioning, or show the given point and load tips for the address
		// passed in.
		if (latitude == 0) {
			initLocationMap();
		} else {
			initMap();
			try {
				inputTips.requestInputtips(address, ""); // 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
			} catch (AMapException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The map and its single marker are created once; onRegeocodeSearched later moves this
		// marker to the point.
		if (aMap == null) {
			aMap = mapView.getMap();
			regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(0.0f)));
		}
		LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
		// The reverse-geocode answer arrives in onRegeocodeSearched, which stores province, city
		// and cityCode and recentres the map.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, "autonavi");
		geocoderSearch.getFromLocationAsyn(query);
	}

	private LocationSource locationListener;

	/**
	 * 初始化AMap对象
	 */
	private void initLocationMap() {
		// The map calls activate when the location layer is enabled (setMyLocationEnabled below)
		// and deactivate when it is disabled. Fixes from the lazily created manager arrive in
		// onLocationChanged(AMapLocation).
		locationListener = new LocationSource() {
			@Override
			public void activate(LocationSource.OnLocationChangedListener listener) {
				mListener = listener;
				if (mAMapLocationManager == null) {
					mAMapLocationManager = LocationManagerProxy.getInstance(ApplyCircle2Activity.this);
					mAMapLocationManager.requestLocationData("lbs", 2000, 10, ApplyCircle2Activity.this);
				}
			}

			@Override
			public void deactivate() {
				mListener = null;
				if (mAMapLocationManager != null) {
					mAMapLocationManager.removeUpdates(ApplyCircle2Activity.this);
					mAMapLocationManager.destroy();
				}
				mAMapLocationManager = null;
			}
		};
		// 高德地图
		if (aMap == null) {
			aMap = mapView.getMap();

			MyLocationStyle myLocationStyle = new MyLocationStyle();// 初始化定位蓝点样式类
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));// 设置定位蓝点的Style
			myLocationStyle.strokeColor(Color.BLACK);
			myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));
			myLocationStyle.strokeWidth(1.0f);
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.setLocationSource(locationListener);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
			aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.moveCamera(CameraUpdateFactory.zoomTo(14f));
		}
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
		if (rCode == 0) {
			// Only the first geocode match is used. The address is rebuilt as province + city +
			// poiName, so a row "Park Gate" in province P, city C gives "PCPark Gate".
			if (result != null && result.getGeocodeAddressList() != null && result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress geo_address = result.getGeocodeAddressList().get(0);
				latitude = geo_address.getLatLonPoint().getLatitude();
				longitude = geo_address.getLatLonPoint().getLongitude();
				address = geo_address.getProvince() + geo_address.getCity() + poiName;

				Intent intent = new Intent();
				intent.setClass(ApplyCircle2Activity.this, ApplyCircle3Activity.class);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				intent.putExtra("address", address);
				intent.putExtra("name", name);
				intent.putExtra("desc", desc);
				intent.putExtra("reason", reason);
				intent.putExtra("filePaths", (Serializable) filePaths);
				startActivityForResult(intent, 1);
				// The next step is started first; setResult then finishes this activity and
				// returns the geocoded point to its caller with result code 1.
				setResult();
			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		if (rCode == 0) {
			// Success needs a formatted address. The camera and marker use the stored latitude and
			// longitude, not coordinates from the result, at zoom level 17.
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);

				provice = result.getRegeocodeAddress().getProvince();
				city = result.getRegeocodeAddress().getCity();
				cityCode = result.getRegeocodeAddress().getCityCode();
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(AMapUtil.convertToLatLng(latLonPoint), 17));
				regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));
			} else {
				T.ShortToast(R.string.no_result);
			}
		} else if (rCode == 27) {
			T.ShortToast(R.string.error_network);
		} else if (rCode == 32) {
			T.ShortToast(R.string.error_key);
		} else {
			T.ShortToast(getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * Non-null only between activate and deactivate or onPause; fixes arriving while it is null
	 * are ignored.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager = null;

	/**
	 * The plain android.location callbacks are left empty; only the AMapLocation overload below
	 * does work.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null && aLocation != null) {
			// Only fixes whose error code is 0 are used.
			if (aLocation.getAMapException().getErrorCode() == 0) {
				latitude = aLocation.getLatitude();
				longitude = aLocation.getLongitude();
				provice = aLocation.getProvince();
				city = aLocation.getCity();
				cityCode = aLocation.getCityCode();
				address = aLocation.getProvince() + aLocation.getCity() + aLocation.getPoiName();
				// The fix is passed to the map so the location marker follows it. Each accepted
				// fix also requests tips again, so the list refreshes with every update.
				mListener.onLocationChanged(aLocation);

				try {
					inputTips.requestInputtips(address, ""); // 第一个参数表示提示关键字，第二个参数默认代表全国，也可以为城市区号
				} catch (AMapException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private Marker regeoMarker;

	private ListView listView;
	private AddressAdapter adapter;
}
