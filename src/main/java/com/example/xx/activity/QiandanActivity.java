/*
 * Displays the activity_qiandan layout and binds no views or listeners.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;

import com.quasalin.R;

public class QiandanActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qiandan);
	};
}
