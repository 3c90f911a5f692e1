package com.quasalin.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
import com.quasalin.Jobs;
import com.quasalin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Members at a store: a member's card and points (P15), the owner's member management (P16). */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {
	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
	}

	/** The home tab of store 101 (a drugstore), once its info is in; then a tap on 会员. */
	static MainActivity tapMembersAtHome() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.waitFor(() -> main.findViewById(R.id.storeName) != null
				&& ((TextView) main.findViewById(R.id.storeName)).getText().toString().equals("康宁大药房"));
		Jobs.pass(100);
		main.findViewById(R.id.viewHY).performClick();
		return main;
	}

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
		final YunhuiActivity card = Jobs.next(tapMembersAtHome(), YunhuiActivity.class);
		assertEquals("35", ((TextView) card.findViewById(R.id.textView_jf)).getText().toString());
		assertEquals("13800000003", ((TextView) card.findViewById(R.id.textView2)).getText().toString());
		ListView marks = (ListView) card.findViewById(R.id.listView_yh);
		assertEquals(2, marks.getAdapter().getCount());
		assertEquals("感冒清热颗粒", ((java.util.Map<?, ?>) marks.getAdapter().getItem(1)).get("product"));
		Jobs.waitFor(() -> notice(card).equals("康宁大药房会员日：每月8日全场9折。"));
	}

	@Test
	public void ownerLogsInFromTheMemberButtonAndAddsMarksToAMember() throws Exception {
		RuntimeEnvironment.getApplication().getSharedPreferences("gars", 0).edit().putString("Id", "101").commit();
		MainActivity.phone = "";
		MainActivity.userType = "";
		MainActivity.userId = "101";
		MainActivity main = tapMembersAtHome();
		RegisterActivity login = Jobs.next(main, RegisterActivity.class);
		assertEquals("vip", login.getIntent().getStringExtra("classkey"));
		login.findViewById(R.id.rb1).performClick();
		Jobs.pass(100);
		((EditText) login.findViewById(R.id.dianzhu_et1)).setText("13800000001");
		((EditText) login.findViewById(R.id.dianzhu_et2)).setText("123456");
		login.findViewById(R.id.dianzhu_button1).performClick();

		final DianhuiActivity members = Jobs.next(login, DianhuiActivity.class);
		assertEquals(4, shadowOf(login).getResultCode());
		final TextView all = (TextView) members.findViewById(R.id.rb1);
		Jobs.waitFor(() -> all.getText().toString().equals("会员 2"));
		assertEquals("导入会员 1", ((TextView) members.findViewById(R.id.rb2)).getText().toString());
		assertEquals("注册会员 1", ((TextView) members.findViewById(R.id.rb3)).getText().toString());

		ListView list = (ListView) members.findViewById(R.id.listView1);
		int row = 0;
		while (!"13800000003".equals(((java.util.Map<?, ?>) list.getAdapter().getItem(row)).get("tel"))) {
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
		insert.findViewById(R.id.bt_submit).performClick();
		DianhuiDetailsActivity again = Jobs.next(insert, DianhuiDetailsActivity.class);
		assertEquals(true, details.isFinishing());
		assertEquals("60", ((TextView) again.findViewById(R.id.textView_dhjf)).getText().toString());
		assertEquals(3, ((ListView) again.findViewById(R.id.listView_dhxq)).getAdapter().getCount());
	}
}
