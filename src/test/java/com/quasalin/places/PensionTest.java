/*
 * Robolectric tests for the pension-home screens, each logging in against a reset server and then
 * clicking through activities, taking the next one from Jobs.next or, where only the launch
 * matters, checking the intent with PlaceSteps.started. The nearby list is narrowed by the type
 * spinner and searched by name. The home page leads to a detail screen with a call button and
 * picture tabs, an online-visit list whose rows carry their own photo strip, and a news list.
 * home() opens home 801 and waits for its address, so later label taps find a loaded page.
 */
package com.quasalin.places;

import static com.quasalin.places.PlaceSteps.row;
import static com.quasalin.places.PlaceSteps.started;
import static com.quasalin.places.PlaceSteps.tap;
import static com.quasalin.places.PlaceSteps.tapRow;
import static com.quasalin.places.PlaceSteps.waitRows;
import static com.quasalin.places.PlaceSteps.waitText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.xx.activity.LargeActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.SearchhospitalActivity;
import com.quasalin.Jobs;
import com.quasalin.PensionActivity;
import com.quasalin.PensionDetailsActivity;
import com.quasalin.PensionHomeActivity;
import com.quasalin.R;
import com.quasalin.XinWenActivity;
import com.quasalin.XinWenDongTaiActivity;
import com.quasalin.ZaiXianActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Pension homes: nearby with filters and search, detail, online visits, news. */
@RunWith(RobolectricTestRunner.class)
public class PensionTest {
	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
		Jobs.loginAs("13800000003", "3", "0", "465");
	}

	static PensionHomeActivity home() throws Exception {
		PensionHomeActivity home = Robolectric.buildActivity(PensionHomeActivity.class,
				new Intent().putExtra("id", "801").putExtra("name", "福寿养老院")).setup().get();
		waitText(home, R.id.tv_address, "北京市东城区北池子大街20号");
		return home;
	}

	@Test
	public void pensionHomesNearbyByTypeAndSearchByName() throws Exception {
		PensionActivity map = Robolectric.buildActivity(PensionActivity.class).setup().get();
		final ListView homes = (ListView) map.findViewById(R.id.listView1);
		waitRows(homes, 2);
		// row() offsets by the header count, so index 0 is the first data row; before any filter
		// there are two homes, with this one first.
		assertEquals("夕阳红老年公寓", row(homes, 0).get("name"));
		((Spinner) map.findViewById(R.id.sp1)).setSelection(1, false);
		// Picking spinner item 1 makes the list fetch again, so the test waits for the new count
		// instead of asserting at once. getCount here includes any header views, so reaching 1
		// means one item in all.
		Jobs.waitFor(() -> homes.getAdapter().getCount() == 1);
		assertEquals("福寿养老院", row(homes, 0).get("name"));
		tapRow(homes, 0);
		// started() takes the next started intent and checks its class; the home activity itself
		// is never built here, only the id and name extras it would receive are compared.
		Intent home = started(PensionHomeActivity.class);
		assertEquals("801", home.getStringExtra("id"));
		assertEquals("福寿养老院", home.getStringExtra("name"));

		map.findViewById(R.id.search).performClick();
		SearchhospitalActivity search = Jobs.next(map, SearchhospitalActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("夕阳");
		search.findViewById(R.id.bt_search).performClick();
		ListView found = (ListView) search.findViewById(R.id.listView1);
		waitRows(found, 1);
		tapRow(found, 0);
		// The name search finds only home 802, so tapping its single row must launch the home page
		// with that id.
		assertEquals("802", started(PensionHomeActivity.class).getStringExtra("id"));
		((EditText) search.findViewById(R.id.et_search)).setText("敬老院");
		search.findViewById(R.id.bt_search).performClick();
		// A search with no match shows a toast; the test then also waits for the result list to
		// empty, so that the earlier hit is not left on screen.
		Jobs.waitFor(() -> "无记录".equals(ShadowToast.getTextOfLatestToast()));
		waitRows(found, 0);
	}

	@Test
	public void pensionHomeDetailShowsThePlaceAndItsPictures() throws Exception {
		PensionHomeActivity home = home();
		tap(home, "养老院详情");
		PensionDetailsActivity detail = Jobs.next(home, PensionDetailsActivity.class);
		assertEquals("福寿养老院", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("北京市东城区北池子大街20号", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
		detail.findViewById(R.id.iv_phone).performClick();
		// The phone view launches an intent whose data is a tel: URI built from the home's number.
		assertEquals("tel:010-65130801", Jobs.nextStarted().getDataString());
		detail.findViewById(R.id.radio1).performClick();
		Jobs.pass(0);
		// After radio1 is clicked the grid is looked up in the view of fragment index 1, so the
		// test depends on the order in which the fragment manager lists the detail's fragments.
		GridView software = (GridView) detail.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.gridView1);
		assertEquals(5, software.getAdapter().getCount());
		Jobs.tapItem(software, 4);
		LargeActivity large = Jobs.next(detail, LargeActivity.class);
		// LargeActivity receives the whole array of drawable ids plus the tapped position, so
		// after tapping item 4 the fifth entry of img must be ruanjian5 and position must be 4.
		assertEquals(R.drawable.ruanjian5, large.getIntent().getIntArrayExtra("img")[4]);
		assertEquals(4, large.getIntent().getIntExtra("position", 0));
	}

	@Test
	public void onlineVisitsListTheRecordsWithTheirOwnPhotos() throws Exception {
		PensionHomeActivity home = home();
		// userType is a static field, so it is set before the tap that opens ZaiXianActivity; with
		// "1" the test expects imageButton1 to be hidden.
		MainActivity.userType = "1";
		tap(home, "在线探视");
		ZaiXianActivity visits = Jobs.next(home, ZaiXianActivity.class);
		assertEquals(View.GONE, visits.findViewById(R.id.imageButton1).getVisibility());
		final ListView list = (ListView) visits.findViewById(R.id.listView1);
		waitRows(list, 2);
		// Each row is built fresh through getView; the first record carries one photo and the
		// second carries none, which the two child counts below check.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("老人今天参加了书法活动。", ((TextView) first.findViewById(R.id.tv_content)).getText().toString());
		assertEquals(1, photos(first).getChildCount());
		assertEquals(0, photos(list.getAdapter().getView(1, null, list)).getChildCount());
		// Clicking a photo opens LargeActivity with the record's image URLs as a string array,
		// unlike the detail grid, which passes drawable ids.
		photos(first).getChildAt(0).performClick();
		LargeActivity large = Jobs.next(visits, LargeActivity.class);
		assertArrayEquals(new String[] {"http://media.example/app/img/photo.png"}, large.getIntent().getStringArrayExtra("img"));
	}

	/**
	 * A HorizontalScrollView holds a single direct child, which here is the ViewGroup with one
	 * view per photo; the cast fails if that child is not a ViewGroup.
	 */
	static ViewGroup photos(View row) {
		return (ViewGroup) ((HorizontalScrollView) row.findViewById(R.id.id_horizontalScrollView)).getChildAt(0);
	}

	@Test
	public void pensionNewsOpensTheArticle() throws Exception {
		PensionHomeActivity home = home();
		tap(home, "养老资讯");
		XinWenActivity news = Jobs.next(home, XinWenActivity.class);
		ListView list = (ListView) news.findViewById(R.id.listView1);
		assertEquals(5, list.getAdapter().getCount());
		Jobs.tapItem(list, 2);
		XinWenDongTaiActivity article = Jobs.next(news, XinWenDongTaiActivity.class);
		// Item 2 is the third entry; its article is opened with a drawable id in the img extra,
		// checked along with the opening words of the text.
		assertEquals(R.drawable.xinwen4, article.getIntent().getIntExtra("img", 0));
		assertTrue(((TextView) article.findViewById(R.id.textView1)).getText().toString().startsWith("2016年8月16日，广外老年公寓"));
	}
}
