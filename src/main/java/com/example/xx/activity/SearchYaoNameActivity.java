/*
 * onCreate fixes the store id, and then searchDrugs sends the keyword as the indication and
 * replaces the shared list with the parsed reply. A preset "disease" fills the box and searches at
 * once. A tapped row opens the detail screen with that row and the incoming "stname".
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.MedicineAdapter;
import com.example.xx.util.JsonParser;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按药名或病症（extra disease）搜索当前药店的药品，点击进入 YaopinDetailsActivity。
 * 从 MedicationsActivity 进入时（带 stname）搜索其药店，否则搜索首页药店。
 */
public class SearchYaoNameActivity extends Activity {

	private EditText searchEdit;
	private MedicineAdapter adapter;
	private List<Map<String, String>> drugData = new ArrayList<Map<String, String>>();
	private RequestQueue mRequestQueue;
	/**
	 * Chosen once in onCreate and reused by every search on this screen.
	 */
	private String storeId;

	public void searchDrugs(String keyword) {
		// The keyword is URL-encoded, while storeId is appended as is.
		String url = "http://www.pharmacy-service.example/yijianbao/api/api-get-drugslist.php?indication="
				+ URLEncoder.encode(keyword) + "&drugstoreid=" + storeId;
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				drugData.clear();
				// The whole reply replaces the list, with no filtering on the device.
				drugData.addAll(JsonParser.parseDrugListWithVip(response));
				adapter.notifyDataSetChanged();
				if (drugData.isEmpty()) {
					Toast.makeText(getApplicationContext(), "无记录", Toast.LENGTH_SHORT).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
			}
		});
		mRequestQueue.add(request);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		// hasExtra checks only for the key, so a caller passing "stname" with a null value still
		// selects MedicationsActivity.itemId.
		storeId = getIntent().hasExtra("stname") ? MedicationsActivity.itemId : MainActivity.userId;
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		searchEdit = (EditText) findViewById(R.id.et_search);
		searchEdit.setHint("请输入药品名称");
		findViewById(R.id.iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searchDrugs(searchEdit.getText().toString().trim());
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView1);
		adapter = new MedicineAdapter(drugData, getApplicationContext(), mRequestQueue);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchYaoNameActivity.this, YaopinDetailsActivity.class);
				Bundle bundle = new Bundle();
				// The row is passed under "list2", and the cast holds only if the parser's rows
				// are Serializable.
				bundle.putSerializable("list2", (Serializable) drugData.get(position));
				intent.putExtras(bundle);
				// stname is forwarded unchanged, and it is null when this screen was opened
				// without it.
				intent.putExtra("stname", getIntent().getStringExtra("stname"));
				startActivity(intent);
			}
		});
		String disease = getIntent().getStringExtra("disease");
		// Without "disease", the list stays empty until the user searches.
		if (disease != null) {
			searchEdit.setText(disease);
			searchDrugs(disease);
		}
	}
}
