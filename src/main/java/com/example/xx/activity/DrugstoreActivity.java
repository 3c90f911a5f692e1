/*
 * Lists pharmacies near a coordinate, one page at a time, with three spinner filters, and gets
 * that coordinate either from a device location fix or by geocoding the start city. onCreate picks
 * the source: when MainActivity.startCity equals currentCity, the map's location layer drives
 * activate and onLocationChanged; otherwise a geocode query fills x and y. Every reload goes
 * through loadData: a location fix, a geocode result, pull-to-refresh, load-more or a filter
 * change. loadData appends parsed rows to drugstoreItems, the list the adapter shows, and posts
 * message 2 so messageHandler redraws the list and stops the matching progress indicator.
 * pageNumber and the three filter strings are shared state that loadData reads when it builds the
 * request.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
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
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.HospitalListAdapter;
import com.example.xx.util.JsonParser;
import com.example.xx.util.MySwipeRefreshLayout;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class DrugstoreActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,
		AdapterView.OnItemSelectedListener, AMapLocationListener, LocationSource,
		MySwipeRefreshLayout.OnLoadListener {
	/**
	 * These spinners live in the list header view, not the activity layout, and their selected
	 * positions become the filter values sent to the server.
	 */
	private Spinner sortSpinner1;
	private Spinner sortSpinner2;
	private Spinner sortSpinner3;
	/**
	 * The adapter is backed by drugstoreItems itself, so changes to that list show only after
	 * notifyDataSetChanged.
	 */
	private HospitalListAdapter drugstoreAdapter;
	// 数据加载完成后刷新列表
	Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 2 is used; it is sent after each success, each JSON error and each
			// failure, so the indicator stops in all three cases.
			if (msg.what == 2) {
				if (drugstoreItems.isEmpty()) {
					drugstoreAdapter.notifyDataSetChanged();
					Toast.makeText(DrugstoreActivity.this.getApplication(),
							"无记录", Toast.LENGTH_SHORT).show();
				} else {
					drugstoreAdapter.notifyDataSetChanged();
				}
				// Page 1 means the request came from a refresh or filter change, so the pull
				// spinner stops; higher pages came from onLoad, so the load-more footer stops.
				if (pageNumber == 1) {
					swipeLayout.setRefreshing(false);
				} else {
					swipeLayout.setLoading(false);
				}
			}
		}
	};
	/**
	 * Accumulates all loaded pages; it is cleared only when paging restarts at page 1 in onRefresh
	 * or onItemSelected.
	 */
	private List<Map<String, String>> drugstoreItems = new ArrayList<Map<String, String>>();
	/**
	 * Holds the last parsed page before it is appended to drugstoreItems.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private ListView lv;
	private HttpUtils httpUtils;
	private RequestQueue mRequestQueue;
	/**
	 * Filter values are spinner positions as strings; "0" is the first entry and the default.
	 */
	private String chainFilter = "0";
	private String deliveryFilter = "0";
	private String insuranceFilter = "0";
	/**
	 * Cleared only by a device location fix; while it is true, the search button shows a toast
	 * instead of opening the search screen.
	 */
	private boolean locationUnavailable = true;
	/**
	 * Becomes 1 at the first accepted spinner selection; onItemSelected reads it to skip early
	 * position-0 callbacks.
	 */
	private int tag = 0;
	// 纬度
	private String x;
	// 经度
	private String y;
	// 刷新
	private MySwipeRefreshLayout swipeLayout;
	// 页码
	private int pageNumber = 1;
	// 返回按钮
	private ImageView backButton;
	private TextView searchButton;
	// 当前位置
	private AMapLocation currentLocation;
	// 当前坐标
	private LatLng currentLatLng;
	// 定位
	private LocationManagerProxy locationManager;
	// 定位回调
	private LocationSource.OnLocationChangedListener onLocationChangedListener;
	// 地图
	private MapView mapView;
	private AMap aMap;
	private GeocodeSearch geocodeSearch;
	/**
	 * Set in onCreate; true makes activate start device location, and false makes onCreate geocode
	 * the start city instead.
	 */
	private boolean useAmapLocation = false;

	/**
	 * 初始化地图.
	 */
	private void init() {
		// The guard keeps the map fetched and configured only once.
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMap();
		}
	}

	/**
	 * 初始化视图.
	 */
	private void initViews() {
		searchButton = (TextView) findViewById(R.id.search);
		swipeLayout = (MySwipeRefreshLayout) findViewById(R.id.swipeLayout);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setOnLoadListener(this);
		swipeLayout.setColorSchemeResources(R.color.green);
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Coordinates that come only from the geocode path do not clear this flag.
				if (locationUnavailable) {
					Toast.makeText(getApplicationContext(), "未获取到本地坐标",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(),
							SearchDrugstoreActivity.class);
					// Passes latitude as x and longitude as y, the same strings that loadData
					// sends.
					intent.putExtra("x", x);
					intent.putExtra("y", y);
					startActivity(intent);
				}
			}
		});
		lv = (ListView) findViewById(R.id.listView1);
		// Header rows need AbsListView layout params; the header is inflated with the list as
		// parent but not attached, then added as a header.
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		View headerView = getLayoutInflater().inflate(
				R.layout.header_drugstore, lv, false);
		headerView.setLayoutParams(param);
		lv.addHeaderView(headerView);
		// The spinners are looked up in the header view because they are not part of the
		// activity's own layout.
		sortSpinner1 = (Spinner) headerView.findViewById(R.id.sp1);
		sortSpinner2 = (Spinner) headerView.findViewById(R.id.sp2);
		sortSpinner3 = (Spinner) headerView.findViewById(R.id.sp3);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DrugstoreActivity.this.finish();
			}
		});
	}

	/**
	 * 设置地图参数.
	 */
	private void setupMap() {
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);// 设置定位的类型为定位模式
	}

	/**
	 * 初始化下拉框.
	 */
	private void initSpinners() {
		// Position 0 is selected before the listeners attach, and onItemSelected ignores any later
		// callback for position 0 until tag becomes 1.
		sortSpinner1.setSelection(0, true);
		sortSpinner2.setSelection(0, true);
		sortSpinner3.setSelection(0, true);
		sortSpinner1.setOnItemSelectedListener(this);
		sortSpinner2.setOnItemSelectedListener(this);
		sortSpinner3.setOnItemSelectedListener(this);
	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// Kept so that onLocationChanged can pass fixes on to the map's location layer.
		onLocationChangedListener = listener;
		// 定位
		if (useAmapLocation) {

			// Only one manager is created here; deactivate nulls it, so the next activate builds a
			// fresh one, requests network-provider updates with this as listener and enables GPS.
			if (locationManager == null) {
				locationManager = LocationManagerProxy.getInstance(this);
				locationManager.requestLocationData(LocationProviderProxy.AMapNetwork, -1, 10, this);
				locationManager.setGpsEnable(true);
			}
		}
	}

	@Override
	public void deactivate() {
		// Runs from onPause as well as from the map; it stops updates, releases the manager and
		// drops the map listener so no fix is forwarded after a pause.
		onLocationChangedListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	/**
	 * 刷新操作，重新加载数据.
	 */
	@Override
	public void onRefresh() {
		// Restarting at page 1 with an empty list makes the refreshed results replace the old ones
		// rather than follow them.
		pageNumber = 1;
		drugstoreItems.clear();
		loadData();

	}

	/**
	 * 获取药店数据.
	 */
	public void loadData() {
		// x is latitude and y is longitude, and city stays empty. Example: with chain filter 1,
		// the other filters 0 and page 2, the query carries isChain=1, isDelivere=0, isInsurance=0
		// and page=2.
		String urlString = "http://www.pharmacy.example/app/api/api-get-distance.php?x="
				+ x + "&y=" + y + "&isInsurance="
				+ insuranceFilter + "&isChain=" + chainFilter + "&isDelivere="
				+ deliveryFilter + "&page=" + pageNumber + "&city=";
		Log.i("TAG", "urlString1=" + urlString);
		httpUtils.send(HttpRequest.HttpMethod.GET, urlString,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request still posts message 2 so the refresh or load indicator
						// stops; the list keeps what it already had.
						messageHandler.sendEmptyMessage(2);

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						try {
							// The body must be a JSON array; it is serialised again and handed to
							// JsonParser.parseGymList, which yields one map per row.
							JSONArray jsonArray = new JSONArray(responseInfo.result);
							list = JsonParser.parseGymList(jsonArray
									.toString());
							// New rows are appended after the existing pages, and the adapter
							// shows them once message 2 is handled.
							drugstoreItems.addAll(list);
							messageHandler.sendEmptyMessage(2);
						} catch (JSONException e) {
							e.printStackTrace();
							messageHandler.sendEmptyMessage(2);
						}
					}
				});

	}

	/**
	 * 加载下一页数据.
	 */
	@Override
	public void onLoad() {
		Log.i("TAG", "onload=" + pageNumber);
		// Pages are 1-based; each load-more asks for the next page with the same filters and
		// coordinates.
		pageNumber++;
		loadData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_drugstore);
		// When the two city values are equal, device location supplies the coordinate; otherwise
		// the start city is geocoded.
		if (MainActivity.startCity.equals(MainActivity.currentCity)) {
			useAmapLocation = true;
		}

		this.httpUtils = new HttpUtils();
		this.mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		// 地图
		mapView = (MapView) findViewById(R.id.mapView);
		// MapView must receive the activity lifecycle calls, starting with onCreate and the saved
		// state.
		mapView.onCreate(savedInstanceState);
		// 初始化视图
		initViews();
		// 初始化列表适配器
		drugstoreAdapter = new HospitalListAdapter(drugstoreItems, this,
				mRequestQueue, 0);
		// 设置列表适配器
		lv.setAdapter(drugstoreAdapter);
		// 根据城市名获取坐标
		if (!useAmapLocation) {
			geocodeSearch = new GeocodeSearch(this);
			geocodeSearch
					.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {

						@Override
						public void onRegeocodeSearched(RegeocodeResult result,
								int rCode) {

						}

						@Override
						public void onGeocodeSearched(GeocodeResult result,
								int rCode) {
							// A null result or an empty address list leaves x and y unset and
							// loads nothing; otherwise the first match's latitude and longitude
							// become x and y, and the first page loads.
							java.util.List<GeocodeAddress> list = result == null ? null : result.getGeocodeAddressList();
							if (list == null || list.isEmpty()) {
								return;
							}
							x = list.get(0).getLatLonPoint().getLatitude()+"";
							y = list.get(0).getLatLonPoint().getLongitude()+"";
							loadData();
						}
					});

			// Uses the start city both as the address to find and as the city to search in.
			GeocodeQuery geocodeQuery = new GeocodeQuery(MainActivity.startCity, MainActivity.startCity);
			geocodeSearch.getFromLocationNameAsyn(geocodeQuery);
		}
		// 设置对应的适配器
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
				this, R.array.d2, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		// Spinner entries come from string arrays, and the index of the chosen entry is what
		// loadData sends.
		sortSpinner1.setAdapter(adapter1);
		ArrayAdapter<CharSequence> adapter2 = ArrayAdapter.createFromResource(
				this, R.array.d3, android.R.layout.simple_spinner_item);
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner2.setAdapter(adapter2);

		ArrayAdapter<CharSequence> adapter3 = ArrayAdapter.createFromResource(
				this, R.array.d4, android.R.layout.simple_spinner_item);
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sortSpinner3.setAdapter(adapter3);
		
		// Runs after the adapters are set, so setSelection has entries to select.
		initSpinners();
		// 初始化地图
		init();

	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("退出", "======");

		// Releases the map; this pairs with mapView.onCreate in onCreate.
		mapView.onDestroy();
	}

	/**
	 * 筛选条件选择.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Callbacks for position 0 are skipped until some spinner has picked another entry; from
		// then on every selection, including 0, reloads. Example: choosing entry 2 of sortSpinner2
		// sets tag to 1 and deliveryFilter to "2", then page 1 reloads into an empty list.
		if (position != 0 || tag != 0) {
			tag = 1;
			if (parent == sortSpinner1) {
				chainFilter = position + "";

			} else if (parent == sortSpinner2) {
				deliveryFilter = position + "";

			} else if (parent == sortSpinner3) {
				insuranceFilter = position + "";
			}
			pageNumber = 1;
			drugstoreItems.clear();
			loadData();
		}

	}

	// 定位监听
	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (onLocationChangedListener != null) {
			// Hands the fix to the map first so that its location layer moves.
			onLocationChangedListener.onLocationChanged(location);
		}
		currentLocation = location;
		currentLatLng = new LatLng(currentLocation.getLatitude(),
				currentLocation.getLongitude());
		// Each fix stores the latitude and longitude strings, enables search and starts a load
		// with the current page and filters.
		x = currentLocation.getLatitude() + "";
		y = currentLocation.getLongitude() + "";
		locationUnavailable = false;
		loadData();

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("暂停", "======");

		// Stops location updates while the activity is paused.
		deactivate();
		mapView.onPause();
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onResume() {
		super.onResume();

		mapView.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}
}
