/*
 * The activity is the one click listener for all five views and branches on the id of the tapped
 * view.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quasalin.BuyDetailsActivity;
import com.quasalin.R;

/**
 * Four rows that all open BuyDetailsActivity with the same intent, which hands on the centre's
 * "id". The back icon finishes the activity.
 */
public class ExaminationBuyActivity extends Activity implements View.OnClickListener{
	private ImageView backButton;
	private RelativeLayout buyLayout2;
	private RelativeLayout buyLayout3;
	private RelativeLayout buyLayout5;
	private RelativeLayout buyLayout4;
	/**
	 * 初始化视图.
	 */
	private void initViews(){
		backButton = (ImageView) this.findViewById(R.id.iv_back);
		buyLayout2 = (RelativeLayout) this.findViewById(R.id.relativeLayout2);
		buyLayout3 = (RelativeLayout) this.findViewById(R.id.relativeLayout3);
		buyLayout4 = (RelativeLayout) this.findViewById(R.id.relativeLayout4);
		buyLayout5 = (RelativeLayout) this.findViewById(R.id.relativeLayout5);
		buyLayout2.setOnClickListener(this);
		buyLayout3.setOnClickListener(this);
		buyLayout4.setOnClickListener(this);
		buyLayout5.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	
	@Override
	public void onClick(View v) {
		// The intent is built on every click, back included; getStringExtra gives null when the
		// launching intent has no id, and that null is passed on.
		Intent intent = new Intent(this,BuyDetailsActivity.class).putExtra("id", getIntent().getStringExtra("id"));
		switch (v.getId()) {
		case R.id.relativeLayout2:
			startActivity(intent);
			break;
		case R.id.relativeLayout3:
			startActivity(intent);
			break;
		case R.id.relativeLayout5:
			startActivity(intent);
			break;
		case R.id.relativeLayout4:
			startActivity(intent);
			break;
		case R.id.iv_back:
			finish();
			break;
		// Ids not listed fall through to here and do nothing.
		default:
			break;
		}
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before setContentView, which is the point by which
		// window features must be set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_examination_buy);
		this.initViews();
	}
}
