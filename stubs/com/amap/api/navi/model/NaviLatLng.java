// Stand-in for AMap's navigation coordinate.
package com.amap.api.navi.model;

public class NaviLatLng {
	final double latitude;
	final double longitude;

	public NaviLatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
