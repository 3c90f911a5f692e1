/*
 * Lists the entries of a JSON array string received in the "data" extra and titles the screen with
 * the "part" extra. Each array element's toString becomes one string handed to SymptomAdapter for
 * the list view. Back simply finishes the activity.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quasalin.R;
import com.example.pharmacy.adapter.SymptomAdapter;

import org.json.JSONArray;
import org.json.JSONException;

public class PhysicalActivity extends Activity {
	private ListView listView;
	private ImageView backButton;
	private SymptomAdapter adapter;
	private String[] items;
	private String data = "";
	private String partName;
	private JSONArray dataArray;
	private TextView tvTitle;

	private void initViews() {
		listView = (ListView) findViewById(R.id.listView1);
		tvTitle = (TextView) findViewById(R.id.textView3);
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
		// Called before setContentView, which is the point by which Android requires window
		// features to be requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_physical);

		Intent intent = getIntent();
		partName = intent.getStringExtra("part");
		data = intent.getStringExtra("data");

		initViews();
		tvTitle.setText(partName);
		try {
			// For example, data ["fever","cough"] gives items {"fever","cough"}; an element that
			// is a nested object or array becomes its JSON text.
			dataArray = new JSONArray(data);
			items = new String[dataArray.length()];
			for (int i = 0; i < dataArray.length(); i++) {
				items[i] = dataArray.get(i).toString();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter = new SymptomAdapter(this, items);
		listView.setAdapter(adapter);

	}
}
