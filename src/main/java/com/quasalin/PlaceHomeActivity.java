/*
 * Hosts one fragment, supplied by the subclass through newFragment, as the whole screen, and
 * passes it the extras of the starting intent.
 */
package com.quasalin;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Window;

/**
 * A kind's home page opened from a list: hosts the kind's home fragment with the extras it was
 * started with ("id", and "name" where the list passes it).
 */
public abstract class PlaceHomeActivity extends FragmentActivity {

	protected abstract Fragment newFragment();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// After a recreation the fragment manager restores the fragment itself, so adding another
		// would show two.
		if (savedInstanceState == null) {
			Bundle args = getIntent().getExtras();
			Fragment fragment = newFragment();
			// An empty Bundle instead of null lets the fragment read its arguments without a null
			// check.
			fragment.setArguments(args == null ? new Bundle() : args);
			getSupportFragmentManager().beginTransaction()
					.add(android.R.id.content, fragment).commit();
		}
	}
}
