// Stand-in for the AMap search SDK (com.amap.api.services): input suggestions from the stand-in's place table, on the main thread.
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeSearch;

import java.util.ArrayList;
import java.util.List;

public class Inputtips {
	public interface InputtipsListener {
		void onGetInputtips(List<Tip> tipList, int rCode);
	}

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private final InputtipsListener listener;

	public Inputtips(Context context, InputtipsListener listener) {
		this.listener = listener;
	}

	/** city: a city name or code to search in; blank for the whole country. */
	public void requestInputtips(final String keyword, final String city) throws AMapException {
		if (keyword == null || keyword.trim().equals("")) {
			throw new AMapException("无效的参数");
		}
		handler.post(new Runnable() {
			public void run() {
				List<Tip> tips = new ArrayList<Tip>();
				for (GeocodeAddress place : GeocodeSearch.find(keyword, city)) {
					tips.add(new Tip(place.getName()));
				}
				listener.onGetInputtips(tips, 0);
			}
		});
	}
}
