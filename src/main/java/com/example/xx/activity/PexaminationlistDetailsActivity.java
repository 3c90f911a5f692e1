/*
 * Shows one record passed in the intent as a serializable String map under "itemdata": seven text
 * fields plus a grid of image URLs. onCreate inflates the layout and then calls initViews and
 * setContent in that order. setContent both binds the grid view and builds imgUrls, so the adapter
 * and click listener can only be attached after it returns. Tapping a grid cell opens
 * LargeActivity with the full URL array and the tapped position.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.R;
import com.example.pharmacy.adapter.ImageUrlGridAdapter;
import com.example.xx.photo.NoScrollGridView;

import java.util.Map;

public class PexaminationlistDetailsActivity extends Activity {
	private ImageView backButton;
	private TextView tvTime, tvLocus, tvTrainees, tvContent, tvProcess,
			tvResult, tvDirector;
	/**
	 * Record from the intent. Besides the seven text keys it holds "imgnum" and one "img<i>" key
	 * per image.
	 */
	private Map<String, String> itemData;
	private NoScrollGridView gridView;
	private ImageUrlGridAdapter imgAdapter;
	/**
	 * Built by setContent with imgnum + 1 entries and shared by the grid adapter and the click
	 * listener, so both index the same URLs.
	 */
	private String[] imgUrls;

	private void initViews() {
		tvTime = (TextView) findViewById(R.id.pexaminationdetails_tv_time);
		tvLocus = (TextView) findViewById(R.id.pexaminationdetails_tv_locus);
		tvTrainees = (TextView) findViewById(R.id.pexaminationdetails_tv_trainees);
		tvContent = (TextView) findViewById(R.id.pexaminationdetails_tv_content);
		tvProcess = (TextView) findViewById(R.id.pexaminationdetails_tv_process);
		tvResult = (TextView) findViewById(R.id.pexaminationdetails_tv_result);
		tvDirector = (TextView) findViewById(R.id.pexaminationdetails_tv_director);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Needs itemData and the views from initViews. It reads each text key with toString, so every
	 * one of the seven keys must be present.
	 */
	private void setContent() {
		tvTime.setText(itemData.get("time").toString());
		tvLocus.setText(itemData.get("locus").toString());
		tvTrainees.setText(itemData.get("trainees").toString());
		tvContent.setText(itemData.get("content").toString());
		tvProcess.setText(itemData.get("process").toString());
		tvResult.setText(itemData.get("result").toString());
		tvDirector.setText(itemData.get("director").toString());

		gridView = (NoScrollGridView) findViewById(R.id.gridView_imgs);
		// "imgnum" is the highest image index, -1 when there are no images
		int imgNum = Integer.parseInt(itemData.get("imgnum"));
		if (imgNum == -1) {
			imgUrls = new String[0];
		} else {
			// For example, imgnum "2" gives an array of length 3 filled from "img0", "img1" and
			// "img2"; the loop bound is inclusive for that reason.
			imgUrls = new String[imgNum + 1];
			for (int i = 0; i <= imgNum; i++) {
				imgUrls[i] = itemData.get("img" + i);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pexaminationlist_details);
		itemData = (Map<String, String>) getIntent().getExtras()
				.getSerializable("itemdata");

		initViews();
		setContent();

		// Created only after setContent, because imgUrls and gridView are still null before it
		// runs.
		imgAdapter = new ImageUrlGridAdapter(imgUrls,
				getApplicationContext());
		gridView.setAdapter(imgAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LargeActivity.class);
				Bundle bundle = new Bundle();
				// The whole array is passed along with the position so the next screen can start
				// on the tapped image and still reach the others.
				bundle.putStringArray("img", imgUrls);
				bundle.putInt("position", position);
				intent.putExtras(bundle);
				startActivity(intent);		
			}
		});
	}
}
