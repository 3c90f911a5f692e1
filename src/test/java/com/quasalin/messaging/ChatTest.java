/*
 * Exercises chat with the store under Robolectric. start() goes through the advertisement screen
 * into MainActivity, and openUsers() opens the message tab and waits for the FragmentUser list.
 * conversation() and send() then open a chat and type into it. Results are checked by polling the
 * endpoints read through Jobs.server and the views' adapters. The static helpers visible and users
 * are also used by PushTest, and tearDown destroys the shared main controller after disconnecting
 * RongIM.
 */
package com.quasalin.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xx.activity.Advertisementactivity;
import com.example.xx.activity.ConversationActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.YaopinDetailsActivity;
import com.example.xx.fragment.ConversationListStaticFragment;
import com.example.xx.fragment.FragmentScoket;
import com.example.xx.fragment.FragmentUser;
import com.example.xx.fragment.NullFragment;
import com.quasalin.IMActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** Chat with the store: the message tab, a private chat, consulting the pharmacist, the new-message notification. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * UNNAMED has no name on the server, so user lists and the chat title show the number itself.
	 */
	static final String OWNER = "13800000001", USER = "13800000003", UNNAMED = "13800000005";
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
	public void messageTabPromptsLoginOrListsAndFiltersTheStoresUsers() throws Exception {
		// Empty login fields leave the user logged out, so the message tab shows NullFragment,
		// whose image prompts for login instead of listing users.
		Jobs.loginAs("", "", "", "101");
		start().findViewById(R.id.radio2).performClick();
		Jobs.pass(100);
		Fragment f = visible(main.get().getSupportFragmentManager());
		assertTrue(f instanceof NullFragment);
		f.getView().findViewById(R.id.imageView1).performClick();
		assertEquals("请先登陆！", ShadowToast.getTextOfLatestToast());
		// Destroyed here so the next start() builds a fresh MainActivity under the new login; the
		// field is then overwritten.
		main.pause().stop().destroy();

		Jobs.loginAs(USER, "3", "0", "101");
		ListView users = openUsers();
		assertEquals("张店长", text(users, 0, R.id.textView1));
		assertEquals(View.VISIBLE, ((ViewGroup) users.getChildAt(0)).findViewById(R.id.textView2).getVisibility());
		EditText search = (EditText) ((View) users.getParent()).findViewById(R.id.edit_search);
		// The filter matches phone numbers as well as names: 李 matches nobody, while 0001 matches
		// the owner's 13800000001, leaving one row.
		search.setText("李");
		Jobs.pass(100);
		assertEquals(0, users.getCount());
		search.setText("0001");
		Jobs.pass(100);
		assertEquals(1, users.getCount());
		main.get().socketFragment.getView().findViewById(R.id.rb2).performClick();
		assertTrue(visible(main.get().socketFragment.getChildFragmentManager()) instanceof ConversationListStaticFragment);
		main.pause().stop().destroy();

		// the list kept from the last visit is shown when the server's count is unchanged
		users = openUsers();
		assertEquals("张店长", text(users, 0, R.id.textView1));
	}

	@Test
	public void privateChatMessageReachesTheOtherUser() throws Exception {
		// the store owner talks to a customer who has no name: the phone number stands for it
		Jobs.loginAs(OWNER, "1", "1", "101");
		ListView users = openUsers();
		assertEquals(2, users.getCount());
		assertEquals(UNNAMED, text(users, 1, R.id.textView1));
		users.getChildAt(1).performClick();
		ConversationActivity chat = conversation(main.get());
		assertEquals(UNNAMED, ((TextView) chat.findViewById(R.id.text_title)).getText().toString());
		send(chat, "您的药已备好");
		send(chat, "请到店自取");
		// Delivery is checked by polling the recipient's message log until the second text
		// arrives; comparing the two positions then proves the sending order was kept.
		Jobs.waitFor(() -> Jobs.server("http://stub-sdk.example/rong/messages?userId=" + UNNAMED).contains("请到店自取"));
		String got = Jobs.server("http://stub-sdk.example/rong/messages?userId=" + UNNAMED);
		assertTrue(got.contains("\"from\":\"" + OWNER + "\"") && got.indexOf("您的药已备好") < got.indexOf("请到店自取"));

		main.get().socketFragment.getView().findViewById(R.id.rb2).performClick();
		ListView conversations = (ListView) visible(main.get().socketFragment.getChildFragmentManager()).getView()
				.findViewById(R.id.listView1);
		// The conversation list updates asynchronously, so it is polled until it holds one row
		// whose content map shows the latest message.
		Jobs.waitFor(() -> conversations.getCount() == 1
				&& "请到店自取".equals(((java.util.Map<?, ?>) conversations.getItemAtPosition(0)).get("content")));
	}

	@Test
	public void consultPharmacistFromDrugPage() throws Exception {
		Jobs.loginAs(USER, "3", "0", "101");
		start();
		HashMap<String, String> drug = new HashMap<String, String>();
		drug.put("id", "1");
		drug.put("product_name", "感冒灵颗粒");
		drug.put("retail_price", "12.50");
		drug.put("indication", "感冒引起的头痛");
		drug.put("pic", "http://media.example/app/img/drug.png");
		Intent page = new Intent(RuntimeEnvironment.getApplication(), YaopinDetailsActivity.class).putExtra("list2", drug)
				.putExtra("stname", "示例药店");
		YaopinDetailsActivity details = Robolectric.buildActivity(YaopinDetailsActivity.class, page).setup().get();
		details.findViewById(R.id.button1).performClick();
		IMActivity im = Jobs.next(details, IMActivity.class);
		// IMActivity loads its FragmentUser list asynchronously, so both the fragment and a
		// non-empty adapter are awaited before the list is laid out.
		Jobs.waitFor(() -> users(im.getSupportFragmentManager()) != null && users(im.getSupportFragmentManager()).getCount() > 0);
		ListView users = users(im.getSupportFragmentManager());
		layout(users);
		assertEquals("张店长", text(users, 0, R.id.textView1));
		users.getChildAt(0).performClick();
		ConversationActivity chat = conversation(im);
		send(chat, "这个药饭前吃吗？");
		Jobs.waitFor(() -> Jobs.server("http://stub-sdk.example/rong/messages?userId=" + OWNER).contains("这个药饭前吃吗？"));
	}

	@Test
	public void newMessageNotificationOpensMain() throws Exception {
		// A message sent before login gives USER a conversation. Waiting until the client lists a
		// conversation target shows the connection is up, so the second message arrives live and
		// raises the notification with id 1.
		Jobs.server("http://stub-sdk.example/rong/send?from=" + OWNER + "&to=" + USER + "&content=" + "earlier");
		Jobs.loginAs(USER, "3", "0", "101");
		start();
		Jobs.waitFor(() -> !RongIMClient.getInstance().getConversationTargetIds().isEmpty());
		Jobs.server("http://stub-sdk.example/rong/send?from=" + OWNER + "&to=" + USER + "&content=" + "hello");
		NotificationManager nm = (NotificationManager) main.get().getSystemService(Context.NOTIFICATION_SERVICE);
		Jobs.waitFor(() -> shadowOf(nm).getNotification(1) != null);
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("医健管家的消息", shadowOf(n).getContentTitle().toString());
		assertEquals("hello", shadowOf(n).getContentText().toString());
		// Tapping the notification must lead to MainActivity, checked through the saved intent of
		// its PendingIntent.
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/**
	 * Advertisementactivity's next started intent is replayed into a new MainActivity. The method
	 * returns once some fragment is both visible and user-visible, and it stores the controller in
	 * main so tearDown can destroy it.
	 */
	MainActivity start() throws Exception {
		Advertisementactivity ad = Robolectric.buildActivity(Advertisementactivity.class).setup().get();
		Jobs.waitFor(() -> shadowOf(ad).peekNextStartedActivity() != null);
		main = Robolectric.buildActivity(MainActivity.class, shadowOf(ad).getNextStartedActivity()).setup();
		Jobs.waitFor(() -> visible(main.get().getSupportFragmentManager()) != null);
		return main.get();
	}

	/** The message tab's user list, once loaded. */
	ListView openUsers() throws Exception {
		start().findViewById(R.id.radio2).performClick();
		// Each link is null-checked because socketFragment, its view and the FragmentUser come
		// into being at different times after the tab click.
		Jobs.waitFor(() -> main.get().socketFragment != null && main.get().socketFragment.getView() != null && users(main.get().socketFragment.getChildFragmentManager()) != null
				&& users(main.get().socketFragment.getChildFragmentManager()).getCount() > 0);
		return layout(users(main.get().socketFragment.getChildFragmentManager()));
	}

	static ConversationActivity conversation(Activity from) throws Exception {
		Jobs.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Resolving through the package manager works for an intent with or without a named
		// component, and the result must be ConversationActivity.
		assertEquals(ConversationActivity.class.getName(),
				from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
	}

	static void send(ConversationActivity chat, String text) {
		ViewGroup frame = (ViewGroup) chat.getSupportFragmentManager().findFragmentById(R.id.conversation).getView();
		// Walks a fixed view layout. The conversation fragment's first child holds the input bar
		// as its second child, and in that bar the text field is first and the send button second.
		// Any change to that layout breaks these casts.
		ViewGroup bar = (ViewGroup) ((ViewGroup) frame.getChildAt(0)).getChildAt(1);
		((EditText) bar.getChildAt(0)).setText(text);
		bar.getChildAt(1).performClick();
	}

	static Fragment visible(FragmentManager fm) {
		if (fm.getFragments() == null) {
			return null;
		}
		for (Fragment f : fm.getFragments()) {
			// Returns the first fragment that is shown and also flagged user-visible; null when
			// there is none or the manager has no fragment list.
			if (f != null && f.isVisible() && f.getUserVisibleHint()) {
				return f;
			}
		}
		return null;
	}

	static ListView users(FragmentManager fm) {
		if (fm.getFragments() == null) {
			return null;
		}
		for (Fragment f : fm.getFragments()) {
			// Only a FragmentUser whose view exists counts; null otherwise, so callers can poll
			// until it appears.
			if (f instanceof FragmentUser && f.getView() != null) {
				return (ListView) f.getView().findViewById(R.id.listView1);
			}
		}
		return null;
	}

	static ListView layout(ListView list) {
		// A ListView creates row views only during layout, so without this 480 by 800 pass
		// getChildAt would return null in text() and in the row clicks.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		return list;
	}

	static String text(ListView list, int row, int id) {
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}
}
