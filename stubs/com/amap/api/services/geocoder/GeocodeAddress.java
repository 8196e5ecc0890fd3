// Stand-in for the AMap search SDK (com.amap.api.services): a place of the stand-in's place table.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/**
 * getFormatAddress here joins province, city (left out when equal to the province), district and
 * name, instead of giving the address text the AMap search service returns.
 */
public class GeocodeAddress {
	private final String name;
	private final String province;
	private final String city;
	private final String cityCode;
	private final String district;
	private final LatLonPoint point;

	GeocodeAddress(String name, String province, String city, String cityCode, String district, double lat, double lng) {
		this.name = name;
		this.province = province;
		this.city = city;
		this.cityCode = cityCode;
		this.district = district;
		this.point = new LatLonPoint(lat, lng);
	}

	public String getName() {
		return name;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public String getFormatAddress() {
		return province + (province.equals(city) ? "" : city) + district + name;
	}
}
