// Stand-in for the AMap location SDK (com.amap.api.location): live weather at the device location.
package com.amap.api.location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocalWeatherLive {
	private final AMapLocException exception = new AMapLocException(0, "success");

	public AMapLocException getAMapException() {
		return exception;
	}
}
