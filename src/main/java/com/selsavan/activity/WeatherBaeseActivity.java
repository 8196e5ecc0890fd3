/*
 * Base activity that asks the AMap LocationManagerProxy for live weather in onCreate and forwards
 * the outcome to a listener that a subclass registers. A live result whose error code is 0 is
 * passed on with false; otherwise a failure message string is passed with true. The proxy is
 * destroyed in onPause.
 */
package com.selsavan.activity;

import android.os.Bundle;

import com.amap.api.location.AMapLocalWeatherForecast;
import com.amap.api.location.AMapLocalWeatherListener;
import com.amap.api.location.AMapLocalWeatherLive;
import com.amap.api.location.LocationManagerProxy;
import com.selsavan.interfaces.SelsaVanMsgListener;

/**
 * 获取天气
 */
public class WeatherBaeseActivity extends BaseActivity implements AMapLocalWeatherListener {
	
	
	private LocationManagerProxy mLocationManagerProxy;
	
	
	private SelsaVanMsgListener listener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLocationManagerProxy = LocationManagerProxy.getInstance(this);  
		// request live weather
		mLocationManagerProxy.requestWeatherUpdates(
				1, this); 
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		mLocationManagerProxy.destroy();
	}
	
	
	/**
	 * A null argument is ignored, so a registered listener cannot be cleared this way.
	 */
	protected void setSelsavanMsgListener(SelsaVanMsgListener listener){
		if(listener != null){
			this.listener = listener;
		}
	}


	@Override
	public void onWeatherForecaseSearched(AMapLocalWeatherForecast arg0) {
		
	}


	@Override
	public void onWeatherLiveSearched(AMapLocalWeatherLive aMapLocalWeatherLive) {
		// The null check comes first because the error code is read from the result object itself.
		if (aMapLocalWeatherLive != null && aMapLocalWeatherLive.getAMapException().getErrorCode() == 0) {
			// If no listener is set when the result arrives, the result is dropped.
			if(listener != null){
				listener.retuenResult(aMapLocalWeatherLive, false);
			}
		} else {
			if(listener != null){
				listener.retuenResult("获取天气失败", true);
			}
		}
	}

}
