/*
 * Drives the escort-booking screens under Robolectric against the fake server that Jobs resets
 * before each test. It checks each outcome twice: on screen, and by reading the stored orders back
 * through BYTEL. The helpers build on each other: myBookings opens the user's list, detail opens
 * one row of it, and payPage opens the pay screen on top of both. adminList logs in the admin and
 * opens the pending tab. Each screen change goes through Jobs.next with the activity that started
 * the next one, and asynchronous loads are awaited with Jobs.waitFor on adapter counts or toast
 * text. Assertions rely on the stored order positions: the user's two existing orders come first,
 * so a new booking lands at index 2.
 */
package com.quasalin.escort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.xx.activity.MyYuyueActivity;
import com.example.xx.activity.MyYuyueDetailsActivity;
import com.example.xx.activity.PeihuActivity;
import com.example.xx.activity.SearchHospital2Activity;
import com.example.xx.activity.YuYueDetailsActivity;
import com.example.xx.activity.YuYueListActivity;
import com.example.xx.activity.YuyueActivity;
import com.quasalin.Jobs;
import com.quasalin.R;
import com.quasalin.wxapi.PayActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Escort bookings and their WeChat payment, from the escort hub PeihuActivity. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	/**
	 * The order query for the same phone number and user id that the tests pass to Jobs.loginAs,
	 * so orders() sees exactly that user's bookings.
	 */
	static final String BYTEL = "http://www.service.example/app/api/api-get-escortorder-bytel.php?ordertype=ec&phoneNumber=13800000003&userid=3";

	@Before
	public void setUp() throws Exception {
		// The tests assert absolute positions and counts, such as two stored orders or index 2 for
		// a new one, so every test must start from the same server state.
		Jobs.resetServer();
	}

	static JSONArray orders() throws Exception {
		// The response is a JSON object whose "data" array holds the orders in stored order; tests
		// index into it directly.
		return new JSONObject(Jobs.server(BYTEL)).getJSONArray("data");
	}

	static void toast(String text) throws Exception {
		// Toasts follow asynchronous requests, so this waits for the latest toast to equal the
		// text instead of asserting at once.
		Jobs.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Clicking the layout opens a DatePickerDialog, which is taken as the latest dialog, set and
	 * confirmed the way a user would.
	 */
	static void pickDate(Activity a, int layout, int y, int m, int d) {
		a.findViewById(layout).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Callers pass a 1-based month and DatePicker takes a 0-based one: pickDate(form, R.id.R1,
		// 2016, 4, 1) sets month 3, and the stored startTime reads 2016/04/01.
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Jobs.pass(10);
	}

	@Test
	public void userBooksAnEscortWithAPickedHospitalAndDates() throws Exception {
		Jobs.loginAs("13800000003", "3", "0", "101");
		PeihuActivity hub = Robolectric.buildActivity(PeihuActivity.class).setup().get();
		hub.findViewById(R.id.imageView1).performClick();
		YuyueActivity form = Jobs.next(hub, YuyueActivity.class);

		form.findViewById(R.id.edit_search).performClick();
		// The same Intent is handed back in receiveResult below, so the form sees the answer to
		// the request it actually made.
		Intent pick = shadowOf(form).getNextStartedActivity();
		// Robolectric does not start the picker by itself, so it is built from the captured
		// intent.
		SearchHospital2Activity hospitals = Robolectric.buildActivity(SearchHospital2Activity.class, pick).setup().get();
		ListView list = hospitals.findViewById(R.id.listView1);
		Jobs.waitFor(() -> list.getAdapter().getCount() > 0);
		// The first row's hospital name is read before the click so it can be compared with the
		// form field and the stored order.
		String name = ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.textView1)).getText().toString();
		shadowOf(list).performItemClick(0);
		// Choosing a row must finish the picker with a result; that result code and intent are
		// what is fed back to the form.
		assertTrue(hospitals.isFinishing());
		shadowOf(form).receiveResult(pick, shadowOf(hospitals).getResultCode(), shadowOf(hospitals).getResultIntent());
		assertEquals(name, ((TextView) form.findViewById(R.id.textView11)).getText().toString());

		pickDate(form, R.id.R1, 2016, 4, 1);
		pickDate(form, R.id.R2, 2016, 4, 3);
		form.findViewById(R.id.RadioButton02).performClick();
		Jobs.type(form, R.id.et_department, "内科");
		Jobs.type(form, R.id.editText1, "赵大爷");
		Jobs.type(form, R.id.editText4, "13800000003");
		form.findViewById(R.id.button1).performClick();
		toast("提交成功");

		// Index 2 because the user already has two orders and the new one is appended after them.
		JSONObject o = orders().getJSONObject(2);
		assertEquals(name, o.getString("hospital"));
		assertEquals("2016/04/01 上午", o.getString("startTime"));
		assertEquals("2016/04/03 下午", o.getString("endTime"));
		// A new booking is stored with await "1"; the admin tests show "2" after acceptance and
		// "3" after rejection.
		assertEquals("1", o.getString("await"));
		assertEquals("450", o.getString("price"));
	}

	@Test
	public void theBookingFormRefusesEmptyRequiredFields() throws Exception {
		Jobs.loginAs("13800000003", "3", "0", "101");
		// The form is built directly, without the hub, because only its validation is under test
		// here.
		YuyueActivity form = Robolectric.buildActivity(YuyueActivity.class).setup().get();
		// Each step expects the first failing check only, which shows the order of validation:
		// name, then phone format (10 digits fails), then hospital.
		String[][] steps = {{"", "13800000003", "姓名不能为空"}, {"赵大爷", "1380000000", "手机格式不正确"},
				{"赵大爷", "13800000003", "医院不能为空！"}};
		for (String[] step : steps) {
			Jobs.type(form, R.id.editText1, step[0]);
			Jobs.type(form, R.id.editText4, step[1]);
			form.findViewById(R.id.button1).performClick();
			assertEquals(step[2], ShadowToast.getTextOfLatestToast());
		}
		((TextView) form.findViewById(R.id.textView11)).setText("北京东城医院");
		form.findViewById(R.id.button1).performClick();
		assertEquals("科室不能为空！", ShadowToast.getTextOfLatestToast());
		Jobs.pass(500);
		// Still the two existing orders: no refused submission reached the server.
		assertEquals(2, orders().length());
	}

	static String row(ListView list, int i, int id) {
		// Builds a fresh row view from the adapter for position i, so it works whether or not the
		// ListView has laid out its children.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
	}

	static MyYuyueActivity myBookings() throws Exception {
		Jobs.loginAs("13800000003", "3", "0", "101");
		PeihuActivity hub = Robolectric.buildActivity(PeihuActivity.class).setup().get();
		hub.findViewById(R.id.yuyue).performClick();
		MyYuyueActivity mine = Jobs.next(hub, MyYuyueActivity.class);
		ListView list = mine.findViewById(R.id.listView1);
		// Both of the user's orders must be loaded before rows are read or clicked.
		Jobs.waitFor(() -> list.getAdapter().getCount() == 2);
		return mine;
	}

	static MyYuyueDetailsActivity detail(MyYuyueActivity mine, int i) throws Exception {
		shadowOf((ListView) mine.findViewById(R.id.listView1)).performItemClick(i);
		return Jobs.next(mine, MyYuyueDetailsActivity.class);
	}

	@Test
	public void userSeesBookingsWithTheirStateAndOnlyAnApprovedOneOffersPay() throws Exception {
		MyYuyueActivity mine = myBookings();
		ListView list = mine.findViewById(R.id.listView1);
		// The list appends each booking's review state in parentheses after its time; row 0 is
		// pending and row 1 approved.
		assertEquals("2016-03-05 09:00:00 (正在审核)", row(list, 0, R.id.tv_time));
		assertEquals("2016-03-06 14:00:00 (审核通过)", row(list, 1, R.id.tv_time));

		MyYuyueDetailsActivity pending = detail(mine, 0);
		assertEquals("北京东城医院", ((TextView) pending.findViewById(R.id.tv_hospital)).getText().toString());
		assertEquals("2016/03/10-2016/03/12", ((TextView) pending.findViewById(R.id.tv_time)).getText().toString());
		// button10 opens the pay screen (payPage clicks it), and it is hidden unless the booking
		// is approved.
		assertEquals(View.GONE, pending.findViewById(R.id.button10).getVisibility());
		assertEquals(View.VISIBLE, detail(mine, 1).findViewById(R.id.button10).getVisibility());
	}

	static YuYueListActivity adminList() throws Exception {
		Jobs.loginAs("13800000002", "2", "2", "465");
		PeihuActivity hub = Robolectric.buildActivity(PeihuActivity.class).setup().get();
		hub.findViewById(R.id.yuyue).performClick();
		YuYueListActivity admin = Jobs.next(hub, YuYueListActivity.class);
		ListView list = admin.findViewById(R.id.listView1);
		// The pending tab starts with exactly one booking, the one the user filed.
		Jobs.waitFor(() -> list.getAdapter().getCount() == 1);
		return admin;
	}

	@Test
	public void adminAcceptsAPendingBookingWhichMovesToTheApprovedTab() throws Exception {
		YuYueListActivity admin = adminList();
		ListView list = admin.findViewById(R.id.listView1);
		assertEquals("赵大爷", row(list, 0, R.id.tv_name));
		shadowOf(list).performItemClick(0);
		YuYueDetailsActivity detail = Jobs.next(admin, YuYueDetailsActivity.class);
		detail.findViewById(R.id.tv_phone).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		// Tapping the phone number starts a direct ACTION_CALL to the booker's number, not a
		// dialer.
		assertEquals(Intent.ACTION_CALL + " tel:13800000003", call.getAction() + " " + call.getData());
		detail.findViewById(R.id.bt_determine).performClick();
		toast("提交成功");
		assertTrue(detail.isFinishing());
		((RadioButton) admin.findViewById(R.id.yishenhe)).setChecked(true);
		// The approved tab now holds two: the accepted booking plus the one already approved.
		Jobs.waitFor(() -> list.getAdapter().getCount() == 2);
		// Order 0 is the booking that was pending; accepting it stores await "2".
		assertEquals("2", orders().getJSONObject(0).getString("await"));
	}

	@Test
	public void rejectingAnAlreadyHandledBookingFailsAndTheRejectedTabFills() throws Exception {
		YuYueListActivity admin = adminList();
		ListView list = admin.findViewById(R.id.listView1);
		((RadioButton) admin.findViewById(R.id.yishenhe)).setChecked(true);
		shadowOf(list).performItemClick(0);
		YuYueDetailsActivity approved = Jobs.next(admin, YuYueDetailsActivity.class);
		// Cancelling a booking that is already approved is refused by the server, and its stored
		// await stays "2".
		approved.findViewById(R.id.bt_cancel).performClick();
		toast("提交失败");
		assertEquals("2", orders().getJSONObject(1).getString("await"));

		((RadioButton) admin.findViewById(R.id.daishenhe)).setChecked(true);
		shadowOf(list).performItemClick(0);
		// The pending booking can be rejected; afterwards the rejected tab lists it and its stored
		// await becomes "3".
		Jobs.next(admin, YuYueDetailsActivity.class).findViewById(R.id.bt_cancel).performClick();
		toast("提交成功");
		((RadioButton) admin.findViewById(R.id.yijujue)).setChecked(true);
		Jobs.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("3", orders().getJSONObject(0).getString("await"));
	}

	static PayActivity payPage() throws Exception {
		MyYuyueDetailsActivity approved = detail(myBookings(), 1);
		approved.findViewById(R.id.button10).performClick();
		PayActivity pay = Jobs.next(approved, PayActivity.class);
		// Row 1 is the approved booking; its pay screen shows the price with the yuan sign.
		assertEquals("￥150", ((TextView) pay.findViewById(R.id.textView_price)).getText().toString());
		return pay;
	}

	@Test
	public void payingPostsTheOrderAndWeChatAnswersUnpaid() throws Exception {
		PayActivity pay = payPage();
		// By default the WeChat stub reports failure, yet the order is already posted: it gains a
		// prepayid while await stays "2".
		pay.findViewById(R.id.button).performClick();
		toast("调起支付失败");
		assertTrue(orders().getJSONObject(1).has("prepayid"));
		assertEquals("2", orders().getJSONObject(1).getString("await"));
	}

	@Test
	public void aPaidOrderShowsPaidAndCannotBePaidAgain() throws Exception {
		PayActivity pay = payPage();
		// The payment-result switch is static, so the finally block restores failure and the other
		// tests keep their default.
		WXAPIFactory.setPaymentResultForTests(true);
		try {
			pay.findViewById(R.id.button).performClick();
			toast("正常调起支付");
		} finally {
			WXAPIFactory.setPaymentResultForTests(false);
		}
		// Calls the stub's pay endpoint with this order's trade number, which marks the order paid
		// on the server.
		Jobs.server("http://stub-sdk.example/stub/pay?out_trade_no=EC201603061400002");
		// A freshly opened list shows the paid state for row 1.
		assertEquals("2016-03-06 14:00:00 (已支付)", row((ListView) myBookings().findViewById(R.id.listView1), 1, R.id.tv_time));
		// The same pay screen is clicked again, and the server now refuses the already paid order.
		pay.findViewById(R.id.button).performClick();
		toast("返回错误订单当前不可支付");
	}

	@Test
	public void theHubOpensBookingsOnlyForLoggedInUsersNotTheAdmin() throws Exception {
		// An empty phone number and id mean no user is logged in.
		Jobs.loginAs("", "", "0", "101");
		PeihuActivity hub = Robolectric.buildActivity(PeihuActivity.class).setup().get();
		hub.findViewById(R.id.imageView1).performClick();
		assertEquals("请先注册！", ShadowToast.getTextOfLatestToast());
		hub.findViewById(R.id.yuyue).performClick();
		assertEquals("请先进入 我的 界面进行登录！", ShadowToast.getTextOfLatestToast());
		Jobs.loginAs("13800000002", "2", "2", "465");
		Robolectric.buildActivity(PeihuActivity.class).setup().get().findViewById(R.id.imageView11).performClick();
		assertEquals("管理员无此功能", ShadowToast.getTextOfLatestToast());
		// Neither refused click on the first hub started an activity.
		assertEquals(null, shadowOf(hub).getNextStartedActivity());
	}
}
