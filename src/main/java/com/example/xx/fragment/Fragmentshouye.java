/*
 * Drugstore home tab. It shows one store's name, banner and function buttons, then six news tabs.
 * Store data comes from the "image" argument or from a background fetch keyed by
 * MainActivity.userId. Worker threads post to the handler, which applies the store (what 1) or the
 * per-store button visibility (what 2) on the main thread. showStore fills the fields onClick
 * reads, so taps are ignored until it has run. An "action.shouye.refresh" broadcast reloads the
 * store, and refresh lets XiuGaiYaoDianActivity push a new name and address through storeListener.
 */
package com.example.xx.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.pharmacy.adapter.BannerPagerAdapter;
import com.example.pharmacy.adapter.MyViewPagerAdapter;
import com.example.xx.activity.AutognosisActivity;
import com.example.xx.activity.HealthShopActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.MapMainActivity;
import com.example.xx.activity.MapfujinActivity;
import com.example.xx.activity.MedicationsActivity;
import com.example.xx.activity.RegisterActivity;
import com.example.xx.activity.SongyaoActivity;
import com.example.xx.activity.TixingActivity;
import com.example.xx.activity.XiuGaiYaoDianActivity;
import com.example.xx.activity.YunhuiActivity;
import com.example.xx.activity.ZXActivity;
import com.example.xx.entity.ShopInfo;
import com.example.xx.fragment.xinwen.FragmentLiangXing;
import com.example.xx.fragment.xinwen.FragmentManXiingBing;
import com.example.xx.fragment.xinwen.FragmentMuYing;
import com.example.xx.fragment.xinwen.FragmentRemen;
import com.example.xx.fragment.xinwen.FragmentYangSheng;
import com.example.xx.fragment.xinwen.FragmentYinShi;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.BitmapCache;
import com.example.xx.util.BitmapUtilsHolder;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.RequestHelper;
import com.example.xx.util.ResponseParser;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 首页（药店，类型 0 和 6），DrugstoreHospitalDetailsActivity 的首页标签形式
 */
public class Fragmentshouye extends Fragment implements XiuGaiYaoDianActivity.ListRefresher, View.OnClickListener {

	/** 资讯列表加载完后由资讯页隐藏 */
	public static View loadingProgress;
	/**
	 * Holds the most recently created instance, set in onCreateView, so a newer view replaces an
	 * older one as the refresh target.
	 */
	public static XiuGaiYaoDianActivity.ListRefresher storeListener;

	/**
	 * Title i gets radio id 1000 + i and page i of mViewPager, so this order must match the
	 * fragments added in initNewsTabs.
	 */
	private static final String[] TAB_TITLES = {"热门", "养生", "饮食营养", "母婴", "两性", "慢性病"};
	/** 店主在管理设置（ManagerActivity）里选择的首页功能和对应的按钮 */
	private static final String[] FUNCTION_KEYS = {"medicine_library", "medicine_remind", "medicine_identification",
			"current_pharmacy", "near_hospital"};
	/**
	 * Index-aligned with FUNCTION_KEYS: key i controls the visibility of button i, so both arrays
	 * need the same length and order.
	 */
	private static final int[] FUNCTION_BUTTONS = {R.id.viewIllness, R.id.remind, R.id.identification, R.id.drugstore,
			R.id.hospital};
	private View rootView;
	private ShopInfo store;
	/**
	 * id, type, range and address stay null until showStore runs. onClick uses a null type to mean
	 * the store is not loaded yet.
	 */
	private String id, type, range, address, storeName, phone;
	/**
	 * Seeded from the arguments, default 39.12 and 116.12, and replaced in showStore when the
	 * store's values parse.
	 */
	private double x, y;
	/**
	 * Ensures the banner, grid and news pagers are built once, since showStore runs again on every
	 * refresh broadcast.
	 */
	private boolean pagesBuilt;
	private HttpUtils httpUtils;
	private ImageLoader mImageLoader;
	private NetworkImageView bannerImage;
	private TextView storeNameView, followView;
	private ViewPager mViewPager;
	private ImageView indicator;
	private List<Object> bannerList = new ArrayList<Object>();

