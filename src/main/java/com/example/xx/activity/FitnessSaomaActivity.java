/*
 * Scan screen that shows its layout without a title bar, closes when the back image is tapped, and
 * fills the options menu from the fitness_saoma menu resource.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.quasalin.R;

//扫码页面
public class FitnessSaomaActivity extends Activity {
	private ImageView backButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, as the platform requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏默认的ActionBar
		setContentView(R.layout.activity_fitness_saoma);
		backButton=(ImageView)findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				FitnessSaomaActivity.this.finish();
			}
			
		});
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.fitness_saoma, menu);
		return true;
	}

}
