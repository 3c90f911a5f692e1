// Stand-in for AMap's marker: lives in its map's marker list until removed.
package com.amap.api.maps.model;

import java.util.List;

public class Marker {
	private final List<Marker> map;
	private final MarkerOptions options;
	private boolean infoWindowShown;

	public Marker(List<Marker> map, MarkerOptions options) {
		this.map = map;
		this.options = options;
	}

	public void remove() {
		map.remove(this);
	}

	/**
	 * Only sets a flag in this stub; AMap draws the marker's info window.
	 */
	public void showInfoWindow() {
		infoWindowShown = true;
	}
}
