/*
 * Shared steps for the account tests. reset returns the server and MainActivity's static login
 * fields to a logged-out start and waits for the push token. loggedIn seeds a login, with its
 * per-phone points keys, in the gars preferences, and main and me bring up the main activity and
 * its Me tab. The other helpers read the SMS code and the score server's rows, so tests can check
 * points after each action.
 */
package com.quasalin.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.example.xx.activity.MainActivity;
import com.example.xx.activity.RegisterActivity;
import com.example.xx.fragment.FragmentHospital;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Steps the account tests share. */
final class Account {
	private Account() {
	}

	static SharedPreferences gars() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("gars", Context.MODE_PRIVATE);
	}

	/** The seed on the server, nobody logged in, the push token the app registers at start. */
	static void reset() throws Exception {
		Jobs.resetServer();
		MainActivity.phone = "";
		MainActivity.userType = "";
		MainActivity.userId = "";
		// updateState "1" with dialogShown 1 keeps the update dialog away; SettingsTest sets them
		// back to 0 when it wants the dialog.
		MainActivity.updateState = "1";
		MainActivity.dialogShown = 1;
		// Blocks until the app has stored its push token, so no test races the registration that
		// runs at start.
		Jobs.waitFor(() -> gars().contains("device_token"));
	}

	static RegisterActivity register(String classkey) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RegisterActivity.class);
		if (classkey != null) {
			i.putExtra("classkey", classkey);
		}
		return Robolectric.buildActivity(RegisterActivity.class, i).setup().get();
	}

	/**
	 * A finished login (Jobs.loginAs) with the phone's points row id as the login saves it; today=true when the
	 * day's first-open points were already given.
	 */
	static void loggedIn(String phone, String uid, String usertype, String store, String scoreId, boolean today) {
		Jobs.loginAs(phone, uid, usertype, store);
		// Keys end with the phone, so one file can hold rows for several users; an empty dltime
		// leaves the day's first-open points still due.
		gars().edit().putString("id" + phone, scoreId).putString("dltime" + phone, today ? Jobs.today() : "").commit();
	}

	/** MainActivity started as the ad starts it, once its home tab is there. */
	static MainActivity main() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.waitFor(() -> main.homeFragment != null && main.homeFragment.isAdded());
		return main;
	}

	/** The Me tab the user opens with the fourth radio button. */
	static FragmentHospital me(MainActivity main) throws Exception {
		main.findViewById(R.id.radio3).performClick();
		Jobs.waitFor(() -> main.hospitalFragment != null && main.hospitalFragment.isVisible());
		return main.hospitalFragment;
	}

	/** The code the SMS gateway sent to the phone (waited for). */
	static String smsCode(String phone) throws Exception {
		final String url = "http://stub-sdk.example/stub/smscode?tel=" + phone;
		// Polls until the reply holds a code field, because the SMS arrives some time after the
		// click.
		Jobs.waitFor(() -> Jobs.server(url).contains("\"code\""));
		return new JSONObject(Jobs.server(url)).getString("code");
	}

	/** Checks for a second that no late update changes the phone's points. */
	static void scoreStays(String phone, String points) throws Exception {
		// Each round runs Jobs.pass(100) and then sleeps 100 ms, which gives late replies about a
		// second to arrive; the score must match in every round.
		for (int i = 0; i < 10; i++) {
			Jobs.pass(100);
			Thread.sleep(100);
			org.junit.Assert.assertEquals(points, score(phone));
		}
	}

	/** The phone's points on the score server. */
	static String score(String phone) throws Exception {
		JSONArray rows = new JSONObject(Jobs.server("http://score.example:8080/cgi/owifi-get.php?token=t&key=app-score"))
				.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			if (rows.getJSONObject(i).getString("phoneNum").equals(phone)) {
				return rows.getJSONObject(i).getString("score");
			}
		}
		// Returns null when the phone has no points row, so an assertEquals against a number fails
		// instead of throwing.
		return null;
	}
}
