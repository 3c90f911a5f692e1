/*
 * Builds the alarm list screen. onCreate loads every record from NoteStore into recordList and
 * binds it through AlarmSwitchAdapter with the R.layout.item row layout. It also wires the back
 * icon and a selection row. The selection row opens XuanZeActivity for a result, and an OK result
 * rebuilds the adapter and rebinds it to lv.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.quasalin.R;
import com.example.pharmacy.adapter.AlarmSwitchAdapter;
import com.example.xx.database.NoteStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists alarm records loaded from NoteStore. lv, recordList and listAdapter are static, so they
 * point at the most recently created instance's view and data; onDestroy clears lv and
 * listAdapter when that instance is destroyed.
 */
public class TixingActivity extends Activity {
	public Context context=this;
	private ImageView backButton;
	private RelativeLayout selectLayout;
	public static ListView lv;
	public static List<List<String>> recordList = new ArrayList<List<String>>();
	public static AlarmSwitchAdapter listAdapter;
	private int resId;

	/**
	 * Opens a new NoteStore on this context on each call and returns its getAllNotes() result
	 * unchanged.
	 */
	private List<List<String>> loadRecords() {
				NoteStore noteStore = new NoteStore(this);
				return noteStore.getAllNotes();
		
	}

	private void setSelectListener() {
		
		selectLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =  new Intent (TixingActivity.this, XuanZeActivity.class);
				// Request code 1 is the value onActivityResult matches on, so the two must change
				// together.
				startActivityForResult(intent, 1);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Nothing here reloads from NoteStore. The new adapter wraps whatever recordList holds at
		// this moment, so it only shows changes if the static list was mutated or replaced while
		// XuanZeActivity was open.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			listAdapter = new AlarmSwitchAdapter(this, recordList, resId);
			lv.setAdapter(listAdapter);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tixing);
		backButton = (ImageView)findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TixingActivity.this.finish();
			}
		});
		selectLayout = (RelativeLayout)findViewById(R.id.relativeLayout1);
		lv = (ListView)findViewById(R.id.listView1);
		// resId is kept in a field because onActivityResult needs the same row layout when it
		// rebuilds the adapter.
		resId = R.layout.item;
		// Replaces the static list reference with the freshly loaded list instead of refilling the
		// previous one.
		recordList = loadRecords();
		listAdapter = new AlarmSwitchAdapter(this, recordList, resId);
		lv.setAdapter(listAdapter);
		setSelectListener();
		Calendar calNow = Calendar.getInstance(); 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The context check skips the clear when a newer instance already owns lv. Without it,
		// destroying an older activity would null out the views of the one in front.
		if (lv != null && lv.getContext() == this) {
			lv = null;
			listAdapter = null;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tixing, menu);
		return true;
	}
}
