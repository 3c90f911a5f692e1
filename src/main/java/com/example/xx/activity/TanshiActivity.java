/*
 * Lists the cared persons of one escort service with their room and bed, and opens the add-visit
 * form for a tapped row. A single GET fills the list that the RoomInfoAdapter shares. The row
 * click reads from that same list, so rows can only be tapped once the response has been added.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.pharmacy.adapter.RoomInfoAdapter;
import com.example.xx.entity.UserProfile;
import com.example.xx.util.BitmapUtilsHolder;
import com.example.xx.util.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 探视 (escort admin): the cared persons of escort service 2 with room and bed; a row opens the form
 * for a new visit record of that person.
 */
public class TanshiActivity extends Activity {
	/**
	 * Shared with the adapter and with the click handler. Row position i always maps to list
	 * element i because both read this one list.
	 */
	private ArrayList<UserProfile> list = new ArrayList<UserProfile>();
	private RoomInfoAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tanshi);
		// Initialises BitmapUtilsHolder with the default avatar drawable. The same drawable id is
		// also sent to TanShiAddActivity as "img".
		BitmapUtilsHolder.init(this, R.drawable.morentouxiang);
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView1);
		adapter = new RoomInfoAdapter(this, list);
		listView.setAdapter(adapter);
		// The tapped UserProfile travels as a Serializable "user" extra, and "img" carries the
		// avatar resource id for the form.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TanshiActivity.this, TanShiAddActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", list.get(position));
				bundle.putInt("img", R.drawable.morentouxiang);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
		// The escort id is fixed at 2 in the query, so every user of this screen sees the same
		// service's persons.
		new HttpUtils().send(HttpRequest.HttpMethod.GET, "http://api.example/api/api-get-escortuser.php?escortid=2",
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String msg) {
						Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// parseNursingHomes is used here because it returns the UserProfile rows
						// this list holds. The results are appended, and the adapter is notified
						// even when nothing came back.
						list.addAll(JsonParser.parseNursingHomes(responseInfo.result));
						if (list.size() == 0) {
							Toast.makeText(getApplicationContext(), "暂时没有探视信息！", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
					}
				});
	}
}
