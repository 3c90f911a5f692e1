/*
 * Shows a list of appointment records through AppointmentAdapter, seeded in onCreate with one
 * hard-coded record. Tapping a row wraps that row's map in a MapHolder and opens
 * YuyuexiangqiActivity with it. The reserve button opens YuyuetianjiaActivity, and the back icon
 * finishes the screen.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasalin.R;
import com.example.pharmacy.adapter.AppointmentAdapter;
import com.example.xx.entity.MapHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TijianyuyeActivity extends Activity {

	private android.widget.ImageView backButton;
	private android.widget.TextView reserveButton;
	private AppointmentAdapter adapter;

	private ListView listView;
	/**
	 * This list backs the adapter and is also read by the item-click listener. ListView positions
	 * index straight into it, so rows and entries must stay in the same order.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String,String>>();
	/**
	 * Must run after setContentView, because every findViewById here resolves against the inflated
	 * layout. It assigns listView, which onCreate uses right after.
	 */
	private void initViews() {

		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				TijianyuyeActivity.this.finish();
			}
		});
		reserveButton = (TextView) findViewById(R.id.yuyue);
		reserveButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// 跳转到预约添加主面
				Intent intent = new Intent();
				intent.setClass(TijianyuyeActivity.this, YuyuetianjiaActivity.class);
				startActivity(intent);
			}
		});
		listView = (ListView)findViewById(R.id.listView1);
	}	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView; Android throws if a window
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tijianyuye);

		initViews();

		// Builds one record as string key/value pairs, so the list shown holds exactly one row.
		Map<String, String> map = new HashMap<String, String>();
		map.put("xingming", "张三");
		map.put("xingbie", "男");
		map.put("nianling", "25");
		map.put("shenfenzheng", "123456");
		map.put("tel", "12345678901");
		map.put("riqi", "2016/8/6");
		map.put("yuanyin", "该日期预约人数已满，请再次预约或选择其他日期");
		map.put("statu", "预约失败");
		list.add(map);
		adapter = new AppointmentAdapter(this, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				MapHolder data = new MapHolder();
				// The position indexes list, so a tap on row 0 sends the map built above.
				// MapHolder wraps it so it can travel as an Intent extra under the key data.
				data.setMap(list.get(position));
				intent.putExtra("data", data);
				intent.setClass(TijianyuyeActivity.this,YuyuexiangqiActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tijianyuye, menu);
		return true;
	}
}
