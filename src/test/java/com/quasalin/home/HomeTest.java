/*
 * Drives MainActivity and the store, hospital and search screens under Robolectric against the
 * stubbed server that Jobs resets before each test. It checks which home tab each store type gets,
 * what the follow button answers, and which screen each button starts. The static helpers are
 * shared with MapsTest and NewsTest. main builds the activity for a given login, and home and
 * storePage wait until a tab is shown and loaded. click, opens and toastAfter perform a click and
 * read what it started or showed. A test calls main first, since main writes the login and
 * preferences before the activity exists.
 */
package com.quasalin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.xx.activity.AutognosisActivity;
import com.example.xx.activity.DrugstoreActivity;
import com.example.xx.activity.GuahaoActivity;
import com.example.xx.activity.HealthShopActivity;
import com.example.xx.activity.HospitalActivity;
import com.example.xx.activity.JkshopActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.MapMainActivity;
import com.example.xx.activity.MapfujinActivity;
import com.example.xx.activity.MedicationsActivity;
import com.example.xx.activity.PeihuActivity;
import com.example.xx.activity.SearchYaodianActivity;
import com.example.xx.activity.SongyaoActivity;
import com.example.xx.activity.TixingActivity;
import com.example.xx.activity.YaodianActivity;
import com.example.xx.activity.YunhuiActivity;
import com.example.xx.activity.YuyueActivity;
import com.example.xx.activity.ZXActivity;
import com.example.xx.fragment.FragmentExamination;
import com.example.xx.fragment.FragmentFaxian;
import com.example.xx.fragment.FragmentFitness;
import com.example.xx.fragment.FragmentMuYingHuiSuo;
import com.example.xx.fragment.FragmentPeiHu;
import com.example.xx.fragment.FragmentPension;
import com.example.xx.fragment.Fragmentnetwork;
import com.example.xx.fragment.Fragmentshouye;
import com.example.xx.fragment.Fragmentshouye_1;
import com.example.xx.fragment.Fragmentshouyehospital;
import com.example.xx.util.BitmapUtilsHolder;
import com.quasalin.DrugstoreHospitalDetailsActivity;
import com.quasalin.ExaminationActivity;
import com.quasalin.FitnessActivity;
import com.quasalin.Jobs;
import com.quasalin.MuYingActivity;
import com.quasalin.PensionActivity;
import com.quasalin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** The home tab by store type, the store and hospital home pages, the service grid, the store search. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Runs before every test, so server data changed by one test, such as follows and read counts,
	 * is not seen by the next.
	 */
	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
	}

	/**
	 * MainActivity as Advertisementactivity (which sets up BitmapUtilsHolder) starts it, for a user
	 * logged in at storeId and bound to boundId.
	 */
	static MainActivity main(String phone, String storeId, String boundId) {
		BitmapUtilsHolder.init(RuntimeEnvironment.getApplication(), R.drawable.welcomebg);
		Jobs.loginAs(phone, "3", "0", storeId);
		// BDId and type are committed before buildActivity on the next line, so they are in place
		// when setup creates the activity. type is set to an empty string so a value written by an
		// earlier test does not carry over.
		RuntimeEnvironment.getApplication().getSharedPreferences("gars", 0).edit().putString("BDId", boundId)
				.putString("type", "").commit();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Fragment> T home(final MainActivity main, final Class<T> cls) throws Exception {
		// Both conditions are needed. The visible fragment must be of the requested class, and its
		// view must exist, because getView stays null until the fragment has created its view. The
		// unchecked cast below relies on the isInstance check.
		Jobs.waitFor(() -> cls.isInstance(Jobs.visible(main)) && Jobs.visible(main).getView() != null);
		return (T) Jobs.visible(main);
	}

	/** The store home page once its store has loaded. */
	static View storePage(MainActivity main, final String name) throws Exception {
		final View root = home(main, Fragmentshouye.class).getView();
		// The name alone can match before loading ends, so the wait also needs progressBar1 to be
		// gone. For example, storePage(main, "康宁大药房") returns only once store 101 has been fetched
		// and shown.
		Jobs.waitFor(() -> ((TextView) root.findViewById(R.id.storeName)).getText().toString().equals(name)
				&& root.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		return root;
	}

	/** Clicks v and returns the intent of the screen it starts, or null. */
	static Intent click(View v) {
		// Drains every intent already started, so the one read after the click is the one this
		// click started. Without this loop, an intent left over from an earlier click would be
		// returned instead.
		while (Jobs.nextStarted() != null) {
		}
		v.performClick();
		return Jobs.nextStarted();
	}

	static void opens(View v, Class<? extends Activity> cls) {
		Intent intent = click(v);
		// Comparing against null, instead of calling getComponent directly, makes a click that
		// starts nothing fail as an assertion showing both names, not as a NullPointerException.
		assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
	}

	static String toastAfter(View v) throws Exception {
		// Resetting first means the wait below ends only on a toast shown by this click. A toast
		// left over from an earlier step would otherwise end the wait at once and return the old
		// text.
		ShadowToast.reset();
		v.performClick();
		Jobs.waitFor(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void storeTypeAndUserTypePickTheHomeTab() throws Exception {
		// stores and tabs are parallel arrays, so store i must give tab i. For example, "201"
		// gives the hospital page, while both "101" and "465" give the store page. Each round logs
		// in again with the same store as login and bound store, then checks that the store id
		// ends up under "Id" in the "gars" preferences.
		String[] stores = {"101", "465", "201", "701", "801", "902", "1001"};
		Class<?>[] tabs = {Fragmentshouye.class, Fragmentshouye.class, Fragmentshouyehospital.class,
				FragmentExamination.class, FragmentPension.class, FragmentFitness.class, FragmentMuYingHuiSuo.class};
		for (int i = 0; i < stores.length; i++) {
			home(main("13800000003", stores[i], stores[i]), tabs[i].asSubclass(Fragment.class));
			assertEquals(stores[i], RuntimeEnvironment.getApplication().getSharedPreferences("gars", 0).getString("Id", ""));
		}
		// A different user at store 465 gets the FragmentPeiHu tab instead, and
		// MainActivity.userType records "2".
		home(main("13800000002", "465", "465"), FragmentPeiHu.class);
		assertEquals("2", MainActivity.userType);
	}

	@Test
	public void failedLoadGivesTheNetworkTabWhichRetriesWithTheDefaultStore() throws Exception {
		// An empty store id makes the load fail, so the network tab is shown and MainActivity.type
		// is "-1". Its retry view then loads store 465 and stores that id.
		MainActivity main = main("13800000003", "", "");
		View retry = home(main, Fragmentnetwork.class).getView().findViewById(R.id.textView1);
		assertEquals("-1", MainActivity.type);
		retry.performClick();
		storePage(main, "示例药房");
		assertEquals("465", RuntimeEnvironment.getApplication().getSharedPreferences("gars", 0).getString("Id", ""));
	}

	@Test
	public void storeHomePageFollowsAndOpensItsScreens() throws Exception {
		// The login store is 102 but the bound store is 101, so the page shows a store other than
		// the bound one. That is the case in which the first follow succeeds.
		MainActivity main = main("13800000005", "102", "101");
		View page = storePage(main, "金象大药房(前门店)");
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.relViewPager).getVisibility());
		RadioButton firstTab = (RadioButton) ((android.view.ViewGroup) ((android.view.ViewGroup) page
				.findViewById(R.id.laout)).getChildAt(0)).getChildAt(0);
		assertEquals("热门", firstTab.getText().toString());
		assertTrue(firstTab.isChecked());

		// The first click follows the store, and the server's concern list for this phone then
		// holds Id 102. A second click on the same button gives the already-followed toast.
		assertEquals("关注成功", toastAfter(page.findViewById(R.id.text_guanzhu)));
		assertTrue(Jobs.server("http://www.api-service.example/yijianbao/api/api-get-concern-drugstores.php?tel=13800000005")
				.contains("\"Id\":\"102\""));
		assertEquals("您已关注过该门店", toastAfter(page.findViewById(R.id.text_guanzhu)));

		opens(page.findViewById(R.id.viewIllness), SongyaoActivity.class);
		opens(page.findViewById(R.id.viewHY), YunhuiActivity.class);
		// The health shop intent carries the store id as a string under "id". The guide below uses
		// "Id" with a capital and gets "x" as a string, while the map uses double extras. Each
		// screen's extras are therefore read with their own key and type.
		Intent shop = click(page.findViewById(R.id.ViewJK));
		assertEquals(HealthShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("102", shop.getStringExtra("id"));
		opens(page.findViewById(R.id.autognosis), AutognosisActivity.class);
		opens(page.findViewById(R.id.remind), TixingActivity.class);
		Intent guide = click(page.findViewById(R.id.identification));
		assertEquals(MedicationsActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("39.899", guide.getStringExtra("x"));
		assertEquals("102", guide.getStringExtra("Id"));
		Intent map = click(page.findViewById(R.id.drugstore));
		assertEquals(MapMainActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(116.398, map.getDoubleExtra("y", 0), 1e-9);
		assertEquals("金象大药房(前门店)", map.getStringExtra("stname"));
		opens(page.findViewById(R.id.hospital), MapfujinActivity.class);
		opens(page.findViewById(R.id.Rgengduo), ZXActivity.class);
	}

	@Test
	public void storePageFollowRulesAndTheDefaultStoreLayout() throws Exception {
		// Login store and bound store are both 102, so following your own bound store only gives a
		// toast.
		View page = storePage(main("13800000005", "102", "102"), "金象大药房(前门店)");
		assertEquals("您已添加该关注！", toastAfter(page.findViewById(R.id.text_guanzhu)));

		// This phone, at 102 and bound to 101, is refused as a store owner.
		page = storePage(main("13800000001", "102", "101"), "金象大药房(前门店)");
		assertEquals("店主暂时不能添加关注！", toastAfter(page.findViewById(R.id.text_guanzhu)));

		// With no phone, both following and viewHY stop at the registration toast.
		page = storePage(main("", "102", ""), "金象大药房(前门店)");
		assertEquals("请先注册！", toastAfter(page.findViewById(R.id.text_guanzhu)));
		assertEquals("请先注册！", toastAfter(page.findViewById(R.id.viewHY)));

		// Store 465 gets the other layout: the pager shows, linearLayout hides, and no follow
		// button is offered.
		page = storePage(main("13800000005", "465", "101"), "示例药房");
		assertEquals(View.VISIBLE, page.findViewById(R.id.relViewPager).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.linearLayout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.text_guanzhu).getVisibility());
	}

	/** The store page of Discover's rows and banner, once its store has loaded and its buttons are bound. */
	static DrugstoreHospitalDetailsActivity details(Intent intent) throws Exception {
		final DrugstoreHospitalDetailsActivity page = Robolectric.buildActivity(DrugstoreHospitalDetailsActivity.class,
				intent).setup().get();
		// The laout container gains children only once the store has loaded and its buttons are
		// bound, which is why details waits on it and not on the title.
		Jobs.waitFor(() -> ((ViewGroup) page.findViewById(R.id.laout)).getChildCount() > 0);
		return page;
	}

	@Test
	public void storePageOfADiscoverRowFollowsAndOpensItsScreens() throws Exception {
		// The home store page is loaded first, so the details screen opens with a logged-in user
		// and a home store already set.
		storePage(main("13800000005", "101", "101"), "康宁大药房");
		DrugstoreHospitalDetailsActivity page = details(new Intent(RuntimeEnvironment.getApplication(),
				DrugstoreHospitalDetailsActivity.class).putExtra("id", "102").putExtra("name", "金象大药房(前门店)"));
		assertEquals("金象大药房(前门店)", ((TextView) page.findViewById(R.id.storeName)).getText().toString());
		// This screen's store block is linearLayout1, not the linearLayout id that the home page
		// uses.
		assertEquals(View.VISIBLE, page.findViewById(R.id.linearLayout1).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.relViewPager).getVisibility());
		assertEquals("关注成功", toastAfter(page.findViewById(R.id.text_guanzhu)));
		Intent map = click(page.findViewById(R.id.drugstore));
		assertEquals(MapMainActivity.class.getName(), map.getComponent().getClassName());
		// Here the map intent's "x" is read as a double, while MedicationsActivity from the home
		// page gets its "x" as a string.
		assertEquals(39.899, map.getDoubleExtra("x", 0), 1e-9);
		assertEquals("北京市东城区前门大街36号", map.getStringExtra("addr"));
		assertEquals("102", click(page.findViewById(R.id.identification)).getStringExtra("Id"));
		opens(page.findViewById(R.id.viewHY), YunhuiActivity.class);
		opens(page.findViewById(R.id.Rgengduo), ZXActivity.class);
		boolean grid = false;
		// The service grid is looked for among the activity's own fragments, and it counts only
		// once its view exists.
		for (Fragment f : page.getSupportFragmentManager().getFragments()) {
			grid |= f instanceof Fragmentshouye_1 && f.getView() != null;
		}
		assertTrue(grid);
		page.findViewById(R.id.iv_back).performClick();
		assertTrue(page.isFinishing());
	}

	@Test
	public void discoverBannerOpensThePlatformStoreAndAnUnknownStoreFallsBackToIt() throws Exception {
		MainActivity main = main("13800000005", "101", "101");
		storePage(main, "康宁大药房");
		// radio1 switches MainActivity to the Discover tab, whose banner is clicked below.
		main.findViewById(R.id.radio1).performClick();
		View banner = home(main, FragmentFaxian.class).getView().findViewById(R.id.viewPager);
		DrugstoreHospitalDetailsActivity page = details(click(banner));
		assertEquals("示例服务", ((TextView) page.findViewById(R.id.storeName)).getText().toString());
		assertEquals(View.VISIBLE, page.findViewById(R.id.relViewPager).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.linearLayout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.text_guanzhu).getVisibility());

		// An unknown id falls back to the platform layout. The pager is shown, and the "gars"
		// preferences and MainActivity.type switch to store 465 and "6". The intent needs no
		// component because buildActivity is given the class.
		page = details(new Intent().putExtra("id", "999").putExtra("name", "已停业药房"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.relViewPager).getVisibility());
		assertEquals("465", RuntimeEnvironment.getApplication().getSharedPreferences("gars", 0).getString("Id", ""));
		assertEquals("6", MainActivity.type);
	}

	@Test
	public void hospitalHomePageCallsShowsItsNoteAndOpensItsScreens() throws Exception {
		MainActivity main = main("13800000005", "201", "101");
		final View page = home(main, Fragmentshouyehospital.class).getView();
		// textView12 shows the hospital name only after store 201 has loaded. The web view's last
		// URL asks for the "note" part of that hospital.
		Jobs.waitFor(() -> ((TextView) page.findViewById(R.id.textView12)).getText().toString().equals("北京东城医院"));
		assertEquals("http://www.hospital-api.example/yijianbao/php-page/hospital.php?id=201&part=note",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		Intent call = click(page.findViewById(R.id.textView3));
		// textView3 starts a direct call with a tel: URI rather than opening a screen.
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertTrue(call.getData().toString().startsWith("tel:"));
		Intent speciality = click(page.findViewById(R.id.Rzhuanchang));
		assertEquals(GuahaoActivity.class.getName(), speciality.getComponent().getClassName());
		// The specialty row and the doctor row both open a screen with a url extra, and those urls
		// differ only in their "part" parameter.
		assertTrue(speciality.getStringExtra("url").endsWith("id=201&part=speciality"));
		assertTrue(click(page.findViewById(R.id.Ryisheng)).getStringExtra("url").endsWith("part=department"));
		opens(page.findViewById(R.id.Rguahao), YuyueActivity.class);
		opens(page.findViewById(R.id.shouye_search), SearchYaodianActivity.class);
		assertEquals("关注成功", toastAfter(page.findViewById(R.id.textViewGZ)));
	}

	@Test
	public void serviceGridTilesOpenTheirScreens() throws Exception {
		MainActivity main = main("13800000005", "101", "101");
		storePage(main, "康宁大药房");
		Fragment grid = null;
		// The grid fragment is a child of the store home fragment. If none is found, grid stays
		// null and the first click below fails.
		for (Fragment f : home(main, Fragmentshouye.class).getChildFragmentManager().getFragments()) {
			if (f instanceof Fragmentshouye_1) {
				grid = f;
			}
		}
		// tiles and screens are parallel arrays, so tile i must start screen i. Each screen is
		// then built from that intent to check that it sets up with it.
		int[] tiles = {R.id.hospital, R.id.store, R.id.yanglao, R.id.jianshen, R.id.tijian, R.id.peihu,
				R.id.jiankangshangcehng, R.id.yuezi};
		Class<?>[] screens = {HospitalActivity.class, DrugstoreActivity.class, PensionActivity.class,
				FitnessActivity.class, ExaminationActivity.class, PeihuActivity.class, JkshopActivity.class,
				MuYingActivity.class};
		for (int i = 0; i < tiles.length; i++) {
			Intent intent = click(grid.getView().findViewById(tiles[i]));
			assertEquals(screens[i].getName(), intent.getComponent().getClassName());
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup();
		}
	}

	@Test
	public void searchAStoreAndMakeItTheHomeStore() throws Exception {
		// Starting on the hospital home page of store 201 lets the test show that picking a result
		// switches the home store away from it.
		MainActivity main = main("13800000005", "201", "201");
		View page = home(main, Fragmentshouyehospital.class).getView();
		Intent intent = click(page.findViewById(R.id.shouye_search));
		SearchYaodianActivity search = Robolectric.buildActivity(SearchYaodianActivity.class, intent).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("康宁");
		search.findViewById(R.id.bt_search).performClick();
		// Jobs.next gives the YaodianActivity that the search screen started, built so that its
		// list can be read.
		final YaodianActivity results = Jobs.next(search, YaodianActivity.class);
		final ListView list = (ListView) results.findViewById(R.id.lv1);
		// The keyword matches exactly one store.
		Jobs.waitFor(() -> list.getAdapter().getCount() == 1);
		// Picking the row finishes both the results screen and the search screen and writes "101"
		// as the home store id. The main activity then reloads that store's page, which the last
		// line waits for.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(results.isFinishing());
		assertTrue(search.isFinishing());
		assertEquals("101", RuntimeEnvironment.getApplication().getSharedPreferences("gars", 0).getString("Id", ""));
		storePage(main, "康宁大药房");
	}
}
