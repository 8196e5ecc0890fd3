/*
 * Shows an AMap 2D map in one of two modes, chosen by the "latitude" intent extra. With no
 * latitude, or 0, it turns on the my-location layer: the map calls the LocationSource's activate,
 * which starts network location updates to this activity, and each good fix is stored, passed to
 * the map and enables the send button. With a latitude it hides the send button, places a marker
 * and runs an asynchronous reverse geocode whose callback centres the map and marker on that
 * point. sendLocation returns the last stored fix and address to the caller as RESULT_OK. Every
 * lifecycle override shown also forwards to the MapView.
 */
package com.selsavan.activity;

import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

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
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.selsavan.R;
import com.selsavan.tools.T;
import com.selsavan.util.AMapUtil;

/**
 * 高德地图Activity
 */
public class GaodeMapActivity extends EmBaseActivity implements
        GeocodeSearch.OnGeocodeSearchListener, AMapLocationListener {

    private MapView mapView;
    private AMap aMap;
    private GeocodeSearch geocoderSearch;
    private Marker regeoMarker;
    private LatLonPoint latLonPoint = null;
    /**
     * Connects the map's location layer to LocationManagerProxy; it is built only in live-location
     * mode.
     */
    private LocationSource locationListener;
    /**
     * Set by activate and cleared by deactivate and onPause; fixes are dropped while it is null.
     */
    private com.amap.api.maps2d.LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager = null;
    private Button sendButton = null;
    /**
     * The last good fix, kept for sendLocation; it stays 0.0 and empty until a fix arrives.
     */
    private double latatude = 0.0;
    private double longtude = 0.0;
    private String addressName = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_map_activity);
        mapView = (MapView) findViewById(R.id.bmapView);
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initView();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);

    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Does the same as deactivate: it clears the listener and releases the location manager so
        // no updates arrive while paused.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destroy();
        }
        mAMapLocationManager = null;
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();

    }

    @Override
    public void back(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    /***************逆地址编码********************/
    private void initRegeoMap() {
        // The null check makes the map and marker get set up once; the marker uses the default
        // icon with hue 0, anchored at its centre.
        if (aMap == null) {
            aMap = mapView.getMap();
            regeoMarker = aMap
                    .addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                            .icon(BitmapDescriptorFactory.defaultMarker(0)));
        }
        // This activity is the search listener, so results arrive in onRegeocodeSearched.
        geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
    }

    /********************地图定位*******************/
    private void initLocationMap() {
        locationListener = new LocationSource() {

            @Override
            public void activate(
                    com.amap.api.maps2d.LocationSource.OnLocationChangedListener listener) {
                mListener = listener;
                // The null guard stops repeated activate calls from registering a second manager.
                if (mAMapLocationManager == null) {
                    mAMapLocationManager = LocationManagerProxy
                            .getInstance(GaodeMapActivity.this);
                    // 网络定位，最短间隔2000毫秒，距离间隔10米
                    mAMapLocationManager.requestLocationData(
                            "lbs", 2000, 10, GaodeMapActivity.this);
                }
            }

            @Override
            public void deactivate() {
                mListener = null;
                if (mAMapLocationManager != null) {
                    mAMapLocationManager.removeUpdates(GaodeMapActivity.this);
                    mAMapLocationManager.destroy();
                }
                mAMapLocationManager = null;
            }
        };
        // Guarded like initRegeoMap, so style, source and zoom are applied once; enabling the
        // location layer after setting the source is what lets the map call activate on it.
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
            aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
            aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
            aMap.moveCamera(CameraUpdateFactory.zoomTo(16));// 设置缩放级别
        }
    }

    private void initView() {
        sendButton = (Button) findViewById(R.id.btn_location_send);
        // 0 is both the default and the mode switch: a missing extra means live location, and any
        // other value means showing that point. For example, latitude 31.2 with longitude 121.5
        // hides send and reverse-geocodes (31.2, 121.5).
        double latitude = getIntent().getDoubleExtra("latitude", 0);
        if (latitude == 0) {
            initLocationMap();
        } else {
            sendButton.setVisibility(View.GONE);
            double longtitude = getIntent().getDoubleExtra("longitude", 0);
            latLonPoint = new LatLonPoint(latitude, longtitude);
            initRegeoMap();
            getAddress(latLonPoint);
        }


    }

    /**
     * 地理编码查询回调
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
    }

    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        // rCode 0 is success; 27 and 32 get their own messages, and any other code is added to the
        // generic error text, so 21 shows error_other followed by 21.
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null
                    && latLonPoint != null) {
                // Only the coordinates are used; the formatted address is checked for null but not
                // displayed. Zoom 17 is one level closer than the 16 used in live-location mode.
                aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(
                        AMapUtil.convertToLatLng(latLonPoint), 17));
                regeoMarker.setPosition(AMapUtil
                        .convertToLatLng(latLonPoint));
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
     * 逆向地理编码
     */
    private void getAddress(LatLonPoint latLonPoint) {
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200,
                "autonavi");// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火星坐标系还是GPS原生坐标系
        // The result comes back later through onRegeocodeSearched, not from this call.
        geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
    }

    /**
     * The plain Android Location overload is declared by the listener interface but does nothing;
     * fixes come through the AMapLocation overload.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    /*************************
     * 地图定位成功回调
     ***********************/
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Fixes that arrive after deactivate or onPause are ignored because mListener is null; a
        // non-zero error code leaves the stored values and the button unchanged.
        if (mListener != null && aLocation != null) {
            if (aLocation.getAMapException().getErrorCode() == 0) {
                sendButton.setEnabled(true);
                latatude = aLocation.getLatitude();
                longtude = aLocation.getLongitude();
                addressName = aLocation.getAddress();
                mListener.onLocationChanged(aLocation);
            }
        }
    }

    /**
     * The provider callbacks belong to the listener interface and are left empty.
     */
    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Reuses the launching intent as the result and adds the last fix to it; if no fix arrived,
     * latitude and longitude are 0.0 and the address is empty.
     */
    public void sendLocation(View view) {
        Intent intent = getIntent();
        intent.putExtra("latitude", latatude);
        intent.putExtra("longitude", longtude);
        intent.putExtra("address", addressName);
        setResult(RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.slide_in_from_left,
                R.anim.slide_out_to_right);
    }
}
