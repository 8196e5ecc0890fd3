// Stand-in for the AMap location SDK (com.amap.api.location): a device with one fixed position, read from system properties.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The fix comes from the system properties stub.location.lat, .lng, .province, .city, .citycode,
 * .address and .poi (defaults: Tian'anmen, Beijing). Each request is answered once, on the main
 * thread, unless the listener is removed or the proxy destroyed before.
 */
public class LocationManagerProxy {
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Object> listeners = new ArrayList<Object>();

	private LocationManagerProxy() {
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** The stand-in device has no GPS; the fix is the same either way. */
	public void setGpsEnable(boolean enable) {
	}

	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			public void run() {
				if (listeners.contains(listener)) {
					listener.onLocationChanged(currentFix());
				}
			}
		});
	}

	/** weatherType 1 asks for live weather, 2 for the forecast. */
	public void requestWeatherUpdates(final int weatherType, final AMapLocalWeatherListener listener) {
		listeners.add(listener);
		handler.post(new Runnable() {
			public void run() {
				if (!listeners.remove(listener)) {
					return;
				}
				if (weatherType == 1) {
					listener.onWeatherLiveSearched(new AMapLocalWeatherLive());
				} else {
					listener.onWeatherForecaseSearched(new AMapLocalWeatherForecast());
				}
			}
		});
	}

	public void removeUpdates(AMapLocationListener listener) {
		listeners.remove(listener);
	}

	public void destroy() {
		listeners.clear();
	}

	private static AMapLocation currentFix() {
		AMapLocation location = new AMapLocation("lbs");
		location.setLatitude(Double.parseDouble(System.getProperty("stub.location.lat", "39.908823")));
		location.setLongitude(Double.parseDouble(System.getProperty("stub.location.lng", "116.397470")));
		location.setProvince(System.getProperty("stub.location.province", "北京市"));
		location.setCity(System.getProperty("stub.location.city", "北京市"));
		location.setCityCode(System.getProperty("stub.location.citycode", "010"));
		location.setAddress(System.getProperty("stub.location.address", "北京市东城区东长安街天安门"));
		location.setPoiName(System.getProperty("stub.location.poi", "天安门"));
		location.setTime(System.currentTimeMillis());
		return location;
	}
}
