// Stand-in for AMap's navigation engine: a walking route is the straight segment between the given points.
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {
	private static AMapNavi instance;
	private final List<AMapNaviListener> listeners = new CopyOnWriteArrayList<AMapNaviListener>();
	private AMapNaviPath naviPath;

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null) {
			instance = new AMapNavi();
		}
		return instance;
	}

	public void setAMapNaviListener(AMapNaviListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeAMapNaviListener(AMapNaviListener listener) {
		listeners.remove(listener);
	}

	/** The result comes later on the main thread, to every listener. */
	public boolean calculateWalkRoute(NaviLatLng from, NaviLatLng to) {
		final AMapNaviPath path = from == null || to == null ? null : new AMapNaviPath(Arrays.asList(from, to));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (path != null) {
					naviPath = path;
				}
				for (AMapNaviListener listener : listeners) {
					if (path != null) {
						listener.onCalculateRouteSuccess();
					} else {
						listener.onCalculateRouteFailure(1);
					}
				}
			}
		});
		return path != null;
	}

	/** The last route calculated, or null before the first. */
	public AMapNaviPath getNaviPath() {
		return naviPath;
	}
}
