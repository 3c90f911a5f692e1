/*
 * Shows a screen whose back icon closes the activity and whose search label opens
 * SearchYaoNameActivity through an explicit intent; onCreate wires both click listeners.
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

public class SongyaoActivity extends Activity {

	private TextView tv;//搜索接照
	
	private String storeId;
	
	private ImageView iv;//返回
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_songyao);
		
		iv = (ImageView) this.findViewById(R.id.iv_back);//返回
		iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SongyaoActivity.this.finish();
			}
		});
		
		
		// Copies the static MainActivity.userId once at creation; later changes to that field are
		// not seen here.
		storeId = MainActivity.userId;
		tv = (TextView) this.findViewById(R.id.tv_search);
		tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The intent carries no extras, so the search screen gets no storeId.
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), SearchYaoNameActivity.class);
				startActivity(intent);
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.songyao, menu);
		return true;
	}

}
