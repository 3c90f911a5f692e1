package com.example.xx.fragment;

import com.quasalin.JiaoLianActivity;
import com.quasalin.PensionDetailsActivity_jianshen;
import com.quasalin.R;
import com.example.xx.activity.FitnessSaomaActivity;
import com.example.xx.activity.ProJectActivity;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.util.JsonParser;

import java.util.Map;

/**
 * Home page of a gym (type 9): its details, coaches, scan-in and services. The gym's data comes
 * from the gym service by gymid.
 */
public class FragmentFitness extends PlaceHomeFragment {

	public FragmentFitness() {
		super("健身房", R.drawable.myjs);
	}

	@Override
	protected String placeUrl(String id) {
		return ApiUrls.gymServiceUrl(id);
	}

	@Override
	protected Map<String, String> parsePlace(String json) {
		return JsonParser.parseGymDetail(json);
	}

	@Override
	protected void addButtons() {
		addButton("健身房详情", PensionDetailsActivity_jianshen.class, null);
		addButton("私人教练", JiaoLianActivity.class, null);
		addButton("扫码签到", FitnessSaomaActivity.class, null);
		addButton("服务项目", ProJectActivity.class, null);
	}
}
