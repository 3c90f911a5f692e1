/*
 * Loads one store's details and builds the screen around them. onCreate shows two bundled banners
 * and calls loadStoreData, which fetches the record on a worker thread. Message 6 on mainHandler
 * then runs loadStoreDetails, which copies store fields into this activity, fills the shared
 * banner list and posts messages 1 and 2 to loadHandler. Message 2 binds the click handlers, sets
 * the layout for the store type and builds the single-page home pager and the six-tab news pager.
 * BannerImageLoader loads the store's three banner images one after another and then posts message
 * 3, which starts the banner auto-scroll.
 */
package com.quasalin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.example.xx.activity.AutognosisActivity;
import com.example.xx.activity.HealthShopActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.MapMainActivity;
import com.example.xx.activity.MapfujinActivity;
import com.example.xx.activity.MedicationsActivity;
import com.example.xx.activity.SongyaoActivity;
import com.example.xx.activity.TixingActivity;
import com.example.xx.activity.YunhuiActivity;
import com.example.xx.activity.ZXActivity;
import com.example.pharmacy.adapter.BannerPagerAdapter;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.entity.ShopInfo;
import com.example.xx.fragment.Fragmentshouye_1;
import com.example.xx.fragment.xinwen.FragmentLiangXing;
import com.example.xx.fragment.xinwen.FragmentManXiingBing;
import com.example.xx.fragment.xinwen.FragmentMuYing;
import com.example.xx.fragment.xinwen.FragmentRemen;
import com.example.xx.fragment.xinwen.FragmentYangSheng;
import com.example.xx.fragment.xinwen.FragmentYinShi;
import com.example.xx.util.BitmapCache;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.RequestHelper;
import com.example.xx.util.ResponseParser;
import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

//基层详情界面
public class DrugstoreHospitalDetailsActivity extends FragmentActivity implements AMapLocationListener, LocationSource,AMapNaviListener {

	/**
	 * Data behind BannerPagerAdapter. The adapter is built over this same list object, so the list
	 * is always refilled in place with clear and addAll rather than replaced.
	 */
	private List<Object> bannerList = new ArrayList<Object>();
	private ViewPager bannerPager;
	private BannerPagerAdapter bannerAdapter;
	/**
	 * Created only when loadHandler gets message 3, so it stays null until the banner images
	 * finish; onDestroy checks for null for that reason.
	 */
	private Handler bannerHandler;
	/**
	 * While true, each auto-scroll tick schedules the next one; onDestroy sets it false to end the
	 * loop.
	 */
	private boolean isSend = true;
	private NetworkImageView bannerImage;
	private ProgressBar progressBar;
	private ImageLoader mImageLoader;
	private RequestQueue mRequestQueue;
	private TextView storeNameView;
	private TextView illnessView;
	private TextView healthView;
	private TextView healthShopView;
	private TextView autognosisView;
	private TextView remindView;
	private TextView medicationView;
	private TextView mapNavView;
	private TextView nearbyView;
	private ImageView backButton;
	/**
	 * Points at MainActivity.list, so clearing and adding here changes that shared list too;
	 * bannerList receives a copy of its contents once a set of banners is complete.
	 */
	private List<Object> list;
	private HttpUtils httpUtils;
	private String shopStatus;
	private TextView followView;
	private RelativeLayout moreLayout;
	private String id;
	private String name;
	/**
	 * Store latitude and longitude parsed in loadStoreDetails and passed on to the medications and
	 * map screens.
	 */
	protected double x;
	protected double y;
	private LinearLayout leftLayout;
	private LinearLayout rightLayout;
	/**
	 * Store type string from the detail record; the health click acts only when it is "1" or "0".
	 */
	private String type;
	/**
	 * Read from prefs at the end of onCreate; an empty string makes the health click show the
	 * register prompt.
	 */
	private String phone;
	private RelativeLayout bannerLayout;
	private LinearLayout titleLayout;
	private String tel;
	ArrayList<HashMap<String, Object>> naviNodes = new ArrayList<HashMap<String, Object>>();
	int resId = R.layout.xw;
	String searchText = "";
	/**
	 * Last AMap fix that came back with error code 0.
	 */
	private AMapLocation lastLocation;

