/*
 * Shows the static activity_project layout; its only behaviour is a back image that closes the
 * screen.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quasalin.R;

public class ProJectActivity extends Activity {
	private ImageView backButton;

	/**
	 * Must run after setContentView, because findViewById searches the inflated layout.
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_project);
		initViews();
	}
}
