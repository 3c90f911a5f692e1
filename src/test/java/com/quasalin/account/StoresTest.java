/*
 * Covers three parts of the Me tab for a logged-in user: the list of followed stores, following
 * the shown store from the home tab, and the user's own QR code. The preferences from gars() are
 * seeded before MainActivity is built, so the screens read them on start. follows opens the
 * followed-stores screen the way the app does. The QR test ends the chain on the server: the
 * scanned link plus a registration binds the new user to store 101.
 */
package com.quasalin.account;

import static com.quasalin.account.Account.gars;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.xx.activity.GzhuActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.MyErWeimaActivity;
import com.example.xx.activity.RegisterActivity;
import com.example.xx.fragment.FragmentHospital;
import com.example.xx.fragment.Fragmentshouyehospital;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The followed stores, following one, my QR code. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	@Before
	public void setUp() throws Exception {
		Account.reset();
	}

	/**
	 * Taps row relativeLayout80 in the Me fragment and returns the GzhuActivity it starts.
	 */
	static GzhuActivity follows(MainActivity main) throws Exception {
		FragmentHospital me = Account.me(main);
		me.getView().findViewById(R.id.relativeLayout80).performClick();
		return Jobs.next(main, GzhuActivity.class);
	}

	@Test
	public void followedStoresListAndSwitchingTheHomeStore() throws Exception {
		Account.loggedIn("13800000003", "3", "0", "101", "2", true);
		// BDstorename and BDtype are written before the main screen is built, because the
		// followed-stores header tvstorename is filled from them.
		gars().edit().putString("BDstorename", "康宁大药房").putString("BDtype", "0").commit();
		final MainActivity main = Account.main();
		GzhuActivity gz = follows(main);
		assertEquals("康宁大药房", ((TextView) gz.findViewById(R.id.tvstorename)).getText().toString());
		final ListView list = gz.findViewById(R.id.lv_guanzhu);
		// This user follows exactly one store, and the adapter fills after the screen opens.
		Jobs.waitFor(() -> list.getAdapter().getCount() == 1);
		// Picking a followed store closes the screen, sets the preference Id to that store (201),
		// checks the home radio and shows Fragmentshouyehospital.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(gz.isFinishing());
		assertEquals("201", gars().getString("Id", ""));
		assertTrue(((RadioButton) main.findViewById(R.id.radio0)).isChecked());
		Jobs.waitFor(() -> Jobs.visible(main) instanceof Fragmentshouyehospital);

		GzhuActivity again = follows(main);
		// The Ryjgj button switches to store 465, sets MainActivity.type to "6" and returns to the
		// main homeFragment instead.
		again.findViewById(R.id.Ryjgj).performClick();
		assertEquals("465", gars().getString("Id", ""));
		assertEquals("6", MainActivity.type);
		Jobs.waitFor(() -> Jobs.visible(main) == main.homeFragment);
	}

	@Test
	public void followAStoreAndTheRulesBeforeIt() throws Exception {
		Account.loggedIn("13800000003", "3", "0", "102", "2", true);
		// The user's home store is 102 and BDId is 101, so the follow button on the home tab
		// offers store 102.
		gars().edit().putString("BDId", "101").commit();
		MainActivity main = Account.main();
		final TextView follow = main.homeFragment.getView().findViewById(R.id.text_guanzhu);
		Jobs.waitFor(follow::isShown);
		// The first tap follows, the second is refused with "您已关注过该门店", and afterwards the
		// followed list holds two stores.
		follow.performClick();
		Jobs.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		follow.performClick();
		Jobs.waitFor(() -> "您已关注过该门店".equals(ShadowToast.getTextOfLatestToast()));
		final ListView list = follows(main).findViewById(R.id.lv_guanzhu);
		Jobs.waitFor(() -> list.getAdapter().getCount() == 2);

		// Each row holds the phone, the value passed as the third loggedIn argument, and the
		// expected toast. An empty phone asks the user to register, "1" is refused as a shop
		// owner, and the last row has BDId equal to the shown store 102, so it is refused as
		// already followed.
		String[][] refused = {{"", "0", "请先注册！"}, {"13800000001", "1", "店主暂时不能添加关注！"}, {"13800000003", "0", "您已添加该关注！"}};
		for (String[] r : refused) {
			Account.loggedIn(r[0], "3", r[1], "102", "2", true);
			gars().edit().putString("BDId", "102").commit();
			MainActivity m = Account.main();
			TextView f = m.homeFragment.getView().findViewById(R.id.text_guanzhu);
			Jobs.waitFor(f::isShown);
			f.performClick();
			assertEquals(r[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void myQrCodeBindsNewUsersToTheStoreAndIsSaved() throws Exception {
		Account.loggedIn("13800000003", "3", "0", "101", "2", true);
		// The saved storename is shown in the QR screen's caption.
		gars().edit().putString("storename", "康宁大药房").commit();
		MainActivity main = Account.main();
		Account.me(main).getView().findViewById(R.id.relativeLayout2).performClick();
		MyErWeimaActivity qr = Jobs.next(main, MyErWeimaActivity.class);
		assertEquals("我关注的药店：康宁大药房", ((TextView) qr.findViewById(R.id.TextView01)).getText().toString());
		assertEquals("医健管家 V 1.0", ((TextView) qr.findViewById(R.id.imageView_version)).getText().toString());
		// The QR bitmap's pixels are decoded with ZXing, so the test checks the link the code
		// holds and not just that an image is shown.
		Bitmap b = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		String url = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		assertEquals("http://www.service.example/app/install.php?id=101", url);
		// Saving shows a toast and inserts the image into the external MediaStore images
		// collection.
		qr.findViewById(R.id.button1).performClick();
		assertEquals("已保存在您的相册！", ShadowToast.getTextOfLatestToast());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				shadowOf(qr.getContentResolver()).getInsertStatements().get(0).getUri());

		// A new user scans it and registers on the page, then logs in: the store is theirs.
		Jobs.server(url + "&tel=13900000007");
		// After the SMS login for that phone, both BDId and Id become 101, the store from the QR
		// link.
		RegisterActivity reg = Account.register("1");
		((EditText) reg.findViewById(R.id.et1)).setText("13900000007");
		reg.findViewById(R.id.textView_yz).performClick();
		((EditText) reg.findViewById(R.id.et2)).setText(Account.smsCode("13900000007"));
		reg.findViewById(R.id.button1).performClick();
		Jobs.waitFor(reg::isFinishing);
		assertEquals("101", gars().getString("BDId", ""));
		assertEquals("101", gars().getString("Id", ""));
	}
}
