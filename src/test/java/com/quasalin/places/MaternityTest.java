/*
 * Robolectric tests for the maternity-centre screens, each starting from a reset server and a
 * fresh login and moving from screen to screen by clicking views and taking the next activity from
 * Jobs.next. home() opens MuYingHomeActivity for centre 1001 and returns only after the address
 * text has loaded, so the news and visit tests tap labels on a page that already holds its data.
 */
package com.quasalin.places;

import static com.quasalin.places.PlaceSteps.tap;
import static com.quasalin.places.PlaceSteps.tapRow;
import static com.quasalin.places.PlaceSteps.waitRows;
import static com.quasalin.places.PlaceSteps.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.quasalin.Jobs;
import com.quasalin.MuYingActivity;
import com.quasalin.MuYingHomeActivity;
import com.quasalin.R;
import com.quasalin.XinWenDongTaiActivity;
import com.quasalin.YueziXinWenActivity;
import com.quasalin.YueziZaiXianActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The maternity centre: list and home, confinement news, online visits. */
@RunWith(RobolectricTestRunner.class)
public class MaternityTest {
	/**
	 * JUnit runs this before every test, so each test resets the server and logs in again instead
	 * of inheriting state, such as the follow the first test records.
	 */
	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
		Jobs.loginAs("13800000003", "3", "0", "465");
	}

	static MuYingHomeActivity home() throws Exception {
		MuYingHomeActivity home = Robolectric.buildActivity(MuYingHomeActivity.class,
				new Intent().putExtra("id", "1001").putExtra("name", "爱贝母婴护理中心")).setup().get();
		// Waiting for the address shows that the centre's data has arrived; a tap made straight
		// after setup could otherwise land on an empty page.
		waitText(home, R.id.tv_address, "北京市东城区东长安街1号");
		return home;
	}

	@Test
	public void maternityCentresNearbyOpenTheirHome() throws Exception {
		MuYingActivity list = Robolectric.buildActivity(MuYingActivity.class).setup().get();
		ListView centres = (ListView) list.findViewById(R.id.listView1);
		// waitRows needs exactly one row below the headers, not at least one, so a second centre
		// in the server's data would keep this wait from being met.
		waitRows(centres, 1);
		tapRow(centres, 0);
		MuYingHomeActivity home = Jobs.next(list, MuYingHomeActivity.class);
		assertEquals("爱贝母婴护理中心", ((TextView) home.findViewById(R.id.tv_name)).getText().toString());
		waitText(home, R.id.tv_tel, "电话咨询：010-65101001");
		// The follow view reports success only through a toast, so the test first waits for that
		// text and then asks the server for the logged-in number's concern list, expecting centre
		// 1001 in the returned JSON.
		home.findViewById(R.id.textViewGZ).performClick();
		Jobs.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Jobs.server("http://www.api-service.example/yijianbao/api/api-get-concern-drugstores.php?tel=13800000003")
				.contains("\"Id\":\"1001\""));
	}

	@Test
	public void confinementNewsOpensTheArticle() throws Exception {
		MuYingHomeActivity home = home();
		tap(home, "月子资讯");
		YueziXinWenActivity news = Jobs.next(home, YueziXinWenActivity.class);
		ListView list = (ListView) news.findViewById(R.id.listView1);
		// The count is asserted at once, with no wait, so this list's five entries must be in
		// place as soon as the activity is set up.
		assertEquals(5, list.getAdapter().getCount());
		Jobs.tapItem(list, 1);
		XinWenDongTaiActivity article = Jobs.next(news, XinWenDongTaiActivity.class);
		assertTrue(((TextView) article.findViewById(R.id.textView1)).getText().toString().startsWith("新生儿降临人世"));
	}

	@Test
	public void confinementOnlineVisitsListTheRecords() throws Exception {
		MuYingHomeActivity home = home();
		tap(home, "在线探视");
		YueziZaiXianActivity visits = Jobs.next(home, YueziZaiXianActivity.class);
		ListView list = (ListView) visits.findViewById(R.id.listView1);
		waitRows(list, 2);
		// getView with a null convertView builds the second row (index 1) straight from the
		// adapter, so no layout pass is needed to read its time.
		TextView time = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_time);
		assertEquals("2016-03-03 15:30:00", time.getText().toString());
	}
}
