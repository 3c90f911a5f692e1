/*
 * Shows a single date field, which opens a DateSelectDialog when tapped, and a back button.
 * onCreate sets dateValue to today's date in yyyy/MM/dd form followed by a space. It then finds
 * the views and binds the listeners, which need both views already found.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.view.DateSelectDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class YuyuetianjiaActivity extends Activity {

	private ImageView backButton;
	private TextView dateText;
	private String dateValue;

	private void initViews() {
		dateText = (TextView) findViewById(R.id.tv_riqi);
		backButton = (ImageView) findViewById(R.id.iv_back);
	}

	private void bindListeners() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		dateText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The picker is seeded with dateValue, which nothing here changes after onCreate,
				// so every tap passes the same seed.
				DateSelectDialog di = new DateSelectDialog(
						YuyuetianjiaActivity.this, dateValue);
				di.showDatePicker(dateText);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
		setContentView(R.layout.activity_yuyuetianjia);
		SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd");
		String date = s.format(new Date(System.currentTimeMillis()));
		dateValue = date + " ";
		initViews();
		bindListeners();
	}

	/**
	 * Returning true makes the inflated yuyuetianjia menu shown.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.yuyuetianjia, menu);
		return true;
	}

}
