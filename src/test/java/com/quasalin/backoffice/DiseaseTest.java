/*
 * Follows the health screens a customer of store 101 opens from the home tab: the body map with
 * its symptoms, the disease library with its departments and drugs, and drug search. tapAtHome
 * builds the main screen, waits for the store's name and then taps a home button, and each later
 * step is reached through Jobs.next from the screen before. Several checks also read the server
 * directly, such as the drug click count in drugClicks, or inspect the extras a screen passes on.
 */
package com.quasalin.backoffice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.xx.activity.AutognosisActivity;
import com.example.xx.activity.AutognosistActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.MedicationsActivity;
import com.example.xx.activity.PhysicalActivity;
import com.example.xx.activity.SearchYaoNameActivity;
import com.example.xx.activity.SongyaoActivity;
import com.example.xx.activity.SynopsisActivity;
import com.example.xx.activity.YaopinActivity;
import com.example.xx.activity.YaopinDetailsActivity;
import com.example.xx.activity.ZixunActivity;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Self-diagnosis by body part, the disease library down to its drugs, drug search. */
@RunWith(RobolectricTestRunner.class)
public class DiseaseTest {
	@Before
	public void setUp() throws Exception {
		// Every test starts with a reset server and customer 13800000003 of store 101.
		Jobs.resetServer();
		Jobs.loginAs("13800000003", "3", "0", "101");
	}

