// Stand-in for AMap's location fix: an android.location.Location with its city and error state.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location {
	private final String city;
	private final AMapLocException exception;

	AMapLocation(double latitude, double longitude, String city, int errorCode) {
		super(LocationProviderProxy.AMapNetwork);
		setLatitude(latitude);
		setLongitude(longitude);
		setTime(System.currentTimeMillis());
		this.city = city;
		this.exception = new AMapLocException(errorCode);
	}

	public String getCity() {
		return city;
	}

	public AMapLocException getAMapException() {
		return exception;
	}
}
