/*
 * Location picker: a marker follows the map centre, and a list shows nearby "商务住宅" places found by
 * an AMap POI search within 1000 m, ten per page. A search runs on start, whenever the camera
 * comes to rest, and on each location fix. Page 0 replaces the list, and each pull-up load asks
 * for the next page and appends it. Tapping a row returns its latitude, longitude and address to
 * the caller as the result and closes the screen. The search button opens MapSearchActivity and
 * passes its OK result straight through. x, y, page, query and the date list backing the adapter
 * are the state shared by these callbacks.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quasalin.R;
import com.example.pharmacy.adapter.PoiLocationAdapter;
import com.example.xx.util.MySwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 在地图上选择位置，列出附近地点，并返回所选地点的经纬度和地址
 */
public class MapActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener,
		View.OnClickListener, AdapterView.OnItemClickListener, AMapLocationListener, AMap.OnCameraChangeListener, LocationSource,
		PoiSearch.OnPoiSearchListener, MySwipeRefreshLayout.OnLoadListener {

	private AMap aMap;
	private MapView mapView;
	private AMapLocation lastLocation;
	private Marker marker;// 地图中心的标记
	private MarkerOptions markerOptions;
	private LocationSource.OnLocationChangedListener locationListener;
	private LocationManagerProxy locationManager;
	private ImageView back; // 返回按钮
	private TextView search; // 搜索按钮

	// 地点list
	private ListView listView;
	private MySwipeRefreshLayout refreshLayout;// 下拉刷新
	private PoiResult poiResult; // poi返回的结果
	private PoiLocationAdapter adapter;
	/**
	 * x is the latitude and y the longitude, kept as decimal strings and parsed back to doubles in
	 * search.
	 */
	private String x;
	private String y;
	// PoiSearch的返回列表
	private List<PoiItem> pois = new ArrayList<PoiItem>();
	// 记录显示
	private List<PoiItem> date = new ArrayList<PoiItem>();
	// 当前的查询
	private PoiSearch.Query query;

	/**
	 * 
	 * 搜索指定位置附近的地点
	 * 
	 * @param x 纬度
	 * @param y 经度
	 * @param index 页码
	 */
	private void search(String x, String y, int index) {
		// 构造查询对象，这里的TYPE_XX_YY，XX为想查找的 POI的分类（TYPE_DDDD），YY为具体分类，例
		// 如餐饮（TYPE_CY）-快餐（TYPE_CY_KCC）；也可以为分类名称，由于POI的类别比较繁多，如果以文本来区分的话，很难做到全覆盖，因此建议采用分类码的形式
		query = new PoiSearch.Query("", "商务住宅", "中国");
		// 设置每页条数
		query.setPageSize(10);
		// 设置查询的页码
		query.setPageNum(index);
		// query is replaced on every call, and onPoiSearched compares each reply with it, so
		// replies to an earlier search are dropped.
		PoiSearch poiSearch = new PoiSearch(this, query);
		// x and y must hold numeric strings, or parseDouble throws; onCreate seeds them from
		// MainActivity.
		double x1 = Double.parseDouble(x);
		double y1 = Double.parseDouble(y);
		// 限制在一定范围内，比如设置中心点所在坐标，半径等
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(x1, y1), 1000,
				true));
		poiSearch.setOnPoiSearchListener(this); // 设置数据返回的监听器
		poiSearch.searchPOIAsyn(); // 开始搜索

	}

	/**
	 * 初始化高德地图
	 */
	private void init() {
		// mapView must already be bound by initViews; the map object is fetched once.
		if (aMap == null) {
			aMap = mapView.getMap();
		}
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		back = (ImageView) findViewById(R.id.iv_back);
		search = (TextView) findViewById(R.id.search);
		mapView = (MapView) findViewById(R.id.map);
		listView = (ListView) findViewById(R.id.listview);
		refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.mySwipeRefreshLayout);
		refreshLayout.setOnLoadListener(this);
		refreshLayout.setOnRefreshListener(this);
		back.setOnClickListener(this);
		search.setOnClickListener(this);

	}

	@Override
	public void onRefresh() {
		// A pull-down does not search again; it only stops the spinner.
		refreshLayout.setRefreshing(false);
	}

	/**
	 * 0 means a fresh search that replaces the list; higher values are appended pages.
	 */
	private int page = 0;

	@Override
	public void onLoad() {
		// For example, once the camera settles page is 0, the first pull-up asks for page 1, the
		// next for page 2, and each reply is appended.
		page++;
		search(x, y, page); // 加载更多,page++
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is forwarded, with the search screen's intent passed unchanged to this
		// activity's caller; cancelling there leaves the map open. The request code is not
		// checked.
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK, data);
			finish();
		}
	}
	
	/**
	 * 地图移动监听
	 */
	@Override
	public void onCameraChange(final CameraPosition position) {
		// Called many times while the map moves; removing the old marker first keeps a single
		// marker at the centre.
		LatLng latLng = position.target;
		if (marker != null) {
			marker.remove();
		}
		//更改标志位的位置
		markerOptions = new MarkerOptions().position(latLng)
				.draggable(true);
		marker = aMap.addMarker(markerOptions);
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		LatLng latLng = position.target;
		x = "" + latLng.latitude;
		y = "" + latLng.longitude;
		// The list is emptied and paging reset before the new search, so rows from the old centre
		// disappear at once.
		date.clear();
		page = 0;
		// 查找附近的地点
		search(x, y, page);

	}

	
	/**
	 * 监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search: // 搜索
			startActivityForResult(new Intent(this, MapSearchActivity.class), 1);
			break;
		case R.id.iv_back: // 返回
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before setContentView, which is where Android
		// requires it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map);
		x = MainActivity.latitude;
		y = MainActivity.longitude;
		initViews();
		// MapView must get the activity's lifecycle calls: onCreate here, and onResume, onPause,
		// onSaveInstanceState and onDestroy in the overrides below.
		mapView.onCreate(savedInstanceState);
		init(); 
		// The adapter holds the date list itself; rows change only by mutating date and calling
		// notifyDataSetChanged, so date must not be reassigned.
		adapter = new PoiLocationAdapter(getApplication(), date);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Registering this activity as the location source makes the map call activate, which
		// starts location fixes.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setOnCameraChangeListener(this); // 设置地图监听
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点
		UiSettings mUiSettings = aMap.getUiSettings();//实例化UiSettings类
		mUiSettings.setZoomControlsEnabled(false);//隐藏“加减号”
		mUiSettings.setMyLocationButtonEnabled(true);//显示默认的定位按钮
		// 查找附近的地点
		search(x, y, page);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	/**
	 * ListView 点击选择相应item
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row comes from date through the adapter, so it matches the list as shown.
		PoiItem poiItem = (PoiItem) parent.getAdapter().getItem(position);
		String province = poiItem.getProvinceName();
		String city = poiItem.getCityName();
		String district = poiItem.getAdName();
		String title = poiItem.getTitle();
		poiItem.getDirection();
		poiItem.getDistance();
		poiItem.getEmail();
		poiItem.getEnter();
		String latitude = "" + poiItem.getLatLonPoint().getLatitude();// 纬度
		String longitude = "" + poiItem.getLatLonPoint().getLongitude();// 经度
		Log.i("TAG", "..CODE=" + province + "  " + district + "  " + title + "    "
				+ poiItem.getEnter() + "  snippet=" + poiItem.getSnippet()
				+ "  " + poiItem.getLatLonPoint());

		Intent intent = new Intent();
		// Extras are strings: x is the latitude, y the longitude, and address is city, district
		// and title joined with no separator.
		intent.putExtra("x", latitude);
		intent.putExtra("y", longitude);
		intent.putExtra("address", city + district +title);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Each fix moves the search centre, resets to page 0 and searches again; it is also passed
		// to the map's listener so the location layer updates, and the map then zooms to level 16.
		lastLocation = amapLocation;		
		x = "" + lastLocation.getLatitude();
		y = "" + lastLocation.getLongitude();
		page = 0;
		search(x, y, page);
		
		locationListener.onLocationChanged(amapLocation);
		//定位之后，调整地图大小
		aMap.moveCamera(CameraUpdateFactory.zoomTo(16)); 
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItemDetail, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// Only rCode 0 is handled. Other codes leave the list as it is, but every reply ends
		// a load-more under way, which is the one time the list shows the loading footer.
		if (listView.getFooterViewsCount() > 0) {
			refreshLayout.setLoading(false);
		}
		if (rCode == 0) {
			// 网络连接正常且搜索有内容
			if (result != null && result.getQuery() != null) {
				// A matching query means this reply belongs to the latest search.
				if (result.getQuery().equals(query)) {
					poiResult = result;
					pois = poiResult.getPois();
					// 判断是否为上提，是则不清空数据
					if (page == 0) {
						date.clear();
					} else {
						refreshLayout.setLoading(false);
					}
					// For example, a page 1 reply with ten items after a first page of ten makes
					// twenty rows.
					date.addAll(pois);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	/**
	 * 
	 * 激活定位
	 * @see com.amap.api.maps.LocationSource#activate(com.amap.api.maps.LocationSource.OnLocationChangedListener)
	 */
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The manager is created only once, so later activate calls just replace the listener;
		// updates are "lbs" fixes with a time argument of -1 and a 10 m distance.
		locationListener = listener;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// 使用Lbs定位方式，最小距离是10，最小时间间隔是-1.
			locationManager.requestLocationData(
					"lbs", -1, 10, this);
			locationManager.setGpsEnable(true);
		}

	}

	/**
	 * 
	 * 停止定位
	 * @see com.amap.api.maps.LocationSource#deactivate()
	 */
	@Override
	public void deactivate() {
		// Stops updates and releases the manager; setting it to null lets the next activate build
		// a new one.
		locationListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;

	}
}
