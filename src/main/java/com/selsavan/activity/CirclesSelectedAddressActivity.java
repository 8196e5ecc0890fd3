/*
 * Lets the user choose a circle's address and returns latitude, longitude and address text to the
 * caller with result code 1. With no starting latitude it turns on AMap location: each fix stores
 * coordinates and region fields, then requests input tips for the place. With starting coordinates
 * it reverse-geocodes them to centre the map and fill province, city and city code, then requests
 * tips for the passed address. Tips fill the list. Choosing one geocodes its name within the city
 * and returns the result. The search screen can also return an address, which is passed straight
 * back.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 选择圈子地址
 * 
 */
public class CirclesSelectedAddressActivity extends BaseActivity implements
		GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener {

	private ListView listView;
	private AMap aMap;
	private MapView mapView;

	private GeocodeSearch geocoderSearch;
	private Marker regeoMarker;
	/**
	 * Location source handed to the map; its activate and deactivate start and stop location
	 * updates.
	 */
	private LocationSource locationListener;
	/**
	 * Map callback that moves the location dot; it is non-null only while location is active, and
	 * fixes are ignored while it is null.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager = null;
	private AddressAdapter adapter;
	private Inputtips inputTips;
	/**
	 * Region fields filled from the reverse geocode or a location fix, and copied into every
	 * AddressModel built from tips.
	 */
	private String provice;
	private String city;
	private String cityCode;
	/**
	 * Name of the tip the user chose; appended to province and city when building the returned
	 * address.
	 */
	private String poiName="";
	private double latitude;
	private double longitude;
	private String address="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_circles_selected_address_activity);

		findViewById(R.id.rl_back_icon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						finish();
					}
				});

		findViewById(R.id.btn_searcher_id).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						Intent intent = new Intent();
						intent.setClass(CirclesSelectedAddressActivity.this,
								SearchAddressActivity.class);
						startActivityForResult(intent, 1);
					}
				});
		View headView = LayoutInflater.from(CirclesSelectedAddressActivity.this).inflate(R.layout.head_map_view, null);
		mapView = (MapView) headView.findViewById(R.id.bmapView);
		mapView.onCreate(savedInstanceState);// 此方法必须调用

		listView = (ListView) findViewById(R.id.address_list_id);
		// The map sits in a list header, so it scrolls with the address list.
		listView.addHeaderView(headView);
		// Choosing a row passes the tip name and city code; the name is geocoded within that city,
		// and onGeocodeSearched returns the result.
		adapter = new AddressAdapter(this, new SelsaVanMsgListener2() {

			@Override
			public void retuenResult(Object data, Object data2, boolean isError) {
				if (!isError) {
					String address = (String) data;
					String cityCode = (String) data2;
					poiName = address;
					GeocodeQuery query = new GeocodeQuery(address, cityCode);
					geocoderSearch.getFromLocationNameAsyn(query);
				}
			}
		});
		listView.setAdapter(adapter);

		address = getIntent().getStringExtra("address");
		latitude = getIntent().getDoubleExtra("latitude", 0.0);
		longitude = getIntent().getDoubleExtra("longitude", 0.0);
		
		
		
		inputTips = new Inputtips(this, new Inputtips.InputtipsListener() {

			@Override
			public void onGetInputtips(final List<Tip> tipList, int rCode) {
				if (rCode == 0) {// 正确返回
					final List<AddressModel> listString = new ArrayList<AddressModel>();
					for (int i = 0; i < tipList.size(); i++) {
						AddressModel addressModel = new AddressModel(provice,
								city, cityCode, tipList.get(i).getName());
						listString.add(addressModel);
					}
					// The adapter is updated through runOnUiThread so the list changes on the main
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							
							adapter.setDatas(listString);
						}
					});

				}

			}
		});
		
		initView();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
        // 停止定位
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
		if (resultCode == 1) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				String activityClass = bundle.getString("activityClass");

				if (activityClass.equals("SearchAddressActivity")) {

					latitude = bundle.getDouble("latitude");
					longitude = bundle.getDouble("longitude");
					address = bundle.getString("address");
					setResult();
					
					
				}

			}
		}
	}
	
	/**
	 * Packs the stored coordinates and address, sets result code 1 and finishes; both geocode
	 * results and the search screen end here.
	 */
	private void setResult(){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("activityClass", "CirclesSelectedAddressActivity");
		bundle.putDouble("latitude", latitude);
		bundle.putDouble("longitude", longitude);
		bundle.putString("address", address);
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}
	
	private void initView() {
		geocoderSearch = new GeocodeSearch(this);
		geocoderSearch.setOnGeocodeSearchListener(this);
		// A latitude of 0, the intent default, is taken to mean no previous location was given.
		if(latitude==0){
			initLocationMap();
		}else{
			initMap();
			try {
				inputTips.requestInputtips(address, "");// 初始化自动填充地址
			} catch (AMapException e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	private void initMap() {
		// Map and marker are created once; the marker is anchored at its centre.
		if (aMap == null) {
			aMap = mapView.getMap();
			regeoMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.defaultMarker(0.0f)));
		}
		LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
		// Reverse geocode of the stored point within 200 metres; the answer arrives in
		// onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
				"autonavi");

		geocoderSearch.getFromLocationAsyn(query);

	}
	
	private void initLocationMap(){
		/**
		 * 设置定位监听
		 */
		locationListener = new LocationSource() {
			@Override
			public void activate(LocationSource.OnLocationChangedListener listener) {
				mListener = listener;
				// One LocationManagerProxy per activation, polling the "lbs" provider every 2000
				// ms or 10 m and reporting to onLocationChanged(AMapLocation).
				if (mAMapLocationManager == null) {
					mAMapLocationManager = LocationManagerProxy
							.getInstance(CirclesSelectedAddressActivity.this);
					mAMapLocationManager.requestLocationData(
							"lbs", 2000, 10,
							CirclesSelectedAddressActivity.this);
				}
			}

			@Override
			public void deactivate() {
				mListener = null;
				if (mAMapLocationManager != null) {
					mAMapLocationManager
							.removeUpdates(CirclesSelectedAddressActivity.this);
					mAMapLocationManager.destroy();
				}
				mAMapLocationManager = null;

			}
		};

		// The location style, source and zoom level 14 are set only on first map creation.
		if (aMap == null) {
			aMap = mapView.getMap();
			MyLocationStyle myLocationStyle = new MyLocationStyle();
			myLocationStyle.myLocationIcon(BitmapDescriptorFactory
					.fromResource(R.drawable.location_marker));// 设置小蓝点的图标
			myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
			myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
			myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
			aMap.setMyLocationStyle(myLocationStyle);
			aMap.setLocationSource(locationListener);// 设置定位监听
			aMap.getUiSettings().setMyLocationButtonEnabled(true);// 是否显示自己定位按钮
			aMap.setMyLocationEnabled(true);// true 显示小蓝点 标志自己当前位置
			aMap.moveCamera(CameraUpdateFactory.zoomTo(14));
		}

	}
	
	
	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

		// Uses only the first match: its coordinates replace the stored ones, and the address
		// becomes province + city + poiName, e.g. "ProvinceCityPlace".
		if (rCode == 0) {
			if (result != null && result.getGeocodeAddressList() != null
					&& result.getGeocodeAddressList().size() > 0) {
				GeocodeAddress address = result.getGeocodeAddressList().get(0);
				latitude = address.getLatLonPoint().getLatitude();
				longitude = address.getLatLonPoint().getLongitude();
				String province = address.getProvince();
				String cityStr = address.getCity();
				this.address = province+cityStr+poiName;
				setResult();

			}
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				// Centres at zoom 17 and moves the marker to the stored coordinates, not to any
				// point from the result, and keeps the region fields for later tips.
				LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
				provice = result.getRegeocodeAddress().getProvince();
				city = result.getRegeocodeAddress().getCity();
				cityCode = result.getRegeocodeAddress().getCityCode();
				
				aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
						AMapUtil.convertToLatLng(latLonPoint), 17));// 设置当前地图显示为当前位置
				
				regeoMarker.setPosition(AMapUtil.convertToLatLng(latLonPoint));

				

			} else {
				T.ShortToast(R.string.no_result);
			}
		} else if (rCode == 27) {// 搜索服务请求错误
			T.ShortToast(R.string.error_network);
		} else if (rCode == 32) {// key权限问题
			T.ShortToast(R.string.error_key);
		} else {
			T.ShortToast(getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * The plain Android location callbacks are empty; fixes are handled by the AMapLocation
	 * overload below.
	 */
	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// A fix counts only while location is active and its error code is 0. It updates the
		// stored state, moves the map's dot and requests tips for province + city + POI name.
		if (mListener != null && aLocation != null) {
			if (aLocation.getAMapException().getErrorCode() == 0) {
				latitude = aLocation.getLatitude();
				longitude = aLocation.getLongitude();
				provice = aLocation.getProvince();
				city = aLocation.getCity();
				cityCode = aLocation.getCityCode();
				String keyAddress = aLocation.getProvince()+aLocation.getCity()+aLocation.getPoiName();
				address = keyAddress;
				mListener.onLocationChanged(aLocation);
				try {
					inputTips.requestInputtips(keyAddress, "");// 初始化自动填充地址
				} catch (AMapException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
