/*
 * Shows a map with a walking route and its distance, from the device's current position to a
 * destination given in the launch extras. onCreate reads the destination, marks it, and registers
 * this activity as the map's location source; the map then calls activate, which starts location
 * updates. Each successful fix becomes the route's start point and triggers a walking-route
 * calculation, and the success callback draws the route and shows its length. The first successful
 * fix also centres the camera between the two points, and onPause calls deactivate to stop and
 * destroy the location manager.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.navi.view.RouteOverLay;
import com.quasalin.R;

public class FujinActivity extends Activity implements AMapLocationListener,LocationSource, AMapNaviListener{
	/*
	高德地图导航
	可在二维地图上查看路线，有起点、终点，步行路线
	 */
	private String storeName;//医院名
	private String storeAddr;//医院地址
	private NaviLatLng startPoint ;//起点(当前位置)
	private NaviLatLng endPoint;//终点
	/**
	 * Cleared by the first successful fix that reaches the map's listener, so the camera is
	 * positioned only once.
	 */
	private boolean firstLocation = true;//第一次定位
	
	private MapView mapView;
	private AMap aMap;
	private LocationSource.OnLocationChangedListener locationListener;
	private LocationManagerProxy locationManager;
	private AMapNavi naviManager;//地图导航连接高德地图服务类
	private RouteOverLay routeOverLay;
	/**
	 * x is used as latitude and y as longitude for the end point, the marker and the camera
	 * midpoint.
	 */
	private double x,y;//传入的两个坐标
	private AMapLocation currentLocation;/*获取当前定位的位置*/
	private Marker marker;
	
	private TextView storeNameView;
	private TextView addrView;
	private TextView distanceView;
	private TextView backView;
	private MarkerOptions markerOptions;
	private LatLng storeLatLng;
	//设置地图
	private void init () {
		//初始化界面
		initViews();
		// Guards map setup so it runs once per activity instance; the route overlay starts without
		// a path and gets one in onCalculateRouteSuccess.
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMap();
			routeOverLay = new RouteOverLay(aMap, null);
		}
	}
	
	//初始化信息界面
	private void initViews() {
		storeNameView = (TextView)findViewById(R.id.textView1);
		addrView = (TextView)findViewById(R.id.textView2);
		distanceView = (TextView)findViewById(R.id.textView3);
		backView = (TextView)findViewById(R.id.textView4);
		backView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				FujinActivity.this.finish();
			}
			
		});
	}
	//计算路线
	private void calculateRoute () {
		// startPoint is set in onLocationChanged just before this call, so a route is only
		// requested after a fix.
		naviManager.calculateWalkRoute(startPoint, endPoint);
	}

	
	
	private void setupMap(){
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}



	@Override
	public void activate(LocationSource.OnLocationChangedListener arg0) {
		// Kept so that fixes can be passed on to the map's location layer in onLocationChanged.
		locationListener = arg0;
		// A manager exists only between activate and deactivate; deactivate sets it to null, so
		// the next activate builds a new one.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// Requests updates from the lbs provider with a 60 000 ms time setting and a 10 m
			// distance setting, delivered to this activity's onLocationChanged(AMapLocation).
			locationManager.requestLocationData(
					"lbs", 60 * 1000, 10, this);
			locationManager.setGpsEnable(true);
		}
	}



	@Override
	public void deactivate() {
		locationListener = null;
        if (locationManager != null) {
            // Stops updates to this activity before the manager is destroyed.
            locationManager.removeUpdates(this);
            locationManager.destroy();
        }
        locationManager = null;
	}



	@Override
	public void onArriveDestination() {
		
	}



	@Override
	public void onArrivedWayPoint(int arg0) {
		
	}



	@Override
	public void onCalculateRouteFailure(int arg0) {
	}



	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = naviManager.getNaviPath();
		if (naviPath == null) {
			return;
		}
		
		routeOverLay.setRouteInfo(naviPath);
		routeOverLay.addToMap();
		// Converts metres to kilometres, truncated rather than rounded to one decimal: 12345 m
		// becomes 12.345, then 123.45, then 123, then 12.3, and 1999 m shows as 1.9.
		double length = naviPath.getAllLength();
		length /= 1000;
		length *= 10;
		length = ((int) length);
		length /= 10;
		distanceView.setText(String.valueOf(length) + "公里");
	}



	@Override
	public void onEndEmulatorNavi() {
		
	}



	@Override
	public void onGetNavigationText(int arg0, String arg1) {
		
	}



	@Override
	public void onGpsOpenStatus(boolean arg0) {
		
	}



	@Override
	public void onInitNaviFailure() {
		
	}



	@Override
	public void onInitNaviSuccess() {
		
	}



	@Override
	public void onLocationChange(AMapNaviLocation arg0) {
		
	}



	@Override
	public void onLocationChanged(Location arg0) {
		
	}



	@Override
	public void onLocationChanged(AMapLocation location) {
		/*获取当前定位的位置*/
		// Every successful fix recalculates the walking route from that fix to the end point.
		if (location != null && location.getAMapException().getErrorCode() == 0) {
			// Reached only for an error code of 0; failed fixes keep the previous start point and
			// request no route.
			currentLocation = location;
			startPoint = new NaviLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			calculateRoute();
		}
		
		// Fixes are passed to the map only while it has an active listener, that is, between
		// activate and deactivate.
		if (locationListener != null && location != null) {
            if (location != null && location.getAMapException().getErrorCode() == 0) {
                locationListener.onLocationChanged(location);
            } else {
            	
            	Log.e("AmapErr", "Location ERR:" + location.getAMapException().getErrorCode());
            }
            
            // currentLocation is non-null here because a code of 0 set it above in this same call.
            // The camera centres on the midpoint: a fix at 39.90, 116.40 with a destination at
            // 39.80, 116.20 gives 39.85, 116.30.
            if (firstLocation && location.getAMapException().getErrorCode() == 0) {
				firstLocation = false;
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng((currentLocation.getLatitude() + x) / 2, (currentLocation.getLongitude() + y) / 2)));
				aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
			}
        }
	}



	@Override
	public void onNaviInfoUpdate(NaviInfo arg0) {
		
	}



	@Deprecated
	@SuppressWarnings("deprecation")
	@Override
	public void onNaviInfoUpdated(AMapNaviInfo arg0) {
		
	}



	@Override
	public void onProviderDisabled(String arg0) {
		
	}



	@Override
	public void onProviderEnabled(String arg0) {
		
	}



	@Override
	public void onReCalculateRouteForTrafficJam() {
		
	}



	@Override
	public void onReCalculateRouteForYaw() {
		
	}



	@Override
	public void onStartNavi(int arg0) {
		
	}


	
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}



	@Override
	public void onTrafficStatusUpdate() {
		
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏默认的ActionBar
		setContentView(R.layout.activity_fujin);
		mapView = (MapView)findViewById(R.id.mapView);
		// MapView needs each lifecycle call forwarded, which onCreate, onPause, onResume,
		// onDestroy and onSaveInstanceState do.
		mapView.onCreate(savedInstanceState);
		naviManager = AMapNavi.getInstance(this);/*初始化naviManager*/
		naviManager.setAMapNaviListener(this);/*注册导航监听器*/
		// Expects the extras x, y, store and Addr; a missing double key reads as 0.0.
		Bundle data = getIntent().getExtras();
		x = data.getDouble("x");
		y = data.getDouble("y");
		storeName = data.getString("store");
		storeAddr = data.getString("Addr");
		storeLatLng = new LatLng(x, y);
		endPoint = new NaviLatLng(x, y);/*设置终点*/
		// Must run before the marker is added, since init obtains aMap and the text views used
		// below.
		init();
		storeNameView.setText(storeName);
		addrView.setText(storeAddr);
		markerOptions = new MarkerOptions()
			.position(storeLatLng);
		markerOptions.title(storeName);
		markerOptions.snippet(storeAddr);
		marker = aMap.addMarker(markerOptions);
		marker.showInfoWindow();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Detaches this activity from the navigation instance it registered with in onCreate.
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
	}



	@Override
	protected void onPause() {
		super.onPause();
		// Stops location updates while the activity is paused.
		deactivate();
        mapView.onPause();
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
	
	
}
