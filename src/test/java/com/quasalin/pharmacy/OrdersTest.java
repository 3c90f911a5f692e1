/*
 * Robolectric tests for the order screens (DdActivity and DdxqActivity) against a server stub that
 * is reset before each test. Helpers log in as a customer or as a store owner and select a status
 * tab. They then wait until the tab's visible fragment lists the expected number of rows, and tap
 * a row to open its detail screen. After each confirm, finish or cancel, stata reads the bill's
 * status back from the server's per-status lists, so every action is checked on both the screen
 * and the server.
 */
package com.quasalin.pharmacy;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.xx.activity.DdActivity;
import com.example.xx.activity.DdxqActivity;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The orders list by status, and the order actions. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	@Before
	public void setUp() throws Exception {
		// Runs before every test so the status checks can assume bill "1" starts out awaiting
		// confirmation; otherwise an order confirmed in one test would show up confirmed in the
		// next.
		Jobs.resetServer();
	}

	/**
	 * The customer and owner logins differ only in their arguments; the tests expect the owner
	 * login to get the confirm button in the detail screen and the customer login to get cancel
	 * and finish instead.
	 */
	static void asUser() {
		Jobs.loginAs("13800000003", "3", "0", "101");
	}

	static void asOwner() {
		Jobs.loginAs("13800000001", "1", "1", "101");
	}

	/** The fragment of the tab shown now (the other tabs' fragments stay hidden). */
	static Fragment shown(DdActivity dd) {
		// The fragment manager's list can hold null slots, so they are skipped; the first visible
		// fragment wins, and null comes back while no tab fragment is shown yet.
		for (Fragment f : dd.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	static ListView shownList(DdActivity dd) {
		Fragment f = shown(dd);
		// Returning null until a fragment is visible lets callers poll this inside waitFor without
		// casting or dereferencing a missing fragment.
		return f == null ? null : (ListView) f.getView().findViewById(R.id.listView1);
	}

	static DdActivity orders(int tab, final int rows) throws Exception {
		final DdActivity dd = Robolectric.buildActivity(DdActivity.class).setup().get();
		((RadioButton) dd.findViewById(tab)).setChecked(true);
		// Commits the tab's fragment swap at once, so shownList sees the newly checked tab rather
		// than the previous one.
		dd.getSupportFragmentManager().executePendingTransactions();
		// Loading is asynchronous, so this waits for the list to exist and to hold exactly `rows`
		// entries; a different count keeps the wait going until it fails.
		Jobs.waitFor(() -> shownList(dd) != null && shownList(dd).getAdapter().getCount() == rows);
		return dd;
	}

	static String rowText(ListView lv, int row, int id) {
		// Builds the row from the adapter with no convertView, so the text can be read whether or
		// not the ListView has laid that child out.
		return ((TextView) lv.getAdapter().getView(row, null, lv).findViewById(id)).getText().toString();
	}

	/** Taps the order in row `row` of the tab (listing `rows` orders), which opens its detail. */
	static DdxqActivity open(int tab, int rows, int row) throws Exception {
		DdActivity dd = orders(tab, rows);
		ListView lv = shownList(dd);
		// Passes the row index as both position and id, the same as a real tap on that row.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		// Picks up the detail activity that the tap started from dd, so callers get a live
		// DdxqActivity to press buttons on.
		return Jobs.next(dd, DdxqActivity.class);
	}

	static String stata(String billId) throws Exception {
		JSONArray all = new JSONArray();
		// Scans the four status lists in turn, reading only page 0 of each, and returns the status
		// of the first row whose Id matches. For example, after the owner confirms bill "1" it
		// turns up in the stata=2 list, so the result is "2". It returns null when the bill is on
		// none of these first pages.
		for (int s = 1; s <= 4; s++) {
			JSONArray page = new JSONObject(Jobs.server("http://www.api-service.example/yijianbao/api/api-get-bills-list.php?drugstoreid=101&stata="
					+ s + "&page=0")).getJSONArray("data");
			for (int i = 0; i < page.length(); i++) {
				if (page.getJSONObject(i).getString("Id").equals(billId)) {
					return page.getJSONObject(i).getString("stata");
				}
			}
		}
		return null;
	}

	@Test
	public void ordersByStatusForUserAndOwner() throws Exception {
		asUser();
		DdActivity dd = orders(R.id.daiqueren, 1);
		assertEquals("待确认", ((TextView) dd.findViewById(R.id.daiqueren)).getText().toString());
		ListView lv = shownList(dd);
		assertEquals("康宁大药房", rowText(lv, 0, R.id.textView1));
		assertEquals("感冒清热颗粒", rowText(lv, 0, R.id.textView5));
		assertEquals("待店长确认", rowText(lv, 0, R.id.textView2));
		((RadioButton) dd.findViewById(R.id.yijiedan)).setChecked(true);
		dd.getSupportFragmentManager().executePendingTransactions();
		Jobs.waitFor(() -> shownList(dd).getAdapter().getCount() == 1);
		assertEquals("蒙脱石散", rowText(shownList(dd), 0, R.id.textView5));
		assertEquals("正在配送中", rowText(shownList(dd), 0, R.id.textView2));
		((RadioButton) dd.findViewById(R.id.yiwancheng)).setChecked(true);
		// The completed tab has no orders for this customer, so the app shows a toast instead of
		// rows; the wait is for that toast.
		Jobs.waitFor(() -> "暂时没有订单！".equals(ShadowToast.getTextOfLatestToast()));
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) shown(dd).getView().findViewById(R.id.swipeLayout);
		// Sets the spinner on first and then calls onRefresh directly, as a pull gesture would;
		// the test passes only once the fragment turns refreshing back off after the reload.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) shown(dd)).onRefresh();
		Jobs.waitFor(() -> !swipe.isRefreshing());

		// Switches the login in the middle of the test; the detail opened afterwards is built
		// under the owner's session.
		asOwner();
		DdxqActivity detail = open(R.id.daiqueren, 1, 0);
		assertEquals("1", ((TextView) detail.findViewById(R.id.textView13)).getText().toString());
		assertEquals("￥27.0", ((TextView) detail.findViewById(R.id.textView9)).getText().toString());
		assertEquals("北京市东城区东单北大街20号", ((TextView) detail.findViewById(R.id.textView16)).getText().toString());
		// Under the owner login the pending order offers the confirm button (button3) and hides
		// button1.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.button3).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.button1).getVisibility());
	}

	@Test
	public void ownerConfirmsThenUserFinishes() throws Exception {
		asOwner();
		final DdxqActivity confirm = open(R.id.daiqueren, 1, 0);
		confirm.findViewById(R.id.button3).performClick();
		// The button hides only after the server answers, so its disappearance is the signal to
		// check the toast and the server status.
		Jobs.waitFor(() -> confirm.findViewById(R.id.button3).getVisibility() == View.GONE);
		assertEquals("订单确认", ShadowToast.getTextOfLatestToast());
		assertEquals("2", stata("1"));

		asUser();
		// Once the order is confirmed, the accepted tab lists two orders, and bill "1" sits in row
		// 1.
		final DdxqActivity finish = open(R.id.yijiedan, 2, 1);
		assertEquals("1", ((TextView) finish.findViewById(R.id.textView13)).getText().toString());
		// An order that is already accepted no longer offers cancel (button2) to the customer.
		assertEquals(View.GONE, finish.findViewById(R.id.button2).getVisibility());
		finish.findViewById(R.id.button4).performClick();
		Jobs.waitFor(() -> finish.findViewById(R.id.button4).getVisibility() == View.GONE);
		assertEquals("订单完成", ShadowToast.getTextOfLatestToast());
		assertEquals("4", stata("1"));
	}

	@Test
	public void cancelNotifiesTheStoreAndStaleScreensGetTheServersState() throws Exception {
		// Registers a push device with the stub and binds its token to the owner's phone, so the
		// cancel notification can later be read back from the stub's message list.
		String token = new JSONObject(Jobs.server("http://stub-sdk.example/umeng/register?package=com.quasalin"))
				.getString("device_token");
		Jobs.server("http://www.api-service.example/yijianbao/api/api-set-user-token.php?tel=13800000001&token=" + token);
		asOwner();
		// The owner's detail screen is opened before the customer cancels, so it still shows the
		// order as pending.
		final DdxqActivity ownerView = open(R.id.daiqueren, 1, 0);
		asUser();
		final DdxqActivity cancel = open(R.id.daiqueren, 1, 0);
		cancel.findViewById(R.id.button2).performClick();
		Jobs.waitFor(() -> cancel.findViewById(R.id.button2).getVisibility() == View.GONE);
		assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
		assertEquals("3", stata("1"));
		final String messages = "http://stub-sdk.example/umeng/messages?device_token=" + token;
		Jobs.waitFor(() -> Jobs.server(messages).contains("用户取消了订单！"));

		// Confirming from that stale screen gets the server's cancelled answer as a toast, and the
		// status stays at "3".
		ownerView.findViewById(R.id.button3).performClick();
		Jobs.waitFor(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("3", stata("1"));

		// Two detail screens open on the same accepted order. The first finish succeeds; the
		// second tap gets the server's "already finished" reply instead of a second completion.
		final DdxqActivity first = open(R.id.yijiedan, 1, 0);
		DdxqActivity second = open(R.id.yijiedan, 1, 0);
		first.findViewById(R.id.button4).performClick();
		Jobs.waitFor(() -> "订单完成".equals(ShadowToast.getTextOfLatestToast()));
		second.findViewById(R.id.button4).performClick();
		Jobs.waitFor(() -> "订单已经完成".equals(ShadowToast.getTextOfLatestToast()));
	}
}
