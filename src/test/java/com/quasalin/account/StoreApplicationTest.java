/*
 * Walks a logged-in user through applying to open a store, then reads the application's review
 * status as the server changes it. The test goes from the Me tab to the terms screen and the
 * application form, then submits with a camera photo. It then switches the approval through the
 * stub server twice. status reopens the status list from the terms screen each time, so every
 * reading comes from a freshly loaded list.
 */
package com.quasalin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xx.activity.MainActivity;
import com.example.xx.activity.RuzhuActivity;
import com.example.xx.activity.RuzhuLvActivity;
import com.example.xx.activity.XieyiActivity;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A store application with a licence photo over HTTPS, and its review status. */
@RunWith(RobolectricTestRunner.class)
public class StoreApplicationTest {
	@Before
	public void setUp() throws Exception {
		// Every test starts from Account.reset and then logs in with its own values.
		Account.reset();
	}

	/**
	 * Opens the status list through textView2 on the terms screen and returns row 0 as name,
	 * space, state, e.g. "仁和药房 正在审核". It builds a new RuzhuLvActivity on each call, so the list is
	 * read again after each server change.
	 */
	static String status(XieyiActivity terms) throws Exception {
		terms.findViewById(R.id.textView2).performClick();
		RuzhuLvActivity lv = Jobs.next(terms, RuzhuLvActivity.class);
		final ListView list = lv.findViewById(R.id.listView1);
		// The rows arrive after the activity opens, so reading the adapter at once could find
		// none.
		Jobs.waitFor(() -> list.getAdapter().getCount() > 0);
		TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.textView1);
		TextView state = list.getAdapter().getView(0, null, list).findViewById(R.id.textView2);
		return name.getText() + " " + state.getText();
	}

	@Test
	public void storeApplicationWithAPhotoAndItsStatus() throws Exception {
		Account.loggedIn("13800000005", "5", "0", "101", "", true);
		MainActivity main = Account.main();
		Account.me(main).getView().findViewById(R.id.Ruzhu).performClick();
		XieyiActivity terms = Jobs.next(main, XieyiActivity.class);
		// The submit button stays disabled until the agreement checkbox is ticked.
		assertFalse(terms.findViewById(R.id.btn1).isEnabled());
		terms.findViewById(R.id.checkbox).performClick();
		assertTrue(terms.findViewById(R.id.btn1).isEnabled());
		terms.findViewById(R.id.btn1).performClick();
		RuzhuActivity form = Jobs.next(terms, RuzhuActivity.class);

		Jobs.type(form, R.id.editText1, "仁和药房");
		Jobs.type(form, R.id.editText2, "13800000005");
		Jobs.type(form, R.id.editText3, "北京市东城区东四北大街1号");
		Jobs.type(form, R.id.et_zuojinumber, "010-64000001");
		// The responsible-person field et_fuzeren is still empty, so this submit is refused with
		// "不能为空" and the form stays open.
		form.findViewById(R.id.button1).performClick();
		assertEquals("不能为空", ShadowToast.getTextOfLatestToast());
		Jobs.type(form, R.id.et_fuzeren, "王五");
		form.findViewById(R.id.radio1).performClick();
		// Tapping the photo opens a popup whose camera item starts an activity; the test answers
		// it with a 40×30 bitmap under the "data" extra.
		form.findViewById(R.id.imageView2).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.item_popupwindows_camera).performClick();
		Intent camera = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		form.findViewById(R.id.button1).performClick();
		// Submitting finishes the form only after the upload completes, so the test waits before
		// it checks the success toast.
		Jobs.waitFor(form::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

		assertEquals("仁和药房 正在审核", status(terms));
		// The stub approve call sets this phone's application to status 1, which the list shows as
		// 审核通过; status 2 shows as 审核被拒.
		Jobs.server("http://stub-sdk.example/stub/approve?tel=13800000005&status=1");
		assertEquals("仁和药房 审核通过", status(terms));
		Jobs.server("http://stub-sdk.example/stub/approve?tel=13800000005&status=2");
		assertEquals("仁和药房 审核被拒", status(terms));
	}
}
