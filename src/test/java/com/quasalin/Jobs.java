/*
 * Helpers shared by the Robolectric job tests. They wait for and advance the main looper while the
 * app's worker threads answer, call the test server's plain GET endpoints, and follow or inspect
 * the activity the app starts next. They also write the login state the app expects to find.
 */
package com.quasalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.widget.AdapterView;
import android.widget.EditText;

import com.example.xx.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Steps the job tests share: waiting for the app's background work, the stand-in server's test-only
 * endpoints (/stub/...), and following the app to the screen it starts next.
 */
public final class Jobs {
	private Jobs() {
	}

	/** Runs the main looper (and its clock) until cond holds: the app's answers come from worker threads. */
	public static void waitFor(Callable<Boolean> cond) throws Exception {
		// The 15 s limit counts real time, not looper time, so a stuck condition fails the test.
		long end = System.currentTimeMillis() + 15000;
		while (!cond.call()) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for the app");
			}
			// The real sleep lets worker threads progress; advancing the looper 50 ms then runs
			// the callbacks they posted.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
		}
	}

	/** Lets time pass on the main looper, e.g. for the app's own delays. */
	public static void pass(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	/** GET on the stand-in server through the app's host names; returns the body. */
	public static String server(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		// Statuses of 400 and above are read from the error stream, so an error body is returned
		// instead of thrown.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** The stand-in server's store back to its seed data. */
	public static void resetServer() throws Exception {
		server("http://stub-sdk.example/stub/reset");
	}

	/** The activity the app starts next from `from` (waited for), checked to be `cls`, created with the app's intent. */
	public static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
		// peek leaves the intent queued; the get below takes it off, so the next call sees the
		// following start.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// setup drives the new activity through create, start and resume, as a real launch would.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The state a finished login leaves (see FragmentRegisterYongHu/FragmentRegisterDianzhu): the "gars" prefs
	 * and the MainActivity statics read from them. storeId is the current and the bound store.
	 */
	public static void loginAs(String phone, String uid, String usertype, String storeId) {
		// commit writes synchronously, so the app reads these values at once. "Id" and "BDId" both
		// get storeId.
		RuntimeEnvironment.getApplication().getSharedPreferences("gars", 0).edit().putString("phone", phone)
				.putString("yzm", "0").putString("uid", uid).putString("usertype", usertype)
				.putString("Id", storeId).putString("BDId", storeId).commit();
		MainActivity.phone = phone;
		MainActivity.userType = usertype;
		// userId receives storeId, not uid, matching the statics that a finished login leaves.
		MainActivity.userId = storeId;
	}

	/** The intent of the activity the app started last from anywhere in the application. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The fragment MainActivity shows, or null while it shows none. */
	public static Fragment visible(MainActivity main) {
		// The support FragmentManager may return null before any fragment has been added.
		if (main.getSupportFragmentManager().getFragments() == null) {
			return null;
		}
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f != null && f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	/** Today as the app writes it to gars "dltime" + phone. */
	public static String today() {
		Time t = new Time();
		t.setToNow();
		// Time.month counts from 0; month and day are written without leading zeros.
		return t.year + "年" + (t.month + 1) + "月" + t.monthDay + "日";
	}

	/**
	 * Sets the text directly, without key events, as if typed all at once.
	 */
	public static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** A tap on item i of a list or grid whose item click listener handles it. */
	public static void tapItem(AdapterView<?> view, int i) {
		// A fresh view from the adapter stands for the row, and i serves as both position and id.
		view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
	}
}
