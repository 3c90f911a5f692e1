/*
 * Opens the exam-centre home page: PlaceHomeActivity hosts a FragmentExamination with the extras.
 */
package com.quasalin;

import android.support.v4.app.Fragment;

import com.example.xx.fragment.FragmentExamination;

/** 体检中心主页 */
public class TijianActivity extends PlaceHomeActivity {

	@Override
	protected Fragment newFragment() {
		return new FragmentExamination();
	}
}
