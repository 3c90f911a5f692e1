/*
 * Shows one training record, handed over by TrainListActivity as the serializable map under
 * "itemdata", with one text view per field and a grid of its images. onCreate reads the map,
 * initViews finds the views, and fillFields sets the text and builds imageUrls, from which the
 * grid adapter is then created. That order matters because each step reads what the step before it
 * set. Tapping a grid cell opens LargeActivity with the whole URL array and the tapped position.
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

public class TrainlistDetailsActivity extends Activity {

	private TextView titleView;
	private TextView teacherView;
	private TextView timeView;
	private TextView locusView;
	private TextView traineesView;
	private TextView contentView;
	private TextView periodView;
	private TextView formView;
	private TextView processView;
	private TextView resultView;
	private TextView problemView;
	private TextView photoLabel;
	private ImageView backButton;

	/**
	 * Row map from the list screen. Every text key and "imgnum" must be present, because
	 * fillFields and initViews call toString or equals on the values.
	 */
	private Map<String, String> trainData;

	private NoScrollGridView gridView;
	private ImageUrlGridAdapter imageAdapter;
	private String[] imageUrls;

	/**
	 * 给每个显示框赋值
	 */
	private void fillFields() {
		titleView.setText(trainData.get("course").toString());
		teacherView.setText(trainData.get("teacher").toString());
		timeView.setText(trainData.get("time").toString());
		locusView.setText(trainData.get("locus").toString());
		traineesView.setText(trainData.get("trainees").toString());
		contentView.setText(trainData.get("content").toString());
		periodView.setText(trainData.get("period").toString());
		formView.setText(trainData.get("form").toString());
		processView.setText(trainData.get("process").toString());
		resultView.setText(trainData.get("result").toString());
		problemView.setText(trainData.get("problem").toString());

		// imgnum 为最后一张图片的序号，-1 表示没有图片
		int t = trainData.get("imgnum").equals("") ? -1 : Integer.parseInt(trainData.get("imgnum"));
		if (t == -1) {
			imageUrls = new String[0];
		} else {
			imageUrls = new String[t + 1];
			for (int i = 0; i <= t; i++) {
				// A missing imgN key leaves a null entry at that index.
				imageUrls[i] = trainData.get("img" + i);
			}
		}
	}

	private void initViews() {
		titleView = (TextView) this.findViewById(R.id.traindetails_tv_title);
		teacherView = (TextView) this
				.findViewById(R.id.traindetails_tv_teacher);
		timeView = (TextView) this.findViewById(R.id.traindetails_tv_time);
		locusView = (TextView) this.findViewById(R.id.traindetails_tv_locus);
		traineesView = (TextView) this
				.findViewById(R.id.traindetails_tv_trainees);
		contentView = (TextView) this
				.findViewById(R.id.traindetails_tv_content);
		periodView = (TextView) this.findViewById(R.id.traindetails_tv_period);
		formView = (TextView) this.findViewById(R.id.traindetails_tv_form);
		processView = (TextView) this
				.findViewById(R.id.traindetails_tv_process);
		resultView = (TextView) this.findViewById(R.id.traindetails_tv_result);
		problemView = (TextView) this
				.findViewById(R.id.traindetails_tv_problem);
		photoLabel = (TextView) this.findViewById(R.id.traindetails_tv_photo);
		gridView = (NoScrollGridView) this.findViewById(R.id.gridView_imgs);
		backButton = (ImageView) this.findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 显示图片标题
		if (!trainData.get("imgnum").equals("")) {
			photoLabel.setText("\u57f9\u8bad\u7167\u7247");
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_trainlist_details);

		@SuppressWarnings("unchecked")
		Map<String, String> loadedData = (Map<String, String>) getIntent()
				.getExtras().getSerializable("itemdata");
		trainData = loadedData;

		initViews();
		fillFields();

		// display images------------------------------------------------------
		imageAdapter = new ImageUrlGridAdapter(imageUrls,
				getApplicationContext());
		// imageUrls is set only by fillFields, so the adapter can be created only after that call.
		gridView.setAdapter(imageAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LargeActivity.class);
				Bundle bd = new Bundle();
				// LargeActivity receives every URL, not just the tapped one, together with the
				// tapped position.
				bd.putStringArray("img", imageUrls);
				bd.putInt("position", position);
				intent.putExtras(bd);
				startActivity(intent);
			}
		});

	}

}
