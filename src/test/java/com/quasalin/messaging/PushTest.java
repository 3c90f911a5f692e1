/*
 * Checks push paths under Robolectric. A Umeng push sent through the endpoint becomes a
 * notification that opens MainActivity, unless the switch in SettingActivity2 is off. A Rong click
 * broadcast opens MainActivity on the conversation list, and a Huawei broadcast must reach
 * MyReceiverHW. Notifications are read from the shadow NotificationManager.
 */
package com.quasalin.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;

import com.example.BroadcastReceiver.MyReceiverHW;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.SettingActivity2;
import com.example.xx.fragment.ConversationListStaticFragment;
import com.example.xx.prefs.PrefsHelper;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import io.rong.imkit.RongIM;

/** Push: Umeng's device token, notifications and switch; the Rong push click; Huawei's token and messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<MainActivity> main;

	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
	}

	@After
	public void tearDown() {
		RongIM.getInstance().disconnect();
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	@Test
	public void umengPushShowsNotificationThatOpensMainUnlessSwitchedOff() throws Exception {
		// The device token reaches prefs asynchronously, so the test waits for it before
		// addressing pushes to it.
		Jobs.waitFor(() -> !PrefsHelper.getGarsString(app, "device_token").isEmpty());
		String token = PrefsHelper.getGarsString(app, "device_token");
		push(token, "first");
		Jobs.waitFor(() -> notifications().size() == 1);
		Notification n = notifications().get(0);
		assertEquals("first", shadowOf(n).getContentText().toString());
		n.contentIntent.send();
		Jobs.pass(100);
		assertEquals(MainActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());

		SettingActivity2 settings = Robolectric.buildActivity(SettingActivity2.class).setup().get();
		settings.findViewById(R.id.switch1).performClick();
		push(token, "while off");
		// With the switch off there is no notification to await. The test instead waits until the
		// after counter in umeng_push_stub prefs reaches 2, the pushes sent so far, before
		// switching back. The later count of 2 notifications then shows the middle push produced
		// none.
		Jobs.waitFor(() -> app.getSharedPreferences("umeng_push_stub", 0).getLong("after", 0) >= 2);
		settings.findViewById(R.id.switch1).performClick();
		push(token, "back on");
		Jobs.waitFor(() -> notifications().size() == 2);
		assertEquals("back on", shadowOf(notifications().get(1)).getContentText().toString());
	}

	@Test
	public void rongPushClickOpensTheConversations() throws Exception {
		Jobs.loginAs(ChatTest.USER, "3", "0", "101");
		// Addressed to the app's own package so the app's receiver gets it; the receiver must
		// start an intent carrying key push.
		app.sendBroadcast(new Intent("io.rong.push.intent.MESSAGE_CLICKED").setPackage(app.getPackageName()));
		Jobs.pass(100);
		Intent intent = Jobs.nextStarted();
		assertEquals("push", intent.getStringExtra("key"));
		main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		Jobs.waitFor(() -> main.get().socketFragment != null && main.get().socketFragment.getView() != null
				&& ChatTest.visible(main.get().socketFragment.getChildFragmentManager()) instanceof ConversationListStaticFragment);
		// Both the bottom tab radio2 and the message tab's inner rb2 must be checked, matching the
		// conversation list shown.
		assertTrue(((RadioButton) main.get().findViewById(R.id.radio2)).isChecked());
		assertTrue(((RadioButton) main.get().socketFragment.getView().findViewById(R.id.rb2)).isChecked());
	}

	@Test
	public void huaweiTokenAndMessageReachTheReceiver() throws Exception {
		Intent push = new Intent("com.huawei.android.pushagent.api.stub.EVENT").setPackage(app.getPackageName())
				.putExtra("payload", "你好".getBytes("UTF-8"));
		// Only routing and delivery are checked; the test passes as long as handling the UTF-8
		// payload raises nothing within 100 ms.
		assertEquals(MyReceiverHW.class, shadowOf(app).getReceiversForIntent(push).get(0).getClass());
		app.sendBroadcast(push);
		Jobs.pass(100);
	}

	List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	static void push(String token, String text) throws Exception {
		// Only spaces are turned into plus signs for the query, so texts must not hold other
		// characters that need escaping.
		Jobs.server("http://www.api-service.example/yijianbao/umeng-002d7d.php?title=t&text=" + text.replace(" ", "+")
				+ "&device_tokens=" + token);
	}
}