	/** The home tab of store 101 once its info is in, then a tap on one of its buttons. */
	static MainActivity tapAtHome(int button) throws Exception {
		// Builds the main screen, waits until the header shows store 101's name 康宁大药房, lets a
		// further Jobs.pass(100) go by, and only then taps the button.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Jobs.waitFor(() -> main.findViewById(R.id.storeName) != null
				&& ((TextView) main.findViewById(R.id.storeName)).getText().toString().equals("康宁大药房"));
		Jobs.pass(100);
		main.findViewById(button).performClick();
		return main;
	}

	@Test
	public void symptomsOfABodyPartLeadToTheDiseasePageItsNewsAndAnArticle() throws Exception {
		AutognosisActivity body = Jobs.next(tapAtHome(R.id.autognosis), AutognosisActivity.class);
		// A loading dialog is shown first, and taps on the body map are made only after it closes.
		Jobs.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		body.findViewById(R.id.head).performClick();
		PhysicalActivity symptoms = Jobs.next(body, PhysicalActivity.class);
		assertEquals("头部", ((TextView) symptoms.findViewById(R.id.textView3)).getText().toString());
		ListView list = (ListView) symptoms.findViewById(R.id.listView1);
		// The head has two symptoms; tapping the first opens its disease page.
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();

		final SynopsisActivity page = Jobs.next(symptoms, SynopsisActivity.class);
		final TextView intro = (TextView) page.findViewById(R.id.text1);
		Jobs.waitFor(() -> intro.getText().toString().startsWith("头痛是常见症状"));
		final ListView news = (ListView) page.findViewById(R.id.listView2);
		// The news adapter is null until the news loads, so the wait checks for null before
		// counting.
		Jobs.waitFor(() -> news.getAdapter() != null && news.getAdapter().getCount() == 1);
		Jobs.tapItem(news, 0);
		ZixunActivity article = Jobs.next(page, ZixunActivity.class);
		final TextView title = (TextView) article.findViewById(R.id.textView1);
		Jobs.waitFor(() -> title.getText().toString().equals("感冒了怎么办？三招帮你缓解头痛鼻塞"));

		// textView4 opens the details screen, which shows the disease's causes.
		page.findViewById(R.id.textView4).performClick();
		AutognosistActivity details = Jobs.next(page, AutognosistActivity.class);
		assertEquals("感冒、睡眠不足、精神紧张、高血压等。",
				((TextView) details.findViewById(R.id.textView5)).getText().toString());
	}

	@Test
	public void diseaseLibraryLeadsToADiseasesDescriptionSelfCheckAndTheStoresDrugs() throws Exception {
		SongyaoActivity library = Jobs.next(tapAtHome(R.id.viewIllness), SongyaoActivity.class);
		// The department list is the fragment tagged "keshi". Department 9 fills list2, whose
		// fifth entry (index 4) is 小儿腹泻.
		ListFragment departments = (ListFragment) library.getFragmentManager().findFragmentByTag("keshi");
		Jobs.tapItem(departments.getListView(), 9);
		Jobs.pass(100);
		ListFragment diseases = (ListFragment) library.getFragmentManager().findFragmentById(R.id.list2);
		assertEquals("小儿腹泻", diseases.getListAdapter().getItem(4));
		Jobs.tapItem(diseases.getListView(), 4);

		final SynopsisActivity page = Jobs.next(library, SynopsisActivity.class);
		final TextView drug = (TextView) page.findViewById(R.id.textView5);
		Jobs.waitFor(() -> drug.getText().toString().equals("蒙脱石散"));
		final TextView intro = (TextView) page.findViewById(R.id.text1);
		Jobs.waitFor(() -> intro.getText().toString().equals("大便次数增多、变稀。"));
		page.findViewById(R.id.textView4).performClick();
		AutognosistActivity details = Jobs.next(page, AutognosistActivity.class);
		assertEquals("病毒或细菌感染、喂养不当。", ((TextView) details.findViewById(R.id.textView5)).getText().toString());
		page.findViewById(R.id.imageView1).performClick();
		YaopinDetailsActivity detail = Jobs.next(page, YaopinDetailsActivity.class);
		// The drug image opens the drug's details with the drug passed as a map under "list2",
		// here with id "12".
		assertEquals("12", ((Map<?, ?>) detail.getIntent().getSerializableExtra("list2")).get("id"));

		// R6 lists more of the store's drugs for this disease, and opening one raises that drug's
		// click count on the server from 0 to 1.
		page.findViewById(R.id.R6).performClick();
		final YaopinActivity more = Jobs.next(page, YaopinActivity.class);
		final ListView drugs = (ListView) more.findViewById(R.id.listView1);
		Jobs.waitFor(() -> drugs.getAdapter().getCount() == 1);
		Jobs.tapItem(drugs, 0);
		Jobs.next(more, YaopinDetailsActivity.class);
		Jobs.waitFor(() -> drugClicks("12") == 1);
	}

	/**
	 * Reads store 101's drug list from the server and returns the matching drug's "clicks". It
	 * returns 0 when the field is missing (optInt) and -1 when no drug has that Id.
	 */
	static int drugClicks(String id) throws Exception {
		String list = Jobs.server("http://www.drugstore.example/app/api/api-get-drugslist.php?drugstoreid=101");
		org.json.JSONArray a = new JSONObject(list).getJSONArray("data");
		for (int i = 0; i < a.length(); i++) {
			if (a.getJSONObject(i).getString("Id").equals(id)) {
				return a.getJSONObject(i).optInt("clicks");
			}
		}
		return -1;
	}

	@Test
	public void searchesTheStoresDrugsByName() throws Exception {
		SongyaoActivity library = Jobs.next(tapAtHome(R.id.viewIllness), SongyaoActivity.class);
		library.findViewById(R.id.tv_search).performClick();
		SearchYaoNameActivity search = Jobs.next(library, SearchYaoNameActivity.class);
		((EditText) search.findViewById(R.id.et_search)).setText("颗粒");
		search.findViewById(R.id.bt_search).performClick();
		final ListView found = (ListView) search.findViewById(R.id.listView1);
		Jobs.waitFor(() -> found.getAdapter().getCount() == 2);
		Jobs.tapItem(found, 1);
		YaopinDetailsActivity detail = Jobs.next(search, YaopinDetailsActivity.class);
		assertEquals("板蓝根颗粒", ((Map<?, ?>) detail.getIntent().getSerializableExtra("list2")).get("product_name"));
	}

	/** Taps a body part and returns the part and symptom data the app hands to the symptom list. */
	static String tap(AutognosisActivity body, int part) {
		body.findViewById(part).performClick();
		Intent next = shadowOf(body).getNextStartedActivity();
		return next.getStringExtra("part") + next.getStringExtra("data");
	}

	@Test
	public void bodyMapSexAndSideTogglesChangeThePartsOpened() throws Exception {
		AutognosisActivity body = Jobs.next(tapAtHome(R.id.autognosis), AutognosisActivity.class);
		Jobs.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("胸部[\"咳嗽\",\"胸闷\"]", tap(body, R.id.breast));
		assertEquals("男性生殖器[\"尿频\"]", tap(body, R.id.genital));
		// The gender toggle turns the same areas into female parts (乳房, 女性生殖器). The front toggle
		// then turns them into back parts (背部, 臀部, 腰部).
		body.findViewById(R.id.gender).performClick();
		assertEquals("乳房[\"乳房胀痛\"]", tap(body, R.id.breast));
		assertEquals("女性生殖器[\"痛经\"]", tap(body, R.id.genital));
		body.findViewById(R.id.front).performClick();
		assertEquals("背部[\"背痛\"]", tap(body, R.id.breast));
		assertEquals("臀部[\"臀部疼痛\"]", tap(body, R.id.genital));
		assertEquals("腰部[\"腰痛\"]", tap(body, R.id.belly));
		body.findViewById(R.id.front).performClick();
		assertEquals("乳房[\"乳房胀痛\"]", tap(body, R.id.breast));
		assertEquals("腹部[\"腹痛\",\"腹泻\"]", tap(body, R.id.belly));
		// Front, gender, front returns to the male front view, so breast opens 胸部 again.
		body.findViewById(R.id.front).performClick();
		body.findViewById(R.id.gender).performClick();
		body.findViewById(R.id.front).performClick();
		assertEquals("胸部[\"咳嗽\",\"胸闷\"]", tap(body, R.id.breast));
		// The other parts are checked only for a name followed by a non-empty JSON array of
		// strings.
		for (int part : new int[] {R.id.neck, R.id.shoulder, R.id.upper_limb, R.id.throat, R.id.foot, R.id.skin, R.id.bone,
				R.id.brain, R.id.nose, R.id.oral, R.id.ear, R.id.facial, R.id.mentality, R.id.hand, R.id.legs}) {
			assertTrue(tap(body, part).matches(".+\\[\".+\"\\]"));
		}
	}

	@Test
	public void catalogueChipSearchesItsStoreAndAnUnknownNameFindsNothing() throws Exception {
		// The view5 chip opens search already filled with a result from this store, 蒙脱石散. A name
		// the store lacks gives "无记录" and empties the list.
		MedicationsActivity catalogue = Jobs.next(tapAtHome(R.id.identification), MedicationsActivity.class);
		catalogue.findViewById(R.id.view5).performClick();
		SearchYaoNameActivity search = Jobs.next(catalogue, SearchYaoNameActivity.class);
		final ListView found = (ListView) search.findViewById(R.id.listView1);
		Jobs.waitFor(() -> found.getAdapter().getCount() == 1);
		assertEquals("蒙脱石散", ((Map<?, ?>) found.getAdapter().getItem(0)).get("product_name"));
		((EditText) search.findViewById(R.id.et_search)).setText("阿司匹林");
		search.findViewById(R.id.bt_search).performClick();
		Jobs.waitFor(() -> "无记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, found.getAdapter().getCount());
	}
}
