/*
 * Walks a user of store 101 through a catalogue, the drug detail page, the cart and checkout,
 * against a stub server reset before each test. The cart is the commodity list kept under car in
 * preferences and read by cart(), so tests check the stored items as well as the screen.
 * cartOf101() builds the common cart of two drugs totalling 27.0, and checkoutIntent() carries
 * that cart to checkout. row() runs queued jobs before getChildAt so a row reflects the last
 * click.
 */
package com.quasalin.pharmacy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xx.activity.CartActivity;
import com.example.xx.activity.DdjsActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.MedicationsActivity;
import com.example.xx.activity.WebViewActivity;
import com.example.xx.activity.YaopinDetailsActivity;
import com.example.xx.prefs.PrefsHelper;
import com.quasalin.IMActivity;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Drug detail, the cart, placing a delivery order. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {
	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
		Jobs.loginAs("13800000003", "3", "0", "101");
	}

	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps row `row` (1 = first drug, under the header) of the catalogue. */
	static YaopinDetailsActivity detail(MedicationsActivity m, final int row) throws Exception {
		final ListView lv = (ListView) m.findViewById(R.id.listView1);
		// Row 0 is the header, so the adapter must hold more than row items before getView is
		// asked for that position.
		Jobs.waitFor(() -> lv.getAdapter().getCount() > row);
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		return Jobs.next(m, YaopinDetailsActivity.class);
	}

	static List<Map<String, String>> cart() {
		return PrefsHelper.loadMapList("car", RuntimeEnvironment.getApplication(), "commodity");
	}

	static View row(ListView lv, int i) {
		Jobs.pass(10);
		return lv.getChildAt(i);
	}

	@Test
	public void drugDetailLeafletCallConsultAndAddToCart() throws Exception {
		YaopinDetailsActivity d = detail(StoresTest.catalogue("101", "康宁大药房"), 1);
		assertEquals("感冒清热颗粒", text(d, R.id.textView6));
		// Price, name and store of the first drug; the leaflet, call and consult buttons are then
		// checked by the intents they start.
		assertEquals("￥ 16.00", text(d, R.id.textView2));
		assertEquals("康宁大药房", text(d, R.id.textView7));

		d.findViewById(R.id.layout4).performClick();
		WebViewActivity leaflet = Jobs.next(d, WebViewActivity.class);
		assertEquals("http://www.shop.example/app/php-page/drugsview.php?id=10",
				shadowOf((WebView) leaflet.findViewById(R.id.webView)).getLastLoadedUrl());
		d.findViewById(R.id.button3).performClick();
		Intent call = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call goes to the store's phone number with ACTION_CALL.
		assertEquals("tel:010-65120101", call.getDataString());
		d.findViewById(R.id.button1).performClick();
		assertEquals(IMActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());

		d.findViewById(R.id.button4).performClick();
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The add toasts success, and button5 shows the cart count 1 with the product stored as
		// the first cart item.
		assertEquals("1", text(d, R.id.button5));
		assertEquals("感冒清热颗粒", cart().get(0).get("product_name"));
	}

	/** Two drugs of store 101 added through their detail pages, then the cart icon. */
	static CartActivity cartOf101() throws Exception {
		MedicationsActivity m = StoresTest.catalogue("101", "康宁大药房");
		detail(m, 1).findViewById(R.id.button4).performClick();
		YaopinDetailsActivity d = detail(m, 2);
		d.findViewById(R.id.button4).performClick();
		// The second add gives a different toast; with the first drug at 16.00, the total of 27.0
		// puts the second at 11.0.
		assertEquals("已添加到购物车！", ShadowToast.getTextOfLatestToast());
		assertEquals("  订单总价:  27.0", text(d, R.id.textView4));
		m.findViewById(R.id.shoppingCart).performClick();
		return Jobs.next(m, CartActivity.class);
	}

	@Test
	public void cartQuantitiesSelectionTotalAndCheckout() throws Exception {
		CartActivity c = cartOf101();
		ListView lv = (ListView) c.findViewById(R.id.listView1);
		assertEquals("康宁大药房", text(c, R.id.textView2));
		assertEquals("27.0", text(c, R.id.textView4));
		// The plus button on row 0 raises its quantity to 2, adding another 16 for a total of
		// 43.0; unchecking row 1 then takes its 11 off, leaving 32.0.
		row(lv, 0).findViewById(R.id.button1).performClick();
		assertEquals("2", ((TextView) row(lv, 0).findViewById(R.id.textView5)).getText().toString());
		assertEquals("43.0", text(c, R.id.textView4));
		row(lv, 1).findViewById(R.id.checkBox1).performClick();
		assertEquals("32.0", text(c, R.id.textView4));

		c.findViewById(R.id.relativeLayout1).findViewById(R.id.button1).performClick();
		Intent checkout = shadowOf(c).getNextStartedActivity();
		assertEquals(DdjsActivity.class.getName(), checkout.getComponent().getClassName());
		// Only the checked row goes to checkout, carrying its quantity 2 as number2.
		List<?> chosen = (List<?>) checkout.getSerializableExtra("commodity");
		assertEquals(1, chosen.size());
		assertEquals("2", ((Map<?, ?>) chosen.get(0)).get("number2"));
	}

	@Test
	public void cartRefusesNoPriceDuplicatesAndChangesToUnselectedRows() throws Exception {
		// Item 6 of store 465 has no price, so adding it fails and nothing is stored.
		YaopinDetailsActivity noPrice = detail(StoresTest.catalogue("465", "示例药房"), 6);
		assertEquals("皮炎平软膏", text(noPrice, R.id.textView6));
		noPrice.findViewById(R.id.button4).performClick();
		assertEquals("添加失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cart().size());

		CartActivity c = cartOf101();
		ListView lv = (ListView) c.findViewById(R.id.listView1);
		row(lv, 0).findViewById(R.id.checkBox1).performClick();
		// A quantity change is refused on an unchecked row: number2 stays 1 and the total is only
		// row 1's 11.0.
		row(lv, 0).findViewById(R.id.button1).performClick();
		assertEquals("添加失败", ShadowToast.getTextOfLatestToast());
		assertEquals("1", cart().get(0).get("number2"));
		assertEquals("11.0", text(c, R.id.textView4));
		// A long click offers deletion; after confirming, the stored number count is 0.
		row(lv, 1).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Jobs.pass(10);
		assertEquals(0, PrefsHelper.getInt(c, "number"));

		// Without a phone the checkout button asks for registration instead of starting checkout.
		MainActivity.phone = "";
		c.findViewById(R.id.relativeLayout1).findViewById(R.id.button1).performClick();
		assertEquals("请先注册！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void orderTheServerRefusesKeepsTheCart() throws Exception {
		CartActivity c = cartOf101();
		ListView lv = (ListView) c.findViewById(R.id.listView1);
		// Both rows start checked, so these clicks uncheck them before checkout.
		row(lv, 0).findViewById(R.id.checkBox1).performClick();
		row(lv, 1).findViewById(R.id.checkBox1).performClick();
		c.findViewById(R.id.relativeLayout1).findViewById(R.id.button1).performClick();
		final DdjsActivity d = Robolectric.buildActivity(DdjsActivity.class, shadowOf(c).getNextStartedActivity()).setup().get();
		Jobs.waitFor(() -> text(d, R.id.textView2).equals("赵用户"));
		d.findViewById(R.id.button1).performClick();
		Jobs.waitFor(() -> "提交失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, d.isFinishing());
		// After the refused order the screen stays open and both items remain in the cart.
		assertEquals(2, cart().size());
	}

	/** The cart of cartOf101 taken to checkout (结算) as it stands: the checkout screen's intent. */
	static Intent checkoutIntent() throws Exception {
		CartActivity c = cartOf101();
		c.findViewById(R.id.relativeLayout1).findViewById(R.id.button1).performClick();
		return shadowOf(c).getNextStartedActivity();
	}

	@Test
	public void orderIsPostedCartClearedAndStoreNotified() throws Exception {
		// A device token is registered at the push stub and tied to the owner's tel, so the
		// order's notice can be looked up under that token.
		String token = new JSONObject(Jobs.server("http://stub-sdk.example/umeng/register?package=com.quasalin"))
				.getString("device_token");
		Jobs.server("http://www.api-service.example/yijianbao/api/api-set-user-token.php?tel=13800000001&token=" + token);
		final DdjsActivity d = Robolectric.buildActivity(DdjsActivity.class, checkoutIntent()).setup().get();
		// The wait lets the delivery details load before the order is sent.
		Jobs.waitFor(() -> text(d, R.id.textView2).equals("赵用户"));
		assertEquals("13800000003", text(d, R.id.textView3));
		assertEquals("北京市东城区东单北大街20号", text(d, R.id.textView4));
		assertEquals("￥27.0", text(d, R.id.textView16));

		d.findViewById(R.id.button1).performClick();
		Jobs.waitFor(() -> d.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, cart().size());
		// The bill comes back with price 27.0 and two products; its billinfo is a JSON string that
		// is parsed again to reach the address.
		JSONObject bill = new JSONObject(Jobs.server(
				"http://www.api-service.example/yijianbao/api/api-get-bills-list.php?userid=3&stata=1&page=0"))
				.getJSONArray("data").getJSONObject(0);
		assertEquals("27.0", bill.getString("price"));
		assertEquals("2", bill.getString("number"));
		JSONArray product = bill.getJSONArray("product");
		assertEquals("板蓝根颗粒", product.getJSONObject(1).getString("name"));
		JSONObject address = new JSONObject(bill.getString("billinfo")).getJSONObject("addressinfo");
		assertEquals("北京市东城区东单北大街20号", address.getString("address"));
		assertEquals("13800000003", address.getString("phone"));
		final String messages = "http://stub-sdk.example/umeng/messages?device_token=" + token;
		// The store owner's token must receive the new-order message.
		Jobs.waitFor(() -> Jobs.server(messages).contains("您有新的订单！"));
	}
}
