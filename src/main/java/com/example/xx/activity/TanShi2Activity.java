/*
 * Lists the visit records written for one cared user, with photos. onCreate wires the back button,
 * binds a ScrollImageAdapter to the shared list, and starts one GET request keyed by the "uid"
 * extra. The success callback appends the parsed posts to that same list and then notifies the
 * adapter.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.pharmacy.adapter.ScrollImageAdapter;
import com.example.xx.entity.Post;
import com.example.xx.util.BitmapUtilsHolder;
import com.example.xx.util.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 探视 (user): the visit records the escort service wrote for the user "uid", with their photos.
 */
public class TanShi2Activity extends Activity {
	/**
	 * Owned by this activity and handed to the adapter by reference, so filling it and calling
	 * notifyDataSetChanged is how rows appear.
	 */
	private ArrayList<Post> list = new ArrayList<Post>();
	private ScrollImageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tanshi);
		// Initialises BitmapUtilsHolder with this activity and R.drawable.black before the adapter
		// is built.
		BitmapUtilsHolder.init(this, R.drawable.black);
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView1);
		adapter = new ScrollImageAdapter(this, list);
		listView.setAdapter(adapter);
		// String concatenation turns a missing "uid" extra into the text "null" in the query
		// rather than failing.
		new HttpUtils().send(HttpRequest.HttpMethod.GET,
				"http://api.example/api/api-get-escortrecord.php?bycareid=" + getIntent().getStringExtra("uid"),
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String msg) {
						Toast.makeText(getApplicationContext(), "加载失败！", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						// Appends rather than replaces, so the list holds exactly one response's
						// posts after the single request.
						list.addAll(JsonParser.parseMomentList(responseInfo.result));
						// An empty result still notifies the adapter below; the toast only tells
						// the user there is nothing to show.
						if (list.size() == 0) {
							Toast.makeText(getApplicationContext(), "暂时没有探视信息！", Toast.LENGTH_SHORT).show();
						}
						adapter.notifyDataSetChanged();
					}
				});
	}
}
