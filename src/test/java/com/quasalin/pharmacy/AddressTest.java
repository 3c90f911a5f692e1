/*
 * Tests delivery addresses under Robolectric, with user 13800000003 logged in and MainActivity's
 * position preset. ShouhuoAddressActivity opens BianjiShouhuoAddressActivity to add, edit or
 * delete an address, and the editor's region comes from MapActivity's result. Server state is
 * checked through addresses(). The checkout test reuses CartTest.checkoutIntent and the same list
 * in pick mode.
 */
package com.quasalin.pharmacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xx.activity.BianjiShouhuoAddressActivity;
import com.example.xx.activity.DdjsActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.MapActivity;
import com.example.xx.activity.ShouhuoAddressActivity;
import com.example.xx.entity.StoreLocation;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses, and the address rules of the checkout. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
	static final String ADDRESSES = "http://www.orders.example/api/api-get-user-address.php?tel=";

	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
		Jobs.loginAs("13800000003", "3", "0", "101");
		// the position MainActivity keeps from its location fix, where the map picker starts
		MainActivity.latitude = "39.9087";
		MainActivity.longitude = "116.3975";
	}

	static JSONArray addresses(String tel) throws Exception {
		// Returns the data array of the address endpoint's reply for the phone number, in server
		// order.
		return new JSONObject(Jobs.server(ADDRESSES + tel)).getJSONArray("data");
	}

	static void waitRows(final ListView lv, final int n) throws Exception {
		// Polls because the adapter fills after an asynchronous load.
		Jobs.waitFor(() -> lv.getAdapter().getCount() == n);
	}

	@Test
	public void addEditAndDeleteAddresses() throws Exception {
		// Me tab 收货地址
		ActivityController<ShouhuoAddressActivity> ctl = Robolectric.buildActivity(ShouhuoAddressActivity.class,
				new Intent().putExtra("panduan", false)).setup();
		ShouhuoAddressActivity list = ctl.get();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		waitRows(lv, 1);

		list.findViewById(R.id.bt_add).performClick();
		BianjiShouhuoAddressActivity add = Jobs.next(list, BianjiShouhuoAddressActivity.class);
		Jobs.type(add, R.id.editText_ShouhuoAddressBianji_name, "赵用户");
		Jobs.type(add, R.id.editView_ShouhuoAddressBianji_telephone, "13900000009");
		Jobs.type(add, R.id.editView_ShouhuoAddressBianji_detailAddress, "3单元201");
		add.findViewById(R.id.button_ShouhuoAddressBianji_save).performClick();
		// Saving without a picked region is refused with this prompt, so the region row must be
		// used first.
		assertEquals("重新选择地址", ShadowToast.getTextOfLatestToast());

		add.findViewById(R.id.relativeLayout_ShouhuoAddressBianji_diqu).performClick();
		// The request is peeked rather than taken, leaving it for Jobs.next and keeping it to hand
		// back to receiveResult.
		Intent pick = shadowOf(add).peekNextStartedActivityForResult().intent;
		MapActivity map = Jobs.next(add, MapActivity.class);
		final ListView pois = (ListView) map.findViewById(R.id.listview);
		Jobs.waitFor(() -> pois.getAdapter().getCount() > 0);
		int i = 0;
		// Scans the rows for 东华门小区; if none matches, the loop runs past the adapter's end and the
		// test fails there.
		while (!((TextView) pois.getAdapter().getView(i, null, pois).findViewById(R.id.textView_locationinfo))
				.getText().toString().equals("东华门小区")) {
			i++;
		}
		pois.performItemClick(null, i, i);
		assertTrue(map.isFinishing());
		// The map's result code and intent are delivered to add by hand, because the finished map
		// activity does not hand its result to add on its own.
		shadowOf(add).receiveResult(pick, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		assertEquals("北京市东城区东华门小区", ((TextView) add.findViewById(R.id.textView_ShouhuoAddressBianji_diqu)).getText().toString());
		add.findViewById(R.id.button_ShouhuoAddressBianji_save).performClick();
		Jobs.waitFor(() -> add.isFinishing());
		assertEquals("编辑成功", ShadowToast.getTextOfLatestToast());
		JSONObject added = addresses("13800000003").getJSONObject(1);
		// The saved address is the region text, a space, then the detail typed earlier; x holds
		// 39.912 from the picked place.
		assertEquals("北京市东城区东华门小区 3单元201", added.getString("address"));
		assertEquals("13900000009", added.getString("phone"));
		assertEquals(39.912, Double.parseDouble(added.getString("x")), 1e-6);

		ctl.pause().resume();
		// the reload, which gives the new row its Id
		Jobs.waitFor(() -> lv.getAdapter().getCount() == 2 && !((StoreLocation) lv.getAdapter().getItem(1)).getId().isEmpty());
		// Row 0 is the address the user already had, also named 赵用户. Renaming it and ticking the
		// default box makes the server's first entry read 赵女士.
		Jobs.tapItem(lv, 0);
		BianjiShouhuoAddressActivity edit = Jobs.next(list, BianjiShouhuoAddressActivity.class);
		assertEquals("赵用户", ((EditText) edit.findViewById(R.id.editText_ShouhuoAddressBianji_name)).getText().toString());
		Jobs.type(edit, R.id.editText_ShouhuoAddressBianji_name, "赵女士");
		((android.widget.CheckBox) edit.findViewById(R.id.checkBox_ShouhuoAddressBianji_moren)).setChecked(true);
		edit.findViewById(R.id.button_ShouhuoAddressBianji_save).performClick();
		Jobs.waitFor(() -> edit.isFinishing());
		assertEquals("赵女士", addresses("13800000003").getJSONObject(0).getString("cname"));

		// Row 1 is the address added above; deleting it leaves one row both in the list and on the
		// server.
		Jobs.tapItem(lv, 1);
		BianjiShouhuoAddressActivity delete = Jobs.next(list, BianjiShouhuoAddressActivity.class);
		delete.findViewById(R.id.textView_ShouhuoAddressBianji_delete).performClick();
		Jobs.waitFor(() -> delete.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(1, addresses("13800000003").length());
	}

	@Test
	public void checkoutNeedsAnAddressThenOneWithinTheStoresRange() throws Exception {
		// User 13800000005 starts with no address, so submitting the checkout is refused with a
		// prompt for a name.
		Jobs.loginAs("13800000005", "5", "0", "101");
		ActivityController<DdjsActivity> ctl = Robolectric.buildActivity(DdjsActivity.class, CartTest.checkoutIntent()).setup();
		final DdjsActivity d = ctl.get();
		d.findViewById(R.id.button1).performClick();
		Jobs.waitFor(() -> "请填写姓名！".equals(ShadowToast.getTextOfLatestToast()));

		// an address some 12 km away, picked at checkout
		Jobs.server("http://www.shop.example/api/api-set-user-address-update.php?tel=13800000005&address=%E5%8C%97%E4%BA%AC%E5%B8%82%E6%B5%B7%E6%B7%80%E5%8C%BA"
				+ "&phone=13800000005&cname=%E9%92%B1%E5%A5%B6%E5%A5%B6&id=&flag=0&x=39.99&y=116.31");
		d.findViewById(R.id.R1).performClick();
		Intent pick = shadowOf(d).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra("panduan", false));
		// The checkout is paused while the picker runs and resumed afterwards; the assertions
		// after resume depend on it showing the chosen address then.
		ctl.pause();
		ShouhuoAddressActivity list = Robolectric.buildActivity(ShouhuoAddressActivity.class, pick).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		waitRows(lv, 1);
		Jobs.tapItem(lv, 0);
		// In pick mode, tapping a row finishes the list instead of opening the editor.
		assertTrue(list.isFinishing());
		ctl.resume();
		assertEquals("钱奶奶", ((TextView) d.findViewById(R.id.textView2)).getText().toString());
		assertEquals("北京市海淀区", ((TextView) d.findViewById(R.id.textView4)).getText().toString());
		d.findViewById(R.id.button1).performClick();
		Jobs.waitFor(() -> "距离太远无法送药！".equals(ShadowToast.getTextOfLatestToast()));
		// The refused order must leave no bill for user 5.
		assertEquals(0, new JSONObject(Jobs.server(
				"http://www.api-service.example/yijianbao/api/api-get-bills-list.php?userid=5&stata=1&page=0"))
				.getJSONArray("data").length());
	}
}
