/*
 * Robolectric tests for the nearby-pharmacy list, a store's drug catalogue and the health-goods
 * shop, all run against a server stub that is reset before each test under a customer login. The
 * nearby list is checked by the order of its row names as spinner filters change, by paging with a
 * pull-up gesture, and by searching and opening a store. The catalogue and the shop are reached
 * through a store's home page, so each test waits for that page to load before tapping on into it.
 * Started activities are either taken over through Jobs.next or only inspected as intents.
 */
package com.quasalin.pharmacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.xx.activity.DrugstoreActivity;
import com.example.xx.activity.HealthGoodDetailsActivity;
import com.example.xx.activity.HealthShopActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.MedicationsActivity;
import com.example.xx.activity.SearchDrugstoreActivity;
import com.example.xx.activity.SearchYaoNameActivity;
import com.quasalin.DrugstoreHospitalDetailsActivity;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Nearby pharmacies, a store's drug catalogue, the health-goods shop. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
		// The last login argument ties this customer to store "465", which is the store opened in
		// the health-shop test.
		Jobs.loginAs("13800000003", "3", "0", "465");
	}

	/** The texts of view id in each row of the list (headers included when they hold that view). */
	static List<String> rows(ListView lv, int id) {
		// Walks every adapter position, headers included, and builds each row afresh. Rows without
		// the requested view are skipped, so a header without textView1 adds nothing to the list.
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView t = (TextView) row.findViewById(id);
			if (t != null) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	static void waitRows(final ListView lv, final String expected) throws Exception {
		try {
			// Polls until the joined row texts match exactly. If waitFor gives up with an
			// AssertionError, the assertEquals reports the actual rows instead of a bare timeout.
			Jobs.waitFor(() -> rows(lv, R.id.textView1).toString().equals(expected));
		} catch (AssertionError e) {
			assertEquals(expected, rows(lv, R.id.textView1).toString());
		}
	}

	static void pullUp(View v) {
		// All three events share one timestamp; the finger goes down at y=400 and lifts at y=300,
		// a 100-pixel upward drag that the swipe layout takes as a request for the next page.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 300, 0));
	}

	static <T extends Activity> T search(Activity from, Class<T> cls, String text) throws Exception {
		// The caller must already have tapped the search entry: this takes over the activity that
		// tap started, fills et_search and presses bt_search.
		T s = Jobs.next(from, cls);
		((EditText) s.findViewById(R.id.et_search)).setText(text);
		s.findViewById(R.id.bt_search).performClick();
		return s;
	}

	@Test
	public void nearbyPharmaciesFilterPageAndSearch() throws Exception {
		DrugstoreActivity a = Robolectric.buildActivity(DrugstoreActivity.class).setup().get();
		final ListView lv = (ListView) a.findViewById(R.id.listView1);
		// nearest first from the device's position (Tiananmen)
		waitRows(lv, "[示例药房, 金象大药房(前门店), 康宁大药房, 百姓平价药店]");
		((Spinner) a.findViewById(R.id.sp1)).setSelection(1, false);
		// Spinner index 1 on sp1 narrows the four stores to two, and the distance order is kept.
		waitRows(lv, "[示例药房, 金象大药房(前门店)]");
		((Spinner) a.findViewById(R.id.sp2)).setSelection(1, false);
		// The sp2 filter combines with sp1, leaving a single store.
		waitRows(lv, "[示例药房]");
		((Spinner) a.findViewById(R.id.sp1)).setSelection(0, false);
		// Setting sp1 back to index 0 while sp2 stays at index 1 gives a set that differs from
		// both earlier ones.
		waitRows(lv, "[示例药房, 康宁大药房]");

		// pulling up past the end asks for page 2, which is empty: the rows stay as they are
		Jobs.pass(100);
		pullUp(a.findViewById(R.id.swipeLayout));
		// The loading footer is added straight away when the gesture asks for page 2. It is
		// removed once the empty answer arrives, and the existing rows are left untouched.
		assertEquals(1, lv.getFooterViewsCount());
		Jobs.waitFor(() -> lv.getFooterViewsCount() == 0);
		assertEquals("[示例药房, 康宁大药房]", rows(lv, R.id.textView1).toString());

		a.findViewById(R.id.search).performClick();
		SearchDrugstoreActivity s = search(a, SearchDrugstoreActivity.class, "康宁");
		final ListView found = (ListView) s.findViewById(R.id.listView1);
		Jobs.waitFor(() -> found.getAdapter().getCount() == 1);
		// Clicks the row view itself instead of using performItemClick, because the search result
		// row carries its own click handler.
		found.getAdapter().getView(0, null, found).performClick();
		// Only inspects the intent; the store page is not launched, and its id and name extras are
		// checked instead.
		Intent store = shadowOf(s).getNextStartedActivity();
		assertEquals(DrugstoreHospitalDetailsActivity.class.getName(), store.getComponent().getClassName());
		assertEquals("101", store.getStringExtra("id"));
		assertEquals("康宁大药房", store.getStringExtra("name"));
	}

	/** The home page of store 101, as a nearby-list row opens it, then its 用药指导 button. */
	static MedicationsActivity catalogue(String id, String name) throws Exception {
		Intent in = new Intent().putExtra("id", id).putExtra("name", name);
		final DrugstoreHospitalDetailsActivity h2 = Robolectric
				.buildActivity(DrugstoreHospitalDetailsActivity.class, in).setup().get();
		// The identification button gets its listener only after the store page has loaded, so
		// waiting for it avoids tapping a button that does nothing yet.
		Jobs.waitFor(() -> h2.findViewById(R.id.identification).hasOnClickListeners());
		h2.findViewById(R.id.identification).performClick();
		return Jobs.next(h2, MedicationsActivity.class);
	}

	@Test
	public void storeCatalogueWithCategoriesSearchAndDeliveryNote() throws Exception {
		MedicationsActivity m = catalogue("101", "康宁大药房");
		final ListView lv = (ListView) m.findViewById(R.id.listView1);
		// The catalogue has five adapter entries, but only the first four names are compared.
		Jobs.waitFor(() -> lv.getAdapter().getCount() == 5);
		Jobs.tapItem(lv, 0);
		// Tapping row 0 starts no activity.
		assertEquals(null, shadowOf(m).getNextStartedActivity());
		assertEquals("[感冒清热颗粒, 板蓝根颗粒, 蒙脱石散, 复方甘草片]", rows(lv, R.id.textView1).subList(0, 4).toString());
		assertEquals("(医保定点，中药饮片齐全)", ((TextView) m.findViewById(R.id.textView_note)).getText().toString());

		// view5 is a category chip that opens a search screen filtered to one drug.
		m.findViewById(R.id.view5).performClick();
		SearchYaoNameActivity chip = Jobs.next(m, SearchYaoNameActivity.class);
		final ListView byDisease = (ListView) chip.findViewById(R.id.listView1);
		Jobs.waitFor(() -> byDisease.getAdapter().getCount() == 1);
		assertEquals("[蒙脱石散]", rows(byDisease, R.id.textView1).toString());

		m.findViewById(R.id.edit_search).performClick();
		SearchYaoNameActivity s = search(m, SearchYaoNameActivity.class, "板蓝根");
		final ListView byName = (ListView) s.findViewById(R.id.listView1);
		Jobs.waitFor(() -> byName.getAdapter().getCount() == 1);
		assertEquals("[板蓝根颗粒]", rows(byName, R.id.textView1).toString());

		((EditText) s.findViewById(R.id.et_search)).setText("阿司匹林");
		s.findViewById(R.id.bt_search).performClick();
		Jobs.waitFor(() -> byName.getAdapter().getCount() == 0);
		assertEquals("无记录", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void healthShopAndAGoodsDetail() throws Exception {
		// userId is static state on MainActivity and is set before the store page is built; it
		// stays set for later tests in the same process.
		MainActivity.userId = "101";
		Intent in = new Intent().putExtra("id", "465").putExtra("name", "示例药房");
		final DrugstoreHospitalDetailsActivity h2 = Robolectric
				.buildActivity(DrugstoreHospitalDetailsActivity.class, in).setup().get();
		Jobs.waitFor(() -> h2.findViewById(R.id.ViewJK).hasOnClickListeners());
		h2.findViewById(R.id.ViewJK).performClick();
		HealthShopActivity shop = Jobs.next(h2, HealthShopActivity.class);
		final GridView grid = (GridView) shop.findViewById(R.id.gridView1);
		Jobs.waitFor(() -> grid.getAdapter().getCount() == 3);
		// Builds the third grid cell from the adapter, so its name can be checked and then passed
		// to performItemClick.
		View good = grid.getAdapter().getView(2, null, grid);
		assertEquals("电子血压计", ((TextView) good.findViewById(R.id.textView1)).getText().toString());
		grid.performItemClick(good, 2, 2);
		final HealthGoodDetailsActivity d = Jobs.next(shop, HealthGoodDetailsActivity.class);
		assertEquals("会员8折", ((TextView) d.findViewById(R.id.textView3)).getText().toString());
		assertEquals("上臂式全自动电子血压计，一键测量。", ((TextView) d.findViewById(R.id.textView5)).getText().toString());
		final ImageView picture = (ImageView) d.findViewById(R.id.imageView1);
		// The goods picture loads asynchronously; waiting for a drawable shows the image request
		// was answered.
		Jobs.waitFor(() -> picture.getDrawable() != null);
		d.findViewById(R.id.text_phone).performClick();
		// The phone text starts a dial intent whose data is a tel: URI built from the store's
		// number.
		assertEquals("tel:010-65001465", shadowOf(d).getNextStartedActivity().getDataString());
	}
}
