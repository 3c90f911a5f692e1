/*
 * Robolectric tests for the Discover tab, a hospital's page, its booking form and the
 * all-hospitals list, run against a reset server stub under a customer login. The PlaceSteps
 * helpers wait for row counts or texts, read a row's fields by key, tap rows and check which
 * activity a tap started. Filters are changed through spinners, and results are judged both by
 * rows and by toasts, so toasts are reset where an older one could satisfy a wait. Follow and
 * booking actions are checked again by reading the server's own lists afterwards.
 */
package com.quasalin.places;

import static com.quasalin.places.PlaceSteps.row;
import static com.quasalin.places.PlaceSteps.started;
import static com.quasalin.places.PlaceSteps.tapRow;
import static com.quasalin.places.PlaceSteps.waitRows;
import static com.quasalin.places.PlaceSteps.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.xx.activity.GuahaoActivity;
import com.example.xx.activity.HospitalActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.SearchHospital2Activity;
import com.example.xx.activity.YuyueActivity;
import com.example.xx.fragment.FragmentFaxian;
import com.quasalin.JiashenActivity;
import com.quasalin.Jobs;
import com.quasalin.R;
import com.quasalin.YiyuanActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Discover, the hospital page, its booking entry and all hospitals. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
		Jobs.loginAs("13800000003", "3", "0", "465");
	}

	@Test
	public void discoverListsNearbyPlacesByTypeAndRangeAndOpensTheirPages() throws Exception {
		// Clearing the static latitude first means the wait below proves that this MainActivity
		// obtained a position, not an earlier test.
		MainActivity.latitude = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.waitFor(() -> MainActivity.latitude != null);
		main.findViewById(R.id.radio1).performClick();
		// Lets posted work run after the tab click so the Discover fragment exists before the
		// fragments are searched.
		Jobs.pass(0);
		ListView list = null;
		FragmentFaxian discover = null;
		// Finds the Discover fragment among all attached fragments; if several matched, the last
		// one would be used.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragmentFaxian) {
				discover = (FragmentFaxian) f;
				list = (ListView) f.getView().findViewById(R.id.listView1);
			}
		}
		final ListView places = list;
		waitRows(places, 2);
		assertEquals("西城区妇幼保健院", row(places, 0).get("name"));
		assertEquals("北京东城医院", row(places, 1).get("name"));
		tapRow(places, 1);
		assertEquals("201", started(YiyuanActivity.class).getStringExtra("id"));

		((Spinner) places.findViewById(R.id.sp0)).setSelection(3, false);
		Jobs.waitFor(() -> places.getAdapter().getCount() == 3 && "活力健身中心".equals(row(places, 0).get("name")));
		// a pull to refresh clears the rows: the list is told at once, before the answer comes
		discover.onRefresh();
		// Right after onRefresh only header views remain, which proves the rows were cleared
		// without waiting for the reply.
		assertEquals(places.getHeaderViewsCount(), places.getCount());
		Jobs.waitFor(() -> places.getAdapter().getCount() == 3);
		tapRow(places, 0);
		assertEquals("6", started(JiashenActivity.class).getStringExtra("id"));

		// Resets toasts so the "no record" wait below cannot be satisfied by a toast shown earlier
		// in the test.
		ShadowToast.reset();
		((Spinner) places.findViewById(R.id.sp1)).setSelection(1, false);
		Jobs.waitFor(() -> "无记录".equals(ShadowToast.getTextOfLatestToast()));
		waitRows(places, 0);
	}

	@Test
	public void hospitalPageShowsTheServersDetailsAndFollows() throws Exception {
		YiyuanActivity page = Robolectric.buildActivity(YiyuanActivity.class,
				new Intent().putExtra("id", "202")).setup().get();
		waitText(page, R.id.textView12, "西城区妇幼保健院");
		assertEquals("北京市西城区府右街8号", ((TextView) page.findViewById(R.id.textView2)).getText().toString());
		WebView note = (WebView) page.findViewById(R.id.webView1);
		// The note web view loads a page whose URL carries the hospital id and the note part.
		assertTrue(shadowOf(note).getLastLoadedUrl().endsWith("hospital.php?id=202&part=note"));
		page.findViewById(R.id.Rzhuanchang).performClick();
		assertTrue(started(GuahaoActivity.class).getStringExtra("url").endsWith("id=202&part=speciality"));

		page.findViewById(R.id.textViewGZ).performClick();
		Jobs.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the server's followed list for this user to confirm the follow was stored, not
		// just toasted.
		assertTrue(Jobs.server("http://www.api-service.example/yijianbao/api/api-get-concern-drugstores.php?tel=13800000003")
				.contains("\"Id\":\"202\""));
		// Following a second time gets the server's "already followed" toast.
		page.findViewById(R.id.textViewGZ).performClick();
		Jobs.waitFor(() -> "您已关注过该门店".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void followIsRefusedToOwnersAndForTheBoundStore() throws Exception {
		// An owner login is refused locally: the toast is there right after the click, with no
		// wait.
		Jobs.loginAs("13800000001", "1", "1", "101");
		YiyuanActivity page = Robolectric.buildActivity(YiyuanActivity.class,
				new Intent().putExtra("id", "201")).setup().get();
		page.findViewById(R.id.textViewGZ).performClick();
		assertEquals("店主不能关注！", ShadowToast.getTextOfLatestToast());

		// The last login argument equals the page's id here, which is the bound-store case, and it
		// is also refused at once.
		Jobs.loginAs("13800000003", "3", "0", "201");
		page = Robolectric.buildActivity(YiyuanActivity.class, new Intent().putExtra("id", "201")).setup().get();
		page.findViewById(R.id.textViewGZ).performClick();
		assertEquals("该药店已经添加关注！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hospitalBookingEntryOpensTheBookingFormThatSendsTheOrder() throws Exception {
		YiyuanActivity page = Robolectric.buildActivity(YiyuanActivity.class,
				new Intent().putExtra("id", "201")).setup().get();
		page.findViewById(R.id.Rguahao).performClick();
		YuyueActivity form = Jobs.next(page, YuyueActivity.class);
		form.findViewById(R.id.edit_search).performClick();
		// The booking form starts hospital search for a result. The picker is built separately
		// from that intent, and its result intent is handed back through receiveResult.
		Intent search = shadowOf(form).getNextStartedActivityForResult().intent;
		SearchHospital2Activity pick = Robolectric.buildActivity(SearchHospital2Activity.class, search).setup().get();
		ListView hospitals = (ListView) pick.findViewById(R.id.listView1);
		waitRows(hospitals, 2);
		Jobs.tapItem(hospitals, 1);
		shadowOf(form).receiveResult(search, Activity.RESULT_OK, shadowOf(pick).getResultIntent());
		((EditText) form.findViewById(R.id.editText1)).setText("赵大爷");
		((EditText) form.findViewById(R.id.editText4)).setText("13800000003");
		((EditText) form.findViewById(R.id.et_department)).setText("心内科");
		form.findViewById(R.id.button1).performClick();
		Jobs.waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// Reads the escort orders for this user from the server to confirm that the submitted
		// department and name arrived.
		String orders = Jobs.server("http://www.service.example/app/api/api-get-escortorder-bytel.php?userid=3&ordertype=ec&phoneNumber=13800000003");
		assertTrue(orders, orders.contains("心内科") && orders.contains("赵大爷"));
	}

	@Test
	public void allHospitalsNearTheDeviceWithinTheChosenRange() throws Exception {
		HospitalActivity list = Robolectric.buildActivity(HospitalActivity.class).setup().get();
		final ListView hospitals = (ListView) list.findViewById(R.id.listView1);
		waitRows(hospitals, 2);
		// Distances are shown rounded to one decimal with a km suffix.
		assertEquals("1.4km", row(hospitals, 0).get("distance"));
		tapRow(hospitals, 0);
		assertEquals("202", started(YiyuanActivity.class).getStringExtra("id"));
		((Spinner) list.findViewById(R.id.sp1)).setSelection(1, false);
		Jobs.waitFor(() -> "无记录".equals(ShadowToast.getTextOfLatestToast()));
		waitRows(hospitals, 0);
	}
}
