/*
 * Shows one store on an AMap map and keeps a walking route and distance from the device's position
 * to that store up to date. onCreateView reads the store's coordinates, name and address from the
 * arguments, binds the text views, registers this fragment as the map's location source and places
 * a titled marker on the store. Once the map calls activate, each successful location fix updates
 * the blue dot, stores the start point and asks the navigation engine for a walking route;
 * onCalculateRouteSuccess then draws the route and shows its length. POI search results that match
 * poiQuery are passed to the hosting activity.
 */
package com.example.xx.fragment;

import android.app.Fragment;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.quasalin.R;
import com.example.xx.activity.MapMainActivity;

import java.util.ArrayList;

/**
 * One object serves as the location listener, the map's location source, the navigation listener
 * and the POI search listener, so all callbacks share the fields below.
 */
public class FragmentMap extends Fragment implements AMapLocationListener, LocationSource, AMapNaviListener, PoiSearch.OnPoiSearchListener{
	private LocationManagerProxy locationManager;
	private AMapLocation currentLocation;  //用于获取当前定位信息
	private LocationSource.OnLocationChangedListener locationListener;  //来方便活动“控制”定位蓝点（直接继承于LocationSource类)
	private String storeName;
	private String storeAddress;
	private Double storeLatitude;
    private Double storeLongitude;
	private TextView storeNameText;
	private TextView addressText;
	private TextView distanceText;
	private TextView emptyHintText;
	private LatLng storeLatLng;  //门店位置
	private Marker storeMarker;
	private MarkerOptions markerOptions;
	/**
	 * Null until the first successful fix, and planWalkRoute uses it as the route start.
	 */
	private NaviLatLng currentPoint;
	
	private AMapNavi navi;
	private RouteOverLay routeOverlay;
	
	private View rootView;
	private MapView mapView;
	private AMap aMap;
	/**
	 * The route's end point, built in onCreateView from the same coordinates as storeLatLng.
	 */
	private NaviLatLng destinationPoint;
	
	private NaviLatLng defaultStartPoint = new NaviLatLng(39.989614, 116.481763);
	private NaviLatLng defaultEndPoint = new NaviLatLng(39.983456, 116.315495);
	private PoiResult poiResult;
	private PoiSearch.Query poiQuery;
	/**
	 * Cleared after the first successful fix so the camera is centred and zoomed only once.
	 */
	private boolean firstLocation = true;
	
	/**
	 * Views are bound on every call, but map configuration and the route overlay are set up only
	 * while aMap is still null.
	 */
	private void init(){
		  bindViews();
		  if(aMap == null){  //设置locationsource与定位方式
			  aMap = mapView.getMap();
			  configureMap();
			  routeOverlay = new RouteOverLay(aMap,null);
		  }
	}
	
	private void bindViews(){
		storeNameText = (TextView) rootView.findViewById(R.id.textView1);
		addressText = (TextView) rootView.findViewById(R.id.textView3);
		distanceText = (TextView) rootView.findViewById(R.id.textView2);
		emptyHintText = (TextView) rootView.findViewById(R.id.textView4);
	}
	
	/**
	 * Runs only after onLocationChanged has set currentPoint. The result arrives through
	 * onCalculateRouteSuccess or onCalculateRouteFailure.
	 */
	private void planWalkRoute(){
		navi.calculateWalkRoute(currentPoint, destinationPoint);   //计算一条步行路线
	}

	
	  /**
		 * 设置定位
		 */
		private void configureMap() {
		    //设置定位监听
			aMap.setLocationSource(this);
			//设置默认定位按钮是否显示
			aMap.getUiSettings().setMyLocationButtonEnabled(true);
			//设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
			aMap.setMyLocationEnabled(true);
			//设置定位的类型为定位模式
			aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		}
		
