// Stand-in for AMap's map controller: keeps markers, camera, UI settings and the my-location layer, and reports camera moves.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
	public static final int LOCATION_TYPE_LOCATE = 1;

	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private CameraPosition camera = new CameraPosition(new LatLng(39.9087, 116.3975), 10);
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private int myLocationType = LOCATION_TYPE_LOCATE;
	private Location myLocation;
	private OnCameraChangeListener cameraChangeListener;

	/** The my-location layer: the location source hands its fixes here. */
	private final LocationSource.OnLocationChangedListener locationLayer = new LocationSource.OnLocationChangedListener() {
		@Override
		public void onLocationChanged(Location location) {
			// This stub only records the fix and, in LOCATE mode, recentres the camera, while the
			// real AMap also draws the user's position on the map.
			myLocation = location;
			if (myLocationType == LOCATION_TYPE_LOCATE) {
				moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
			}
		}
	};

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);

		void onCameraChangeFinish(CameraPosition position);
	}

	AMap() {
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		locationSource = source;
		if (myLocationEnabled && source != null) {
			source.activate(locationLayer);
		}
	}

	/** Enabling activates the location source with the map's my-location layer; disabling deactivates it. */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (locationSource != null) {
			if (enabled) {
				locationSource.activate(locationLayer);
			} else {
				locationSource.deactivate();
			}
		}
	}

	public void setMyLocationType(int type) {
		myLocationType = type;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraChangeListener = listener;
	}

	public Marker addMarker(MarkerOptions options) {
		// Markers are only kept in a list in this stub, while the real AMap draws them on its map
		// view.
		Marker marker = new Marker(markers, options);
		markers.add(marker);
		return marker;
	}

	/** Moves at once; the listener hears of it afterwards on the main thread, as a rendered frame. */
	public void moveCamera(CameraUpdate update) {
		camera = update.apply(camera);
		final CameraPosition position = camera;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (cameraChangeListener != null) {
					cameraChangeListener.onCameraChange(position);
					cameraChangeListener.onCameraChangeFinish(position);
				}
			}
		});
	}

	void resume() {
		if (myLocationEnabled && locationSource != null) {
			locationSource.activate(locationLayer);
		}
	}

	void destroy() {
		if (myLocationEnabled && locationSource != null) {
			locationSource.deactivate();
		}
		markers.clear();
	}
}
