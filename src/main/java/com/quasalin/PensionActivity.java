/*
 * Shows the user's position on an AMap map and a list of places fetched for that position,
 * filtered by two spinners. The map calls activate once this activity is its location source, and
 * activate starts location updates. Each fix in onLocationChanged(AMapLocation) stores the
 * latitude and longitude as strings x and y and calls loadPlaces. loadPlaces fetches and parses on
 * a worker thread and hands the result to handler, which refills items, the list the adapter
 * displays, on the main thread. Spinner changes update typeId or areaId and reload with the last
 * coordinates; onPause calls deactivate to stop updates, and the next activate starts them again.
 */
package com.quasalin;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.example.xx.activity.SearchhospitalActivity;
import com.example.pharmacy.adapter.HospitalListAdapter;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;
import com.example.xx.view.ListViewForScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class PensionActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
		AMapLocationListener, LocationSource

{
	private HospitalListAdapter adapter;
	private AMap aMap;
	/**
	 * Latitude and longitude of the latest fix as decimal strings. Both are null until
	 * onLocationChanged(AMapLocation) first runs, and both are sent to the place request and to
	 * the search screen.
	 */
	String x;
	String y;
	private Spinner typeSpinner;
	private Spinner areaSpinner;
	/**
	 * Zero-based positions of the selected type and area spinner items, stored as strings and
	 * passed as filters in the request URL; each is "0" until the user picks something.
	 */
	private String typeId = "0";
	private String areaId = "0";
	/**
	 * This is the list object the adapter was built with. It is only ever cleared and refilled,
	 * never replaced, so the adapter keeps seeing current data.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;
	private AMapLocation aMapLocation;
	private MapView mapView;
	/**
	 * Stays 0 until some spinner reports a non-zero position, then stays 1 for the life of the
	 * activity; see onItemSelected.
	 */
	private int selectionMade = 0;
	private TextView searchView;
	private LatLng latLng;
	private ImageView backButton;
	private ListViewForScrollView listView;
	private boolean locationFailed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pension);
		RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
		// initViews must run first because it looks up mapView, which the next line and init both use.
		initViews();
		mapView.onCreate(savedInstanceState);
		adapter = new HospitalListAdapter(items, PensionActivity.this, mQueue, 8);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		init();
	}

	private void init() {
		// aMap is null only on the first call, so the map is fetched and configured once.
		if (aMap == null) {
			aMap = mapView.getMap();
			setUpMap();
		}

	}

	private void initViews() {
		searchView = (TextView) findViewById(R.id.search);
		mapView = (MapView) findViewById(R.id.mapView);
		listView = (ListViewForScrollView) findViewById(R.id.listView1);
		backButton = (ImageView) findViewById(R.id.iv_back);
		typeSpinner = (Spinner) findViewById(R.id.sp1);
		areaSpinner = (Spinner) findViewById(R.id.sp2);
		typeSpinner.setSelection(0, true);
		areaSpinner.setSelection(0, true);
		typeSpinner.setOnItemSelectedListener(this);
		areaSpinner.setOnItemSelectedListener(this);
		searchView.setOnClickListener(this);
		backButton.setOnClickListener(this);
	}

	/**
	 * Created on the main thread, so handleMessage runs there. Message 1 carries a freshly parsed
	 * list, which is put into items here.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				list = (List<Map<String, String>>) msg.obj;
				items.clear();
				items.addAll(list);
				adapter.notifyDataSetChanged();
			}
		}
	};

	// 计算当前位置到各点的距离（结果未使用）
	private void calculateDistances() {

		// Parses x and y, which onLocationChanged(AMapLocation) assigns just before calling this
		// method; if x were still null, Double.parseDouble would throw a NullPointerException.
		for (int i = 0; i < 4; i++) {
			if (i == 0) {
				LatLng pp = new LatLng(Double.parseDouble(x), Double.parseDouble(y));
				AMapUtils.calculateLineDistance(latLng, pp);

			}
			if (i == 1) {
				LatLng pp = new LatLng(34.1234567898, 115.1234567898);
				AMapUtils.calculateLineDistance(latLng, pp);
			}
			if (i == 2) {
				LatLng pp = new LatLng(Double.parseDouble(x), Double.parseDouble(y));
				AMapUtils.calculateLineDistance(latLng, pp);

			}
			if (i == 3) {
				LatLng pp = new LatLng(34.1234567898, 115.1234567898);
				AMapUtils.calculateLineDistance(latLng, pp);
			}

		}

	}

	/**
	 * Builds the URL from the current x, y, typeId and areaId, fetches it with HttpExecutor and
	 * parses the body with JsonParser.parseGymList on a new thread, then posts the result as
	 * message 1. Any exception, such as a failed request or unparsable text, is only printed, so
	 * items keeps its previous contents. If calls overlap, each posts its own message and the last
	 * one to arrive decides what is shown.
	 */
	private void loadPlaces() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					Log.i("TAG", "URL=" + ApiUrls.endowmentDistanceUrl(x, y, typeId, areaId));
					HttpEntity entity = HttpExecutor.execute(0,
							ApiUrls.endowmentDistanceUrl(x, y, typeId, areaId),
							null);
					List<Map<String, String>> parsed = JsonParser.parseGymList(
							EntityUtils.toString(entity));
					// items is refilled in place on the main thread by the handler, which keeps
					// the adapter's reference valid.
					handler.obtainMessage(1, parsed).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private void setUpMap() {
		// With this activity as location source, enabling the location layer below leads the map
		// to call activate, which starts the stream of fixes that drives loadPlaces.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示

		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pension, menu);
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops location updates before the map pauses. mAMapLocationManager is destroyed and
		// nulled, so the next activate builds a new one.
		deactivate();
		mapView.onPause();

	}

	/**
	 * 此方法需要在地图销毁时调用。 实现用户的销毁时逻辑
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 激活定位
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		// When a manager already exists, no second request is registered and activate only
		// replaces mListener.
		if (mAMapLocationManager == null) {
			mAMapLocationManager = LocationManagerProxy.getInstance(this);
			// Location API定位采用GPS和网络混合定位方式
			// 第一个参数是定位provider，第二个参数是时间间隔（毫秒），第三个参数距离间隔单位是米，第四个参数是定位监听者
			mAMapLocationManager.requestLocationData(
					"lbs", 60 * 1000, 10, this);
			mAMapLocationManager.setGpsEnable(true);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(this);
			mAMapLocationManager.destroy();
		}
		mAMapLocationManager = null;
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// mListener is null after deactivate. Forwarding the fix lets the map move its location
		// marker.
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);
		}
		aMapLocation = aLocation;
		latLng = new LatLng(aMapLocation.getLatitude(),
				aMapLocation.getLongitude());

		// Concatenating with "" turns each double into its decimal string; for example, 34.5
		// becomes "34.5".
		x = "" + aMapLocation.getLatitude();
		y = "" + aMapLocation.getLongitude();
		locationFailed = false;
		// loadPlaces reads the x and y just assigned above.
		loadPlaces();
		calculateDistances();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.search:
			if (locationFailed) {
				Toast.makeText(getApplicationContext(), "未获取到本地坐标",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(),
					SearchhospitalActivity.class);
			// The search screen receives the same latitude and longitude strings; both are null if
			// no fix has arrived yet.
			intent.putExtra("x", x);
			intent.putExtra("y", y);
			intent.putExtra("title", "养老管家");
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		// A callback at position 0 is ignored while selectionMade is 0, so the default selections
		// do not start a request. Once any spinner reports a non-zero position, every later
		// selection reloads, including position 0. Example: picking the fourth type sets typeId to
		// "3" and reloads; picking area 0 afterwards sets areaId to "0" and reloads again.
		if (position == 0 && selectionMade == 0) {

		} else {
			selectionMade = 1;
			// Comparing parent by reference tells which spinner changed, and the other filter
			// keeps its last value.
			if (parent == typeSpinner) {
				typeId = position + "";
			} else if (parent == areaSpinner) {
				areaId = position + "";
			}
			loadPlaces();

		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

}
