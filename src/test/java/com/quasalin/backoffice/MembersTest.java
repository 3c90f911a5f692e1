/*
 * Tests the member side of a store against a stub server reset before each test: a member's card
 * with points, purchases and the store notice, and the owner's member list, member detail and
 * points entry. setUp also clears the static DianhuiActivity.memberList so no list is left from
 * another test. notice() opens the notice dialog and dismisses it again, while tab() and rows()
 * look into whichever member fragment of a given class is attached. Screens are reached through
 * DiseaseTest.tapAtHome or by building an activity directly after logging in with Jobs.loginAs.
 */
package com.quasalin.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xx.activity.DianhuiActivity;
import com.example.xx.activity.DianhuiDetailsActivity;
import com.example.xx.activity.InsertActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.RegisterActivity;
import com.example.xx.activity.YunhuiActivity;
import com.example.xx.fragment.Fragmentvip;
import com.example.xx.fragment.Fragmentvip_former;
import com.example.xx.fragment.Fragmentvip_new;
import com.quasalin.Jobs;
import com.quasalin.R;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Members at a store: a member's card and points, the owner's member management. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
		DianhuiActivity.memberList.clear();
	}

	/**
	 * Dismissing the dialog before returning lets a waitFor call this again and again until the
	 * loaded notice appears.
	 */
	static String notice(YunhuiActivity card) throws Exception {
		card.findViewById(R.id.relativeLayout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String text = ((TextView) dialog.findViewById(R.id.tv_notice)).getText().toString();
		dialog.dismiss();
		return text;
	}

	@Test
	public void memberSeesTheStoreNoticeHisPointsAndPurchases() throws Exception {
		Jobs.loginAs("13800000003", "3", "0", "101");
		final YunhuiActivity card = Jobs.next(DiseaseTest.tapAtHome(R.id.viewHY), YunhuiActivity.class);
		// The member starts with 35 points and two purchase rows.
		assertEquals("35", ((TextView) card.findViewById(R.id.textView_jf)).getText().toString());
		assertEquals("13800000003", ((TextView) card.findViewById(R.id.textView2)).getText().toString());
		ListView marks = (ListView) card.findViewById(R.id.listView_yh);
		assertEquals(2, marks.getAdapter().getCount());
		assertEquals("感冒清热颗粒", ((Map<?, ?>) marks.getAdapter().getItem(1)).get("product"));
		// Running queued jobs lets the list lay out its rows before getChildAt, which gives null
		// for a row not laid out.
		Jobs.pass(100);
		android.view.View row = marks.getChildAt(1);
		// The quantity column must lie wholly to the right of the price column.
		assertTrue(row.findViewById(R.id.textViewnum).getLeft() > row.findViewById(R.id.textViewprice).getRight());
		Jobs.waitFor(() -> notice(card).equals("康宁大药房会员日：每月8日全场9折。"));
	}

	@Test
	public void ownerLogsInFromTheMemberButtonAndAddsMarksToAMember() throws Exception {
		// Id 101 with phone and userType emptied leaves the app logged out at store 101, so the
		// member button opens the login screen with classkey vip.
		RuntimeEnvironment.getApplication().getSharedPreferences("gars", 0).edit().putString("Id", "101").commit();
		MainActivity.phone = "";
		MainActivity.userType = "";
		MainActivity.userId = "101";
		MainActivity main = DiseaseTest.tapAtHome(R.id.viewHY);
		RegisterActivity login = Jobs.next(main, RegisterActivity.class);
		assertEquals("vip", login.getIntent().getStringExtra("classkey"));
		// rb1 switches to the owner's form; the pass lets it show before its fields are filled.
		login.findViewById(R.id.rb1).performClick();
		Jobs.pass(100);
		((EditText) login.findViewById(R.id.dianzhu_et1)).setText("13800000001");
		((EditText) login.findViewById(R.id.dianzhu_et2)).setText("123456");
		login.findViewById(R.id.dianzhu_button1).performClick();

		final DianhuiActivity members = Jobs.next(login, DianhuiActivity.class);
		// The login ends with result code 4, after which the same member button opens the member
		// card instead of the login screen.
		assertEquals(4, shadowOf(login).getResultCode());
		main.findViewById(R.id.viewHY).performClick();
		assertEquals(YunhuiActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		final TextView all = (TextView) members.findViewById(R.id.rb1);
		// Counts of all, imported and registered members: 2, 1 and 1.
		Jobs.waitFor(() -> all.getText().toString().equals("会员 2"));
		assertEquals("导入会员 1", ((TextView) members.findViewById(R.id.rb2)).getText().toString());
		assertEquals("注册会员 1", ((TextView) members.findViewById(R.id.rb3)).getText().toString());

		ListView list = (ListView) members.findViewById(R.id.listView1);
		// The row is found by tel so the test does not rely on the list's order.
		int row = 0;
		while (!"13800000003".equals(((Map<?, ?>) list.getAdapter().getItem(row)).get("tel"))) {
			row++;
		}
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		DianhuiDetailsActivity details = Jobs.next(members, DianhuiDetailsActivity.class);
		assertEquals("35", ((TextView) details.findViewById(R.id.textView_dhjf)).getText().toString());
		assertEquals(2, ((ListView) details.findViewById(R.id.listView_dhxq)).getAdapter().getCount());

		details.findViewById(R.id.button1).performClick();
		InsertActivity insert = Jobs.next(details, InsertActivity.class);
		((EditText) insert.findViewById(R.id.et_product)).setText("维生素C片");
		((EditText) insert.findViewById(R.id.et_price)).setText("12.5");
		((EditText) insert.findViewById(R.id.et_num)).setText("2");
		((EditText) insert.findViewById(R.id.et_mark)).setText("25");
		// 25 marks are added to 35, giving the 60 shown, and the purchase list grows from 2 rows
		// to 3; the old detail screen is finished and a new one opened.
		insert.findViewById(R.id.bt_submit).performClick();
		DianhuiDetailsActivity again = Jobs.next(insert, DianhuiDetailsActivity.class);
		assertEquals(true, details.isFinishing());
		assertEquals("60", ((TextView) again.findViewById(R.id.textView_dhjf)).getText().toString());
		assertEquals(3, ((ListView) again.findViewById(R.id.listView_dhxq)).getAdapter().getCount());
	}

	/** A view of the member tab of the given kind. */
	static android.view.View tab(DianhuiActivity members, Class<?> kind, int id) {
		for (android.support.v4.app.Fragment f : members.getSupportFragmentManager().getFragments()) {
			if (kind.isInstance(f)) {
				return f.getView().findViewById(id);
			}
		}
		// Fails the test when no fragment of that class is attached.
		throw new AssertionError(kind + " not shown");
	}

	static int rows(DianhuiActivity members, Class<?> kind, int list) {
		return ((ListView) tab(members, kind, list)).getAdapter().getCount();
	}

	@Test
	public void memberTabsSplitImportedFromRegisteredSearchFiltersAndTheListIsKeptUntilRefreshed() throws Exception {
		Jobs.loginAs("13800000001", "1", "1", "101");
		ActivityController<DianhuiActivity> first = Robolectric.buildActivity(DianhuiActivity.class).setup();
		final DianhuiActivity members = first.get();
		Jobs.waitFor(() -> ((TextView) members.findViewById(R.id.rb1)).getText().toString().equals("会员 2"));
		// rb3 attaches both the former and new fragments, one member each; back on rb1, the search
		// text narrows the list to the single matching member.
		members.findViewById(R.id.rb3).performClick();
		Jobs.pass(100);
		assertEquals(1, rows(members, Fragmentvip_former.class, R.id.listView_former));
		assertEquals(1, rows(members, Fragmentvip_new.class, R.id.listView_new));
		members.findViewById(R.id.rb1).performClick();
		Jobs.pass(100);
		((EditText) tab(members, Fragmentvip.class, R.id.edit_search)).setText("赵");
		Jobs.pass(100);
		ListView found = (ListView) tab(members, Fragmentvip.class, R.id.listView1);
		assertEquals(1, found.getAdapter().getCount());
		assertEquals("13800000003", ((Map<?, ?>) found.getAdapter().getItem(0)).get("tel"));

		// Adding marks at the server for a tel not yet in the list makes a third member, which the
		// list only shows after a refresh.
		Jobs.server("http://www.pharmacy.example/app/api/api-insert-user-marks.php?tel=13800000002&drugstoreid=101&mark=5");
		first.pause().stop().destroy();
		// The rebuilt activity still shows 2 members though the first one was destroyed, so the
		// list was kept; two taps on imageView1 refresh it.
		DianhuiActivity again = Robolectric.buildActivity(DianhuiActivity.class).setup().get();
		Jobs.pass(100);
		final TextView all = (TextView) again.findViewById(R.id.rb1);
		assertEquals("会员 2", all.getText().toString());
		again.findViewById(R.id.imageView1).performClick();
		again.findViewById(R.id.imageView1).performClick();
		Jobs.waitFor(() -> all.getText().toString().equals("会员 3"));
		// the second refresh's reply adds no duplicates
		for (int i = 0; i < 10; i++) {
			// Ten rounds of about 100 ms each give the second reply time to arrive.
			Jobs.pass(100);
			Thread.sleep(100);
			assertEquals("会员 3", all.getText().toString());
		}
	}

	@Test
	public void marksTheServerRefusesLeaveTheMemberAsHeWas() throws Exception {
		Jobs.loginAs("13800000001", "1", "1", "101");
		// The detail screen is built straight from an intent carrying the member's tel.
		Intent member = new Intent().putExtra("tel", "13800000003");
		DianhuiDetailsActivity details = Robolectric.buildActivity(DianhuiDetailsActivity.class, member).setup().get();
		details.findViewById(R.id.button1).performClick();
		InsertActivity insert = Jobs.next(details, InsertActivity.class);
		((EditText) insert.findViewById(R.id.et_product)).setText("维生素C片");
		((EditText) insert.findViewById(R.id.et_mark)).setText("二十");
		insert.findViewById(R.id.bt_submit).performClick();
		// Marks that are not a number are refused with a toast; both screens stay open and the
		// server still lists the member's 2 marks.
		Jobs.waitFor(() -> "添加失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, insert.isFinishing());
		assertEquals(false, details.isFinishing());
		assertEquals(2, new org.json.JSONObject(Jobs.server("http://www.pharmacy.example/app/api/"
				+ "api-get-user-marks-list.php?tel=13800000003&drugstoreid=101")).getJSONArray("data").length());
	}
}
