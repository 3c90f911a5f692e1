/*
 * Robolectric tests for gym screens: the nearby list with its filter, a gym's home page, the
 * detail screen with environment photos and server-loaded facilities, coaches, and the scan page.
 * Most tests start at gym 6's home page through gym() and reach sections by tapping their label.
 * The detail and coach screens are also built for place 902 to check that each place's own server
 * data fills the lists. Facilities live in the second fragment, which is reached by index after
 * its tab is selected.
 */
package com.quasalin.places;

import static com.quasalin.places.PlaceSteps.row;
import static com.quasalin.places.PlaceSteps.tap;
import static com.quasalin.places.PlaceSteps.tapRow;
import static com.quasalin.places.PlaceSteps.waitRows;
import static com.quasalin.places.PlaceSteps.waitText;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.xx.activity.FitnessSaomaActivity;
import com.example.xx.activity.LargeActivity;
import com.quasalin.FitnessActivity;
import com.quasalin.JiaoLianActivity;
import com.quasalin.JiashenActivity;
import com.quasalin.Jobs;
import com.quasalin.PensionDetailsActivity_jianshen;
import com.quasalin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Gyms: list and home, detail with environment and facilities, coaches, scan page. */
@RunWith(RobolectricTestRunner.class)
public class FitnessTest {
	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
		Jobs.loginAs("13800000003", "3", "0", "465");
	}

	static JiashenActivity gym() throws Exception {
		// Builds gym 6's home page and waits for its name, so sections can be tapped as soon as it
		// returns.
		JiashenActivity home = Robolectric.buildActivity(JiashenActivity.class, new Intent().putExtra("id", "6")).setup().get();
		waitText(home, R.id.tv_name, "活力健身中心");
		return home;
	}

	@Test
	public void gymsNearbyByFilterOpenTheGymHome() throws Exception {
		FitnessActivity list = Robolectric.buildActivity(FitnessActivity.class).setup().get();
		ListView gyms = (ListView) list.findViewById(R.id.listView1);
		waitRows(gyms, 2);
		((Spinner) list.findViewById(R.id.sp2)).setSelection(1, false);
		Jobs.waitFor(() -> gyms.getAdapter().getCount() == 1);
		assertEquals("乐动游泳健身馆", row(gyms, 0).get("name"));
		tapRow(gyms, 0);
		JiashenActivity home = Jobs.next(list, JiashenActivity.class);
		waitText(home, R.id.tv_name, "乐动游泳健身馆");
		assertEquals("北京市西城区西长安街6号", ((TextView) home.findViewById(R.id.tv_address)).getText().toString());
	}

	@Test
	public void gymDetailShowsEnvironmentAndTheServersFacilities() throws Exception {
		JiashenActivity home = gym();
		tap(home, "健身房详情");
		PensionDetailsActivity_jianshen detail = Jobs.next(home, PensionDetailsActivity_jianshen.class);
		assertEquals("活力健身中心", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("010-65280006", ((TextView) detail.findViewById(R.id.tv_tel)).getText().toString());
		Jobs.tapItem((GridView) detail.findViewById(R.id.gridView1), 1);
		// An environment photo opens the large-image screen with type "int".
		assertEquals("int", Jobs.next(detail, LargeActivity.class).getIntent().getStringExtra("type"));

		detail.findViewById(R.id.radio1).performClick();
		Jobs.pass(0);
		// Selecting radio1 shows the facilities fragment, which is the second entry in the
		// fragment list.
		final GridView facilities = (GridView) detail.getSupportFragmentManager().getFragments().get(1).getView()
				.findViewById(R.id.gridView1);
		Jobs.waitFor(() -> facilities.getAdapter().getCount() == 2);
		assertEquals("力量区：综合训练器", ((TextView) facilities.getAdapter().getView(1, null, facilities)
				.findViewById(R.id.tv_title)).getText().toString());
		// Lets pending work run before the tap so the grid is ready to take the item click.
		Jobs.pass(0);
		Jobs.tapItem(facilities, 1);
		LargeActivity large = Jobs.next(detail, LargeActivity.class);
		// The large-image screen gets every facility image in order plus the tapped position, so
		// it opens on the second picture.
		assertArrayEquals(new String[] {"http://media.example/app/img/place.png", "http://media.example/app/img/photo.png"},
				large.getIntent().getStringArrayExtra("img"));
		assertEquals(1, large.getIntent().getIntExtra("position", 0));

		// Place 902 has a single facility, which shows the grid is filled from that place's own
		// data.
		PensionDetailsActivity_jianshen other = Robolectric.buildActivity(PensionDetailsActivity_jianshen.class,
				new Intent().putExtra("id", "902")).setup().get();
		other.findViewById(R.id.radio1).performClick();
		Jobs.pass(0);
		final GridView one = (GridView) other.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.gridView1);
		Jobs.waitFor(() -> one.getAdapter().getCount() == 1);
	}

	@Test
	public void coachesOfTheGym() throws Exception {
		JiashenActivity home = gym();
		tap(home, "私人教练");
		JiaoLianActivity coaches = Jobs.next(home, JiaoLianActivity.class);
		ListView list = (ListView) coaches.findViewById(R.id.listView1);
		Jobs.waitFor(() -> list.getAdapter().getCount() == 2);
		TextView detail = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_name2);
		assertEquals("资历：8年。擅长：减脂塑形", detail.getText().toString());
		// Coaches are loaded per place: gym 6 has two, and place 902 has one.
		ListView other = (ListView) Robolectric.buildActivity(JiaoLianActivity.class, new Intent().putExtra("id", "902")).setup().get()
				.findViewById(R.id.listView1);
		Jobs.waitFor(() -> other.getAdapter().getCount() == 1);
	}

	@Test
	public void scanPageOpensAndCloses() throws Exception {
		JiashenActivity home = gym();
		tap(home, "扫码签到");
		FitnessSaomaActivity scan = Jobs.next(home, FitnessSaomaActivity.class);
		scan.findViewById(R.id.iv_back).performClick();
		// The back icon finishes the scan page.
		assertTrue(scan.isFinishing());
	}
}