	/**
	 * Runs on the thread that created the fragment, so the worker threads touch views only through
	 * these messages. Messages are dropped while rootView is null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1 && rootView != null) {
				showStore();
			} else if (msg.what == 2 && rootView != null) {
				// For what 2, obj is the flags object from loadFunctions. optInt falls back to
				// View.VISIBLE (0) for a missing key, so an empty object shows all five buttons,
				// and a stored 8 equals View.GONE.
				JSONObject flags = (JSONObject) msg.obj;
				for (int i = 0; i < FUNCTION_KEYS.length; i++) {
					rootView.findViewById(FUNCTION_BUTTONS[i]).setVisibility(flags.optInt(FUNCTION_KEYS[i], View.VISIBLE));
				}
			}
		}
	};

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Refetches the store by the current MainActivity.userId, which then runs showStore
			// again through message 1.
			if (intent.getAction().equals("action.shouye.refresh")) {
				loadStore();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activiy_drugstore_hospital_details, container, false);
		BitmapUtilsHolder.init(getActivity(), R.drawable.welcomebg);
		// Published before any loading, so edits made elsewhere reach this view.
		storeListener = this;
		// Missing arguments act like an empty Bundle: default coordinates and a null store, which
		// forces a network load.
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		x = args.getDouble("x", 39.12);
		y = args.getDouble("y", 116.12);
		store = (ShopInfo) args.getSerializable("image");
		// Shows the saved store name at once; showStore later overwrites it with the fetched name.
		storeName = PrefsHelper.getGarsString(getActivity(), "storename");
		httpUtils = new HttpUtils();
		// This instance is used only for the follow request in onClick; its current cache expiry
		// is set to 1000.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		mImageLoader = new ImageLoader(Volley.newRequestQueue(getActivity().getApplicationContext()), new BitmapCache());

		rootView.findViewById(R.id.iv_back).setVisibility(View.GONE);
		storeNameView = (TextView) rootView.findViewById(R.id.storeName);
		storeNameView.setText(storeName);
		followView = (TextView) rootView.findViewById(R.id.text_guanzhu);
		bannerImage = (NetworkImageView) rootView.findViewById(R.id.bannerViewPager);
		// Static so the news pages can hide it as well; showStore also hides it.
		loadingProgress = rootView.findViewById(R.id.progressBar1);
		// All of these go to onClick. The five function buttons among them are also shown or
		// hidden by message 2.
		int[] buttons = {R.id.text_guanzhu, R.id.viewIllness, R.id.viewHY, R.id.ViewJK, R.id.autognosis,
				R.id.remind, R.id.identification, R.id.drugstore, R.id.hospital, R.id.Rgengduo};
		for (int b : buttons) {
			rootView.findViewById(b).setOnClickListener(this);
		}

		IntentFilter filter = new IntentFilter();
		filter.addAction("action.shouye.refresh");
		// Registered on the host activity and paired with the unregister in onDestroy.
		getActivity().registerReceiver(refreshReceiver, filter);
		// A store passed in the arguments is shown without any request. Otherwise the fetch posts
		// message 1 when it is done.
		if (store != null) {
			showStore();
		} else {
			loadStore();
		}
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(refreshReceiver);
	}

	/**
	 * 按当前门店 ID 重新读取门店信息
	 */
	private void loadStore() {
		// The id is captured before the thread starts, so the request uses the id current at call
		// time. Any network or parse failure is only printed and sends no message, so the page
		// keeps its previous state.
		final String storeId = MainActivity.userId;
		new Thread(new Runnable() {
			public void run() {
				try {
					String text = EntityUtils.toString(HttpExecutor.execute(0, ApiUrls.drugstoreInfoUrl + storeId, null));
					store = ResponseParser.parseDrugstoreDetail(text);
					// Posting rather than calling showStore keeps view updates on the main thread.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 读取门店的功能设置（0 显示，8 隐藏）；没有设置的门店五个按钮都显示
	 */
	private void loadFunctions() {
		// Taken from id, which showStore sets just before calling this, so the flags belong to the
		// store just shown.
		final String storeId = id;
		new Thread(new Runnable() {
			public void run() {
				// Starts empty so that any failure still posts message 2 and leaves all five
				// buttons visible.
				JSONObject flags = new JSONObject();
				try {
					JSONObject data = new JSONObject(EntityUtils.toString(HttpExecutor.execute(0,
							"http://www.server.example/app/api/api-get-jsondata.php?jsonid=" + storeId + "&data_type=function", null)));
					// Only a response whose "error" is 0 becomes the flags; a missing "error"
					// reads as -1 and is ignored. Example: {"error":0,"medicine_remind":8} hides
					// only R.id.remind.
					if (data.optInt("error", -1) == 0) {
						flags = data;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.obtainMessage(2, flags).sendToTarget();
			}
		}).start();
	}

	private void showStore() {
		// Must run on the main thread. It publishes the store's phone to MainActivity.storeTel and
		// takes id from MainActivity.userId before requesting the function flags.
		MainActivity.storeTel = store.getTel();
		id = MainActivity.userId;
		loadFunctions();
		type = store.getType();
		// range, the coordinates and the logo come from static ShopInfo getters rather than from
		// the store object.
		range = ShopInfo.getRange();
		try {
			// If parsing throws, the exception is printed and the earlier values stay; x may
			// already be updated when y fails.
			x = Double.parseDouble(ShopInfo.getX());
			y = Double.parseDouble(ShopInfo.getY());
		} catch (Exception e) {
			e.printStackTrace();
		}
		address = store.getAddress();
		storeName = store.getStoreName();
		storeNameView.setText(storeName);
		// banner1 shows while the logo loads and again if loading it fails.
		bannerImage.setDefaultImageResId(R.drawable.banner1);
		bannerImage.setImageUrl(ShopInfo.getLogo(), mImageLoader);
		bannerImage.setErrorImageResId(R.drawable.banner1);
		loadingProgress.setVisibility(View.GONE);
		// 类型 6 显示内置轮播图，隐藏两列按钮和关注；类型 0 显示两列按钮，隐藏轮播图
		boolean platform = "6".equals(type);
		// Example: type "6" hides both button rows and the follow text and shows the built-in
		// banner pager. Type "0", or any other value, does the reverse.
		rootView.findViewById(R.id.linearLayout).setVisibility(platform ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.linearLayout1).setVisibility(platform ? View.GONE : View.VISIBLE);
		rootView.findViewById(R.id.relViewPager).setVisibility(platform ? View.VISIBLE : View.GONE);
		followView.setVisibility(platform ? View.GONE : View.VISIBLE);
		// Child-fragment adapters and Bmob setup happen once per fragment instance. Later calls
		// only update the text, banner and visibility above.
		if (!pagesBuilt) {
			pagesBuilt = true;
			// Drawable ids are added as list items and passed to BannerPagerAdapter as its pages.
			bannerList.add(R.drawable.banner1);
			bannerList.add(R.drawable.banner2);
			bannerList.add(R.drawable.banner3);
			((ViewPager) rootView.findViewById(R.id.bannerViewPager2))
					.setAdapter(new BannerPagerAdapter(getChildFragmentManager(), bannerList));
			Bmob.initialize(getActivity(), "YOUR_BMOB_APP_ID");
			List<Fragment> grid = new ArrayList<Fragment>();
			grid.add(new Fragmentshouye_1());
			((ViewPager) rootView.findViewById(R.id.viewPager2))
					.setAdapter(new MyViewPagerAdapter(getChildFragmentManager(), grid));
			initNewsTabs();
		}
	}

	/**
	 * 六个资讯标签和对应的页面
	 */
	private void initNewsTabs() {
		indicator = (ImageView) rootView.findViewById(R.id.img1);
		mViewPager = (ViewPager) rootView.findViewById(R.id.pager);
		TextPaint paint = new TextPaint();
		paint.setTextSize(10);
		// Splits the spare width into 24 padding slots, since six tabs with left and right padding
		// make 12. Each side therefore gets half of an even share. Example: a 1080 px screen with
		// titles measuring 120 px at size 10 gives (1080 - 120) / 24 = 40 px.
		int tabPadding = (int) (getResources().getDisplayMetrics().widthPixels
				- paint.measureText(TextUtils.join("", TAB_TITLES))) / 24;
		final RadioGroup tabGroup = new RadioGroup(getActivity());
		tabGroup.setOrientation(RadioGroup.HORIZONTAL);
		((LinearLayout) rootView.findViewById(R.id.laout)).addView(tabGroup);
		for (int i = 0; i < TAB_TITLES.length; i++) {
			RadioButton radio = new RadioButton(getActivity());
			radio.setBackgroundResource(R.drawable.radiobtn_selector);
			radio.setButtonDrawable(android.R.color.transparent);
			radio.setGravity(Gravity.CENTER);
			radio.setPadding(tabPadding, 15, tabPadding, 15);
			// Ids 1000 to 1005 let the listener derive the page as checkedId - 1000, and let
			// onPageSelected check 1000 + position.
			radio.setId(1000 + i);
			radio.setText(TAB_TITLES[i]);
			radio.setTextColor(Color.rgb(51, 51, 51));
			radio.setTextSize(14f);
			tabGroup.addView(radio);
		}
		// This runs before the listener is attached, so it moves no page; the indicator for the
		// first tab is sized by hand below.
		tabGroup.check(1000);
		// The first title's text width plus both paddings, because the radio has not been laid out
		// yet and its getWidth would be 0.
		indicator.setLayoutParams(new LinearLayout.LayoutParams(
				(int) ((RadioButton) tabGroup.getChildAt(0)).getPaint().measureText(TAB_TITLES[0]) + 2 * tabPadding, 4));
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				View radio = group.findViewById(checkedId);
				mViewPager.setCurrentItem(checkedId - 1000);
				// Later moves use the checked radio's laid-out width and left edge, so the 4 px
				// bar sits under it.
				indicator.setLayoutParams(new LinearLayout.LayoutParams(radio.getWidth(), 4));
				indicator.setTranslationX(radio.getLeft());
			}
		});
		Fragment remen = new FragmentRemen();
		Bundle bundle = new Bundle();
		// The hot-news page gets this fragment's "key" argument under "a", or the value "a" when
		// there are no arguments.
		bundle.putString("a", getArguments() != null ? getArguments().getString("key") : "a");
		remen.setArguments(bundle);
		List<Fragment> news = new ArrayList<Fragment>();
		news.add(remen);
		news.add(new FragmentYangSheng());
		news.add(new FragmentYinShi());
		news.add(new FragmentMuYing());
		news.add(new FragmentLiangXing());
		news.add(new FragmentManXiingBing());
		mViewPager.setAdapter(new MyViewPagerAdapter(getChildFragmentManager(), news));
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Swiping checks the matching radio; that triggers setCurrentItem with the page
				// already shown, and moves the indicator.
				tabGroup.check(1000 + position);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// 门店信息加载完之前按钮不响应
		if (type == null) {
			return;
		}
		// Read again on every click, so a login made after the view was created is picked up.
		phone = PrefsHelper.getGarsString(getActivity(), "phone");
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.text_guanzhu:
			// The follow checks use MainActivity.phone, which must be 11 characters, and
			// MainActivity.userType, while the request sends the phone from preferences. Every
			// branch returns, so this case never starts an activity.
			if (MainActivity.phone.length() != 11) {
				Toast.makeText(getActivity(), "请先注册！", Toast.LENGTH_SHORT).show();
			} else if (MainActivity.userType.equals("1")) {
				Toast.makeText(getActivity(), "店主暂时不能添加关注！", Toast.LENGTH_SHORT).show();
			} else if (PrefsHelper.getGarsString(getActivity(), "BDId").equals(id)) {
				Toast.makeText(getActivity(), "您已添加该关注！", Toast.LENGTH_SHORT).show();
			} else {
				RequestHelper.sendAndShowMessage(httpUtils, phone, getActivity(), id);
			}
			return;
		case R.id.viewIllness:
			intent.setClass(getActivity(), SongyaoActivity.class);
			break;
		case R.id.viewHY:
			if (!PrefsHelper.isNetworkConnected(getActivity())) {
				Toast.makeText(getActivity(), "网络连接异常！", Toast.LENGTH_SHORT).show();
				return;
			} else if (!"0".equals(type)) {
				return;
			} else if (phone.equals("")) {
				Toast.makeText(getActivity(), "请先注册！", Toast.LENGTH_SHORT).show();
				// 会员登录：登录后用户进入会员卡，店主进入会员管理（MainActivity 处理返回的 4）
				intent.setClass(getActivity(), RegisterActivity.class);
				intent.putExtra("classkey", "vip");
				startActivityForResult(intent, 4);
				return;
			}
			intent.setClass(getActivity(), YunhuiActivity.class);
			break;
		case R.id.ViewJK:
			intent.setClass(getActivity(), HealthShopActivity.class);
			// Passes the store id set in showStore.
			intent.putExtra("id", id);
			break;
		case R.id.autognosis:
			intent.setClass(getActivity(), AutognosisActivity.class);
			break;
		case R.id.remind:
			intent.setClass(getActivity(), TixingActivity.class);
			break;
		case R.id.identification:
			intent.setClass(getActivity(), MedicationsActivity.class);
			// Here the coordinates go as strings, while the map case below passes doubles, so each
			// receiving screen reads a different extra type.
			intent.putExtra("x", "" + x);
			intent.putExtra("y", "" + y);
			intent.putExtra("range", range);
			intent.putExtra("Id", id);
			intent.putExtra("stname", storeName);
			break;
		case R.id.drugstore:
			intent.setClass(getActivity(), MapMainActivity.class);
			intent.putExtra("x", x);
			intent.putExtra("y", y);
			intent.putExtra("addr", address);
			intent.putExtra("stname", storeName);
			break;
		case R.id.hospital:
			if (!PrefsHelper.isNetworkConnected(getActivity())) {
				Toast.makeText(getActivity(), "连接失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setClass(getActivity(), MapfujinActivity.class);
			break;
		case R.id.Rgengduo:
			intent.setClass(getActivity(), ZXActivity.class);
			break;
		default:
			return;
		}
		// Reached only by cases that set a class; every other path returns above.
		startActivity(intent);
	}

	/**
	 * XiuGaiYaoDianActivity 修改门店后更新店名和地址
	 */
	@Override
	public void refresh(List<Map<String, String>> list) {
		// Takes only the first row's "storename" and "addr"; the banner, type and other fields
		// stay as they were.
		storeName = list.get(0).get("storename");
		address = list.get(0).get("addr");
		storeNameView.setText(storeName);
	}
}
