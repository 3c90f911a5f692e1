/*
 * Shows a map with the device location and, below it, nearby POIs that match a fixed keyword
 * within 5000 metres. initMap registers this class as the map's LocationSource and enables
 * my-location, so the map calls activate. activate starts location updates, and each AMapLocation
 * fix is forwarded to the map and starts a new page-0 search around that point. onPoiSearched
 * stores the accepted results and posts a message to handler, which rebuilds the adapter, hides
 * the progress bar and shows the empty text when nothing was found. onDestroy calls deactivate to
 * stop updates before the map view is destroyed.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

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
import com.example.pharmacy.adapter.NearbyPoiAdapter;

import java.util.ArrayList;
import java.util.List;

public class MapfujinActivity extends Activity implements
		AMapLocationListener, LocationSource,  PoiSearch.OnPoiSearchListener{
	private AMap aMap;
	private MapView mapView;
	/**
	 * Given by the map in activate and cleared in deactivate; while it is null, fixes are not
	 * passed on to the map.
	 */
	private LocationSource.OnLocationChangedListener mListener;	
	private LocationManagerProxy aMapLocationManager;
	private AMapLocation aMapLocation;
	private PoiSearch.Query query;
	private PoiResult result;	
	/**
	 * Each accepted result replaces this reference, and the handler reads it to build the adapter.
	 */
	private List<PoiItem> poiItems=new ArrayList<PoiItem>();//poi数据
	private ListView lv;
	private TextView emptyText;
	private ProgressBar bar;
	
	private int pageNum;
	private NearbyPoiAdapter adapter;
	private ImageView back;
	
	/**
	 * 以当前位置为中心搜索附近的医院
	 */
	private void searchNearby(AMapLocation amapLocation){		
		// Always page 0, so each fix replaces the list with the first 10 results.
		pageNum=0;
		// The keyword is searched with an empty category across the whole country; the bound set
		// below narrows it to the area around the device.
		query=new PoiSearch.Query("医院", "", "中国");
		query.setPageSize(10);	
		query.setPageNum(pageNum);	
		PoiSearch poiSearch=new PoiSearch(MapfujinActivity.this, query);
		// Limits the search to a circle of 5000 metres around the current fix.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(amapLocation.getLatitude(), amapLocation.getLongitude()), 5000,true));
		poiSearch.setOnPoiSearchListener(MapfujinActivity.this);//设置监听
		poiSearch.searchPOIAsyn();		
	}
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {
		
	}
	@Override
	public void onPoiSearched(PoiResult result1, int code) {
		if(code==0){
			 if(result1!=null&&result1.getQuery()!=null){
			// Replies to an earlier query are dropped, because each new fix replaces query.
			if(result1.getQuery().equals(query)){
				this.result=result1;
				// The page count is read but not used; only the first page is ever shown.
				this.result.getPageCount();
				poiItems=this.result.getPois();
				// Message 1 means results are ready, and the list is rebuilt inside the handler.
				handler.sendEmptyMessage(1);
			
			}	
			}

		}else{
			// Message 2 means failure: the progress bar is hidden, and the empty text appears only
			// if no earlier results exist.
			handler.sendEmptyMessage(2);
		}
		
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
	/**
	 * 初始化地图
	 */
	private void initMap() {
		
		aMap = mapView.getMap();
		// Registering this class makes the map call activate and deactivate to start and stop
		// location updates.
		aMap.setLocationSource(this);// 设置定位监听

		// Turning on my-location is what leads the map to call activate.
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
	}
	private void initViews() {
		emptyText=(TextView)findViewById(R.id.wushuju);
		// The empty text stays hidden and the progress bar shows until the first handler message.
		emptyText.setVisibility(View.GONE);
		bar=(ProgressBar)findViewById(R.id.progressBar1);
		bar.setVisibility(View.VISIBLE);
		lv=(ListView)findViewById(R.id.listView1);
		back=(ImageView)findViewById(R.id.iv_back);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MapfujinActivity.this.finish();
				
			}
		});
	}
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		mListener=listener;
		// The manager is made only once; a repeated activate call only replaces mListener.
		if(aMapLocationManager==null){
			aMapLocationManager=LocationManagerProxy.getInstance(this);
			// Asks for "lbs" updates at most every 60*1000 ms (60 seconds) or after 10 metres of
			// movement, sent to this class.
			aMapLocationManager.requestLocationData("lbs", 60*1000, 10, this);
			aMapLocationManager.setGpsEnable(true);
		}
		
	}
	@Override
	public void deactivate() {
		mListener=null;
		// The guard is needed because deactivate runs from onDestroy as well as from the map, so
		// it may run after the manager is already gone.
		if(aMapLocationManager!=null){
			aMapLocationManager.removeUpdates(this);
			aMapLocationManager.destroy();
		}
		// Set to null so a later activate builds a new manager.
		aMapLocationManager=null;
		
	}
	/**
	 * Only the AMapLocation overload below acts on fixes.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}
	@Override
	public void onLocationChanged(AMapLocation location) {
			if(mListener!=null){
				mListener.onLocationChanged(location);
			}
			aMapLocation=location;
			// Every fix, including the periodic ones, starts a new search, so the list follows the
			// device as it moves.
			searchNearby(aMapLocation);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mapfujin);
		
		mapView = (MapView) findViewById(R.id.mapView);
		// MapView needs each lifecycle call forwarded; onResume, onPause, onSaveInstanceState and
		// onDestroy below do the same.
		mapView.onCreate(savedInstanceState);
		initViews();
		initMap();
		
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates stop before the map view is destroyed.
		deactivate();
		mapView.onDestroy();
	}
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			if(msg.what==1){
				Log.i("TAG", "poiItems="+poiItems.size());
				// A new adapter is made for each result instead of notifying an existing one.
				adapter=new NearbyPoiAdapter(MapfujinActivity.this, R.layout.fujin, poiItems);
				lv.setAdapter(adapter);
				bar.setVisibility(View.GONE);
				if(poiItems==null||poiItems.size()==0){
					emptyText.setVisibility(View.VISIBLE);
				}
			}else if(msg.what==2){
				bar.setVisibility(View.GONE);
				if(poiItems==null||poiItems.size()==0){
					emptyText.setVisibility(View.VISIBLE);
				}
			}
						
		};
	};
}
