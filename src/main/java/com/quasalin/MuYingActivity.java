/*
 * Lists maternity centres near the device, with one range spinner.
 */
package com.quasalin;

/**
 * 月子会所: maternity centres by distance, within the chosen range.
 */
public class MuYingActivity extends PlaceListActivity {

	public MuYingActivity() {
		super(10, "月子会所", R.array.fx2);
	}

	@Override
	protected String placesUrl(String x, String y, String[] filters) {
		// The spinner position picks the range: position 2 gives "1000" m for type "carecenter".
		return serviceUrl(x, y, "carecenter", RANGES[Integer.parseInt(filters[0])]);
	}
}
