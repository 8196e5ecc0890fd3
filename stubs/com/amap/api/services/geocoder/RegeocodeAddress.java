// Stand-in for the AMap search SDK (com.amap.api.services): the place found for a point.
package com.amap.api.services.geocoder;

public class RegeocodeAddress extends GeocodeAddress {
	RegeocodeAddress(String name, String province, String city, String cityCode, String district, double lat, double lng) {
		super(name, province, city, cityCode, district, lat, lng);
	}
}
