/*
 * Displays one appointment record, read-only. The Intent that starts this activity must carry a
 * MapHolder under the "data" extra. onCreate finds the views first, then copies the holder's map
 * values into them by fixed keys. For a key absent from the map, map.get returns null and that
 * null is what the view is given.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.entity.MapHolder;

import java.util.Map;

public class YuyuexiangqiActivity extends Activity {
	private ImageView backButton;
	private TextView nameText;
	private TextView genderText;
	private TextView ageText;
	private TextView idCardText;
	private TextView telText;
	private Intent intent;
	private MapHolder orderData;
	private Map<String, String> map;
	private TextView dateText;
	private TextView reasonText;

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		nameText = (TextView) findViewById(R.id.tv_xingming);
		genderText = (TextView) findViewById(R.id.tv_xingbie);
		ageText = (TextView) findViewById(R.id.tv_nianling);
		idCardText = (TextView) findViewById(R.id.tv_shenfenzheng);
		telText = (TextView) findViewById(R.id.tv_tel);
		dateText = (TextView) findViewById(R.id.tv_riqi);
		reasonText = (TextView) findViewById(R.id.tv_yuanyin);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_yuyuexiangqi);
		// The views must be found before any values are copied into them.
		initViews();
		intent = getIntent();
		// The extra must be a MapHolder. The keys read below, from xingming through yuanyin, must
		// match the keys the sender put into its map.
		orderData = (MapHolder) intent.getSerializableExtra("data");
		map = orderData.getMap();
		nameText.setText(map.get("xingming"));
		genderText.setText(map.get("xingbie"));
		ageText.setText(map.get("nianling"));
		idCardText.setText(map.get("shenfenzheng"));
		telText.setText(map.get("tel"));
		dateText.setText(map.get("riqi"));
		reasonText.setText(map.get("yuanyin"));
	}

	/**
	 * Returning true makes the inflated yuyuexiangqi menu shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.yuyuexiangqi, menu);
		return true;
	}

}
