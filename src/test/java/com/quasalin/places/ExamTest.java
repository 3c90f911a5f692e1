/*
 * Robolectric tests for the exam-centre list and home page, package purchase up to the WeChat pay
 * call, appointments and news, run against a reset server stub under a customer login. Most tests
 * start at centre 701's home page and then tap sections by their label through PlaceSteps.tap,
 * taking over each started activity with Jobs.next. Payment is forced to fail through the
 * factory's test switch, so the test checks the failure toast and the trade number that was
 * recorded, not a real payment.
 */
package com.quasalin.places;

import static com.quasalin.places.PlaceSteps.row;
import static com.quasalin.places.PlaceSteps.started;
import static com.quasalin.places.PlaceSteps.tap;
import static com.quasalin.places.PlaceSteps.tapRow;
import static com.quasalin.places.PlaceSteps.waitRows;
import static com.quasalin.places.PlaceSteps.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xx.activity.ExaminationBuyActivity;
import com.example.xx.activity.TijianyuyeActivity;
import com.example.xx.activity.YuyuetianjiaActivity;
import com.example.xx.activity.YuyuexiangqiActivity;
import com.quasalin.BuyDetailsActivity;
import com.quasalin.ExaminationActivity;
import com.quasalin.Jobs;
import com.quasalin.R;
import com.quasalin.TijianActivity;
import com.quasalin.XinWenActivity;
import com.quasalin.XinWenDongTaiActivity;
import com.quasalin.wxapi.PayActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The exam centre: list and home, packages and pay, appointments, news. */
@RunWith(RobolectricTestRunner.class)
public class ExamTest {
	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
		Jobs.loginAs("13800000003", "3", "0", "465");
	}

	static TijianActivity centre() throws Exception {
		// Builds centre 701's home page directly and returns only after its name has loaded, so
		// callers can tap sections at once.
		TijianActivity home = Robolectric.buildActivity(TijianActivity.class, new Intent().putExtra("id", "701")).setup().get();
		waitText(home, R.id.tv_name, "康健体检中心");
		return home;
	}

	@Test
	public void examCentresNearbyByFilterOpenTheirHome() throws Exception {
		ExaminationActivity list = Robolectric.buildActivity(ExaminationActivity.class).setup().get();
		ListView centres = (ListView) list.findViewById(R.id.listView1);
		waitRows(centres, 1);
		tapRow(centres, 0);
		TijianActivity home = Jobs.next(list, TijianActivity.class);
		waitText(home, R.id.tv_name, "康健体检中心");
		assertEquals("北京市东城区灯市口大街50号", ((TextView) home.findViewById(R.id.tv_address)).getText().toString());
		assertEquals("电话咨询：010-65250701", ((TextView) home.findViewById(R.id.tv_tel)).getText().toString());
		// Sections are tapped by their visible label; here only the class of the started activity
		// is checked.
		tap(home, "体检套餐");
		started(ExaminationBuyActivity.class);
	}

	@Test
	public void buyingAPackageReachesWeChatAndIsAnsweredUnpaid() throws Exception {
		// Makes the WeChat pay call report failure, which the pay screen answers with the failure
		// toast awaited below.
		WXAPIFactory.setPaymentResultForTests(false);
		TijianActivity home = centre();
		tap(home, "体检套餐");
		ExaminationBuyActivity buy = Jobs.next(home, ExaminationBuyActivity.class);
		buy.findViewById(R.id.relativeLayout2).performClick();
		BuyDetailsActivity details = Jobs.next(buy, BuyDetailsActivity.class);
		final LinearLayout products = (LinearLayout) details.findViewById(R.id.layout_products);
		// Packages are inflated as child views of a LinearLayout, not through an adapter, so the
		// child count is what is awaited.
		Jobs.waitFor(() -> products.getChildCount() == 2);
		assertEquals("入职体检套餐", ((TextView) products.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		products.getChildAt(0).findViewById(R.id.bt_buy).performClick();
		PayActivity pay = Jobs.next(details, PayActivity.class);
		assertEquals("￥299", ((TextView) pay.findViewById(R.id.textView_price)).getText().toString());
		pay.findViewById(R.id.button).performClick();
		Jobs.waitFor(() -> "调起支付失败".equals(ShadowToast.getTextOfLatestToast()));
		// The trade number handed to the pay screen in its intent must equal the static one
		// PayActivity recorded for the pay call.
		assertEquals(pay.getIntent().getStringExtra("out_trade_no"), PayActivity.lastOutTradeNo);
	}

	@Test
	public void aPlaceWithoutPackagesSaysSo() throws Exception {
		// Place 465 has no packages, so building the screen alone produces the "no packages"
		// toast.
		Robolectric.buildActivity(BuyDetailsActivity.class, new Intent().putExtra("id", "465")).setup();
		Jobs.waitFor(() -> "暂无套餐".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void appointmentsListAddWithADateAndDetail() throws Exception {
		TijianActivity home = centre();
		tap(home, "体检预约");
		TijianyuyeActivity appointments = Jobs.next(home, TijianyuyeActivity.class);
		ListView list = (ListView) appointments.findViewById(R.id.listView1);
		assertEquals("预约失败", row(list, 0).get("statu"));
		Jobs.tapItem(list, 0);
		YuyuexiangqiActivity detail = Jobs.next(appointments, YuyuexiangqiActivity.class);
		assertEquals("张三", ((TextView) detail.findViewById(R.id.tv_xingming)).getText().toString());
		// The detail screen shows the server's reason why the appointment failed.
		assertEquals("该日期预约人数已满，请再次预约或选择其他日期", ((TextView) detail.findViewById(R.id.tv_yuanyin)).getText().toString());

		appointments.findViewById(R.id.yuyue).performClick();
		YuyuetianjiaActivity add = Jobs.next(appointments, YuyuetianjiaActivity.class);
		add.findViewById(R.id.tv_riqi).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so month index 8 shows as 09 in the field, and the
		// shown text ends with a trailing space.
		dialog.updateDate(2016, 8, 20);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's date callback run before the field text is read.
		Jobs.pass(0);
		assertEquals("2016/09/20 ", ((TextView) add.findViewById(R.id.tv_riqi)).getText().toString());
	}

	@Test
	public void examNewsOpensTheArticle() throws Exception {
		TijianActivity home = centre();
		tap(home, "体检资讯");
		XinWenActivity news = Jobs.next(home, XinWenActivity.class);
		ListView list = (ListView) news.findViewById(R.id.listView1);
		// Read without waiting, so the news rows must already be present when the activity is
		// taken over.
		assertEquals(1, list.getAdapter().getCount());
		Jobs.tapItem(list, 0);
		XinWenDongTaiActivity article = Jobs.next(news, XinWenDongTaiActivity.class);
		assertTrue(((TextView) article.findViewById(R.id.textView1)).getText().toString().contains("体检中心新址占地面积近3000平米"));
	}
}
