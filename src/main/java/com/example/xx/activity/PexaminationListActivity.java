/*
 * Shows examination records fetched from the server, with pull-to-refresh and a tap that opens the
 * details screen. When the stored usertype is "1" it also shows the insert button and allows
 * delete on long press. loadData sends an asynchronous GET and copies the parsed rows into
 * listItems, the list the adapter was built on. Delete runs on a plain thread, and every outcome
 * reaches the UI through listHandler codes 2 to 5. The static instance lets the insert screen call
 * refreshList after an upload.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.pharmacy.adapter.ExamListAdapter;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PexaminationListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private TextView insertButton;

	private HttpUtils httpUtils;

	private ListView listView;

	private ExamListAdapter listAdapter;

	/**
	 * fetchedItems is replaced on each response, while listItems is the adapter's backing list.
	 * listItems is only cleared and refilled, never reassigned, so the adapter always sees the
	 * current rows.
	 */
	private List<Map<String, String>> fetchedItems;

	private List<Map<String, String>> listItems;

	private SwipeRefreshLayout swipeRefreshLayout;

	/**
	 * Written by the delete thread just before message 2; the handler removes the row at this
	 * index.
	 */
	private int deletePosition;

	public static PexaminationListActivity instance;

	private String userType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pexamination_list);

		httpUtils = new HttpUtils();

		initViews();

		// Only "1" shows the insert button and registers the long-press delete listener;
		// onItemLongClick repeats the check.
		userType = PrefsHelper.getGarsString(getApplicationContext(), "usertype");

		if (userType.equals("1")) {
			insertButton.setVisibility(View.VISIBLE);
			listView.setOnItemLongClickListener(this);
		}

		fetchedItems = new ArrayList<Map<String, String>>();
		listItems = new ArrayList<Map<String, String>>();
		// The request is asynchronous and its callback touches listAdapter, which is created on
		// the next lines.
		loadData();
		listAdapter = new ExamListAdapter(this, listItems);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(this);

		swipeRefreshLayout.setOnRefreshListener(this);
		swipeRefreshLayout.setColorSchemeResources(R.color.green);

		instance = this;
	}

	private void initViews() {
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		listView = (ListView) findViewById(R.id.pexaminationlist_lv);
		insertButton = (TextView) findViewById(R.id.pexaminationlist_tv_insert);

		ImageView backImage = (ImageView) findViewById(R.id.iv_back);
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void loadData() {
		// Uses the same escort id "2" that the insert screen posts as escortid.
		httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.escortTestUrl + "2",
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							JSONObject dataJsonObject = new JSONObject(responseInfo.result);

							fetchedItems = ResponseParser.parseTrainingLogs(dataJsonObject
									.toString());
							// An empty result sends message 5, which clears the visible list. A
							// non-empty result replaces the rows directly in the callback and
							// stops the spinner. A JSON error or network failure sends message 4,
							// which keeps the old rows.
							if (fetchedItems.size() == 0) {
								listHandler.sendEmptyMessage(5);
							} else {
								listItems.clear();
								listItems.addAll(fetchedItems);
								listAdapter.notifyDataSetChanged();
								swipeRefreshLayout.setRefreshing(false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							listHandler.sendEmptyMessage(4);
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						listHandler.sendEmptyMessage(4);
					}
				});
	}

	/**
	 * The dialog cannot be cancelled; only the positive button starts the delete, and the negative
	 * one just closes it.
	 */
	public void showDeleteDialog(final int id, final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("确定要删除嘛！").setCancelable(false)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						deleteEscortTest(id, position);
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * Runs a blocking request on a new thread. Only an error code of "0" counts as deleted and
	 * sends message 2; any other code or any exception sends message 3.
	 */
	private void deleteEscortTest(final int id, final int position) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.i("TAG", "...ERRORhttp://api.server.example/app/api/api-delete-escorttest.php?id=" + id);
					String response = EntityUtils.toString(HttpExecutor.execute(0,
							"http://api.server.example/app/api/api-delete-escorttest.php?id=" + id, null));
					String errorCode = ResponseParser.parseErrorMessage(response);
					Log.i("TAG", "...ERROR" + errorCode);
					if (errorCode.equals("0")) {
						deletePosition = position;
						listHandler.sendEmptyMessage(2);
					} else {
						listHandler.sendEmptyMessage(3);
					}

				} catch (Exception e) {
					e.printStackTrace();
					listHandler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.pexaminationlist_tv_insert:
			startActivity(new Intent(this, PexaminationInsertActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Message codes: 2 removes the deleted row locally without refetching, 3 reports a failed
	 * delete, 4 reports a network or parse failure and stops the spinner, and 5 empties the list.
	 */
	Handler listHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				swipeRefreshLayout.setRefreshing(false);
				listAdapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				Toast.makeText(PexaminationListActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				listItems.remove(deletePosition);
				listAdapter.notifyDataSetChanged();
			} else if (msg.what == 3) {
				Toast.makeText(PexaminationListActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				Toast.makeText(PexaminationListActivity.this, "网络异常！", Toast.LENGTH_SHORT).show();
				swipeRefreshLayout.setRefreshing(false);
			} else if (msg.what == 5) {
				listItems.clear();
				listAdapter.notifyDataSetChanged();
				swipeRefreshLayout.setRefreshing(false);
			}
		}
	};

	@Override
	public void onRefresh() {
		loadData();

	}

	/**
	 * Public entry point used by the insert screen after an upload.
	 */
	public void refreshList() {
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Adapter adapter = parent.getAdapter();
		@SuppressWarnings("unchecked")
		Map<String, String> data = (Map<String, String>) adapter.getItem(position);
		Intent d = new Intent(this, PexaminationlistDetailsActivity.class);
		Bundle mBundle = new Bundle();
		mBundle.putSerializable("itemdata", (Serializable) data);
		d.putExtras(mBundle);
		startActivity(d);
		Log.i("TAG", ".....DATA=" + data);
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		@SuppressWarnings("unchecked")
		Map<String, String> map = (Map<String, String>) parent.getAdapter().getItem(
				position);
		String uid;
		uid = map.get("id");
		if (userType.equals("1")) {
			showDeleteDialog(Integer.parseInt(uid), position);
		}

		return true;
	}
}
