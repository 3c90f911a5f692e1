/*
 * Exercises the store owner's back office against a stub server that setUp resets, logging in as
 * the owner of store 101 and setting the static JsonParser.goodsList to null so no parsed list is
 * left from another test. backOffice() reaches each screen as the app does, through meTab(), the
 * relativeLayout4 row and a menu row, and pickPicture() answers the picture picker with a 40 by 30
 * bitmap. Each change is checked on screen and again by reading the server's JSON back, through
 * jsondata() or the store-info URL built on API. Refusals are covered too: a user who is not the
 * owner, a logged-out user and a range that is not a number.
 */
package com.quasalin.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.xx.activity.EnteringActivity;
import com.example.xx.activity.HealthShopActivity;
import com.example.xx.activity.HouTaiGuanliActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.ManagerActivity;
import com.example.xx.activity.PublishActivity;
import com.example.xx.activity.SelectPicPopupWindow;
import com.example.xx.activity.XiuGaiYaoDianActivity;
import com.example.xx.activity.XiugaiLogoActivity;
import com.example.xx.fragment.FragmentHospital;
import com.example.xx.util.JsonParser;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The owner's back office, opened as the app opens it: Me tab, 后台管理 row, then a menu row. */
@RunWith(RobolectricTestRunner.class)
public class BackOfficeTest {
	/**
	 * Base of the server URLs the tests read back to see what a screen saved.
	 */
	static final String API = "http://www.pharmacy.example/app/api/";

	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
		Jobs.loginAs("13800000001", "1", "1", "101");
		JsonParser.goodsList = null;
	}

	/** Me tab → 后台管理 (owner only) → the menu row. */
	static <T extends Activity> T backOffice(int row, Class<T> cls) throws Exception {
		MainActivity main = meTab();
		main.findViewById(R.id.relativeLayout4).performClick();
		// Jobs.next returns the activity the previous click started, so the menu row is clicked on
		// that HouTaiGuanliActivity and the row's screen is taken from it in turn.
		HouTaiGuanliActivity office = Jobs.next(main, HouTaiGuanliActivity.class);
		office.findViewById(row).performClick();
		return Jobs.next(office, cls);
	}

	/** The Me tab, once the app has read the home store, the user type and the user's name. */
	static MainActivity meTab() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// storeName only exists once the home store has been read, so radio3 is not clicked before
		// that.
		Jobs.waitFor(() -> main.findViewById(R.id.storeName) != null);
		main.findViewById(R.id.radio3).performClick();
		Jobs.waitFor(() -> {
			// The fragments are searched on every round because FragmentHospital may not be
			// attached yet; one that is attached but still has an empty name keeps the wait going
			// instead of failing.
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f instanceof FragmentHospital && f.getView() != null) {
					return ((TextView) f.getView().findViewById(R.id.textView1)).getText().length() > 0;
				}
			}
			return false;
		});
		return main;
	}

	/** Answers the picture picker the screen started with a camera shot. */
	static void pickPicture(Activity from) {
		ShadowActivity.IntentForResult pick = shadowOf(from).getNextStartedActivityForResult();
		// The screen must have asked for SelectPicPopupWindow for a result; the reply goes back to
		// that same intent with result code 1 and the bitmap under data, as a camera shot returns
		// it.
		assertEquals(SelectPicPopupWindow.class.getName(), pick.intent.getComponent().getClassName());
		Intent shot = new Intent();
		shot.putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
		shadowOf(from).receiveResult(pick.intent, 1, shot);
	}

	static JSONObject jsondata(String id, String type) throws Exception {
		return new JSONObject(Jobs.server(API + "api-get-jsondata.php?jsonid=" + id + "&data_type=" + type));
	}

	@Test
	public void addsAHealthGoodWithItsPicture() throws Exception {
		EnteringActivity entering = backOffice(R.id.houtai_goods, EnteringActivity.class);
		((EditText) entering.findViewById(R.id.editText1)).setText("体温计");
		((EditText) entering.findViewById(R.id.editText2)).setText("电子体温计，十秒出结果。");
		entering.findViewById(R.id.radio2).performClick();
		entering.findViewById(R.id.button1).performClick();
		// The first save has no picture yet and must fail with the upload-failed toast.
		Jobs.waitFor(() -> "上传失败！".equals(ShadowToast.getTextOfLatestToast()));
		entering.findViewById(R.id.imageView1).performClick();
		pickPicture(entering);
		// Intents started earlier, the picker's included, are cleared so the check below sees only
		// what the second save starts.
		shadowOf(entering).clearNextStartedActivities();
		entering.findViewById(R.id.button1).performClick();
		assertEquals(null, shadowOf(entering).peekNextStartedActivity());
		Jobs.waitFor(() -> jsondata("101", "goodsList").toString().contains("体温计"));
		JSONObject good = jsondata("101", "goodsList").getJSONArray("goodsList").getJSONObject(0);
		// radio2 chose the discount that the server now reports for the good.
		assertEquals("四至六折", good.getString("discount"));
		// A non-empty answer for the good's imageKey shows the picture reached the server.
		assertTrue(Jobs.server(good.getString("imageKey")).length() > 0);

		final HealthShopActivity shop = Jobs.next(entering, HealthShopActivity.class);
		final GridView grid = (GridView) shop.findViewById(R.id.gridView1);
		// The shop grid reaches 3 items once the new good is loaded.
		Jobs.waitFor(() -> grid.getAdapter().getCount() == 3);
	}

	@Test
	public void editsTheStoreInfo() throws Exception {
		final XiuGaiYaoDianActivity edit = backOffice(R.id.houtai_store, XiuGaiYaoDianActivity.class);
		final EditText name = (EditText) edit.findViewById(R.id.et1);
		// Waiting for the loaded name makes sure the fields hold the server's values before the
		// edit changes them.
		Jobs.waitFor(() -> name.getText().toString().equals("康宁大药房"));
		name.setText("康宁大药房(新店)");
		((EditText) edit.findViewById(R.id.et_rang)).setText("2500");
		((CheckBox) edit.findViewById(R.id.checkBox2)).setChecked(true);
		// tv1 saves; the range 2500 and checkBox2 come back from the server as ranges 2500 and
		// hasDoctor 1.
		edit.findViewById(R.id.tv1).performClick();
		Jobs.waitFor(edit::isFinishing);
		assertEquals("上传成功！", ShadowToast.getTextOfLatestToast());
		JSONObject store = new JSONObject(Jobs.server(API + "api-get-durgstoreinfo-by-drugstoreid.php?drugstoreid=101"));
		assertEquals("康宁大药房(新店)", store.getString("storename"));
		assertEquals("2500", store.getString("ranges"));
		assertEquals("1", store.getString("hasDoctor"));
		// The home screen held by MainActivity.instance shows the new name too, without being
		// rebuilt.
		assertEquals("康宁大药房(新店)", ((TextView) MainActivity.instance.findViewById(R.id.storeName)).getText().toString());
	}

	@Test
	public void replacesABannerImage() throws Exception {
		XiugaiLogoActivity logo = backOffice(R.id.houtai_logo, XiugaiLogoActivity.class);
		// img1 is read before the change so the wait can tell when the server holds a different
		// image.
		String before = new JSONObject(Jobs.server(API + "api-get-durgstoreinfo-by-drugstoreid.php?drugstoreid=101"))
				.getString("img1");
		logo.findViewById(R.id.rl2).performClick();
		pickPicture(logo);
		Jobs.waitFor(() -> !new JSONObject(Jobs.server(API + "api-get-durgstoreinfo-by-drugstoreid.php?drugstoreid=101"))
				.getString("img1").equals(before));
	}

	@Test
	public void savesTheHomeFeatureSwitches() throws Exception {
		ManagerActivity manager = backOffice(R.id.houtai_manager, ManagerActivity.class);
		((CheckBox) manager.findViewById(R.id.checkBox1)).setChecked(true);
		((CheckBox) manager.findViewById(R.id.checkBox3)).setChecked(true);
		manager.findViewById(R.id.tv_save).performClick();
		Jobs.waitFor(() -> "选择成功！!".equals(ShadowToast.getTextOfLatestToast()));
		// checkBox1 and checkBox3 give the function record asserted here; the remind choice also
		// lands in the gars preferences as the string false.
		JSONObject f = jsondata("101", "function");
		assertEquals(0, f.getInt("medicine_library"));
		assertEquals(8, f.getInt("medicine_remind"));
		assertEquals(0, f.getInt("medicine_identification"));
		assertEquals("false", RuntimeEnvironment.getApplication().getSharedPreferences("gars", 0)
				.getString("Medicine_remind", ""));
		// A MainActivity built after the save hides the remind view and keeps viewIllness visible.
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.waitFor(() -> home.findViewById(R.id.remind) != null && home.findViewById(R.id.remind).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, home.findViewById(R.id.viewIllness).getVisibility());
	}

	@Test
	public void publishesAStoreNotice() throws Exception {
		PublishActivity publish = backOffice(R.id.houtai_publish, PublishActivity.class);
		((EditText) publish.findViewById(R.id.et_notice)).setText("周末会员日，全场八折。");
		publish.findViewById(R.id.tv_publish).performClick();
		Jobs.waitFor(() -> "发布成功！!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("周末会员日，全场八折。", jsondata("101", "notice").getString("notices"));
		// A new PublishActivity loads the posted notice back into its field.
		PublishActivity again = Robolectric.buildActivity(PublishActivity.class).setup().get();
		assertEquals("周末会员日，全场八折。", ((TextView) again.findViewById(R.id.et_notice)).getText().toString());
	}

	@Test
	public void backOfficeOpensForALoggedInOwnerOnly() throws Exception {
		// A third argument of 0 in place of 1 is refused with the no-permission toast.
		Jobs.loginAs("13800000003", "3", "0", "101");
		MainActivity main = meTab();
		main.findViewById(R.id.relativeLayout4).performClick();
		assertEquals("你没有权限管理后台!", ShadowToast.getTextOfLatestToast());
		// With phone removed from gars the same row asks for a login instead; neither click starts
		// an activity.
		RuntimeEnvironment.getApplication().getSharedPreferences("gars", 0).edit().remove("phone").commit();
		main.findViewById(R.id.relativeLayout4).performClick();
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void storeEditTheServerRefusesStaysOpen() throws Exception {
		final XiuGaiYaoDianActivity edit = backOffice(R.id.houtai_store, XiuGaiYaoDianActivity.class);
		final EditText range = (EditText) edit.findViewById(R.id.et_rang);
		Jobs.waitFor(() -> range.getText().length() > 0);
		// A range that is not a number makes the save fail; the screen stays open and the server
		// keeps the old range 3000 and the old name.
		range.setText("三公里");
		((EditText) edit.findViewById(R.id.et1)).setText("康宁药房");
		edit.findViewById(R.id.tv1).performClick();
		Jobs.waitFor(() -> "上传失败！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(false, edit.isFinishing());
		JSONObject store = new JSONObject(Jobs.server(API + "api-get-durgstoreinfo-by-drugstoreid.php?drugstoreid=101"));
		assertEquals("3000", store.getString("ranges"));
		assertEquals("康宁大药房", store.getString("storename"));
	}

	@Test
	public void aNewGoodIsAddedToTheGoodsTheStoreHas() throws Exception {
		// Store 465 already has goods; after the new good is added the first entry keeps its name,
		// so the new one is not put in front.
		Jobs.loginAs("13800000004", "4", "1", "465");
		EnteringActivity entering = backOffice(R.id.houtai_goods, EnteringActivity.class);
		((EditText) entering.findViewById(R.id.editText1)).setText("体温计");
		entering.findViewById(R.id.imageView1).performClick();
		pickPicture(entering);
		entering.findViewById(R.id.button1).performClick();
		Jobs.waitFor(() -> jsondata("465", "goodsList").toString().contains("体温计"));
		assertEquals("电子血压计", jsondata("465", "goodsList").getJSONArray("goodsList").getJSONObject(0).getString("name"));
	}
}
