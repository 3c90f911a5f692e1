// Stand-in for AMap's geocoder: asks the stand-in server's /amap/geo for an address's coordinates.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amap.api.services.core.AMapServer;
import com.amap.api.services.core.LatLonPoint;

import org.json.JSONObject;

import java.util.Collections;

public class GeocodeSearch {
	private OnGeocodeSearchListener listener;

	public interface OnGeocodeSearchListener {
		void onRegeocodeSearched(RegeocodeResult result, int rCode);

		void onGeocodeSearched(GeocodeResult result, int rCode);
	}

	public GeocodeSearch(Context context) {
	}

	public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
		this.listener = listener;
	}

	/** Answers later on the main thread with rCode 0 and the address found; nothing comes when none is found. */
	public void getFromLocationNameAsyn(final GeocodeQuery query) {
		final OnGeocodeSearchListener listener = this.listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject place = AMapServer.get("/amap/geo", "address", query.locationName, "city", query.city);
					if (place == null) {
						Log.w("GeocodeSearch", "no place named " + query.locationName);
						return;
					}
					final GeocodeResult result = new GeocodeResult(Collections.singletonList(
							new GeocodeAddress(new LatLonPoint(place.getDouble("lat"), place.getDouble("lng")))));
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (listener != null) {
								listener.onGeocodeSearched(result, 0);
							}
						}
					});
				} catch (Exception e) {
					// A failure is only logged here, and the listener hears nothing; AMap instead
					// calls onGeocodeSearched with a nonzero rCode.
					Log.w("GeocodeSearch", "geocoding failed", e);
				}
			}
		}).start();
	}
}
