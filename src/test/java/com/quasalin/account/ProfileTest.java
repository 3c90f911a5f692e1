/*
 * Exercises what a logged-in account does after start. It checks the points granted for the day's
 * first open and the first news read, the Me tab's profile and its logged-out view, and editing
 * the avatar, nickname and gender. It also covers the owner's password change and logging out.
 * Child activities are built by hand from the intents their parent started, and their results are
 * fed back with receiveResult, so each screen runs in the order a user would reach it.
 */
package com.quasalin.account;

import static com.quasalin.account.Account.gars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pharmacy.adapter.NewsAdapter;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.ModifyPasswordActivity;
import com.example.xx.activity.RegisterActivity;
import com.example.xx.activity.SelectPicPopupWindow;
import com.example.xx.activity.SettingActivity;
import com.example.xx.activity.XWActivity;
import com.example.xx.activity.XingbieActivity;
import com.example.xx.activity.XiugaiActivity;
import com.example.xx.activity.ZXActivity;
import com.example.xx.fragment.FragmentHospital;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalin.Jobs;
import com.quasalin.R;

import io.rong.imlib.RongIMClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Points, the Me tab, editing the profile, the password and logging out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	@Before
	public void setUp() throws Exception {
		Account.reset();
	}

	static String user(String phone) throws Exception {
		return Jobs.server("http://www.app-host.example/app/api/api-user.php?tel=" + phone);
	}

	static int imageWidth(ImageView v) {
		// Returns 0 for anything but a bitmap drawable, so a wait on a width keeps polling until a
		// bitmap is set.
		return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() : 0;
	}

	@Test
	public void pointsForTheDaysFirstOpenAndFirstNewsRead() throws Exception {
		// today=false means the day's first-open points are still owed to this owner.
		Account.loggedIn("13800000001", "1", "1", "101", "1", false);
		Account.main();
		// The day's first open raises the owner's points to 25 and records today's date under the
		// dltime key that ends with the phone.
		Jobs.waitFor(() -> "25".equals(Account.score("13800000001")));
		assertEquals(Jobs.today(), gars().getString("dltime13800000001", ""));
		// A second open on the same day must leave the points unchanged.
		Account.main();
		Account.scoreStays("13800000001", "25");

		ZXActivity news = Robolectric.buildActivity(ZXActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) news.findViewById(R.id.listView1)).getRefreshableView();
		Jobs.waitFor(() -> list.getAdapter() instanceof NewsAdapter && list.getAdapter().getCount() > 0);
		list.getAdapter().getView(0, null, list).performClick();
		assertEquals(XWActivity.class.getName(), shadowOf(news).getNextStartedActivity().getComponent().getClassName());
		// The first news read adds 5 points, taking 25 to 30; a second click on the same item adds
		// none.
		Jobs.waitFor(() -> "30".equals(Account.score("13800000001")));
		list.getAdapter().getView(0, null, list).performClick();
		Account.scoreStays("13800000001", "30");
	}

	@Test
	public void meTabShowsTheProfileAndLoggedOutAsksForLogin() throws Exception {
		Account.loggedIn("13800000003", "3", "0", "101", "2", true);
		final FragmentHospital me = Account.me(Account.main());
		final TextView name = me.getView().findViewById(R.id.textView1);
		final TextView score = me.getView().findViewById(R.id.tv_score);
		final ImageView avatar = me.getView().findViewById(R.id.cover_user_photo);
		// Phone 13800000003 with points row 2 shows 15 points, and the avatar must load as a
		// bitmap 96 pixels wide.
		Jobs.waitFor(() -> "15".equals(score.getText().toString()) && imageWidth(avatar) == 96);
		assertEquals("赵用户", name.getText().toString());
		// Renaming the user directly on the server and then refreshing shows that the Me tab takes
		// the name from the server on refresh.
		Jobs.server("http://www.drugstore.example/yijianbao/api/api-set-user-uname.php?tel=13800000003&cname=zhao");
		me.onRefresh();
		Jobs.waitFor(() -> "zhao".equals(name.getText().toString()));
		avatar.performClick();
		assertEquals(SettingActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());

		// For phone 13800000005 the name field shows the fallback text instead of a name.
		Account.loggedIn("13800000005", "5", "0", "101", "", true);
		final FragmentHospital blank = Account.me(Account.main());
		Jobs.waitFor(() -> "换一个昵称吧!".equals(((TextView) blank.getView().findViewById(R.id.textView1)).getText().toString()));

		// Empty phone, uid and usertype mean nobody is logged in: the name field turns into a
		// login link, and the Ruzhu row refuses with a toast.
		Account.loggedIn("", "", "", "465", "", true);
		FragmentHospital out = Account.me(Account.main());
		TextView login = out.getView().findViewById(R.id.textView1);
		assertEquals("点击登录，体验更多", login.getText().toString());
		login.performClick();
		assertEquals(RegisterActivity.class.getName(), Jobs.nextStarted().getComponent().getClassName());
		out.getView().findViewById(R.id.Ruzhu).performClick();
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editAvatarNicknameAndGender() throws Exception {
		Account.loggedIn("13800000003", "3", "0", "101", "2", true);
		final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Jobs.waitFor(() -> "赵用户".equals(((TextView) settings.findViewById(R.id.imageView2)).getText().toString()));

		settings.findViewById(R.id.layout2).performClick();
		Intent pick = shadowOf(settings).getNextStartedActivity();
		// The picker is built from the intent the settings screen started, and its camera result
		// is delivered by hand with a 40x30 bitmap in the data extra.
		SelectPicPopupWindow popup = Robolectric.buildActivity(SelectPicPopupWindow.class, pick).setup().get();
		popup.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(popup).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(popup).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertTrue(popup.isFinishing());
		// Passing the popup's result on to settings leads to the upload: the server's img field
		// leaves its default, the user's points go from 15 to 20, and touxiang becomes 1.
		shadowOf(settings).receiveResult(pick, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
		Jobs.waitFor(() -> !new JSONObject(user("13800000003")).getString("img").equals("img/user.png"));
		Jobs.waitFor(() -> "20".equals(Account.score("13800000003")));
		Jobs.waitFor(() -> "1".equals(gars().getString("touxiang", "")));

		settings.findViewById(R.id.layout3).performClick();
		XiugaiActivity nick = Robolectric.buildActivity(XiugaiActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
		((EditText) nick.findViewById(R.id.editText1)).setText("小赵 2");
		nick.findViewById(R.id.button2).performClick();
		Jobs.waitFor(nick::isFinishing);
		// Saving finishes the nickname editor, and the settings screen shows the new name without
		// any wait.
		assertEquals("小赵 2", ((TextView) settings.findViewById(R.id.imageView2)).getText().toString());

		settings.findViewById(R.id.layout4).performClick();
		XingbieActivity gender = Robolectric.buildActivity(XingbieActivity.class, shadowOf(settings).getNextStartedActivity())
				.setup().get();
		// checkBox2 picks the second option and textView5 confirms it; the gender is saved locally
		// at once and reaches the server along with the new nickname.
		gender.findViewById(R.id.checkBox2).performClick();
		gender.findViewById(R.id.textView5).performClick();
		assertEquals("女", gars().getString("gender", ""));
		Jobs.waitFor(() -> new JSONObject(user("13800000003")).getString("gender").equals("女")
				&& new JSONObject(user("13800000003")).getString("cname").equals("小赵 2"));
	}

	@Test
	public void ownerChangesPasswordMismatchAndWrongOldAreRefused() throws Exception {
		Account.loggedIn("13800000001", "1", "1", "101", "1", true);
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.layoutxgmm).performClick();
		ModifyPasswordActivity pw = Robolectric.buildActivity(ModifyPasswordActivity.class,
				shadowOf(settings).getNextStartedActivity()).setup().get();
		// Each row holds the old password, the new one, the repeated new one and the expected
		// toast: a mismatch, then a wrong old password, then a success.
		String[][] tries = {{"123456", "abc123", "abc124", "新密码输入不一致"}, {"111111", "abc123", "abc123", "账号或原密码错误！请重新输入。"},
				{"123456", "abc123", "abc123", "新密码修改成功"}};
		for (final String[] t : tries) {
			((EditText) pw.findViewById(R.id.et1)).setText("13800000001");
			((EditText) pw.findViewById(R.id.et2)).setText(t[0]);
			((EditText) pw.findViewById(R.id.et3)).setText(t[1]);
			((EditText) pw.findViewById(R.id.et4)).setText(t[2]);
			pw.findViewById(R.id.button1).performClick();
			Jobs.waitFor(() -> t[3].equals(ShadowToast.getTextOfLatestToast()));
			// After each try the server is asked whether the original password still matches, and
			// it must match until the third try succeeds.
			String old = Jobs.server("http://appserver.example/mobile/api/password.php?tel=13800000001&password="
					+ "e10adc3949ba59abbe56e057f20f883e");
			// The left side is false only on the last row, where t is tries[2].
			assertEquals(t[3] != tries[2][3], old.contains("\"OK\""));
		}
		// A user's settings have no password row.
		Account.loggedIn("13800000003", "3", "0", "101", "2", true);
		SettingActivity user = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// A user with usertype 0 gets no password row in settings.
		assertFalse(user.findViewById(R.id.layoutxgmm).isShown());
	}

	@Test
	public void logOutClearsTheLoginAndResetsTheMeTab() throws Exception {
		Account.loggedIn("13800000003", "3", "0", "101", "2", true);
		gars().edit().putString("rongToken", "t").putString("username", "赵用户").commit();
		MainActivity main = Account.main();
		final FragmentHospital me = Account.me(main);
		final TextView score = me.getView().findViewById(R.id.tv_score);
		// Waits until both the score and the chat connection are in place, so the logout has a
		// full login to undo.
		Jobs.waitFor(() -> "15".equals(score.getText().toString())
				&& "13800000003".equals(RongIMClient.getInstance().getCurrentUserId()));
		me.getView().findViewById(R.id.cover_user_photo).performClick();
		Intent open = shadowOf(main).getNextStartedActivity();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
		settings.findViewById(R.id.layoutExit).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the dialog clears the preferences, the static phone and the chat user;
		// pass(10) lets that run before the checks.
		Jobs.pass(10);
		assertTrue(settings.isFinishing());
		assertFalse(gars().contains("phone"));
		assertFalse(gars().contains("usertype"));
		assertFalse(gars().contains("rongToken"));
		assertEquals("", MainActivity.phone);
		assertEquals(null, RongIMClient.getInstance().getCurrentUserId());
		// Handing the settings result back to the main activity switches the Me tab to its
		// logged-out view and hides the score.
		shadowOf(main).receiveResult(open, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertEquals("点击登录，体验更多", ((TextView) me.getView().findViewById(R.id.textView1)).getText().toString());
		assertFalse(score.isShown());
	}
}