	protected AMapNavi naviEngine;// 导航引擎	
	private NaviLatLng startPoint;
	protected NaviLatLng endPoint;
	
	
	/**
	 * Runs from loadHandler message 2, after loadStoreDetails has set id, type, x, y, range,
	 * address and storeName. Each handler reads those fields when the click happens, not when it
	 * is bound.
	 */
	private void bindClickListeners() {

		followView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// A user counts as registered when MainActivity.phone has exactly 11 characters;
				// users of type "1" are refused, and a store id equal to the saved "BDId" pref is
				// not sent again.
				if (MainActivity.phone.length() == 11){
					if(MainActivity.userType.equals("1")){
						Toast.makeText(DrugstoreHospitalDetailsActivity.this, "店主暂时不能添加关注！", Toast.LENGTH_SHORT).show();
					}else {
						String dgId = PrefsHelper.getGarsString(DrugstoreHospitalDetailsActivity.this,"BDId") ;
						if(dgId.equals(id)){
							Toast.makeText(DrugstoreHospitalDetailsActivity.this, "您已添加该关注！", Toast.LENGTH_SHORT).show();
						} else{
							// Sends the follow request for this store id together with the phone
							// number read from prefs in onCreate.
							RequestHelper.sendAndShowMessage(httpUtils, phone, DrugstoreHospitalDetailsActivity.this, id);
						}
					}
				}else{
					Toast.makeText(DrugstoreHospitalDetailsActivity.this, "请先注册！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		illnessView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent(DrugstoreHospitalDetailsActivity.this,
						SongyaoActivity.class);
				startActivity(intent);

			}
		});
		healthView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ConnectivityManager mConnectivity = (ConnectivityManager) DrugstoreHospitalDetailsActivity.this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo info = mConnectivity.getActiveNetworkInfo();
				// A null active network means no connection, which leads to the error toast in the
				// else branch.
				if (info != null) {
					// Both type branches behave the same way; any other type, even when online,
					// does nothing on click.
					if (type.equals("1")) {
						if (!phone.equals("")) {
							Intent intent = new Intent(DrugstoreHospitalDetailsActivity.this,
									YunhuiActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(DrugstoreHospitalDetailsActivity.this, "请先注册！",
									Toast.LENGTH_SHORT).show();
						}
					} else if (type.equals("0")) {
						if (!phone.equals("")) {
							Intent intent = new Intent(DrugstoreHospitalDetailsActivity.this,
									YunhuiActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(DrugstoreHospitalDetailsActivity.this, "请先注册！",
									Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// A single toast field is reused, so repeated taps update one toast instead of
					// queuing new ones.
					if (toast != null) {
						toast.setText("网络连接异常！");
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.show();
					} else {
						toast = Toast.makeText(DrugstoreHospitalDetailsActivity.this,
								"网络连接异常！", Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			}
		});
		healthShopView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DrugstoreHospitalDetailsActivity.this,
						HealthShopActivity.class);
				// HealthShopActivity gets the store id under the key "id".
				intent.putExtra("id", id);
				startActivity(intent);
			}
		});
		autognosisView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DrugstoreHospitalDetailsActivity.this,
						AutognosisActivity.class);
				startActivity(intent);
			}
		});
		remindView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				Intent intent = new Intent();
				intent.setClass(DrugstoreHospitalDetailsActivity.this, TixingActivity.class);	
				startActivity(intent);
			}
		});
		medicationView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent();
				intent.setClass(DrugstoreHospitalDetailsActivity.this, MedicationsActivity.class);
				// Coordinates go out as strings built by concatenation, for example 39.12 becomes
				// "39.12"; range, id and storeName go out as loaded.
				intent.putExtra("x",""+x);
				intent.putExtra("y",""+y);
				intent.putExtra("range", range);
				intent.putExtra("Id", id);
				intent.putExtra("stname",storeName);
				startActivity(intent);
				
			}
		});
		
		mapNavView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent();
				Bundle bundle=new Bundle();
				// The map screen gets the coordinates as doubles in a Bundle, unlike the string
				// extras used for the medications screen.
				bundle.putDouble("x", x);
				bundle.putDouble("y", y);
				bundle.putString("addr", address);
				bundle.putString("stname",storeName);
				intent.putExtras(bundle);
				intent.setClass(DrugstoreHospitalDetailsActivity.this, MapMainActivity.class);
				startActivity(intent);
			}

		});
		nearbyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the nearby map only when PrefsHelper reports a connection; otherwise it
				// shows a failure toast.
				boolean resultid = PrefsHelper.isNetworkConnected(DrugstoreHospitalDetailsActivity.this);
				if(resultid){
					Intent intent=new Intent(); 
					intent.setClass(DrugstoreHospitalDetailsActivity.this, MapfujinActivity.class);
					startActivity(intent);
				}else{
					Toast.makeText(DrugstoreHospitalDetailsActivity.this, "连接失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		moreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(DrugstoreHospitalDetailsActivity.this, ZXActivity.class);
				startActivity(intent);
			}
		});
		// Marks the current home page by enabling every dot and then disabling the selected one,
		// so dotViews must hold at least as many views as the pager has pages.
		fragmentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}

			@Override
			public void onPageSelected(int position) {
					for (int i = 0; i < dotViews.length; i++) {
					dotViews[i].setEnabled(true); 
				}
			    dotViews[position].setEnabled(false);
					
			}
		});
	}
	private String range;
	private String address;
	/**
	 * Left edge of the checked tab; it is the start point of the next indicator animation.
	 */
	private float indicatorX;
	private List<Fragment> tabFragments = new ArrayList<Fragment>();
	private ViewPager fragmentPager;
	private String storeName;
	/**
	 * Horizontal padding per tab side, computed on message 2 before the tabs are built.
	 */
	private int tabPadding;
	private HorizontalScrollView tabScrollView;
	private RadioGroup tabGroup;
	/**
	 * Tab radio ids are this base plus the tab index, so id minus base gives the page: id 1003
	 * maps to page 3.
	 */
	private int radioIdBase = 1000;
	private Toast toast;
	/**
	 * Parsed detail record, set by the loadStoreData worker thread before message 6 is sent; null
	 * until then.
	 */
	private ShopInfo store;
	/**
	 * Runs on its own thread once message 6 arrives. It copies fields from store and from
	 * ShopInfo's static getters, then posts message 1 for the logo and message 2 for the layout,
	 * in that order.
	 */
	protected void loadStoreDetails() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				MainActivity.storeTel = store.getTel() ;
				type = store.getType();
				range = ShopInfo.getRange();
				try {
					// A missing or malformed coordinate throws, for example null or "abc" from
					// getX, and both x and y then take the fixed fallback 39.12 and 116.12
					// together, even if only y failed.
					x = Double.parseDouble(ShopInfo.getX());
					y = Double.parseDouble(ShopInfo.getY());
				} catch (Exception e) {
					e.printStackTrace();
					x = 39.12;
					y = 116.12;
				}
				address = store.getAddress();
				storeName = store.getStoreName();
				list = MainActivity.list ; 
				// Type "6" gets the three bundled banners at once; this branch sends no message 3,
				// so auto-scroll does not start for it.
				if(store.getType().equals("6")){
					list.clear();
					list.add(R.drawable.banner1);
					list.add(R.drawable.banner2);
					list.add(R.drawable.banner3);
					bannerList.clear();
					bannerList.addAll(list);
				} else {
					list.clear();
					 // Other types fetch their banners asynchronously; BannerImageLoader appends
					 // them to list and posts message 3 when the third one is in.
					 BannerImageLoader imageLoader = new BannerImageLoader(MainActivity.instance);
					 imageLoader.loadBanners(store);
				}
				bannerUrl = ShopInfo.getLogo();
				loadHandler.sendEmptyMessage(1);
				shopStatus = MainActivity.userType ; 
				tel = ShopInfo.tel ;
				loadHandler.sendEmptyMessage(2);
			}
		}).start();
	}
	private String bannerUrl;
	
	/**
	 * Built during field initialization on the main thread, so its messages are handled on the UI
	 * thread. Message 6 comes from loadStoreData; message 1 hides the follow button.
	 */
	Handler mainHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 6){
				loadStoreDetails() ;
			} else if(msg.what == 1){
				followView.setVisibility(View.GONE);
			}
		};
	};
	/**
	 * Handles UI work for the loaders. Message 1 sets the single banner image, with banner1 as the
	 * default and on error. Message 2 lays out the screen for the store type and builds both
	 * pagers. Message 3 starts the banner auto-scroll once all three banners are in list, as
	 * remote images or their bundled stand-ins.
	 */
	Handler loadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			if (msg.what == 1) {
				
				// The default image is set before the URL so the bundled banner shows while Volley
				// loads; the error image covers a failed load.
				bannerImage.setDefaultImageResId(R.drawable.banner1);
				bannerImage.setImageUrl(bannerUrl, mImageLoader);
				bannerImage.setErrorImageResId(R.drawable.banner1);
				progressBar.setVisibility(View.GONE);
				
			} else if (msg.what == 2) {
				// Listeners are bound only now, because the store fields they read are set on the
				// loader thread before this message is sent.
				bindClickListeners();
				applyTypeVisibility();
				// The home pager holds a single Fragmentshouye_1 page.
				fragments = new ArrayList<Fragment>();
				fragments.clear();
				fragments.add(new Fragmentshouye_1());
				FragmentManager fragmentManager = getSupportFragmentManager();
				homeAdapter = new HomeFragmentAdapter(fragmentManager);
				fragmentPager.setAdapter(homeAdapter);
				homeAdapter.notifyDataSetChanged();
				Bmob.initialize(DrugstoreHospitalDetailsActivity.this, "YOUR_BMOB_APP_ID");
				// Spreads the spare width over the six tabs: screen width minus the width of all
				// titles measured at text size 10, divided by 24. For example, (1080 − 150) / 24 =
				// 38 px per side.
				int tabWidth = DrugstoreHospitalDetailsActivity.this.getWindowManager().getDefaultDisplay().getWidth();
				int len = (int) measureTextWidth("热门养生饮食营养母婴两性慢性病");
				tabPadding = (tabWidth - len) / 24;
				// The order matters: initTabs loops over tabItems and assigns mViewPager, which
				// initPageListener, initFragments and setCurrentItem then use.
				initTabItems();
				initTabs();
				initPageListener();
				initFragments();
				mViewPager.setCurrentItem(0);
			}else if(msg.what == 3){
				// Created here on the main thread, so the scroll runnables run on the UI thread.
				bannerHandler = new Handler();
				startAutoScroll();
			}
		};
	};
	private ImageView[] dotViews=null; 

	/**
	 * Type "1" hides the medication and map entries; "6" shows only the banner area and hides
	 * follow; "0" shows both side layouts and hides the banner. Any other type keeps the inflated
	 * layout.
	 */
	private void applyTypeVisibility() {
		
		if (store.getType().equals("1")) {
		    medicationView.setVisibility(View.GONE);
		    mapNavView.setVisibility(View.GONE);
		} else if (store.getType().equals("6")) {
			leftLayout.setVisibility(View.GONE);
			rightLayout.setVisibility(View.GONE);
			bannerLayout.setVisibility(View.VISIBLE);
			followView.setVisibility(View.GONE);
		} else if(store.getType().equals("0")){
			rightLayout.setVisibility(View.VISIBLE);
			leftLayout.setVisibility(View.VISIBLE);
			bannerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 步行规划路线计算
	 */
	private void planWalkRoute() {
		// The result arrives asynchronously in onCalculateRouteSuccess or onCalculateRouteFailure.
		this.naviEngine.calculateWalkRoute(this.startPoint, this.endPoint);
	}

	/**
	 * Must run after setContentView, because every lookup here reads the inflated layout.
	 */
	private void initViews() {
		backButton = (ImageView) this.findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				DrugstoreHospitalDetailsActivity.this.finish();
			}
		});
		followView = (TextView) this.findViewById(R.id.text_guanzhu);
		bannerPager = (ViewPager) this.findViewById(R.id.bannerViewPager2);
		bannerImage = (NetworkImageView) this.findViewById(R.id.bannerViewPager);
		bannerImage.setFocusable(true);
		bannerImage.setFocusableInTouchMode(true);
		bannerImage.requestFocus();
		bannerImage.requestFocusFromTouch();
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
		illnessView = (TextView) this.findViewById(R.id.viewIllness);
		healthView = (TextView) this.findViewById(R.id.viewHY);
		healthShopView = (TextView)findViewById(R.id.ViewJK);
		autognosisView = (TextView) this.findViewById(R.id.autognosis);
		remindView = (TextView) this.findViewById(R.id.remind);
		medicationView = (TextView) this.findViewById(R.id.identification);
		mapNavView = (TextView) this.findViewById(R.id.drugstore);
		nearbyView = (TextView) this.findViewById(R.id.hospital);
		moreLayout = (RelativeLayout) this.findViewById(R.id.Rgengduo);
		storeNameView = (TextView) this.findViewById(R.id.storeName);
		leftLayout = (LinearLayout)findViewById(R.id.linearLayout) ;
		rightLayout = (LinearLayout)findViewById(R.id.linearLayout1) ;
		bannerLayout = (RelativeLayout)findViewById(R.id.relViewPager) ;
		fragmentPager = (ViewPager)findViewById(R.id.viewPager2) ;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.activiy_drugstore_hospital_details);
		name = getIntent().getStringExtra("name");
		id = getIntent().getStringExtra("id");
		httpUtils = new HttpUtils();
		// The xUtils HTTP cache expires after 1000 ms.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		mImageLoader = new ImageLoader(mRequestQueue, new BitmapCache());
		mapView = (MapView) this.findViewById(R.id.mapView);
		// MapView must get the activity lifecycle; onResume, onPause, onSaveInstanceState and
		// onDestroy below forward to it as well.
		mapView.onCreate(savedInstanceState);
		
		// 导航初始化
		naviEngine=AMapNavi.getInstance(this); 
		naviEngine.setAMapNaviListener(this);
		initViews();
		// Two bundled banners fill the pager until the store loads.
		list = MainActivity.list ;
		list.clear();
		list.add(R.drawable.banner1);
		list.add(R.drawable.banner2);
		bannerList.clear();
		bannerList.addAll(list);
		bannerAdapter = new BannerPagerAdapter(getSupportFragmentManager(), bannerList);
		bannerPager.setAdapter(bannerAdapter);
		// Starts an asynchronous load; the lines after it run before any store data exists.
		loadStoreData();
		storeNameView.setText(name);
		bannerAdapter = new BannerPagerAdapter(getSupportFragmentManager(), bannerList);
		bannerPager.setAdapter(bannerAdapter);
		// Set before onCreate returns, so it is in place before message 2 can be handled on the
		// main thread and bind the listeners that read it.
		phone = PrefsHelper.getGarsString(DrugstoreHospitalDetailsActivity.this, "phone") ;
	}
	

	private HomeFragmentAdapter homeAdapter;
	private List<Fragment> fragments;
	@Override
	public void onPause() {
		super.onPause();
		// Stops location updates and frees the proxy while the screen is paused.
		deactivate();
		mapView.onPause();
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
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// Clearing isSend stops rescheduling, and removing callbacks drops the tick already
		// pending.
		isSend = false;
		if (bannerHandler != null) {
			bannerHandler.removeCallbacksAndMessages(null);
		}
		// Removes this listener from the shared navigation instance.
		AMapNavi.getInstance(this).removeAMapNaviListener(this);
	}

	// 滑动效果
	private void startAutoScroll() {
		// Every 3000 ms it moves one page forward from the current item, so pages 0, 1, 2 follow
		// one another.
		bannerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				int index = bannerPager.getCurrentItem();
				int next = index + 1;
				bannerPager.setCurrentItem(next);
				if (isSend) {
					bannerHandler.postDelayed(this, 3000);
				}
			}
		}, 3000);
	}
	/**
	 * Reads the outer fragments field on each call, so it reflects whatever list message 2
	 * assigned.
	 */
	class HomeFragmentAdapter extends FragmentPagerAdapter {

		public HomeFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
		@Override
		public int getCount() {
			return fragments.size();
		}
	}
	
	/**
	 * Fetches the store detail for id and hands off to the main thread with message 6. On failure
	 * while online, it writes fixed values to prefs and MainActivity and loads the default store
	 * 465 instead, once. When offline, or when store 465 itself fails, the failure ends here and
	 * the placeholders stay.
	 */
	private void loadStoreData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String storeUrl = ApiUrls.drugstoreInfoUrl + id;
					// Runs off the main thread because it performs network I/O.
					HttpEntity entity = HttpExecutor.execute(0, storeUrl, null);
					String responseText = EntityUtils.toString(entity);
					store = ResponseParser.parseDrugstoreDetail(responseText);
					// store is assigned before this message is sent, so the handler sees the
					// parsed record.
					mainHandler.sendEmptyMessage(6);
				} catch (Exception e) {
					e.printStackTrace();
					boolean resultid = PrefsHelper.isNetworkConnected(DrugstoreHospitalDetailsActivity.this);
					// The id check stops the retry loop. For example, id "12" fails while online,
					// id becomes "465" and one retry runs; if that also fails, the id already
					// equals "465" and the thread ends.
					if(resultid && !"465".equals(id)){
						PrefsHelper.saveGarsString(DrugstoreHospitalDetailsActivity.this, "Id", "465");
						MainActivity.userId = "465" ;
						MainActivity.type = "6";
						id = "465";
						loadStoreData() ;
					}
				}
			}
		}).start();
	}

	// 定位相关
	private LocationSource.OnLocationChangedListener locationListener;
	private LocationManagerProxy locationProxy;
	private MapView mapView;
	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The proxy is created only on the first activation, with updates every 60 s or 10 m and
		// GPS enabled.
		this.locationListener = listener;
		if (locationProxy == null) {
			locationProxy = LocationManagerProxy.getInstance(this);
			locationProxy.requestLocationData("lbs",
					60 * 1000, 10, this);
			locationProxy.setGpsEnable(true);
		}
	}

	@Override
	public void deactivate() {
		locationListener = null;
		if (locationProxy != null) {
			locationProxy.removeUpdates(this);
			locationProxy.destroy();
		}
		// Nulling the proxy lets the next activate build a new one.
		locationProxy = null;
	}

	/**
	 * Left empty; fixes are handled in the AMapLocation overload below.
	 */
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
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Every successful fix triggers a new walking-route calculation from the current position.
		if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
			lastLocation = aMapLocation;
			startPoint = new NaviLatLng(lastLocation.getLatitude(),lastLocation.getLongitude());
			planWalkRoute();
		}
	}

	/**
	 * Static, assigned in initTabs and shared by the tab listeners and fragment setup.
	 */
	private static ViewPager mViewPager;
	private LinearLayout tabContainer;

	// 加载标题项
	private void initTabItems() {
		Map<String, Object> item0 = new HashMap<String, Object>();
		item0.put("id", 0);
		item0.put("title", "热门");
		tabItems.add(item0);
		Map<String, Object> item1 = new HashMap<String, Object>();
		item1.put("id", 1);
		item1.put("title", "养生");
		tabItems.add(item1);
		Map<String, Object> item2 = new HashMap<String, Object>();
		item2.put("id", 2);
		item2.put("title", "饮食营养");
		tabItems.add(item2);
		Map<String, Object> item3 = new HashMap<String, Object>();
		item3.put("id", 3);
		item3.put("title", "母婴");
		tabItems.add(item3);
		Map<String, Object> item4 = new HashMap<String, Object>();
		item4.put("id", 4);
		item4.put("title", "两性");
		tabItems.add(item4);
		Map<String, Object> item5 = new HashMap<String, Object>();
		item5.put("id", 5);
		item5.put("title", "慢性病");
		tabItems.add(item5);
	}

	// 初始化标签
	private void initTabs() {
		titleLayout = (LinearLayout) findViewById(R.id.title_lay);
		tabContainer = (LinearLayout) findViewById(R.id.laout);
		mImageView = (ImageView) findViewById(R.id.img1);
		tabScrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The RadioGroup is built in code and added to tabContainer; each tab is a radio button.
		tabGroup = new RadioGroup(this);
		tabGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		tabGroup.setOrientation(RadioGroup.HORIZONTAL);
		tabContainer.addView(tabGroup);
		for (int i = 0; i < tabItems.size(); i++) {
			Map<String, Object> t = tabItems.get(i);
			RadioButton radio = new RadioButton(this);
			radio.setBackgroundResource(R.drawable.radiobtn_selector);
			radio.setButtonDrawable(android.R.color.transparent);
			LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.FILL_PARENT, 17);
			radio.setLayoutParams(pp);
			radio.setGravity(Gravity.CENTER);
			radio.setPadding(tabPadding, 15, tabPadding, 15);
			// Gives each radio an id of 1000 plus its index, which onCheckedChanged and
			// TabPageChangeListener use to map between tab and page.
			radio.setId(radioIdBase + i);
			radio.setText("" + t.get("title"));
			radio.setTextColor(Color.rgb(51, 51, 51));
			radio.setTextSize(14f);
			// The tag holds the tab's item map for the check listener.
			radio.setTag(t);
			if (i == 0) {
				// Checked before the listener is attached, so the first tab raises no change
				// event.
				radio.setChecked(true);
				// 指示条宽度与第一个标签一致
				int len = (int) radio.getPaint().measureText("" + t.get("title"));
				// The indicator starts as wide as the first tab: text width plus both paddings,
				// for example 56 + 38 + 38 = 132 px, and 4 px high.
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(len + radio.getPaddingLeft() + radio.getPaddingRight(),4));
			}
			tabGroup.addView(radio);
		}
		// Slides the indicator from indicatorX to the checked tab over 300 ms, keeping its end
		// position, switches the page, scrolls the tab strip and resizes the indicator to the
		// tab's width.
		tabGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int checkedButtonId = group.getCheckedRadioButtonId();
				RadioButton radio = (RadioButton) findViewById(checkedButtonId);
				Map<String, Object> tag = (Map<String, Object>) radio.getTag();
				AnimationSet animationSet = new AnimationSet(true);
				TranslateAnimation translateAnimation = new TranslateAnimation(
						indicatorX, radio.getLeft(), 0f, 0f);
				animationSet.addAnimation(translateAnimation);
				animationSet.setFillBefore(true);
				animationSet.setFillAfter(true);
				animationSet.setDuration(300);
				mImageView.startAnimation(animationSet);
				// Swiping calls TabPageChangeListener, which clicks the radio and lands here;
				// setting the page that is already current raises no new selection, so the cycle
				// ends.
				mViewPager.setCurrentItem(checkedButtonId - radioIdBase);
				indicatorX = radio.getLeft();
				tabScrollView
						.smoothScrollTo(
								(int) indicatorX
										- (int) getResources().getDimension(
												R.dimen.rdo2), 0);
				mImageView.setLayoutParams(new LinearLayout.LayoutParams(
						radio.getRight() - radio.getLeft(), 4));
			}
		});
	}

	private ImageView mImageView;
	private List<Map<String, Object>> tabItems = new ArrayList<Map<String, Object>>();
	private List<Map<String, String>> tabInfos = new ArrayList<Map<String, String>>();

	/**
	 * The fragment order matches the tab ids 0 to 5 from initTabItems.
	 */
	private void initFragments() {
		Fragment frag0 = new FragmentRemen();
		Bundle bundle = new Bundle(); 
		bundle.putString("a", "a"); 
		frag0.setArguments(bundle);
		Fragment frag1 = new FragmentYangSheng();
		Fragment frag2 = new FragmentYinShi();
		Fragment frag3 = new FragmentMuYing();
		Fragment frag4 = new FragmentLiangXing();
		Fragment frag5 = new FragmentManXiingBing();
		tabFragments.add(frag0);
		tabFragments.add(frag1);
		tabFragments.add(frag2);
		tabFragments.add(frag3);
		tabFragments.add(frag4);
		tabFragments.add(frag5);
		FragmentListAdapter adapter = new FragmentListAdapter(getSupportFragmentManager(), tabFragments);
		mViewPager.setAdapter(adapter);
	}
	/**
	 * Keeps the list it is given, so it serves tabFragments directly.
	 */
	private class FragmentListAdapter extends FragmentPagerAdapter {
		private List<Fragment> list = null;
		public FragmentListAdapter(FragmentManager fm, List<Fragment> l) {
			super(fm);
			this.list = l;
		}
		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}
		@Override
		public int getCount() {
			return list.size();
		}
	}
	private void initPageListener() {
		mViewPager.setOnPageChangeListener(new TabPageChangeListener());
	}
	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int position) {
			// Maps the page back to its radio through radioIdBase and clicks it, keeping tab and
			// page in step.
			RadioButton radio = (RadioButton) findViewById(radioIdBase+position);
			radio.performClick();
		}
	}
	/**
	 * Measures at text size 10 px; only the tab padding calculation uses it.
	 */
	public float measureTextWidth(String text) {
		TextPaint paint = new TextPaint();
		paint.setTextSize(10);
		return paint.measureText(text);
	} 
	@Override
	public void onArriveDestination() {
		
	}

	@Override
	public void onArrivedWayPoint(int wayID) {
		
	}

	@Override
	public void onCalculateRouteFailure(int error) {
		
	}

	@Override
	public void onCalculateRouteSuccess() {
		AMapNaviPath naviPath = naviEngine.getNaviPath();
		if(naviPath==null){
			return;
		}
		//获取路径的长度信息,单位是米
		double naviPathLength = (int) (naviPath.getAllLength() / 1000.0 * 10.0) / 10.0;
	}

	@Override
	public void onEndEmulatorNavi() {
		
	}

	@Override
	public void onGetNavigationText(int type, String text) {
		
	}

	@Override
	public void onGpsOpenStatus(boolean enabled) {
		
	}

	@Override
	public void onInitNaviFailure() {
		
	}

	@Override
	public void onInitNaviSuccess() {
		
	}

	@Override
	public void onLocationChange(AMapNaviLocation location) {
		
	}

	@Override
	public void onNaviInfoUpdate(NaviInfo naviinfo) {
		
	}

	@Override
	@Deprecated
	public void onNaviInfoUpdated(AMapNaviInfo naviinfo) {
		
	}

	@Override
	public void onReCalculateRouteForTrafficJam() {
		
	}

	@Override
	public void onReCalculateRouteForYaw() {
		
	}

	@Override
	public void onStartNavi(int type) {
		
	}

	@Override
	public void onTrafficStatusUpdate() {
		
	}
	
	/**
	 * Fills list with three banners in order, img, img1 and img2, chaining each load on the
	 * completion of the one before. A value of "null" or empty swaps in a bundled drawable.
	 */
	class BannerImageLoader{
		private Context context ;
		private String bannerUrl1 = "" ;
		private String bannerUrl2 = "" ;
		private String bannerUrl3 = "" ;
		private String logoUrl = "" ;
		
		public BannerImageLoader(Context context){
			this.context = context ;
		}

		/**
		 * Returns null; the result goes into list. Only onLoadingComplete moves the chain on, so a
		 * failed load leaves the later banners out and message 3 unsent.
		 */
		private Bitmap loadImageOrLogo(final String url1, final String url2, final String url3, final String url4) {
			if(url1.equals("null") || url1.equals("")){
				list.add(R.drawable.logo);
				loadSecondImage(url1, url2, url3, url4);
			} else {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url1, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String uri, View view) {
						super.onLoadingStarted(uri, view);
						
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);				
				        list.add(loadedImage);
				        loadSecondImage(url1, url2, url3, url4);
					}
				});
			}
			return null;
		}
		/**
		 * With a null store the URL fields stay empty, so all three slots get bundled drawables.
		 */
		public List<Object> loadBanners(ShopInfo store){
			list.clear();
			if(store != null){
				bannerUrl1 = store.getImg() ;
				bannerUrl2 = store.getImg1() ;
				bannerUrl3 = store.getImg2() ;
				logoUrl = ShopInfo.getLogo() ;		
			}
			loadImageOrLogo(bannerUrl1, bannerUrl2, bannerUrl3, logoUrl);
			return null ;
		}
		
		protected void loadSecondImage(final String url1, final String url2, final String url3, final String url4) {
			// Same rule as the first slot: "null" or empty adds the bundled drawable and moves
			// straight on to the third slot.
			if(url2.equals("null") || url2.equals("")){
				list.add(R.drawable.guanggao2);
				loadThirdImage(url1, url2, url3, url4);
			} else {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url2, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String uri, View view) {
						super.onLoadingStarted(uri, view);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
				        list.add(loadedImage);
				        loadThirdImage(url1, url2, url3, url4);
					}
				});
			}
			
		}
		protected void loadThirdImage(String url1, String url2, String url3, String url4) {
			if(url3.equals("null") || url3.equals("")){
				list.add(R.drawable.guanggao3);
				// Publishing the full list to bannerList and posting message 3 happens only after
				// the third slot, whichever path it takes.
				bannerList.clear();
				bannerList.addAll(list);
				loadHandler.sendEmptyMessage(3);
			}else {
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(url3, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String uri, View view) {
						super.onLoadingStarted(uri, view);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
				        list.add(loadedImage);
				        bannerList.clear();
				        bannerList.addAll(list);
				       loadHandler.sendEmptyMessage(3);
					}
				});
			}
		}
		
	}
	
}
