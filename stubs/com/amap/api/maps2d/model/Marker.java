// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): a marker placed on the map.
package com.amap.api.maps2d.model;

public class Marker {
	private final MarkerOptions options;
	private LatLng position;

	public Marker(MarkerOptions options) {
		this.options = options;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}
}
