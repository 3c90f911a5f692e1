/*
 * Lists gyms near the device. Kind 9 has three spinners (chain, pool, ball courts), and their
 * positions go to ApiUrls.distanceGymUrl.
 */
package com.quasalin;

import com.example.xx.prefs.ApiUrls;

/**
 * 健身房: gyms by distance, filtered by chain, pool and ball courts.
 */
public class FitnessActivity extends PlaceListActivity {

	public FitnessActivity() {
		super(9, "健身房", R.array.js_chain, R.array.js_swim, R.array.js_ball);
	}

	@Override
	protected String placesUrl(String x, String y, String[] filters) {
		return ApiUrls.distanceGymUrl(x, y, filters[0], filters[1], filters[2]);
	}
}
