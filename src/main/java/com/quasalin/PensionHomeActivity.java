/*
 * Opens the care-home home page: PlaceHomeActivity hosts a FragmentPension with the extras.
 */
package com.quasalin;

import android.support.v4.app.Fragment;

import com.example.xx.fragment.FragmentPension;

/** 养老院主页 */
public class PensionHomeActivity extends PlaceHomeActivity {

	@Override
	protected Fragment newFragment() {
		return new FragmentPension();
	}
}
