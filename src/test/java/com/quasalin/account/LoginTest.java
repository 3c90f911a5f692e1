/*
 * Covers each way into the app, starting from a freshly reset account state. The tests run the
 * guide pages and the reminder notes they seed, the launch ad's store image, SMS-code login for a
 * user, password login for a store owner, and browsing without an account. Each test drives views
 * by id and waits on server or preference state through Jobs. It then checks what ends up in the
 * gars preferences, on the score server and in the latest toast.
 */
package com.quasalin.account;

import static com.quasalin.account.Account.gars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.xx.activity.Advertisementactivity;
import com.example.xx.activity.GuideActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.RegisterActivity;
import com.example.xx.database.NoteStore;
import com.quasalin.Jobs;
import com.quasalin.R;

import io.rong.imlib.RongIMClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The guide, the launch ad, the two logins and browsing without one. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() throws Exception {
		Account.reset();
	}

	@Test
	public void firstRunGuidePagesSeedRemindersAndSecondRunShowsTheAd() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		View pages = guide.findViewById(R.id.ScrollLayout);
		ViewGroup dots = guide.findViewById(R.id.llayout);
		// The first dot starts disabled, marking the current page; after the swipe it is enabled
		// and the second dot is disabled.
		assertFalse(dots.getChildAt(0).isEnabled());
		long t = SystemClock.uptimeMillis();
		int w = pages.getWidth();
		// A drag from near the right edge to x=10 over one second, built from down, move and up
		// events, swipes to the next page.
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 10, 100, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 100, 0));
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());
		List<List<String>> notes = new NoteStore(guide).getAllNotes();
		assertEquals(2, notes.size());
		// The first guide run seeds two reminder notes, and one of them carries the three default
		// times.
		assertTrue(notes.toString(), notes.toString().contains("07:30 12:00 18:00"));

		GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
		Jobs.next(again, Advertisementactivity.class);
		// A second run must not seed the reminders again, so the count stays at two.
		assertEquals(2, new NoteStore(guide).getAllNotes().size());
	}

	@Test
	public void launchAdShowsTheStoresImageThenTheHomeTab() throws Exception {
		final Advertisementactivity ad = Robolectric.buildActivity(Advertisementactivity.class).setup().get();
		// Starting the ad stores store id 465 before any image has arrived.
		assertEquals("465", gars().getString("Id", ""));
		Jobs.waitFor(() -> ad.findViewById(R.id.rlayout).getBackground() instanceof BitmapDrawable);
		assertEquals(View.GONE, ad.findViewById(R.id.adver).getVisibility());
		// No activity has been started yet at this point; the main activity comes later and the ad
		// then finishes.
		assertNull(shadowOf(ad).peekNextStartedActivity());
		Jobs.next(ad, MainActivity.class);
		assertTrue(ad.isFinishing());
	}

	@Test
	public void userLogsInWithSmsCode() throws Exception {
		// Clearing the holder's static bitmap utility lets the last wait confirm that the login
		// sets it again.
		org.robolectric.util.ReflectionHelpers.setStaticField(com.example.xx.util.BitmapUtilsHolder.class, "bitmapUtils", null);
		RegisterActivity reg = Account.register("guide");
		TextView getCode = reg.findViewById(R.id.textView_yz);
		((EditText) reg.findViewById(R.id.et1)).setText("13800000003");
		getCode.performClick();
		Jobs.pass(1000);
		// One second after the request, the 30-second countdown reads 29.
		assertEquals("29秒后重新发送", getCode.getText().toString());
		((EditText) reg.findViewById(R.id.et2)).setText(Account.smsCode("13800000003"));
		reg.findViewById(R.id.button1).performClick();
		Jobs.next(reg, MainActivity.class);
		assertEquals("13800000003", gars().getString("phone", ""));
		assertEquals("3", gars().getString("uid", ""));
		assertEquals("0", gars().getString("usertype", ""));
		assertEquals("101", gars().getString("BDId", ""));
		assertEquals("康宁大药房", gars().getString("BDstorename", ""));
		assertEquals("赵用户", gars().getString("username", ""));
		assertEquals("13800000003", gars().getString("telphone", ""));
		// After this login the phone's row on the score server holds 20 points.
		assertEquals("20", Account.score("13800000003"));
		// The chat client connects in the background with the phone as its user id, so the test
		// waits instead of asserting at once.
		Jobs.waitFor(() -> "13800000003".equals(RongIMClient.getInstance().getCurrentUserId()));
		Jobs.waitFor(() -> com.example.xx.util.BitmapUtilsHolder.getBitmapUtils() != null);
	}

	@Test
	public void smsCodeRulesCountdownAndAWrongCode() throws Exception {
		RegisterActivity reg = Account.register("2");
		TextView getCode = reg.findViewById(R.id.textView_yz);
		((EditText) reg.findViewById(R.id.et1)).setText("12800000003");
		getCode.performClick();
		// A number starting with 12 fails the format check: a toast appears and the button text
		// stays unchanged, so no countdown has started.
		assertEquals("手机格式不正确！", ShadowToast.getTextOfLatestToast());
		assertEquals("获取验证码", getCode.getText().toString());

		((EditText) reg.findViewById(R.id.et1)).setText("13900000009");
		getCode.performClick();
		Account.smsCode("13900000009");
		// Letting the full 30 seconds pass ends the countdown, and the button offers a new code.
		Jobs.pass(30000);
		assertEquals("重新获取验证码", getCode.getText().toString());
		((EditText) reg.findViewById(R.id.et2)).setText("000000x");
		reg.findViewById(R.id.button1).performClick();
		Jobs.waitFor(() -> "注册失败！请查看是否填写错误。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", gars().getString("phone", ""));
	}

	@Test
	public void ownerLogsInWithPassword() throws Exception {
		RegisterActivity reg = Account.register(null);
		// rb1 switches to the owner's password form; pass(10) lets that switch run before its
		// fields are filled.
		reg.findViewById(R.id.rb1).performClick();
		Jobs.pass(10);
		((EditText) reg.findViewById(R.id.dianzhu_et1)).setText("13800000001");
		((EditText) reg.findViewById(R.id.dianzhu_et2)).setText("123456");
		reg.findViewById(R.id.dianzhu_button1).performClick();
		Jobs.waitFor(reg::isFinishing);
		// A password login finishes the register activity with result code 2 for its caller.
		assertEquals(2, shadowOf(reg).getResultCode());
		assertEquals("1", gars().getString("usertype", ""));
		assertEquals("101", gars().getString("Id", ""));
		assertEquals("张店长", gars().getString("username", ""));
		// The owner's points end at 25 after this login.
		assertEquals("25", Account.score("13800000001"));
	}

	@Test
	public void ownerPasswordRulesWrongPasswordAndAFirstLogin() throws Exception {
		RegisterActivity reg = Account.register(null);
		reg.findViewById(R.id.rb1).performClick();
		Jobs.pass(10);
		((EditText) reg.findViewById(R.id.dianzhu_et1)).setText("13800000001");
		((EditText) reg.findViewById(R.id.dianzhu_et2)).setText("654321");
		reg.findViewById(R.id.dianzhu_button1).performClick();
		Jobs.waitFor(() -> "账号密码错误！请重新输入。".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password keeps the form open and saves no phone.
		assertFalse(reg.isFinishing());
		assertEquals("", gars().getString("phone", ""));

		// 13800000004 has no points row yet: the login makes one and still finishes.
		((EditText) reg.findViewById(R.id.dianzhu_et1)).setText("13800000004");
		((EditText) reg.findViewById(R.id.dianzhu_et2)).setText("123456");
		reg.findViewById(R.id.dianzhu_button1).performClick();
		Jobs.waitFor(reg::isFinishing);
		// The points row that the first login creates holds 5.
		assertEquals("5", Account.score("13800000004"));
	}

	@Test
	public void browsingWithoutLoginGoesThroughTheAdToHome() throws Exception {
		RegisterActivity reg = Account.register("guide");
		TextView browse = reg.findViewById(R.id.tv_guangguang);
		assertEquals("随便逛逛>", browse.getText().toString());
		// When the user comes from the guide, the back arrow is hidden and the browse link is the
		// way out.
		assertEquals(View.GONE, reg.findViewById(R.id.iv_back).getVisibility());
		browse.performClick();
		Advertisementactivity ad = Jobs.next(reg, Advertisementactivity.class);
		MainActivity main = Jobs.next(ad, MainActivity.class);
		// Browsing without a login ends with type "6" stored and no phone set in MainActivity.
		Jobs.waitFor(() -> "6".equals(gars().getString("type", "")));
		assertEquals("", MainActivity.phone);
	}
}
