/*
 * Runs the start path twice against a freshly reset server. On the first launch the guide's start
 * button sends the user to registration, tagged as coming from the guide. A second launch finishes
 * the guide at once and chains through the ad activity to the main activity, whose visible
 * fragment must become the home tab.
 */
package com.quasalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.example.xx.activity.Advertisementactivity;
import com.example.xx.activity.GuideActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.RegisterActivity;
import com.example.xx.fragment.Fragmentshouye;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start: the first run leads to registration, later runs through the ad to the home tab. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
	@Before
	public void setUp() throws Exception {
		// Reset before each test so that state left by one test does not carry into the next.
		Jobs.resetServer();
	}

	@Test
	public void firstRunRegistersLaterRunsReachHomeThroughTheAd() throws Exception {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		guide.findViewById(R.id.startBtn).performClick();
		Intent register = Jobs.nextStarted();
		assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
		assertEquals("guide", register.getStringExtra("classkey"));

		GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
		// The second launch finishes immediately instead of showing the guide pages again, and the
		// ad is the activity it moves on to.
		assertTrue(again.isFinishing());
		Advertisementactivity ad = Jobs.next(again, Advertisementactivity.class);
		final MainActivity main = Jobs.next(ad, MainActivity.class);
		Jobs.waitFor(() -> Jobs.visible(main) instanceof Fragmentshouye);
	}

}
