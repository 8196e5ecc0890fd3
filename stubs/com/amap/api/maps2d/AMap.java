// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): the map model behind a MapView (camera, markers, location layer), not drawn.
package com.amap.api.maps2d;

import android.location.Location;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps camera, markers and location-layer state without drawing anything, and animateCamera jumps
 * to the new camera at once instead of animating as the AMap SDK does.
 */
public class AMap {
	private LatLng cameraTarget = new LatLng(39.908823, 116.397470);
	private float zoom = 10;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final UiSettings uiSettings = new UiSettings();
	private MyLocationStyle myLocationStyle;
	private LocationSource locationSource;
	private boolean myLocationEnabled;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
		myLocationStyle = style;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** Turning the location layer on activates the location source; its fixes centre the camera. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled || locationSource == null) {
			myLocationEnabled = enabled;
			return;
		}
		myLocationEnabled = enabled;
		if (enabled) {
			locationSource.activate(new LocationSource.OnLocationChangedListener() {
				public void onLocationChanged(Location location) {
					cameraTarget = new LatLng(location.getLatitude(), location.getLongitude());
				}
			});
		} else {
			locationSource.deactivate();
		}
	}

	public void moveCamera(CameraUpdate update) {
		if (update.target != null) {
			cameraTarget = update.target;
		}
		zoom = update.zoom;
	}

	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}
}
