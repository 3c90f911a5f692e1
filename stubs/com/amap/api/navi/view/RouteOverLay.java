// Stand-in for AMap's route overlay: keeps the route, draws nothing.
package com.amap.api.navi.view;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.AMapNaviPath;

public class RouteOverLay {
	private final AMap map;
	private AMapNaviPath path;
	private boolean onMap;

	public RouteOverLay(AMap map, AMapNaviPath path) {
		this.map = map;
		this.path = path;
	}

	public void setRouteInfo(AMapNaviPath path) {
		this.path = path;
	}

	public void addToMap() {
		onMap = path != null;
	}
}
