// Stand-in for the AMap location SDK (com.amap.api.location): a location fix with its address.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * getAMapException here always gives error code 0, "success", whereas the AMap SDK reports a
 * failed fix through a non-zero code.
 */
public class AMapLocation extends Location {
	private String province;
	private String city;
	private String cityCode;
	private String address;
	private String poiName;
	private final AMapLocException exception = new AMapLocException(0, "success");

	public AMapLocation(String provider) {
		super(provider);
	}

	public String getProvince() {
		return province;
	}

	void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAddress() {
		return address;
	}

	void setAddress(String address) {
		this.address = address;
	}

	public String getPoiName() {
		return poiName;
	}

	void setPoiName(String poiName) {
		this.poiName = poiName;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
