/*
 * Opens the maternity-centre home page: PlaceHomeActivity hosts a FragmentMuYingHuiSuo with the
 * extras.
 */
package com.quasalin;

import android.support.v4.app.Fragment;

import com.example.xx.fragment.FragmentMuYingHuiSuo;

/** 月子会所主页 */
public class MuYingHomeActivity extends PlaceHomeActivity {

	@Override
	protected Fragment newFragment() {
		return new FragmentMuYingHuiSuo();
	}
}
