// Stand-in for AMap's location service: a device whose position is the system property stub.location ("lat,lng").
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapServer;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocationManagerProxy {
	private static final String DEFAULT_POSITION = "39.9087,116.3975";
	private static final String DEFAULT_CITY = "北京市";
	/** Each listener's current request; a newer request or removeUpdates ends the older one. */
	private final Map<AMapLocationListener, Object> requests = new ConcurrentHashMap<AMapLocationListener, Object>();
	private boolean gpsEnabled;

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy();
	}

	/** One fix when minTime <= 0, else a fix every minTime ms until removeUpdates or destroy. */
	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		// The provider and minDistance arguments are ignored, so a repeating request delivers a
		// fix every minTime ms even when the device has not moved; AMap, like Android's location
		// service, holds updates back until the device has moved minDistance metres.
		Object request = new Object();
		requests.put(listener, request);
		locate(listener, request, minTime);
	}

	public void setGpsEnable(boolean enable) {
		// The flag is stored, but no fix ever reads it; in AMap it decides whether GPS takes part
		// in positioning.
		gpsEnabled = enable;
	}

	public void removeUpdates(AMapLocationListener listener) {
		requests.remove(listener);
	}

	public void destroy() {
		requests.clear();
	}

	private void locate(final AMapLocationListener listener, final Object request, final long minTime) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AMapLocation location = readDevice();
				final Handler main = new Handler(Looper.getMainLooper());
				main.post(new Runnable() {
					@Override
					public void run() {
						if (requests.get(listener) != request) {
							return;
						}
						listener.onLocationChanged(location);
						if (minTime > 0) {
							main.postDelayed(new Runnable() {
								@Override
								public void run() {
									if (requests.get(listener) == request) {
										locate(listener, request, minTime);
									}
								}
							}, minTime);
						}
					}
				});
			}
		}).start();
	}

	private static AMapLocation readDevice() {
		String[] position = System.getProperty("stub.location", DEFAULT_POSITION).split(",");
		double latitude, longitude;
		try {
			latitude = Double.parseDouble(position[0].trim());
			longitude = Double.parseDouble(position[1].trim());
		} catch (RuntimeException e) {
			// no usable position: a failed fix, as a device without signal gives
			return new AMapLocation(0, 0, null, 12);
		}
		String city = DEFAULT_CITY;
		try {
			JSONObject address = AMapServer.get("/amap/regeo", "lat", "" + latitude, "lng", "" + longitude);
			if (address != null) {
				city = address.optString("city", city);
			}
		} catch (Exception e) {
			// the address service is out of reach: the fix keeps the default city
		}
		return new AMapLocation(latitude, longitude, city, 0);
	}
}
