// Stand-in for AMap's point of interest, read from a place of the stand-in server's /amap/poi answer.
package com.amap.api.services.core;

import org.json.JSONObject;

public class PoiItem {
	private final String title;
	private final String snippet;
	private final String provinceName;
	private final String cityName;
	private final String adName;
	private final LatLonPoint point;
	private final int distance;

	/** place: id, name, type, address, tel, lat, lng, city, distance, province, district. */
	public PoiItem(JSONObject place) {
		title = place.optString("name");
		snippet = place.optString("address");
		provinceName = place.optString("province");
		cityName = place.optString("city");
		adName = place.optString("district");
		point = new LatLonPoint(place.optDouble("lat"), place.optDouble("lng"));
		distance = place.optInt("distance", -1);
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public String getCityName() {
		return cityName;
	}

	public String getAdName() {
		return adName;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}

	/** Metres from the search centre, -1 for a search without one. */
	public int getDistance() {
		return distance;
	}

	/**
	 * This method and getEmail always return an empty string in this stub, while AMap fills them
	 * from the place's data.
	 */
	public String getDirection() {
		return "";
	}

	public String getEmail() {
		return "";
	}

	public LatLonPoint getEnter() {
		return point;
	}
}
