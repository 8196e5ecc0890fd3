/*
 * Base screen that asks the location service for a network-only fix and hands it to a registered
 * listener. The first callback stops further updates, so each screen gets at most one result.
 */
package com.selsavan.activity;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.selsavan.interfaces.SelsaVanMsgListener;

public class LocationBaseActivity extends EmBaseActivity implements AMapLocationListener{
	private SelsaVanMsgListener listener;
	private LocationManagerProxy mLocationManagerProxy;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocationManagerProxy=LocationManagerProxy.getInstance(this);
		// GPS is turned off, so fixes come from the network provider only.
		mLocationManagerProxy.setGpsEnable(false);
		//只使用网络定位
		mLocationManagerProxy.requestLocationData("lbs", 60*1000, 15, this);
	}
	
	/**
	 * A null argument is ignored, so an earlier listener stays in place. A subclass must register
	 * one before the first fix arrives, because onLocationChanged calls it without a check.
	 */
	protected void setSelsavanListener(SelsaVanMsgListener _listener){
		if(_listener!=null){
			listener=_listener;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A fix still due when the screen pauses is delivered once it comes; updates end with the screen.
		mLocationManagerProxy.destroy();
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Updates are removed on the first callback. A null location is reported as failure, with
		// the boolean set to true.
		mLocationManagerProxy.removeUpdates(this);
		if(amapLocation!=null){
			listener.retuenResult(amapLocation, false);
		}else{
			listener.retuenResult("定位失败", true);
		}
	}

	@Override
	public void onLocationChanged(Location arg0) {
		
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
	
}
