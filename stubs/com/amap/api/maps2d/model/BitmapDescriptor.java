// Stand-in for the AMap 2D map SDK (com.amap.api.maps2d): an icon for the map, a drawable or a default marker hue.
package com.amap.api.maps2d.model;

public class BitmapDescriptor {
	final int resourceId;
	final float hue;

	BitmapDescriptor(int resourceId, float hue) {
		this.resourceId = resourceId;
		this.hue = hue;
	}
}
