/*
 * Shows a pull-to-refresh list of training records fetched from the server. Tapping a record opens
 * its details, and users whose stored usertype is "1" can also add records or delete one with a
 * long press. onCreate wires the views, reads usertype and starts fetchTrainList, whose callback
 * refills trainItems, the list the adapter is bound to. Deletes run on a worker thread in
 * deleteTrain, which reports back through handler message codes so that toasts, row removal and
 * adapter refresh happen on the thread that owns handler. The public static activeInstance holds
 * the most recently created instance.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.pharmacy.adapter.TrainListAdapter;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;
import com.example.xx.prefs.PrefsHelper;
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

public class TrainListActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	/**
	 * Assigned at the end of onCreate, so when several instances have been created it refers to
	 * the newest one.
	 */
	public static TrainListActivity activeInstance;

	private TextView insertButton;
	private ImageView backButton;

	private ListView listView;
	private SwipeRefreshLayout swipeLayout;

	private HttpUtils httpUtils;
	/**
	 * Holds the result of the latest parse. Its rows are copied into trainItems, which stays the
	 * same list object the adapter was built with, so that list is cleared and refilled rather
	 * than replaced.
	 */
	private List<Map<String, String>> loadedItems;
	private List<Map<String, String>> trainItems;
	private TrainListAdapter adapter;

	private String userType;// 用户类型

	/**
	 * Written by the delete worker thread just before it sends message 2, and read by handler when
	 * it removes that row.
	 */
	private int deletePosition;// 删除的动作对应的列表位置

	/**
	 * fetchTrainList sends codes 4 and 5, and deleteTrain sends 2 and 3. A what value outside 1 to
	 * 5 falls through every branch and is ignored.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) { // 刷新、加载
				adapter.notifyDataSetChanged();
				swipeLayout.setRefreshing(false);
			} else if (msg.what == 2) { // 删除成功
				Toast.makeText(TrainListActivity.this, "\u5220\u9664\u6210\u529f\uff01",
						Toast.LENGTH_SHORT).show();
				// Removes by index, so the row removed is the one that was long-pressed only if
				// trainItems has not been refilled since the long press.
				trainItems.remove(deletePosition);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 3) { // 删除失败
				Toast.makeText(TrainListActivity.this, "\u5220\u9664\u5931\u8d25\uff01",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) { // 与服务器端连接出错
				Toast.makeText(TrainListActivity.this, "\u7f51\u7edc\u9519\u8bef\uff01",
						Toast.LENGTH_SHORT).show();
				swipeLayout.setRefreshing(false);
			} else if (msg.what == 5) { // 无数据
				Toast.makeText(TrainListActivity.this, "\u6682\u65f6\u6ca1\u6709\u6570\u636e\uff01",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Sends the delete request for the given server id on a new thread and reports the outcome to
	 * handler. It sends message 2 when ResponseParser returns "0", and message 3 for any other
	 * value or for any exception, including a failed request or parse. position is carried along
	 * only so handler knows which row to drop.
	 */
	private void deleteTrain(final int id, final int position) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				String url = "http://www.oa-server.example/"
						+ "app/api/api-delete-escorttrain.php?id=" + id;
				try {
					String rst = EntityUtils.toString(HttpExecutor.execute(
							0, url, null));
					String errorMessage = ResponseParser
							.parseErrorMessage(rst);

					// 成功
					if (errorMessage.equals("0")) {
						// Stored before the message is sent so that handler already sees this
						// position when it processes message 2.
						deletePosition = position;
						handler.sendEmptyMessage(2);
					} else {
						handler.sendEmptyMessage(3);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		swipeLayout = (SwipeRefreshLayout) this
				.findViewById(R.id.swipeLayout);
		listView = (ListView) this.findViewById(R.id.trainlist_lv);
		insertButton = (TextView) this.findViewById(R.id.trainlist_tv_insert);
		backButton = (ImageView) this.findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Requests the list asynchronously through httpUtils. On success the body is parsed into rows:
	 * an empty result clears the list and sends message 5, and otherwise the new rows replace
	 * trainItems. A transport failure and malformed JSON both send message 4, which also stops the
	 * refresh spinner.
	 */
	private void fetchTrainList() {
		String url = "http://www.oa-server.example/"
				+ "app/api/api-get-escorttrain.php?escortid=2";
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(4);
			}

			@Override
			public void onSuccess(ResponseInfo<String> result) {
				try {
					// The body is first parsed as a JSONObject, so a response that is not a JSON
					// object goes to message 4 instead of reaching parseCourseRecords. The parser
					// then gets the re-serialised text.
					JSONObject json = new JSONObject(result.result);
					loadedItems = ResponseParser.parseCourseRecords(json
							.toString());
					if (loadedItems.size() == 0) { // 无数据
						// An empty result still clears the old rows, so records from an earlier
						// load do not stay on screen.
						trainItems.clear();
						adapter.notifyDataSetChanged();
						swipeLayout.setRefreshing(false);
						handler.sendEmptyMessage(5);
					} else {// 有数据
						trainItems.clear();
						trainItems.addAll(loadedItems);
						adapter.notifyDataSetChanged();
						swipeLayout.setRefreshing(false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		});
	}

	/**
	 * 点击删除，确认按钮
	 */
	public void confirmDelete(final int id, final int position) {
		// The dialog is not cancelable, so it closes only through one of its two buttons. The
		// negative button does nothing beyond closing it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("\u786e\u5b9a\u8981\u5220\u9664\u561b\uff01").setCancelable(false)
				.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteTrain(id, position);
					}
				}).setNegativeButton("\u5426", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	/**
	 * 处理点击动作
	 */
	public void doClick(View v) {

		// Only the insert button's id starts an activity, TrainInsertActivity. Any other id falls
		// through to default and does nothing.
		int id = v.getId();
		switch (id) {

		// 添加新的培训
		case R.id.trainlist_tv_insert:
			Intent intent = new Intent();
			intent.setClass(this, TrainInsertActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		fetchTrainList();
	}

	/**
	 * Public way to reload the list, doing exactly what a swipe refresh does.
	 */
	public void refreshList() {
		fetchTrainList();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, which is why it comes first here.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_train_list);

		httpUtils = new HttpUtils();

		initViews();

		// 管理员身份显示插入和删除按钮
		userType = PrefsHelper.getGarsString(getApplicationContext(),
				"usertype");
		// Only usertype "1" gets the insert button and the long-press listener. For any other
		// value long presses are not handled at all.
		if (userType.equals("1")) {
			insertButton.setVisibility(View.VISIBLE); // 按钮可见
			listView.setOnItemLongClickListener(this); // 长按事件响应事件
		}

		// 读入数据
		loadedItems = new ArrayList<Map<String, String>>();
		trainItems = new ArrayList<Map<String, String>>();
		fetchTrainList();
		// The adapter keeps trainItems, so a later clear or addAll on that list followed by
		// notifyDataSetChanged updates what is shown.
		adapter = new TrainListAdapter(this, trainItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// 刷新数据
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeResources(R.color.green);

		activeInstance = this;
	}

	// 短按，点击事件响应
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// The row map is passed whole to TrainlistDetailsActivity under "itemdata". The cast to
		// Serializable succeeds only if the map object the parser produced is serializable.
		@SuppressWarnings("unchecked")
		Map<String, String> itemdata = (Map<String, String>) parent
				.getAdapter().getItem(position);
		// transfer data to train details activity
		Intent intent = new Intent(this, TrainlistDetailsActivity.class);
		Bundle bd = new Bundle();
		bd.putSerializable("itemdata", (Serializable) itemdata);
		intent.putExtras(bd);
		startActivity(intent);

		Log.i("TAG", "TAG=" + itemdata);

	}

	// 长按，动作选择响应
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		Log.i("TAG", "position=" + position);

		@SuppressWarnings("unchecked")
		Map<String, String> itemdata = (Map<String, String>) parent
				.getAdapter().getItem(position);
		itemdata.get("id");

		// 如果是admin，显示删除确认框
		if (userType.equals("1")) {
			// The row's "id" value must parse as an int, or parseInt throws NumberFormatException.
			// position is passed along so the row can be removed after a successful delete.
			confirmDelete(Integer.parseInt(itemdata.get("id")), position);
		}

		return false;
	}

}
