// Stand-in for AMap's navigation route: straight segments through its points, with their real length.
package com.amap.api.navi.model;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.List;

public class AMapNaviPath {
	private final int allLength;

	public AMapNaviPath(List<NaviLatLng> points) {
		double length = 0;
		for (int i = 1; i < points.size(); i++) {
			NaviLatLng a = points.get(i - 1), b = points.get(i);
			length += AMapUtils.calculateLineDistance(new LatLng(a.latitude, a.longitude), new LatLng(b.latitude, b.longitude));
		}
		allLength = (int) Math.round(length);
	}

	/** Metres. */
	public int getAllLength() {
		return allLength;
	}
}
