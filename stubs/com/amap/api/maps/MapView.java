// Stand-in for AMap's map view: a plain coloured view that holds one AMap and forwards the lifecycle to it.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
	private AMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE6E2D6);
	}

	public AMap getMap() {
		if (map == null) {
			map = new AMap();
		}
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
		getMap();
	}

	public void onResume() {
		getMap().resume();
	}

	/**
	 * Does nothing in this stub, while AMap's MapView pauses map rendering here.
	 */
	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
		getMap().destroy();
	}
}
