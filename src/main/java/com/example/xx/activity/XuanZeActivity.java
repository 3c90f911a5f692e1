/*
 * Adds or edits a medication reminder: a name plus a space-separated list of HH:mm times built
 * with the time picker. With a "position" extra it edits that row of TixingActivity.recordList;
 * otherwise it inserts a new row. save writes through NoteStore, then refills the static
 * recordList from storage before returning RESULT_OK.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.quasalin.R;
import com.example.xx.database.NoteStore;

/**
 * 添加或修改用药提醒：名称和一个或多个时间（"07:30 12:00 18:00"）。
 * 带 position 时修改 TixingActivity.recordList 中该条，否则新增；写入 NoteStore 后重新载入 recordList 并返回 RESULT_OK。
 */
public class XuanZeActivity extends Activity {

	private EditText nameEdit;
	private TimePicker timePicker;
	private TextView timesView;
	/**
	 * Space-separated times, for example "07:30 12:00". It starts empty for a new reminder and
	 * takes the "sum" extra when editing.
	 */
	private String times = "";
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xuanze);
		nameEdit = (EditText) findViewById(R.id.et_name);
		timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);
		timesView = (TextView) findViewById(R.id.tv_times);
		// -1 marks a new reminder. Any value of 0 or more must be a valid index into
		// TixingActivity.recordList.
		position = getIntent().getIntExtra("position", -1);
		if (position >= 0) {
			times = getIntent().getStringExtra("sum");
			// Element 0 of a record row is read as the reminder name.
			nameEdit.setText(TixingActivity.recordList.get(position).get(0));
		}
		timesView.setText(times);

		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_add).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Zero-pads the hour and minute: hour 7 and minute 5 give "07:05".
				String time = String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				// The first time has no leading space, so "" becomes "07:30" and then "07:30
				// 12:00". Adding the same time twice stores it twice.
				times = times.length() == 0 ? time : times + " " + time;
				timesView.setText(times);
			}
		});
		findViewById(R.id.bt_clear).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				times = "";
				timesView.setText(times);
			}
		});
		findViewById(R.id.bt_save).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		NoteStore noteStore = new NoteStore(this);
		ContentValues values = new ContentValues();
		values.put("content", nameEdit.getText().toString().trim());
		values.put("noteDate", times);
		if (position >= 0) {
			// Element 3 of the record row is passed to NoteStore.update to pick the row to change.
			noteStore.update(values, TixingActivity.recordList.get(position).get(3));
		} else {
			// Only new rows get a flag, set to "false". Edits keep their stored flag.
			values.put("flag", "false");
			noteStore.insert(values);
		}
		// Replaces the static list in place, so TixingActivity sees the stored state when it
		// handles RESULT_OK.
		TixingActivity.recordList.clear();
		TixingActivity.recordList.addAll(noteStore.getAllNotes());
		setResult(RESULT_OK);
		finish();
	}
}
