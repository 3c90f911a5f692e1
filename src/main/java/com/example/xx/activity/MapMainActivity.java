/*
 * Shows a place passed in by the caller (coordinates, store name, address) in a FragmentMap placed
 * in the R.id.map container. A radio group switches between that map and a nearby-hospital view.
 * The hospital search uses the latest AMap location fix and asks for the first ten "医院" results
 * within 5000 m. A matching reply is stored in poiItems, exposed through getPoiItems, and
 * Fragmentfujin then replaces the container. Location updates are requested every 60 seconds or 10
 * m and are stopped in onDestroy.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quasalin.R;
import com.example.xx.fragment.FragmentMap;
import com.example.xx.fragment.Fragmentfujin;

import java.util.List;

/**
 * 在地图上显示传入的地点，并可切换到附近医院的搜索结果
 */
public class MapMainActivity extends Activity implements
		AMapLocationListener, LocationSource,
		PoiSearch.OnPoiSearchListener{
	// 控件
	private AMap aMap;
	private MapView mapView;
	// 定位
	private AMapLocation lastLocation;
	private LocationSource.OnLocationChangedListener locationListener;
	private LocationManagerProxy locationManager;

	private RadioGroup radioGroup;
	/**
	 * Boxed doubles from the launching intent, unboxed again when copied into fragment bundles.
	 */
	private Double x, y;
	// 查询附近 医院 参数
	private PoiSearch.Query query;
	private PoiResult poiResult; // poi返回的结果
	private int pageIndex;// 查询页
	/**
	 * Filled by onPoiSearched before Fragmentfujin is shown, and null until a search succeeds.
	 */
	List<PoiItem> poiItems;
	private ImageView back;// 返回
	private Intent intent;
	private String address, name;
	FragmentMap fragmentMap = new FragmentMap();

	/**
	 * 
	 * 根据经纬度搜索附近医院，没有定位时直接显示附近页面
	 * 
	 * @param location
	 */
	private void search(AMapLocation location) {
		// With no fix yet, Fragmentfujin is shown without a new search, so it sees whatever
		// poiItems already holds.
		if (location == null) {
			Fragmentfujin fragment = new Fragmentfujin();
			FragmentManager fm = getFragmentManager();
			fm.beginTransaction().replace(R.id.map, fragment).commit();
		} else {
			// Always the first page; no later pages are requested here.
			pageIndex = 0;
			// 构造查询对象，这里的TYPE_XX_YY，XX为想查找的
			// POI的分类（TYPE_DDDD），YY为具体分类，例
			// 如餐饮（TYPE_CY）-快餐（TYPE_CY_KCC）；也可以为分类名称，由于POI的类别比较繁多，如果以文本来区分的话，
			// 很难做到全覆盖，因此建议采用分类码的形式
			query = new PoiSearch.Query("医院", "", "中国");
			query.setPageSize(10);
			query.setPageNum(pageIndex);
			PoiSearch poiSearch = new PoiSearch(this, query);
			poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(location
					.getLatitude(), location.getLongitude()), 5000, true));
			poiSearch.setOnPoiSearchListener(this);
			poiSearch.searchPOIAsyn();
		}
	}

	/**
	 * 
	 * 控件初始化
	 */
	private void init() {
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup1); // 类别选择
		back = (ImageView) findViewById(R.id.iv_back); // 返回按钮				
	}

	/**
	 * 
	 * 地图初始化
	 */
	private void initMap() {
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.onCreate(null);// 地图视图状态未保存，此处无需恢复
		aMap = mapView.getMap();
		// Registering this activity as the location source makes the map call activate, which
		// starts updates.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}

	/**
	 * 
	 * 监听
	 */
	private void setListeners() {
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group,
							int checkedId) {
						switch (checkedId) {
						case R.id.radio0: // 地图
							// The map fragment is rebuilt from the stored fields with the same
							// keys onCreate uses ("x", "y", "store", "Addr").
							Bundle bundle0 = new Bundle();
							bundle0.putDouble("x", x);
							bundle0.putDouble("y", y);
							bundle0.putString("store", name);
							bundle0.putString("Addr", address);
							FragmentMap map = new FragmentMap();
							map.setArguments(bundle0);
							getFragmentManager().beginTransaction().replace(R.id.map, map).commit();
							break;
						case R.id.radio1: // 搜索附近医院
							// Searches around the most recent fix stored by onLocationChanged.
							search(lastLocation);
							break;
						default:
							break;
						}
					}
				});
		back.setOnClickListener(new View.OnClickListener() { // 返回
					@Override
					public void onClick(View view) {
						finish();
					}
				});

	}


	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		locationListener = listener;
		// Created once; later activate calls only swap the listener.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// 使用Lbs定位方式，最小距离是10，最小时间间隔是60秒.
			locationManager.requestLocationData(
					"lbs", 60 * 1000, 10, this);
			locationManager.setGpsEnable(true);
		}
	}

	@Override
	public void deactivate() {
		locationListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destroy();
		}
		locationManager = null;
	}

	@Override
	protected void onDestroy() {
		// Location updates are stopped before the map view is destroyed, so no fix arrives for a
		// destroyed map.
		deactivate();
		mapView.onDestroy();
		super.onDestroy();
	}

	public void setPoiItems(List<PoiItem> poiItems) {
		this.poiItems = poiItems;
	}

	public List<PoiItem> getPoiItems() {
		return poiItems;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_map_main);
		initMap();
		init();
		setListeners();
		intent = getIntent();
		// The launching intent must carry extras; the keys read are "addr" and "stname", but they
		// are passed on as "Addr" and "store".
		Bundle b = intent.getExtras();
		x = b.getDouble("x");
		y = b.getDouble("y");
		address = b.getString("addr");
		name = b.getString("stname");
		Bundle bundle0 = new Bundle();
		bundle0.putDouble("x", x);
		bundle0.putDouble("y", y);
		bundle0.putString("store", name);
		bundle0.putString("Addr", address);
		FragmentMap fragmentMap = new FragmentMap();
		fragmentMap.setArguments(bundle0);
		getFragmentManager().beginTransaction().replace(R.id.map, fragmentMap)
				.commit();
	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// The fix is shown on the map and stored. Radio1 searches around the latest one, and a null
		// fix skips the search.
		if (locationListener != null) {
			locationListener.onLocationChanged(amapLocation);
		}
		// Only the latest fix is kept; the hospital search uses it when the user picks radio1.
		lastLocation = amapLocation;

	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail poiItem, int rCode) {
	}

	@Override
	public void onPoiSearched(PoiResult result, int rcode) {
		if (rcode == 0) {
			// 网络连接正常且搜索有内容
			if (result != null && result.getQuery() != null) {
				// Replies that do not match the current query are ignored.
				if (result.getQuery().equals(query)) {
					poiResult = result;
					poiResult.getPageCount();
					List<PoiItem> poiItems = poiResult.getPois();
					// The results are stored before the fragment is created, so the new
					// Fragmentfujin can read them through getPoiItems.
					setPoiItems(poiItems);
					Fragmentfujin fragment = new Fragmentfujin();
					FragmentManager fm = getFragmentManager();
					fm.beginTransaction().replace(R.id.map, fragment).commit();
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
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

}
