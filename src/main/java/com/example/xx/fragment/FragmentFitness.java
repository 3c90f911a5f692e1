/*
 * Gym home tab: it sets the title and icon, then adds four buttons in order for details, coach,
 * scan-in and service-item screens.
 */
package com.example.xx.fragment;

import com.quasalin.JiaoLianActivity;
import com.quasalin.PensionDetailsActivity_jianshen;
import com.quasalin.R;
import com.example.xx.activity.FitnessSaomaActivity;
import com.example.xx.activity.ProJectActivity;

/**
 * Home page of a gym (type 9): its details, coaches, scan-in and services.
 */
public class FragmentFitness extends PlaceHomeFragment {

	public FragmentFitness() {
		super("健身房", R.drawable.myjs);
	}

	@Override
	protected void addButtons() {
		// Buttons appear in the order they are added here.
		addButton("健身房详情", PensionDetailsActivity_jianshen.class, null);
		addButton("私人教练", JiaoLianActivity.class, null);
		addButton("扫码签到", FitnessSaomaActivity.class, null);
		addButton("服务项目", ProJectActivity.class, null);
	}
}
