/*
 * Shows an order-confirmation screen built from the cart items in the "commodity" intent extra, a
 * total read from preferences and a delivery address, then submits the order. The address first
 * comes from a network lookup of the user's default address. After the user returns from the
 * address picker, it is reloaded from the "shopData" preferences. Submitting validates and POSTs
 * on a worker thread, which reports each outcome to messageHandler as a numeric code. The handler
 * re-enables the button, shows a toast and, on success, sends a push notice and closes the screen.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.ProductListAdapter;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class DdjsActivity extends Activity {

	private ImageView backButton;
	private TextView consigneeView;
	private TextView phoneView;
	private TextView addressView;

	private ProductListAdapter commodityAdapter;
	private ListView listView;
	private List<Map<String, String>> commodityList;
	private RequestQueue mRequestQueue;

	private TextView priceView;
	private TextView deliveryView;
	private TextView discountView;
	private TextView payableView;
	private TextView totalView;

	private Button submitButton;
	private RelativeLayout addressLayout;

	/**
	 * Set true in onCreate and false at the first onPause, and never set true again, so every
	 * resume after any pause reloads the address from shopData.
	 */
	private boolean isActive;
	private String drugstoreId;
	
	/**
	 * Read from the "money" preference, shown in three price views and sent as the order's price
	 * field.
	 */
	private float totalPrice;
	
	private String uid;
	// 存放默认地址的相关信息
	private HashMap<String, String> addressInfo;

	private int resId;

	private String name;
	private String telephone;
	private String address;
	/**
	 * Coordinates of the chosen delivery address, filled either by list() from the server reply or
	 * by loadShopData(). isOutOfRange() parses both, so empty or non-numeric values block
	 * submission.
	 */
	private String x, y;

	private void initViews() {
		consigneeView = (TextView) findViewById(R.id.textView2);
		phoneView = (TextView) findViewById(R.id.textView3);
		addressView = (TextView) findViewById(R.id.textView4);
		backButton = (ImageView) findViewById(R.id.iv_back);

		listView = (ListView) findViewById(R.id.listView1);

		priceView = (TextView) findViewById(R.id.textView12);
		deliveryView = (TextView) findViewById(R.id.textView13);
		discountView = (TextView) findViewById(R.id.textView14);
		payableView = (TextView) findViewById(R.id.textView15);
		totalView = (TextView) findViewById(R.id.textView16);
		submitButton = (Button) findViewById(R.id.button1);
		addressLayout = (RelativeLayout) findViewById(R.id.R1);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Each map must hold number2, pic, product_name, retail_price and id. A non-numeric number2
	 * makes parseInt throw, and that ends as failure code 6.
	 */
	private void bindListeners(final List<Map<String, String>> commodities) {
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The button is disabled before the thread starts so repeated taps cannot send the
				// order twice. The handler re-enables it for every code except 1, where the
				// activity finishes instead.
				submitButton.setEnabled(false);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// Checks run in the order name, phone, address, then distance, so only
							// the first failing one is reported.
							if (consigneeView.getText().toString().equals("")) {
								messageHandler.sendEmptyMessage(2);

							} else if (phoneView.getText().toString()
									.equals("")) {
								messageHandler.sendEmptyMessage(3);
							} else if (addressView.getText().toString()
									.equals("")) {
								messageHandler.sendEmptyMessage(4);
							} else if (isOutOfRange()) {
								messageHandler.sendEmptyMessage(5);
							} else {
								JSONObject json = null;
								JSONArray jsonArray = new JSONArray();
								int count1 = 0;
								for (int i = 0; i < commodities.size(); i++) {
									// Total item count across lines; for example, quantities 2 and
									// 3 give a number field of "5".
									count1 += Integer.parseInt(commodities
											.get(i).get("number2"));
									JSONObject temp = new JSONObject();
									temp.put("icon",
											commodities.get(i).get("pic"));
									temp.put("count", commodities.get(i).get(
											"number2"));
									temp.put("name", commodities.get(i).get(
											"product_name"));
									temp.put("price",
											commodities.get(i).get(
													"retail_price"));
									temp.put("goodsID",
											commodities.get(i).get("id"));
									jsonArray.put(temp);
								}
								// textView3 显示电话, textView4 显示地址
								JSONObject addressinfo = new JSONObject();
								addressinfo.put("cname", consigneeView
										.getText().toString());
								addressinfo.put("address", addressView.getText()
										.toString());
								addressinfo.put("phone", phoneView.getText()
										.toString());
								JSONObject pirceinfo = new JSONObject();
								// All price fields are sent as the literal string "null", not as
								// JSON null values.
								pirceinfo.put("orderprice", "null");
								pirceinfo.put("cutprice", "null");
								pirceinfo.put("deliveryprice", "null");
								pirceinfo.put("countprice", "null");
								pirceinfo.put("payment", "null");

								JSONObject billinfo = new JSONObject();
								billinfo.put("addressinfo", addressinfo);
								billinfo.put("pirceinfo", pirceinfo);

								// The wrapper object is only used to read product and billinfo
								// back out. Concatenating each with "" turns it into its JSON text
								// for the form field.
								json = new JSONObject();
								json.put("product", jsonArray);
								json.put("billinfo", billinfo);

								BasicNameValuePair bp1 = new BasicNameValuePair(
										"userid", uid);
								BasicNameValuePair bp2 = new BasicNameValuePair(
										"drugstoreid", drugstoreId);
								BasicNameValuePair bp3 = new BasicNameValuePair(
										"number", count1 + "");
								BasicNameValuePair bp4 = new BasicNameValuePair(
										"price", totalPrice + "");
								BasicNameValuePair bp5 = new BasicNameValuePair(
										"product", json.getJSONArray("product")
												+ "");
								BasicNameValuePair bp6 = new BasicNameValuePair(
										"billinfo", json
												.getJSONObject("billinfo")
												+ "");
								BasicNameValuePair bp7 = new BasicNameValuePair(
										"marks", 0 + "");

								List<NameValuePair> bpl = new ArrayList<NameValuePair>();
								bpl.add(bp1);
								bpl.add(bp2);
								bpl.add(bp3);
								bpl.add(bp4);
								bpl.add(bp5);
								bpl.add(bp6);
								bpl.add(bp7);

								// Runs synchronously on this worker thread. The cart preferences
								// are cleared only after the reply passes isSuccessMessage, so a
								// failed order leaves the cart intact.
								String reply = EntityUtils
										.toString(HttpExecutor
												.execute(1,
														"https://www.orders.example/api/api-set-bills-add.php",
														bpl));
								if (ResponseParser.isSuccessMessage(reply)) {
									PrefsHelper.clearCarPrefs(DdjsActivity.this);
									messageHandler.sendEmptyMessage(1);
								} else {
									messageHandler.sendEmptyMessage(6);
								}
							}
						} catch (Exception e) {
							// Any failure, including network, JSON or parse errors, is reported as
							// code 6 so the button becomes usable again.
							e.printStackTrace();
							messageHandler.sendEmptyMessage(6);
						}
					}
				}).start();
			}
		});
		addressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The picker gets panduan=true. On return, onResume reads the selection it stored
				// in shopData.
				Intent intent = new Intent(DdjsActivity.this,
						ShouhuoAddressActivity.class);
				intent.putExtra("panduan", true);
				startActivity(intent);
			}
		});
	}

	// 提交订单的结果及输入校验的提示
	Handler messageHandler = new Handler() {
		// The handler is created while the activity is constructed on the main thread, so this
		// runs on the UI thread and may touch views and finish the activity.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 means success, 2 to 4 mean a blank name, phone or address, 5 means too far,
			// and 6 means the submission failed.
			if (msg.what != 1) {
				submitButton.setEnabled(true);
			}
			if (msg.what == 1) {
				Toast.makeText(DdjsActivity.this, "提交成功", Toast.LENGTH_SHORT)
						.show();
				sendOrderNotice();
				finish();
			} else if (msg.what == 2) {
				Toast.makeText(getApplicationContext(), "请填写姓名！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 3) {
				Toast.makeText(getApplicationContext(), "请填写电话！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 4) {
				Toast.makeText(getApplicationContext(), "请填写地址！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 5) {
				Toast.makeText(getApplicationContext(), "距离太远无法送药！",
						Toast.LENGTH_SHORT).show();
			} else if (msg.what == 6) {
				Toast.makeText(getApplicationContext(), "提交失败！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Asynchronous Volley GET keyed by MainActivity.phone. If parseDefaultAddress returns null,
	 * the views and coordinates are left as they were; a request error only shows a toast.
	 */
	private void list() {
		String url = "http://www.orders.example/api/api-get-user-address.php?tel="
				+ MainActivity.phone;
		// 用于获取默认地址的相关信息
		StringRequest jsonOnjectRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String s) {
						try {
							addressInfo = ResponseParser.parseDefaultAddress(s);
							if (addressInfo != null) {
								consigneeView.setText(addressInfo.get("cname"));
								phoneView.setText(addressInfo.get("phone"));
								addressView.setText(addressInfo.get("address"));
								x = addressInfo.get("x");
								y = addressInfo.get("y");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Toast.makeText(getApplicationContext(), "加载失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
		mRequestQueue.add(jsonOnjectRequest);
	}

	private boolean isOutOfRange() {
		try {
			// The store's coordinates and delivery range come from static fields of
			// MedicationsActivity. In new LatLng(a, b) the first value is the latitude, so x is
			// taken as latitude and y as longitude.
			double range = Double.parseDouble(MedicationsActivity.range);
			double gap = AMapUtils.calculateLineDistance(new LatLng(Double
					.parseDouble(MedicationsActivity.x), Double
					.parseDouble(MedicationsActivity.y)), 
					new LatLng(Double.parseDouble(x), Double.parseDouble(y)));
			// The address is in range when the straight-line distance does not exceed range; for
			// example, range 3000 and gap 2500 give r = 500, which is allowed, and a gap exactly
			// equal to range is also allowed.
			double r = range - gap;
			if (r >= 0) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			// Any parse failure, such as x or y left blank by loadShopData, counts as out of
			// range, so the order is refused with code 5.
			return true;
		}
	}

	private void sendOrderNotice() {
			// Fire-and-forget GET to the push URL built from the title and the store id. Errors
			// are only printed, because the order has already been accepted and the screen is
			// closing.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String drugstoreId = MedicationsActivity.itemId;
						String title = "您有新的订单！";
						PrefsHelper.getGarsString(
								DdjsActivity.this.getApplicationContext(), "device_token");
						String url = ApiUrls.orderPushUrl(title, drugstoreId);
						String response = EntityUtils.toString(HttpExecutor
								.execute(0, url, null));
						ResponseParser.parseErrorMessage(response);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
	}

	/**
	 * Missing keys default to "", which onResume reads as "nothing was picked".
	 */
	public void loadShopData() {
		SharedPreferences sp = getSharedPreferences("shopData",
				Context.MODE_PRIVATE);
		name = sp.getString("name", "");
		telephone = sp.getString("telephone", "");
		address = sp.getString("address", "");
		x = sp.getString("x", "");
		y = sp.getString("y", "");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView, so this call comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ddjs);
		isActive = true;
		initViews();
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		// 提交订单时上传的药店id
		drugstoreId = MedicationsActivity.itemId;
		// 提交订单的时候要上传当前用户uid
		uid = PrefsHelper.getGarsString(getApplicationContext(), "uid");
		
		Intent intent = getIntent();
		// Unchecked cast of the serialized extra. The same list object feeds both the submit
		// listener and the adapter.
		commodityList = (List<Map<String, String>>) intent
				.getSerializableExtra("commodity");
		totalPrice = PrefsHelper.getFloat(this, "money");
		// 加载默认收货地址
		list();
		// The float is concatenated directly, so 12.5 shows as "￥12.5" rather than "￥12.50".
		priceView.setText("￥" + totalPrice);
		deliveryView.setText("￥" + 0 + ".00");
		discountView.setText("￥" + 0 + ".00");
		payableView.setText("￥" + totalPrice);
		totalView.setText("￥" + totalPrice);
		// Needs the views from initViews() to already be bound.
		bindListeners(commodityList);
		resId = R.layout.js;
		commodityAdapter = new ProductListAdapter(commodityList, this,
				mRequestQueue, resId);
		listView.setAdapter(commodityAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Blanks all five shopData keys so a later confirmation screen does not pick up this
		// screen's stale address selection. commit() writes synchronously.
		SharedPreferences sp = getSharedPreferences("shopData",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("name", "");
		editor.putString("telephone", "");
		editor.putString("address", "");
		editor.putString("x", "");
		editor.putString("y", "");
		editor.commit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skipped on the first resume after onCreate. Later resumes copy the picked address into
		// the views, even blank values. loadShopData() overwrites x and y, so when all three are
		// blank, list() refetches the default address, which restores them.
		if (!isActive) {
			loadShopData();
			consigneeView.setText(name);
			phoneView.setText(telephone);
			addressView.setText(address);
			if (name.equals("") && telephone.equals("") && address.equals("")) {
				list();
			}
		}
	}
}
