/*
 * Drives three app entry points under Robolectric. A WeChat refresh broadcast must resolve to
 * AppRegister and be delivered without error. The WeChat callback activity must finish itself
 * right after setup. An exception escaping a plain thread must show up as a row at the collector
 * endpoint, read back through Jobs.server.
 */
package com.quasalin.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.quasalin.Jobs;
import com.quasalin.wxapi.AppRegister;
import com.quasalin.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat's registration broadcast and callback screen, and the crash log collection. */
@RunWith(RobolectricTestRunner.class)
public class AppCallbackTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
	}

	@Test
	public void wechatRefreshRegistersTheApp() {
		Intent refresh = new Intent("com.tencent.mm.sdk.stub.ACTION_REFRESH_WXAPP");
		// The manifest routing is checked first because the broadcast alone asserts nothing; after
		// that, delivery and 100 ms of pending work only have to raise nothing.
		assertEquals(AppRegister.class, shadowOf(app).getReceiversForIntent(refresh).get(0).getClass());
		app.sendBroadcast(refresh);
		Jobs.pass(100);
	}

	@Test
	public void wechatCallbackScreenCloses() {
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}

	@Test
	public void uncaughtErrorIsPostedToTheCollector() throws Exception {
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("collector check");
		});
		worker.start();
		worker.join();
		JSONArray rows = new JSONObject(Jobs.server("http://collector.example:8080/cgi/owifi-get.php?key=app-error"))
				.getJSONArray("rows");
		JSONObject row = null;
		// Keeps the last row whose error text matches; if none does, row stays null and the
		// assertions below fail with a NullPointerException.
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("error").contains("IllegalStateException: collector check")) {
				row = rows.getJSONObject(i);
			}
		}
		assertEquals("value1", row.getString("key1"));
		assertEquals("value3", row.getString("key3"));
	}
}
