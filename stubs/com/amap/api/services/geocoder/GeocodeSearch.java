// Stand-in for the AMap search SDK (com.amap.api.services): geocoding over a small place table kept here; results come on the main thread.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers only from the twelve places in PLACES instead of the AMap online search, always with
 * rCode 0 and on the main thread.
 */
public class GeocodeSearch {
	public interface OnGeocodeSearchListener {
		void onGeocodeSearched(GeocodeResult result, int rCode);

		void onRegeocodeSearched(RegeocodeResult result, int rCode);
	}

	/** The places the stand-in knows. */
	public static final List<RegeocodeAddress> PLACES = Arrays.asList(
			new RegeocodeAddress("天安门", "北京市", "北京市", "010", "东城区", 39.908823, 116.397470),
			new RegeocodeAddress("王府井", "北京市", "北京市", "010", "东城区", 39.914800, 116.410500),
			new RegeocodeAddress("北京站", "北京市", "北京市", "010", "东城区", 39.902600, 116.427100),
			new RegeocodeAddress("国贸", "北京市", "北京市", "010", "朝阳区", 39.908700, 116.459700),
			new RegeocodeAddress("中关村", "北京市", "北京市", "010", "海淀区", 39.983600, 116.316400),
			new RegeocodeAddress("北京大学", "北京市", "北京市", "010", "海淀区", 39.992300, 116.305500),
			new RegeocodeAddress("人民广场", "上海市", "上海市", "021", "黄浦区", 31.232900, 121.475500),
			new RegeocodeAddress("外滩", "上海市", "上海市", "021", "黄浦区", 31.240300, 121.490800),
			new RegeocodeAddress("陆家嘴", "上海市", "上海市", "021", "浦东新区", 31.239700, 121.499700),
			new RegeocodeAddress("西湖", "浙江省", "杭州市", "0571", "西湖区", 30.242900, 120.149200),
			new RegeocodeAddress("广州塔", "广东省", "广州市", "020", "海珠区", 23.106500, 113.324500),
			new RegeocodeAddress("深圳湾公园", "广东省", "深圳市", "0755", "南山区", 22.514000, 113.947000));

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private OnGeocodeSearchListener listener;

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/**
	 * A place matches when the text holds its name or its full address holds the text, within the
	 * given city (name or code) unless that is blank.
	 */
	public static List<GeocodeAddress> find(String text, String city) {
		List<GeocodeAddress> found = new ArrayList<GeocodeAddress>();
		for (RegeocodeAddress place : PLACES) {
			boolean inCity = city == null || city.trim().equals("") || city.equals(place.getCity()) || city.equals(place.getCityCode());
			if (inCity && text != null && !text.equals("") && (text.contains(place.getName()) || place.getFormatAddress().contains(text))) {
				found.add(place);
			}
		}
		return found;
	}

	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		handler.post(new Runnable() {
			public void run() {
				listener.onGeocodeSearched(new GeocodeResult(find(query.locationName, query.city)), 0);
			}
		});
	}

	/** Answers with the nearest place of the table. */
	public void getFromLocationAsyn(final RegeocodeQuery query) {
		// The query's radius and coordinate type are ignored: the nearest table place comes back
		// however far away, whereas the service searches only within the radius.
		handler.post(new Runnable() {
			public void run() {
				RegeocodeAddress nearest = null;
				double best = Double.MAX_VALUE;
				for (RegeocodeAddress place : PLACES) {
					double dLat = place.getLatLonPoint().getLatitude() - query.point.getLatitude();
					double dLng = (place.getLatLonPoint().getLongitude() - query.point.getLongitude()) * Math.cos(Math.toRadians(query.point.getLatitude()));
					double d = dLat * dLat + dLng * dLng;
					if (d < best) {
						best = d;
						nearest = place;
					}
				}
				listener.onRegeocodeSearched(new RegeocodeResult(nearest), 0);
			}
		});
	}
}
