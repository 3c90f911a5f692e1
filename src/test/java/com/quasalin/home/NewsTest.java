/*
 * Drives the news feeds on the home store page and on ZXActivity, covering paging by pull, the
 * cached hot feed, reading an article, and favourites. It also covers the read counts and points
 * the server records. home logs a user in with today's login points already given. feed finds a
 * news tab's fragment and waits until its list is filled from the server, and read opens an
 * article from a row. Server state is checked through Jobs.server. Local caches are deleted first,
 * so rows from one test are not seen by another.
 */
package com.quasalin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.pharmacy.adapter.ArticleListAdapter;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.MyscActivity;
import com.example.xx.activity.ShoucangActivity;
import com.example.xx.activity.XWActivity;
import com.example.xx.activity.XWHCActivity;
import com.example.xx.activity.ZXActivity;
import com.example.xx.database.FavoriteStore;
import com.example.xx.database.TableStore;
import com.example.xx.fragment.FragmentHospital;
import com.example.xx.fragment.Fragmentshouye;
import com.example.xx.fragment.xinwen.FragmentRemen;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The news feeds, reading an article, favourites, my favourites, more news. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Base query for the score table. Tests append "&id=2" to read one row, or read it plain to
	 * find a row by phone.
	 */
	static final String SCORES = "http://app-server.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score";

	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
		// "Remen" holds the cached hot feed, which is read back below through TableStore. Deleting
		// it keeps one test's cache out of the next.
		RuntimeEnvironment.getApplication().deleteDatabase("Remen");
	}

	/** The home tab of a logged-in user whose daily login points are already given today. */
	static View home(String phone) throws Exception {
		// Marking the daily login as given today, and dropping the per-phone "time" and "id" keys,
		// keeps login points out of the score checks. Only reading an article then changes the
		// score.
		RuntimeEnvironment.getApplication().getSharedPreferences("gars", 0).edit().putString("dltime" + phone, Jobs.today())
				.remove("time" + phone).remove("id" + phone).commit();
		// The database named by the phone is deleted, so the user starts with none of its saved
		// rows, such as favourites from another test.
		RuntimeEnvironment.getApplication().deleteDatabase(phone);
		return HomeTest.storePage(HomeTest.main(phone, "101", "101"), "康宁大药房");
	}

	/** The list of news tab i of the pager that holds the feeds, once it shows rows. */
	static ListView feed(FragmentActivity host, Fragment parent, int tab) throws Exception {
		// The fragment list comes from the parent's child manager, or from the activity's own
		// manager when parent is null, as on ZXActivity.
		final List<Fragment> pages = (parent == null ? host.getSupportFragmentManager() : parent.getChildFragmentManager())
				.getFragments();
		// The index tab picks the feed fragment class, with 0 being the hot feed.
		final Class<?>[] kinds = {FragmentRemen.class, com.example.xx.fragment.xinwen.FragmentYangSheng.class,
				com.example.xx.fragment.xinwen.FragmentYinShi.class, com.example.xx.fragment.xinwen.FragmentMuYing.class,
				com.example.xx.fragment.xinwen.FragmentLiangXing.class,
				com.example.xx.fragment.xinwen.FragmentManXiingBing.class};
		// A one-element array is used because the lambda can only write through an effectively
		// final holder.
		final Fragment[] found = new Fragment[1];
		Jobs.waitFor(() -> {
			for (Fragment f : pages) {
				if (kinds[tab].isInstance(f) && f.getView() != null) {
					found[0] = f;
				}
			}
			return found[0] != null;
		});
		final ListView list = ((PullToRefreshListView) found[0].getView().findViewById(R.id.listView1)).getRefreshableView();
		// The hot list first shows cached rows through ArticleListAdapter. Waiting until another
		// adapter is set means the server's rows are the ones shown.
		Jobs.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
				&& !(list.getAdapter() instanceof ArticleListAdapter));
		return list;
	}

	static String title(ListView list, int position) {
		// getView with a null convertView builds the row for any position, even one not on screen,
		// unlike MapsTest.row.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text1)).getText().toString();
	}

	static XWActivity read(ListView list, int position) throws Exception {
		return MapsTest.start(HomeTest.click(list.getAdapter().getView(position, null, list)), XWActivity.class);
	}

	@Test
	public void homeNewsTabsShowTheSixFeedsPagedByPulls() throws Exception {
		View page = home("13800000003");
		MainActivity main = MainActivity.instance;
		Fragment shouye = HomeTest.home(main, Fragmentshouye.class);
		final ListView hot = feed(main, shouye, 0);
		assertEquals(10, hot.getAdapter().getCount());
		assertEquals("戒烟的益处", title(hot, 0));
		PullToRefreshListView pull = (PullToRefreshListView) hot.getParent();
		// The last of the ten rows is selected before pulling from the end, which loads the next
		// page: 10 + 2 = 12 rows. A pull from the start then reloads the first page, back to 10.
		hot.setSelection(9);
		Jobs.pass(100);
		pull.performPull(false);
		Jobs.waitFor(() -> hot.getAdapter().getCount() == 12 && !((PullToRefreshListView) hot.getParent()).isRefreshing());
		assertEquals("春季养生从睡眠开始", title(hot, 11));
		hot.setSelection(0);
		Jobs.pass(100);
		pull.performPull(true);
		Jobs.waitFor(() -> hot.getAdapter().getCount() == 10);
		// The ten first-page rows are also saved in the Remen cache, with the title in column 1.
		List<List<String>> cache = new TableStore(main, "Remen").getAllRows();
		assertEquals(10, cache.size());
		assertEquals("戒烟的益处", cache.get(0).get(1));

		String[] newest = {"泡脚的正确方法", "少盐饮食小窍门", "宝宝辅食添加顺序", "备孕前要做哪些检查", "糖尿病饮食原则"};
		ViewGroup tabs = (ViewGroup) ((ViewGroup) page.findViewById(R.id.laout)).getChildAt(0);
		// Tabs 1 to 5 must already have a width before they are clicked. Each feed then holds two
		// rows, and newest[i - 1] is the first title of tab i.
		for (int i = 1; i < 6; i++) {
			assertTrue(tabs.getChildAt(i).getWidth() > 0);
			tabs.getChildAt(i).performClick();
			ListView list = feed(main, shouye, i);
			assertEquals(2, list.getAdapter().getCount());
			assertEquals(newest[i - 1], title(list, 0));
		}
	}

	@Test
	public void hotFeedShowsItsCacheUntilTheServerAnswersAndOpensCachedArticles() throws Exception {
		home("13800000003");
		feed(MainActivity.instance, HomeTest.home(MainActivity.instance, Fragmentshouye.class), 0);
		// The first layout creates the feed pages; the server's answer can only come after it.
		final org.robolectric.android.controller.ActivityController<ZXActivity> more =
				Robolectric.buildActivity(ZXActivity.class).create();
		// Holds what the listener captures: the cached adapter, its first title and the intent
		// started by row 1.
		final Object[] cached = new Object[3];
		more.get().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(() -> {
			for (Fragment f : more.get().getSupportFragmentManager().getFragments()) {
				// The null check on cached[0] limits capture to the first layout that shows the
				// hot feed, before the server's rows can replace the cache.
				if (f instanceof FragmentRemen && f.getView() != null && cached[0] == null) {
					ListView list = ((PullToRefreshListView) f.getView().findViewById(R.id.listView1)).getRefreshableView();
					cached[0] = list.getAdapter();
					cached[1] = title(list, 0);
					cached[2] = HomeTest.click(list.getAdapter().getView(1, null, list));
				}
			}
		});
		more.start().postCreate(null).resume().visible();
		assertTrue(cached[0] instanceof ArticleListAdapter);
		assertEquals("戒烟的益处", cached[1]);
		// A cached row opens XWHCActivity, which shows the article's title, body and author from
		// the cache.
		XWHCActivity article = Robolectric.buildActivity(XWHCActivity.class, (Intent) cached[2]).setup().get();
		assertEquals("运动后如何补水", ((TextView) article.findViewById(R.id.textView1)).getText().toString());
		assertEquals("运动后应少量多次补充水分。", ((TextView) article.findViewById(R.id.textView2)).getText().toString());
		assertEquals("作者：健康时报", ((TextView) article.findViewById(R.id.textView4)).getText().toString());
		// Afterwards the server's rows replace the cached ones.
		feed(more.get(), null, 0);
	}

	@Test
	public void readingAnArticleCountsTheReadAndGivesTheDaysFirstPoints() throws Exception {
		home("13800000003");
		ListView hot = feed(MainActivity.instance, HomeTest.home(MainActivity.instance, Fragmentshouye.class), 0);
		XWActivity article = read(hot, 0);
		assertEquals("戒烟的益处", ((TextView) article.findViewById(R.id.textView1)).getText().toString());
		assertEquals("2016-03-12 08:00:00", ((TextView) article.findViewById(R.id.textView3)).getText().toString());
		// Reading row 0 raises that article's read count to 13. It also gives the row with id 2
		// the day's first points, bringing its score to 20.
		Jobs.waitFor(() -> Jobs.server("http://stub-sdk.example/bmob/News/news12").contains("\"Sum\":13"));
		Jobs.waitFor(() -> Jobs.server(SCORES + "&id=2").contains("\"score\":\"20\""));
		// Reading a second article raises that article's own count. The loop below checks several
		// times, leaving time between checks, that the score stays 20, so only the day's first
		// read earns points.
		read(hot, 1);
		Jobs.waitFor(() -> Jobs.server("http://stub-sdk.example/bmob/News/news11").contains("\"Sum\":12"));
		for (int i = 0; i < 5; i++) {
			Jobs.pass(100);
			Thread.sleep(100);
			assertTrue(Jobs.server(SCORES + "&id=2").contains("\"score\":\"20\""));
		}
	}

	@Test
	public void aFirstReaderWithoutAScoreRowGetsOne() throws Exception {
		home("13800000005");
		read(feed(MainActivity.instance, HomeTest.home(MainActivity.instance, Fragmentshouye.class), 0), 0);
		// A phone with no score row gets a new row with 5 points.
		Jobs.waitFor(() -> Jobs.server(SCORES).contains("\"phoneNum\":\"13800000005\",\"score\":\"5\""));
	}

	@Test
	public void favouritesAreSavedListedOpenedAndDeleted() throws Exception {
		home("13800000003");
		ListView hot = feed(MainActivity.instance, HomeTest.home(MainActivity.instance, Fragmentshouye.class), 0);
		final XWActivity article = read(hot, 2);
		View save = article.findViewById(R.id.textView7);
		// A second save of the same article is refused as already saved.
		assertEquals("收藏成功", HomeTest.toastAfter(save));
		assertEquals("已收藏", HomeTest.toastAfter(save));
		read(hot, 3).findViewById(R.id.textView7).performClick();
		// The save of row 3 is checked only through the local store, which must then hold two
		// favourites.
		Jobs.waitFor(() -> new FavoriteStore(article, "13800000003").getAllFavorites().size() == 2);

		// radio3 opens the tab whose relativeLayout8 leads to the user's favourites.
		MainActivity.instance.findViewById(R.id.radio3).performClick();
		View me = HomeTest.home(MainActivity.instance, FragmentHospital.class).getView();
		MyscActivity mine = Robolectric.buildActivity(MyscActivity.class, HomeTest.click(me.findViewById(R.id.relativeLayout8)))
				.setup().get();
		ListView list = (ListView) mine.findViewById(R.id.listView1);
		assertEquals(2, list.getAdapter().getCount());
		Jobs.pass(100);
		View row = list.getChildAt(0);
		assertEquals("失眠的自我调节", ((TextView) row.findViewById(R.id.textView1)).getText().toString());
		Intent open = HomeTest.click(row);
		ShoucangActivity saved = Robolectric.buildActivity(ShoucangActivity.class, open).setup().get();
		assertEquals("睡前一小时避免使用电子产品。", ((TextView) saved.findViewById(R.id.textView2)).getText().toString());

		// A long click asks for confirmation. The positive button deletes the row from both the
		// list and the local store, leaving the other saved article.
		row.performLongClick();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Jobs.pass(10);
		assertEquals(1, list.getAdapter().getCount());
		List<List<String>> left = new FavoriteStore(mine, "13800000003").getAllFavorites();
		assertEquals(1, left.size());
		assertEquals("正确刷牙的方法", left.get(0).get(1));
	}

	@Test
	public void savingAnArticleNeedsALogin() throws Exception {
		home("");
		XWActivity article = read(feed(MainActivity.instance, HomeTest.home(MainActivity.instance, Fragmentshouye.class), 0), 0);
		// With no phone, the save button only shows the login toast.
		assertEquals("请先登录!", HomeTest.toastAfter(article.findViewById(R.id.textView7)));
	}

	@Test
	public void moreNewsOpensTheFeedsOnAScreenOfTheirOwn() throws Exception {
		View page = home("13800000003");
		// Rgengduo opens ZXActivity, whose feeds are held by the activity's own fragment manager,
		// so feed is called with no parent.
		ZXActivity more = Robolectric.buildActivity(ZXActivity.class, HomeTest.click(page.findViewById(R.id.Rgengduo)))
				.setup().get();
		assertEquals(10, feed(more, null, 0).getAdapter().getCount());
		// radio_zx5 selects the last tab, index 5.
		more.findViewById(R.id.radio_zx5).performClick();
		assertEquals("高血压患者的日常管理", title(feed(more, null, 5), 1));
	}
}
