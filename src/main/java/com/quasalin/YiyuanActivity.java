/*
 * Shows a detail screen for one hospital or store. onCreate reads the id from the launching intent
 * and the user's phone and type from MainActivity's static fields, binds the views, and starts a
 * worker thread. That thread fetches the details through HttpExecutor, parses them with JsonParser
 * into map, and posts message 1 so messageHandler can fill in the texts and load the note page
 * into the WebView. Click listeners then use map to dial the number, open GuahaoActivity with a
 * URL, or send a follow request through RequestHelper. map stays null until the fetch succeeds, so
 * the map-dependent listeners check it first.
 */
package com.quasalin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.xx.activity.GuahaoActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.YuyueActivity;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;
import com.example.xx.util.RequestHelper;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;

public class YiyuanActivity extends Activity {

	private ImageView backButton;
	private TextView callButton;
	private TextView followButton;
	private WebView noteWebView;
	private RelativeLayout registerLayout;
	private RelativeLayout doctorLayout;
	private RelativeLayout specialtyLayout;
	private RelativeLayout reviewLayout;
	private ImageView logoImage;
	private TextView titleText;
	private TextView addressText;
	private TextView storeNameText;
	/**
	 * Written by the worker thread and read on the UI thread; the keys used are storename, addr,
	 * note, tel, speciality and department.
	 */
	private Map<String, String> map = null;
	private String storeName;
	private String hospitalId;
	private String userPhone;
	private String userType;
	private HttpUtils httpUtils;
	/**
	 * Built in a field initializer while the activity is created on the main thread, so
	 * handleMessage runs on the UI thread and the worker thread can update views through it;
	 * message 2 takes no action.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				storeNameText.setText(map.get("storename"));
				addressText.setText(map.get("addr"));
				// The settings are applied before loadUrl so that the first page already loads
				// with JavaScript on and file access off.
				WebSettings settings = noteWebView.getSettings();
				settings.setJavaScriptEnabled(true);
				settings.setAllowFileAccess(false);
				settings.setBuiltInZoomControls(true);
				noteWebView.loadUrl(map.get("note"));
				noteWebView.setWebViewClient(new HospitalWebClient());
			} else if (msg.what == 2) {
			}
		}
	};
	private List<Map<String, String>> records = new ArrayList<Map<String, String>>();

	/**
	 * Must run after setContentView, because findViewById only finds views in the inflated layout,
	 * and setListeners depends on the fields set here.
	 */
	private void initViews() {
		logoImage = (ImageView) this.findViewById(R.id.imageView1);
		titleText = (TextView) this.findViewById(R.id.textView1);
		addressText = (TextView) this.findViewById(R.id.textView2);
		callButton = (TextView) this.findViewById(R.id.textView3);
		storeNameText = (TextView) this.findViewById(R.id.textView12);
		followButton = (TextView) this.findViewById(R.id.textViewGZ);
		registerLayout = (RelativeLayout) this.findViewById(R.id.Rguahao);
		doctorLayout = (RelativeLayout) this.findViewById(R.id.Ryisheng);
		specialtyLayout = (RelativeLayout) this.findViewById(R.id.Rzhuanchang);
		reviewLayout = (RelativeLayout) this.findViewById(R.id.Rdianping);
		noteWebView = (WebView) this.findViewById(R.id.webView1);
		backButton = (ImageView) this.findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setListeners() {
		callButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Any exception from building or starting the call is caught and printed,
				// including the one thrown when map is still null, so the tap does nothing.
				try{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:"+map.get("tel")));
					startActivity(intent);
				}
				catch(Exception e){
					e.printStackTrace();
				}
				
			}
		});
		specialtyLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns early until the fetch has filled map.
				if (map == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("url", map.get("speciality"));
				intent.setClass(YiyuanActivity.this, GuahaoActivity.class);
				startActivity(intent);
			}
		});
		// Opens YuyueActivity with no extras, so it works even before map is loaded.
		registerLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(YiyuanActivity.this, YuyueActivity.class);
				startActivity(intent);
			}
		});
		doctorLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (map == null) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("url", map.get("department"));
				intent.setClass(YiyuanActivity.this, GuahaoActivity.class);
				startActivity(intent);
			}
		});
		followButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any phone length other than 11 counts as not registered and only shows a toast.
				if (MainActivity.phone.length() != 11) {
					Toast.makeText(YiyuanActivity.this, "请先注册！",
							Toast.LENGTH_SHORT).show();
				} else {
					System.out.println("usertype===" + userType);
					// A user type of "1" is refused. Otherwise hospitalId is compared with the
					// saved BDId preference: if both are "42", a toast reports the follow already
					// exists. Only when they differ is the request sent.
					if (userType.equals("1")) {
						Toast.makeText(YiyuanActivity.this, "店主不能关注！",
								Toast.LENGTH_SHORT).show();
					} else if (hospitalId.equals(PrefsHelper.getGarsString(
							YiyuanActivity.this, "BDId"))) {
						Toast.makeText(YiyuanActivity.this, "该药店已经添加关注！",
								Toast.LENGTH_SHORT).show();
					} else {
						RequestHelper.sendAndShowMessage(httpUtils, userPhone,
								YiyuanActivity.this, hospitalId);
					}

				}
			}
		});
	}

	/**
	 * The request runs on its own thread because Android forbids network calls on the main thread.
	 * On any failure the exception is printed and the layout keeps its default texts.
	 */
	private void loadHospitalInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String info = EntityUtils
							.toString(HttpExecutor
									.execute(
											0,
											"http://www.hospital-api.example/yijianbao/api/api-get-hospitalmessage.php?hospitalid="
													+ hospitalId, null));
					// map is assigned before the message is sent, so the handler reads the parsed
					// values. A null result posts nothing.
					map = JsonParser.parseStoreDetail(info);
					if (map != null) {
						messageHandler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yiyuan);
		httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(1000); //设置缓存时间。
		storeName = PrefsHelper.getGarsString(YiyuanActivity.this, "storename");
		hospitalId = getIntent().getStringExtra("id");
		userPhone = MainActivity.phone;
		userType = MainActivity.userType;
		initViews();
		loadHospitalInfo();
		setListeners();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.yiyuan, menu);
		return true;
	}

	/**
	 * Loads every link inside the same WebView, and returns true to tell WebView the app handled
	 * the navigation, so no external browser opens.
	 */
	private class HospitalWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
