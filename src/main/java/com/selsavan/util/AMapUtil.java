/*
 * Converts an AMap search-service LatLonPoint into the 2D map's LatLng, copying latitude and
 * longitude unchanged.
 */
package com.selsavan.util;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

public class AMapUtil {

	/** 搜索结果的坐标转成地图上的坐标 */
	public static LatLng convertToLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
