/*
 * Shows one order's details and lets the user act on it. onCreate reads an OrderDetail from the
 * "xq" intent extra. initViews then picks which action buttons appear from MainActivity.userType
 * and the order status, and bindOrder fills in the totals, the header fields and the item list.
 * The cancel, confirm and finish buttons each start a background thread that sends a status change
 * for the order id, parses the reply and posts a numbered message to handler, which updates the UI
 * on the main thread. A successful cancel or confirm then sets the shared text and requestUrl
 * fields and calls sendRequest for a follow-up push request.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.EntityListAdapter;
import com.example.xx.entity.OrderDetail;
import com.example.xx.entity.OrderItem;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;
import com.umeng.socialize.utils.Log;

import java.math.BigDecimal;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class DdxqActivity extends Activity {
	/**
	 * Runs on the main thread and maps the worker threads' result codes to UI changes. cancelOrder
	 * posts 1, 2 or 3, confirmOrder posts 4 or 3, and finishOrder posts 5 or 6. Views are only
	 * touched here, never in the threads themselves.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				cancelButton.setVisibility(View.GONE);
				Toast.makeText(DdxqActivity.this, "取消成功", Toast.LENGTH_SHORT)
						.show();
				// The cancel button is hidden first; sendUserCancelRequest then sends a push only
				// when userType is not "1".
				sendUserCancelRequest();
			} else if (msg.what == 2) {
				Toast.makeText(DdxqActivity.this, "已无法取消", Toast.LENGTH_SHORT)
						.show();
			} else if (msg.what == 3) {
				Toast.makeText(DdxqActivity.this, "订单已取消", Toast.LENGTH_SHORT)
						.show();
			}

			else if (msg.what == 4) {
				confirmButton.setVisibility(View.GONE);
				Toast.makeText(DdxqActivity.this, "订单确认", Toast.LENGTH_SHORT)
						.show();
				// text and requestUrl are fields read by sendRequest's thread, so they must be
				// assigned before sendRequest starts it.
				text = "店主接收了你的订单";
				requestUrl = ApiUrls.messagePushUrl(MainActivity.userId, text);
				sendRequest();
			}

			else if (msg.what == 5) {
				finishButton.setVisibility(View.GONE);
				Toast.makeText(DdxqActivity.this, "订单完成", Toast.LENGTH_SHORT)
						.show();

			}

			else if (msg.what == 6) {
				Toast.makeText(DdxqActivity.this, "订单已经完成", Toast.LENGTH_SHORT).show();
			}
		}
	};

	private OrderDetail order;
	private List<OrderItem> orderItems;

	private TextView priceTextView;
	private TextView discountTextView;
	private TextView couponTextView;
	private TextView payTextView;

	private TextView idTextView;
	private TextView createTimeTextView;
	private TextView consigneeTextView;
	private TextView addressTextView;
	private TextView phoneTextView;

	private ImageView backImage;
	private Button callButton;
	private Button cancelButton;
	private Button confirmButton;
	private Button finishButton;
	private ListView listView;

	/**
	 * Holds the line total of the item currently being summed in bindOrder; it is overwritten on
	 * each iteration.
	 */
	private float itemTotal;

	private EntityListAdapter adapter;

	private String text;
	private String requestUrl;

	private RequestQueue mRequestQueue; // 请求队列

	private int itemLayoutId;

	/**
	 * Sums quantity times price over orderItems and writes the sum to both the price and pay
	 * views, with discount and coupon fixed at zero. Each step adds through BigDecimal values
	 * built from Float.toString. For example, quantity "2" at price "3.5" gives a line of 7.0 and
	 * shows "￥7.0".
	 */
	private void bindOrder() {
		float total = 0;
		for (int i = 0; i < orderItems.size(); i++) {
			String levelSting = orderItems.get(i).getQuantity();
			String priceSting = orderItems.get(i).getPrice();
			try {
				// Quantity must parse as an int and price as a float. If either fails, including
				// on null, that line counts as 0 and the remaining lines are still summed.
				float level = Integer.parseInt(levelSting);
				float price = Float.parseFloat(priceSting);
				itemTotal = level * price;
			} catch (Exception e) {
				e.printStackTrace();
				itemTotal = 0;
			}
			BigDecimal b1 = new BigDecimal(Float.toString(total));
			BigDecimal b2 = new BigDecimal(Float.toString(itemTotal));
			total = b2.add(b1).floatValue();
		}
		priceTextView.setText("￥" + total);
		discountTextView.setText("-￥" + 0);
		couponTextView.setText("￥" + "0.00");
		payTextView.setText("￥" + total);
		idTextView.setText(order.getId());
		createTimeTextView.setText(order.getCreateTime());
		consigneeTextView.setText(order.getCname());
		addressTextView.setText(order.getAddress());
		phoneTextView.setText(order.getPhone());
		// The adapter receives the Volley queue and the row layout id that onCreate set up before
		// this method runs.
		adapter = new EntityListAdapter(orderItems, DdxqActivity.this,
				mRequestQueue, itemLayoutId);
		listView.setAdapter(adapter);

	}

	/**
	 * Sends requestUrl through HttpExecutor on a new thread and only logs the response body.
	 * Failures are printed and dropped, and nothing is posted to handler. The field is read when
	 * the thread runs, not when sendRequest is called.
	 */
	private void sendRequest() {
		new Thread(new Runnable() {
			private HttpEntity entity;

			@Override
			public void run() {
				try {
					entity = HttpExecutor.execute(0, requestUrl,
							null);
					Log.i("TAG", "..JSON=" + EntityUtils.toString(entity));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Only users whose type is not "1" send the cancel push, built from text and
	 * MainActivity.userId.
	 */
	private void sendUserCancelRequest() {
		if (!MainActivity.userType.equals("1")) {
			text = "用户取消了订单！";
			requestUrl = ApiUrls.orderPushUrl(text, MainActivity.userId);
			Log.i("TAG", "..ID=" + MainActivity.userId);
			sendRequest();
		}
	}

	/**
	 * Binds the views and sets button visibility. The call button is hidden for userType "1".
	 * Cancel is shown for status "1". Confirm is shown only for userType "1" with status "1".
	 * Finish is shown for other user types when the status is none of "1", "3" or "4". Buttons not
	 * made visible here keep their layout default, and order must already be set.
	 */
	private void initViews() {
		listView = (ListView) findViewById(R.id.listView1);
		priceTextView = (TextView) findViewById(R.id.textView9);
		discountTextView = (TextView) findViewById(R.id.textView10);
		couponTextView = (TextView) findViewById(R.id.textView11);
		payTextView = (TextView) findViewById(R.id.textView12);
		idTextView = (TextView) findViewById(R.id.textView13);
		createTimeTextView = (TextView) findViewById(R.id.textView14);
		consigneeTextView = (TextView) findViewById(R.id.textView15);
		addressTextView = (TextView) findViewById(R.id.textView16);
		phoneTextView = (TextView) findViewById(R.id.textView17);
		backImage = (ImageView) findViewById(R.id.iv_back);
		callButton = (Button) findViewById(R.id.button1);
		if (MainActivity.userType.equals("1")) {
			callButton.setVisibility(View.GONE);
		} else {
			callButton.setVisibility(View.VISIBLE);
		}
		cancelButton = (Button) findViewById(R.id.button2);
		if (order.getStatus().equals("1")) {
			cancelButton.setVisibility(View.VISIBLE);
		}
		confirmButton = (Button) findViewById(R.id.button3);
		if (MainActivity.userType.equals("1") && (order.getStatus().equals("1"))) {
			confirmButton.setVisibility(View.VISIBLE);
		}
		finishButton = (Button) findViewById(R.id.button4);

		if (!MainActivity.userType.equals("1") && !(order.getStatus().equals("4"))
				&& !(order.getStatus().equals("3"))
				&& !(order.getStatus().equals("1"))) {
			finishButton.setVisibility(View.VISIBLE);
		}
		backImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Dispatches clicks by view id. button1 starts an ACTION_CALL intent to MainActivity.storeTel,
	 * which Android allows only with the call-phone permission.
	 */
	public void doClick(View view) {
		switch (view.getId()) {
		case R.id.button1:
			Intent call = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + MainActivity.storeTel));
			startActivity(call);
			break;
		case R.id.button2:
			cancelOrder();
			break;
		case R.id.button3:
			confirmOrder();
			break;
		case R.id.button4:
			finishOrder();
			break;
		}
	}

	/**
	 * Requests status 4 for this order. A parseModifyResult code of 1 posts message 5 and a code
	 * of 4 posts message 6; any other code or an exception posts nothing.
	 */
	protected void finishOrder() {
		final Thread finishThread;
		finishThread = new Thread(new Runnable() {
			// The URL is built when the Runnable is created on the main thread, so order.getId()
			// is read there rather than on the worker thread.
			String url = "http://www.pharmacy.example/app/api/api-set-bills-stats.php?billid="
					+ order.getId() + "&stata=4";

			public void run() {
				try {
					HttpEntity httpEntity = HttpExecutor.execute(
							0, url, null);

					String jsonString = EntityUtils.toString(httpEntity);
					int result = ResponseParser.parseModifyResult(jsonString);
					if (result == 1) {
						handler.sendEmptyMessage(5);
					} else if (result == 4) {
						handler.sendEmptyMessage(6);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		finishThread.start();

	}

	/**
	 * Requests status 2 and reads the reply with parseDeleteResult. A code of 1 posts message 4,
	 * which also triggers the push; a code of 3 posts message 3; other codes stay silent.
	 */
	protected void confirmOrder() {
		Log.i("TAG", "thread");
		final Thread confirmThread;
		confirmThread = new Thread(new Runnable() {

			String url = "http://www.pharmacy.example/app/api/api-set-bills-stats.php?billid="
					+ order.getId() + "&stata=2";

			public void run() {
				try {
					HttpEntity httpEntity = HttpExecutor.execute(
							0, url, null);
					String jsonString = EntityUtils.toString(httpEntity);
					int result = ResponseParser.parseDeleteResult(jsonString);
					if (result == 1) {
						handler.sendEmptyMessage(4);
					} else if (result == 3) {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		confirmThread.start();
	}

	/**
	 * Requests status 3 and reads the reply with parseUpdateResult. A code of 1 posts message 1, a
	 * code of 3 posts message 3, and every other code posts message 2. An exception posts nothing.
	 */
	protected void cancelOrder() {
		final Thread cancelThread;
		cancelThread = new Thread(new Runnable() {

			String url = "http://www.pharmacy.example/app/api/api-set-bills-stats.php?billid="
					+ order.getId() + "&stata=3";

			public void run() {
				try {
					HttpEntity httpEntity = HttpExecutor.execute(
							0, url, null);
					String jsonString = EntityUtils.toString(httpEntity);
					int result = ResponseParser.parseUpdateResult(jsonString);
					if (result == 1) {
						handler.sendEmptyMessage(1);
					} else if (result == 3) {
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(2);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		cancelThread.start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ddxq);

		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		itemLayoutId = R.layout.ddxq;
		Intent intent = getIntent();
		// The starting intent must carry a Serializable OrderDetail under "xq"; without it order
		// is null and the next line throws.
		order = (OrderDetail) intent.getSerializableExtra("xq");
		orderItems = order.getCommodity();
		// initViews must run before bindOrder, because bindOrder writes into the views that
		// initViews assigns.
		initViews();
		bindOrder();

	}

}
