/*
 * Drives the map screens reached from the store page and the Discover tab: the route to the store
 * and the hospitals near it, the nearby hospital list, picking a place, and choosing a city. Each
 * test starts from HomeTest's helpers and takes the intent that a click started. It then builds
 * the target screen with start, which first checks where the intent points. Rows are read through
 * row, which lets queued work run so the list is laid out before a child view is read. One test
 * moves the device far away through the stub.location system property.
 */
package com.quasalin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xx.activity.FujinActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.MapActivity;
import com.example.xx.activity.MapMainActivity;
import com.example.xx.activity.MapSearchActivity;
import com.example.xx.activity.MapfujinActivity;
import com.example.xx.fragment.FragmentFaxian;
import com.example.xx.sortlistview.CityActivity;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Route to the store and hospitals near it, nearby hospitals, picking a location, choosing a city. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
	}

	@After
	public void tearDown() {
		// Cleared after every test, so the far-off location set by one test does not move the
		// device for the next.
		System.clearProperty("stub.location");
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list's row at position, laid out as the user sees it. */
	static View row(ListView list, int position) {
		// Jobs.pass lets layout run first. getChildAt counts from the first visible row, so
		// position 5 with first visible row 0 is child 5, and a row scrolled off screen gives
		// null.
		Jobs.pass(100);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}

	static <T extends Activity> T start(Intent intent, Class<T> cls) {
		// Asserting the target first makes a click that opens a different screen fail here, before
		// that screen is built.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void routeToTheStoreAndHospitalsNearby() throws Exception {
		View page = HomeTest.storePage(HomeTest.main("13800000005", "101", "101"), "康宁大药房");
		final MapMainActivity map = start(HomeTest.click(page.findViewById(R.id.drugstore)), MapMainActivity.class);
		assertEquals("康宁大药房", text(map, R.id.textView1));
		assertEquals("北京市东城区东单北大街12号", text(map, R.id.textView3));
		// 1885 m from the device to the store, shown cut to tenths of a kilometre
		Jobs.waitFor(() -> text(map, R.id.textView2).equals("1.8公里"));
		// textView4 stays hidden on a route to the store.
		assertEquals(View.GONE, map.findViewById(R.id.textView4).getVisibility());

		// lastLocation is a private field read by reflection. Waiting for it puts the switch to
		// radio1 after a fix has been stored.
		Jobs.waitFor(() -> ReflectionHelpers.getField(map, "lastLocation") != null);
		map.findViewById(R.id.radio1).performClick();
		Jobs.waitFor(() -> map.findViewById(R.id.listView1) != null
				&& ((ListView) map.findViewById(R.id.listView1)).getAdapter() != null);
		ListView hospitals = (ListView) map.findViewById(R.id.listView1);
		// Three hospitals lie near the store, and the first row's distance is shown in whole
		// metres.
		assertEquals(3, hospitals.getAdapter().getCount());
		assertEquals("东城区社区卫生服务中心医院", rowText(hospitals, 0, R.id.textView1));
		assertTrue(rowText(hospitals, 0, R.id.textView3).matches("\\d+米"));
		// Row 2 starts a route whose extras give the hospital's name under "store" and its
		// latitude as a double.
		Intent route = HomeTest.click(row(hospitals, 2));
		assertEquals("北京东城医院", route.getStringExtra("store"));
		assertEquals(39.913, route.getDoubleExtra("x", 0), 1e-9);

		// Switching back to radio0 shows the store route's distance again.
		map.findViewById(R.id.radio0).performClick();
		Jobs.waitFor(() -> text(map, R.id.textView2).equals("1.8公里"));
	}

	@Test
	public void nearbyHospitalsAroundTheDevice() throws Exception {
		View page = HomeTest.storePage(HomeTest.main("13800000005", "101", "101"), "康宁大药房");
		final MapfujinActivity nearby = start(HomeTest.click(page.findViewById(R.id.hospital)), MapfujinActivity.class);
		final ListView list = (ListView) nearby.findViewById(R.id.listView1);
		// The adapter is set once the search has answered, and by then the progress bar is hidden.
		Jobs.waitFor(() -> list.getAdapter() != null);
		assertEquals(View.GONE, nearby.findViewById(R.id.progressBar1).getVisibility());
		assertEquals("西城区妇幼保健院", rowText(list, 1, R.id.textView1));
		assertEquals("府右街8号", rowText(list, 1, R.id.textView2));
		// Row 1 opens FujinActivity, which shows that hospital and then its own distance once
		// computed.
		final FujinActivity route = start(HomeTest.click(row(list, 1)), FujinActivity.class);
		assertEquals("西城区妇幼保健院", text(route, R.id.textView1));
		Jobs.waitFor(() -> text(route, R.id.textView3).equals("1.4公里"));
	}

	@Test
	public void noHospitalNearAFarAwayDevice() throws Exception {
		// The property is set before the activity is built, so the search runs around that far
		// location. There no hospital is found, wushuju is shown and the adapter is empty.
		System.setProperty("stub.location", "31.2304,121.4737");
		final MapfujinActivity nearby = Robolectric.buildActivity(MapfujinActivity.class).setup().get();
		Jobs.waitFor(() -> nearby.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, nearby.findViewById(R.id.wushuju).getVisibility());
		assertEquals(0, ((ListView) nearby.findViewById(R.id.listView1)).getAdapter().getCount());
	}

	@Test
	public void pickALocationAroundTheFixOrByKeyword() throws Exception {
		HomeTest.storePage(HomeTest.main("13800000005", "101", "101"), "康宁大药房");
		// Waits until MainActivity's static latitude and startCity are set, so MapActivity starts
		// with them in place.
		Jobs.waitFor(() -> MainActivity.latitude != null && "北京市".equals(MainActivity.startCity));
		Intent fromEditor = new Intent(RuntimeEnvironment.getApplication(), MapActivity.class);
		final MapActivity map = start(fromEditor, MapActivity.class);
		final ListView places = (ListView) map.findViewById(R.id.listview);
		// the fix moves the map, and each move searches again around its centre
		Jobs.waitFor(() -> ReflectionHelpers.getField(map, "lastLocation") != null);
		Jobs.waitFor(() -> places.getAdapter().getCount() == 3);
		assertEquals("东华门小区", rowText(places, 0, R.id.textView_locationinfo));
		// Picking a place sets RESULT_OK. The result carries the place's coordinates as strings
		// and an address made of city, district and name.
		places.performItemClick(row(places, 0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(map).getResultCode());
		Intent picked = shadowOf(map).getResultIntent();
		assertEquals("39.912", picked.getStringExtra("x"));
		assertEquals("116.399", picked.getStringExtra("y"));
		assertEquals("北京市东城区东华门小区", picked.getStringExtra("address"));

		// The same intent builds a second MapActivity, whose search button starts
		// MapSearchActivity. That started intent is kept so the result can be fed back against it.
		MapActivity again = start(fromEditor, MapActivity.class);
		again.findViewById(R.id.search).performClick();
		Intent searchIntent = shadowOf(again).getNextStartedActivity();
		MapSearchActivity search = start(searchIntent, MapSearchActivity.class);
		((EditText) search.findViewById(R.id.edit_search)).setText("长安");
		final ListView found = (ListView) search.findViewById(R.id.listview);
		Jobs.waitFor(() -> found.getAdapter().getCount() == 2);
		found.performItemClick(row(found, 1), 1, 1);
		Intent result = shadowOf(search).getResultIntent();
		assertEquals("北京市西城区西长安街小区", result.getStringExtra("address"));
		// Feeding the search result back makes the map finish and pass on the searched place's
		// coordinates as its own result.
		shadowOf(again).receiveResult(searchIntent, shadowOf(search).getResultCode(), result);
		assertTrue(again.isFinishing());
		assertEquals("39.9075", shadowOf(again).getResultIntent().getStringExtra("x"));
	}

	@Test
	public void chooseACityForDiscovery() throws Exception {
		MainActivity main = HomeTest.main("13800000005", "101", "101");
		HomeTest.storePage(main, "康宁大药房");
		main.findViewById(R.id.radio1).performClick();
		View discover = HomeTest.home(main, FragmentFaxian.class).getView();
		discover.findViewById(R.id.city).performClick();
		Intent pick = shadowOf(main).getNextStartedActivity();
		CityActivity cities = start(pick, CityActivity.class);
		ListView list = (ListView) cities.findViewById(R.id.listView1);
		// The catalog header shows on the first row of a letter group and is hidden on row 1,
		// which starts no new group.
		assertEquals("A", rowText(list, 0, R.id.catalog));
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.catalog).getVisibility());
		assertEquals("成都市", rowText(list, 5, R.id.title));
		// Picking a city finishes the list and sets MainActivity.startCity. The label on Discover
		// changes only after the result is delivered back to main.
		list.performItemClick(row(list, 5), 5, 5);
		assertTrue(cities.isFinishing());
		assertEquals("成都市", MainActivity.startCity);
		shadowOf(main).receiveResult(pick, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("成都市", ((TextView) discover.findViewById(R.id.city)).getText().toString());
		// a filter reloads around the chosen city: Beijing's stores are then some 1500 km away
		final ListView places = (ListView) discover.findViewById(R.id.listView1);
		((android.widget.Spinner) places.findViewById(R.id.sp0)).setSelection(1, false);
		// getItem counts header views, so the first data row sits at getHeaderViewsCount. Its
		// "distance" must read as a four-digit number of km with one decimal.
		Jobs.waitFor(() -> places.getAdapter().getCount() > places.getHeaderViewsCount() && ((java.util.Map<?, ?>) places
				.getAdapter().getItem(places.getHeaderViewsCount())).get("distance").toString().matches("1\\d{3}\\.\\dkm"));
	}
}
