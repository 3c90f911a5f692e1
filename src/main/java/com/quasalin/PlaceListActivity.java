/*
 * Base for the "places near me" lists. A subclass gives the kind number, the title and up to three
 * spinner arrays, and builds the list URL in placesUrl. onCreate wires the spinners, the
 * HospitalListAdapter and the AMap view. The map then calls activate, which requests locations;
 * every fix stores x/y and calls loadData. After the first fix, a spinner that moves to a new
 * position also reloads. loadData's reply replaces the contents of items in place, and the adapter
 * shows them.
 */
package com.quasalin;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.android.volley.toolbox.Volley;
import com.example.pharmacy.adapter.HospitalListAdapter;
import com.example.xx.util.JsonParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Places of one kind near the device, like PensionActivity and DrugstoreActivity: each location
 * fix and each filter change reloads the list; a row opens the kind's page (HospitalListAdapter).
 */
public abstract class PlaceListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, AMapLocationListener, LocationSource {
	/** Positions of the distance spinner (R.array.fx2) as the distanceservice range in m. */
	protected static final String[] RANGES = { "0", "500", "1000", "2000" };
	/**
	 * Kind number handed to HospitalListAdapter.
	 */
	private int type;
	private String title;
	/**
	 * String-array resource ids, one per visible spinner, in sp1, sp2, sp3 order.
	 */
	private int[] filterArrays;
	/**
	 * Parallel to filters and filterArrays: spinners[i] sets filters[i].
	 */
	private Spinner[] spinners;
	/** The spinner positions, sent as the filters. */
	private String[] filters;
	// 纬度, 经度
	private String x;
	/**
	 * x holds the latitude and y the longitude of the last fix, as decimal strings; both stay null
	 * until the first fix.
	 */
	private String y;
	/**
	 * The same list object the adapter reads, so it is only ever cleared and refilled, never
	 * replaced.
	 */
	private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
	private HospitalListAdapter adapter;
	private HttpUtils httpUtils;
	private MapView mapView;
	private LocationManagerProxy locationManager;

	protected PlaceListActivity(int type, String title, int... filterArrays) {
		this.type = type;
		this.title = title;
		this.filterArrays = filterArrays;
	}

	/** The list's URL near x (latitude), y (longitude) with the filters' positions. */
	protected abstract String placesUrl(String x, String y, String[] filters);

	/** The distanceservice list that FragmentFaxian loads, first page. */
	protected static String serviceUrl(String x, String y, String type, String range) {
		// Coordinates and range go into the query unencoded: ("31.2", "121.5", "carecenter",
		// "1000") gives "?x=31.2&y=121.5&type=carecenter&page=1&range=1000".
		return "http://www.service.example/api/api-get-distanceservice.php" + "?x=" + x + "&y=" + y
				+ "&type=" + type + "&page=1&range=" + range;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_place_list);
		httpUtils = new HttpUtils();
		((TextView) findViewById(R.id.tv_title)).setText(title);
		findViewById(R.id.iv_back).setOnClickListener(this);
		int[] spinnerIds = { R.id.sp1, R.id.sp2, R.id.sp3 };
		spinners = new Spinner[filterArrays.length];
		filters = new String[filterArrays.length];
		// Always walks all three spinners, so the ones without an array are hidden.
		for (int i = 0; i < spinnerIds.length; i++) {
			Spinner spinner = (Spinner) findViewById(spinnerIds[i]);
			if (i < filterArrays.length) {
				ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(
						this, filterArrays[i], android.R.layout.simple_spinner_item);
				spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spinner.setAdapter(spinnerAdapter);
				spinner.setOnItemSelectedListener(this);
				spinners[i] = spinner;
				// Starts equal to the spinner's initial position 0, so the selection callback the
				// spinner fires at start reloads nothing.
				filters[i] = "0";
			} else {
				spinner.setVisibility(View.GONE);
			}
		}
		adapter = new HospitalListAdapter(items, this,
				Volley.newRequestQueue(getApplicationContext()), type);
		((ListView) findViewById(R.id.listView1)).setAdapter(adapter);
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.onCreate(savedInstanceState);
		AMap aMap = mapView.getMap();
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 显示定位层并可触发定位
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	private void loadData() {
		httpUtils.send(HttpRequest.HttpMethod.GET, placesUrl(x, y, filters),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request shows the same empty list and "no records" toast as an
						// empty reply.
						showItems(new ArrayList<Map<String, String>>());
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						showItems(JsonParser.parseGymList(info.result));
					}
				});
	}

	private void showItems(List<Map<String, String>> list) {
		// The list is refilled in place before notifying, because the adapter keeps its own
		// reference to it.
		items.clear();
		items.addAll(list);
		adapter.notifyDataSetChanged();
		if (items.isEmpty()) {
			Toast.makeText(getApplicationContext(), "无记录", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		for (int i = 0; i < spinners.length; i++) {
			// The spinners report their first selection too; only a change reloads.
			if (parent == spinners[i] && !filters[i].equals("" + position)) {
				// Stores the position as a decimal string: choosing the third entry sets "2".
				filters[i] = "" + position;
				// Before the first fix there are no coordinates, so the new filter waits for that
				// fix to load.
				if (x != null) {
					loadData();
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The manager is created only once per activation; deactivate clears it so that a later
		// activate starts again.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 10, this);
		}
	}

	@Override
	public void deactivate() {
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation location) {
		x = "" + location.getLatitude();
		y = "" + location.getLongitude();
		// Every fix reloads the list around the new position.
		loadData();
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
	protected void onResume() {
		super.onResume();
		// MapView needs each activity lifecycle step forwarded to it, as here and in the methods
		// below.
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location updates stop while the screen is paused.
		deactivate();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
}
