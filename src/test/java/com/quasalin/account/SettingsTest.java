/*
 * Drives the settings screen, the help page, the update dialog and the no-network page under
 * Robolectric, reaching each one by clicks as a user would. Before each test the account is reset
 * and the Id 465 is stored in the gars preferences, and settings() is the shared route from the Me
 * fragment into SettingActivity2. The update test counts every UpdateDialog shown so far through
 * updateDialogs() and sets the static MainActivity.dialogShown to 0 before each launch that is
 * expected to check again.
 */
package com.quasalin.account;

import static com.quasalin.account.Account.gars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.example.xx.activity.HelpAndTicklingActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.SettingActivity2;
import com.example.xx.activity.UpdateDialog;
import com.example.xx.activity.WebViewActivity;
import com.example.xx.fragment.Fragmentnetwork;
import com.example.xx.util.SharedPrefsHelper;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** App settings, help, the update check, retrying without a network. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Before
	public void setUp() throws Exception {
		// The reset comes first so the Id written next is the one the activities find; commit
		// writes before returning, so the value is in place before any activity is built.
		Account.reset();
		gars().edit().putString("Id", "465").commit();
	}

	static SettingActivity2 settings(MainActivity main) throws Exception {
		Account.me(main).getView().findViewById(R.id.Rshezhi).performClick();
		return Jobs.next(main, SettingActivity2.class);
	}

	@Test
	public void appSettingsPushSwitchVersionAndAboutUs() throws Exception {
		SettingActivity2 s = settings(Account.main());
		Switch push = s.findViewById(R.id.switch1);
		assertTrue(push.isChecked());
		assertEquals("1.0", ((TextView) s.findViewById(R.id.imageView_version)).getText().toString());
		push.performClick();
		// The stored value is read with a default of true, so the assertion only passes if the
		// click really wrote false under msg.
		assertEquals(false, SharedPrefsHelper.getPref(s, "msg", true));
		// A freshly built SettingActivity2 shows the switch off, so the state comes from the
		// preference and is not just kept in the first instance.
		assertFalse(((Switch) Robolectric.buildActivity(SettingActivity2.class).setup().get().findViewById(R.id.switch1)).isChecked());

		s.findViewById(R.id.layoutAbout).performClick();
		WebViewActivity about = Jobs.next(s, WebViewActivity.class);
		assertEquals("http://www.app-host.example/app/php-page/about-us.php?tel=00000000000",
				shadowOf((WebView) about.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void helpOpensOneAnswerAtATime() throws Exception {
		SettingActivity2 s = settings(Account.main());
		s.findViewById(R.id.layoutHelp).performClick();
		HelpAndTicklingActivity help = Jobs.next(s, HelpAndTicklingActivity.class);
		View a1 = help.findViewById(R.id.text1), a2 = help.findViewById(R.id.text2);
		assertEquals(View.GONE, a1.getVisibility());
		// Each answer stays hidden until its row is tapped; tapping layout3 closes the answer
		// under layout2, and tapping layout3 again closes its own, so at most one answer shows.
		help.findViewById(R.id.layout2).performClick();
		assertEquals(View.VISIBLE, a1.getVisibility());
		help.findViewById(R.id.layout3).performClick();
		assertEquals(View.GONE, a1.getVisibility());
		assertEquals(View.VISIBLE, a2.getVisibility());
		help.findViewById(R.id.layout3).performClick();
		assertEquals(View.GONE, a2.getVisibility());
	}

	/**
	 * ShadowDialog keeps every dialog shown since the test began, dismissed or not, so the count
	 * only grows: it is 1 after the first update dialog and 2 after the APK one.
	 */
	static int updateDialogs() {
		int n = 0;
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			n += d instanceof UpdateDialog ? 1 : 0;
		}
		return n;
	}

	@Test
	public void updateDialogOnlyForANewerVersion() throws Exception {
		MainActivity.dialogShown = 0;
		Account.main();
		// no dialog for the version the app has, given the time its check takes
		for (int i = 0; i < 10; i++) {
			// Ten rounds of running queued jobs and sleeping 100 ms give the check about a second;
			// the count must be 0 after every round.
			Jobs.pass(100);
			Thread.sleep(100);
			assertEquals(0, updateDialogs());
		}
		// Requests the stub update URL with code 2 and the note new; the launch after it must show
		// a dialog carrying that note.
		Jobs.server("http://stub-sdk.example/stub/update?code=2&style=internet&note=" + "new");
		final MainActivity main = Account.main();
		Jobs.waitFor(() -> updateDialogs() == 1);
		UpdateDialog d = (UpdateDialog) ShadowDialog.getLatestDialog();
		assertEquals("new", ((TextView) d.getCustomView().findViewById(R.id.TextView01)).getText().toString());
		d.getCustomView().findViewById(R.id.ensure).performClick();
		// With no SD card mounted the first tap only toasts; once external storage reads as
		// mounted, the same button starts an ACTION_VIEW intent for the APK.
		assertEquals("SD卡不可用，请插入SD卡", ShadowToast.getTextOfLatestToast());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		d.getCustomView().findViewById(R.id.ensure).performClick();
		Intent browse = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.healthapp.example/yijianbao/HealthManager.apk", browse.getDataString());

		// An APK that is not signed like the app is not installed; after a login the dialog waits a start.
		Jobs.server("http://stub-sdk.example/stub/update?style=apk");
		// Reset again so this launch checks; the wait is for a count of 2 because the first dialog
		// is still counted.
		MainActivity.dialogShown = 0;
		final MainActivity apk = Account.main();
		Jobs.waitFor(() -> updateDialogs() == 2);
		((UpdateDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.ensure).performClick();
		Jobs.waitFor(() -> "更新失败！".equals(ShadowToast.getTextOfLatestToast()));
		// The failed-update toast comes with no activity started, so no installer is opened.
		assertEquals(null, shadowOf(apk).getNextStartedActivity());

		MainActivity.dialogShown = 0;
		// With updateState at 0 the test waits until the launch sets it to 1, and the unchanged
		// count of 2 shows this start put up no new dialog.
		MainActivity.updateState = "0";
		Account.main();
		Jobs.waitFor(() -> "1".equals(MainActivity.updateState));
		assertEquals(2, updateDialogs());
	}

	@Test
	public void noNetworkRetryLoadsTheDefaultStore() throws Exception {
		gars().edit().putString("Id", "").commit();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.waitFor(() -> Jobs.visible(main) instanceof Fragmentnetwork);
		TextView retry = Jobs.visible(main).getView().findViewById(R.id.textView1);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Every network is set disconnected so the first retry finds none and toasts.
		for (NetworkInfo n : cm.getAllNetworkInfo()) {
			shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		}
		retry.performClick();
		assertEquals("当前没有可用网络！", ShadowToast.getTextOfLatestToast());
		shadowOf(cm.getAllNetworkInfo()[0]).setConnectionStatus(NetworkInfo.State.CONNECTED);
		retry.performClick();
		// The retry writes back the default store Id 465 and type 6, and the home fragment then
		// becomes the visible one.
		Jobs.waitFor(() -> "465".equals(gars().getString("Id", "")));
		Jobs.waitFor(() -> main.homeFragment != null && Jobs.visible(main) == main.homeFragment);
		assertEquals("6", gars().getString("type", ""));
	}
}
