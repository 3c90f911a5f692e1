/*
 * Opens the gym home page: PlaceHomeActivity hosts a FragmentFitness with this activity's extras.
 */
package com.quasalin;

import android.support.v4.app.Fragment;

import com.example.xx.fragment.FragmentFitness;

/** 健身房主页 */
public class JiashenActivity extends PlaceHomeActivity {

	@Override
	protected Fragment newFragment() {
		return new FragmentFitness();
	}
}
