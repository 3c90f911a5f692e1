/*
 * Lists exam centres near the device. Kind 7 is shown under its title, with chain and special-exam
 * spinners whose positions go to ApiUrls.checkDistanceUrl.
 */
package com.quasalin;

import com.example.xx.prefs.ApiUrls;

/**
 * 体检中心: exam centres by distance, filtered by chain and special exams.
 */
public class ExaminationActivity extends PlaceListActivity {

	public ExaminationActivity() {
		super(7, "体检中心", R.array.tj_chain, R.array.tj_special);
	}

	@Override
	protected String placesUrl(String x, String y, String[] filters) {
		return ApiUrls.checkDistanceUrl(x, y, filters[0], filters[1]);
	}
}
