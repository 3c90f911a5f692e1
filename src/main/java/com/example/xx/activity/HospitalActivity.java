/*
 * Lists hospitals through the shared place-list screen and builds each request from the position
 * and the selected range.
 */
package com.example.xx.activity;

import com.quasalin.PlaceListActivity;
import com.quasalin.R;

/**
 * 附近医院: hospitals by distance, within the chosen range.
 */
public class HospitalActivity extends PlaceListActivity {

	public HospitalActivity() {
		super(2, "附近医院", R.array.fx2);
	}

	@Override
	protected String placesUrl(String x, String y, String[] filters) {
		// filters[0] is an index into RANGES, so "1" picks the second range.
		return serviceUrl(x, y, "hospital", RANGES[Integer.parseInt(filters[0])]);
	}
}