		/**
		 * 定位成功后回调函数
		 */
		@Override
		public void onLocationChanged(AMapLocation aLocation) {
			// An error code of 0 marks a valid fix. Any other code skips route planning and keeps
			// the previous currentLocation.
			if (aLocation != null && aLocation.getAMapException().getErrorCode() == 0) {
			currentLocation = aLocation;
			currentPoint = new NaviLatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
			// Every successful location fix asks for a new walking route. The result arrives asynchronously
			// in onCalculateRouteSuccess, which redraws the overlay and distance.
			planWalkRoute();  //路径规划
			}
			
			if(locationListener != null && aLocation != null){
				if (aLocation != null
						&& aLocation.getAMapException().getErrorCode() == 0) {
					locationListener.onLocationChanged(aLocation);// 显示系统小蓝点
				} else {
					Log.e("AmapErr","Location ERR:" + aLocation.getAMapException().getErrorCode());
				}
				// Also requires a successful fix, so currentLocation is already set here. For
				// example, a fix at 39.9, 116.4 and a store at 40.1, 116.6 centre the map on 40.0,
				// 116.5.
				if (firstLocation && aLocation.getAMapException().getErrorCode() == 0) {
					firstLocation = false;
					//将地图移动到定位点与门店的中点
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng( (currentLocation.getLatitude() + storeLatitude.doubleValue())/2,(currentLocation.getLongitude() + storeLongitude.doubleValue())/2 )));
					// Applied after the centring move, so the midpoint stays at the centre at zoom
					// level 12.
					aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
				}
			}
		}
		
		/**
		 * 激活定位
		 */
		@Override
		public void activate(LocationSource.OnLocationChangedListener listener) {
			this.locationListener = listener;
			// Creates and starts the location proxy only if none exists. Repeated activate calls
			// only replace the listener.
			if (locationManager == null) {
				locationManager = LocationManagerProxy.getInstance(getActivity());
				// Requests network-based fixes at most once per 60 seconds or per 10 metres moved,
				// delivered to onLocationChanged(AMapLocation).
				locationManager.requestLocationData("lbs", 1000 * 60, 10, this);
				locationManager.setGpsEnable(true);
			}
			}
		
		/**
		 * 取消定位销毁定位
		 */
		@Override
		public void deactivate() {
			locationListener = null;
			if (locationManager != null) {
				locationManager.removeUpdates(this);
				locationManager.destroy();
			}
			// Clearing the reference lets the next activate build a fresh proxy instead of reusing
			// the destroyed one.
			locationManager = null;
		}
		
		@Override 
		public void onCreate(Bundle savedInstanceState) {     
		    super.onCreate(savedInstanceState); 
		} 

		@Override 
		public View onCreateView(LayoutInflater inflater, 
		            ViewGroup container, Bundle savedInstanceState) { 
		    
		    rootView = inflater.inflate(R.layout.fragmentmap, container, false);
		    
		    //获取地图控件引用     
		    mapView = (MapView) rootView.findViewById(R.id.mapView);             
		    //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图     
			mapView.onCreate(savedInstanceState);   
			
			// 获取 AmapNavi 实例
			navi = AMapNavi.getInstance(getActivity());
			// 添加导航监听
			navi.setAMapNaviListener(this);
			
		    // Arguments are required. "x" holds latitude, "y" longitude, "store" the name and
		    // "Addr" the address. A missing double key reads as 0.0.
		    Bundle store = getArguments();
		    storeLatitude = store.getDouble("x");
		    storeLongitude = store.getDouble("y");
			storeName = store.getString("store");
			storeAddress = store.getString("Addr");
			storeLatLng = new LatLng(storeLatitude, storeLongitude);
			destinationPoint = new NaviLatLng(storeLatitude, storeLongitude);
			// Must run before the setText and addMarker calls below, because it binds the text
			// views and obtains aMap.
			init();
			storeNameText.setText(storeName);
			addressText.setText(storeAddress);
			markerOptions = new MarkerOptions().position(storeLatLng);
			markerOptions.title(storeName);
			markerOptions.snippet(storeAddress);
			storeMarker = aMap.addMarker(markerOptions);
			storeMarker.showInfoWindow();
		    
		    return rootView;
		}
		
		@Override
		public void onEndEmulatorNavi() {
		}

		@Override
		public void onArrivedWayPoint(int arg0) {
		}

		@Override
		public void onGetNavigationText(int arg0, String arg1) {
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
		public void onArriveDestination() {
		}

		@Override
		public void onCalculateRouteFailure(int arg0) {
		}

		@Override
		public void onCalculateRouteSuccess() {
			// When no path is available, the old overlay and distance text stay as they were.
			AMapNaviPath naviPath = navi.getNaviPath();
			if(naviPath == null)
				return;
			// 显示路线
			routeOverlay.setRouteInfo(naviPath);
			routeOverlay.addToMap();
			// Converts metres to kilometres and truncates to one decimal. For example, 12345 m
			// becomes 12.345, then 123.45, then 123, then 12.3, so values are never rounded up.
			double distance =((int) ((naviPath.getAllLength()/1000.0)*10))/10.0;
			distanceText.setText(String.valueOf(distance) + "公里");
		}

		@Override
		public void onGpsOpenStatus(boolean arg0) {
		}

		@Override
		public void onNaviInfoUpdate(NaviInfo arg0) {
		}

		@Override
		@Deprecated
		public void onNaviInfoUpdated(AMapNaviInfo arg0) {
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
		public void onTrafficStatusUpdate() {
		}

		@Override
		public void onLocationChanged(Location arg0) {
		}

		@Override
		public void onProviderDisabled(String arg0) {
		}

		@Override
		public void onProviderEnabled(String arg0) {
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
		}
		
		 @Override 
		public void onResume() {     
		        super.onResume();     
		        
		        mapView.onResume();     
		    }     

		 @Override 
		public void onPause() {     
		       super.onPause();
		       Log.i("暂停", "======");
				// Stops location updates and destroys the proxy while the fragment is not visible,
				// so no route requests are made in the background.
				deactivate();
				mapView.onPause();
			}     

		 @Override 
		public void onSaveInstanceState(Bundle outState) {     
		       super.onSaveInstanceState(outState);     
		       
		       mapView.onSaveInstanceState(outState);
			}     
		 
		 @Override 
		public void onDestroy() {     
		    super.onDestroy();     
		    
		    Log.i("退出", "======");
			mapView.onDestroy();  
			// AMapNavi is obtained through getInstance, so this listener is removed from the same
			// shared instance it was added to in onCreateView.
			AMapNavi.getInstance(getActivity()).removeAMapNaviListener(this);
		}

		@Override
		public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		}

		@Override
		public void onPoiSearched(PoiResult result, int rCode) {
			// Code 0 is success. Results are then kept only when they carry a query equal to
			// poiQuery, so replies to other queries are dropped.
			if (rCode == 0) {
				if (result != null && result.getQuery() != null) {// 搜索poi的结果
					if (result.getQuery().equals(poiQuery)) {// 是否是同一条
						poiResult = result;
						int pageCount = poiResult.getPageCount();  //获取当前搜索结果的分页数
						ArrayList<PoiItem> pLists = poiResult.getPois();  //获取当前要显示的poi数据
						if (pLists != null) {
							((MapMainActivity) getActivity()).setPoiItems(pLists);
							// The empty hint is hidden only when a list of POIs was returned. It
							// is never shown again from here.
							emptyHintText.setVisibility(View.GONE);
						}
					}
				}
			}
		}

}
