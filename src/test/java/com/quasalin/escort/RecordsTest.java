/*
 * Covers the hub's record screens in the same way: each test logs in through Jobs, opens a screen
 * from PeihuActivity with fromHub, acts on it, and reads the fake server back with rows to check
 * what was stored. Photos come without a real camera or gallery. takePhoto writes a small JPEG to
 * temp.jpg and answers the capture request. pickFromAlbum adds one MediaStore image, writes its
 * file and selects it in AlbumActivity. setUp resets both the server and ScaledBitmapLoader's
 * static pending queue, so no test sees records or image loads left over from another. The
 * daily-care tests reach their fragments through static instance fields.
 */
package com.quasalin.escort;

import static com.quasalin.escort.BookingTest.row;
import static com.quasalin.escort.BookingTest.toast;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.xx.activity.CompanyActivity;
import com.example.xx.activity.FeedbackActivity;
import com.example.xx.activity.LargeActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.PeihuActivity;
import com.example.xx.activity.PexaminationInsertActivity;
import com.example.xx.activity.PexaminationListActivity;
import com.example.xx.activity.PexaminationlistDetailsActivity;
import com.example.xx.activity.SuggestActivity;
import com.example.xx.activity.TanShi2Activity;
import com.example.xx.activity.TanShiAddActivity;
import com.example.xx.activity.TanshiActivity;
import com.example.xx.activity.TrainInsertActivity;
import com.example.xx.activity.TrainListActivity;
import com.example.xx.activity.TrainlistDetailsActivity;
import com.example.xx.fragment.FragmentFeedbackDetails;
import com.example.xx.fragment.FragmentFeedbacklist;
import com.example.xx.photo.AlbumActivity;
import com.example.xx.photo.PhotoManager;
import com.example.xx.photo.ScaledBitmapLoader;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** The escort hub's records: complaints, exam and training records, visits, daily care, the description. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	@Before
	public void setUp() throws Exception {
		Jobs.resetServer();
		// pendingItems is static and outlives a test, so image loads queued by one test would
		// otherwise carry into the next.
		ScaledBitmapLoader.pendingItems.clear();
	}

	static JSONArray rows(String url, String key) throws Exception {
		// The array key depends on the endpoint: the owifi tables answer under "rows", the api
		// endpoints under "data".
		return new JSONObject(Jobs.server(url)).getJSONArray(key);
	}

	static <T extends Activity> T fromHub(int button, Class<T> cls) throws Exception {
		// A new hub is built on every call, so it acts on the login made just before.
		PeihuActivity hub = Robolectric.buildActivity(PeihuActivity.class).setup().get();
		hub.findViewById(button).performClick();
		return Jobs.next(hub, cls);
	}

	static ListView list(Activity a, int id, int count) throws Exception {
		ListView list = a.findViewById(id);
		// Waits for an exact count; a list that never reaches it makes the test fail.
		Jobs.waitFor(() -> list.getAdapter().getCount() == count);
		return list;
	}

	static View click(Activity a, String text) {
		ArrayList<View> found = new ArrayList<>();
		// TextView matching is by containment, so a search for "满意" also finds "不满意"; only the
		// first view in hierarchy order is clicked, and finding none throws
		// IndexOutOfBoundsException.
		a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return found.get(0);
	}

	static JSONArray complaints() throws Exception {
		return rows("http://www.server.example:8080/cgi/owifi-get.php?token=t&key=app-jianyi", "rows");
	}

	@Test
	public void userFilesAComplaintWithPlaceAndRatings() throws Exception {
		Jobs.loginAs("13800000003", "3", "0", "101");
		SuggestActivity form = fromHub(R.id.tousu, SuggestActivity.class);
		((Spinner) form.findViewById(R.id.sp0)).setSelection(1);
		Jobs.pass(10);
		((Spinner) form.findViewById(R.id.sp1)).setSelection(1);
		((Spinner) form.findViewById(R.id.sp2)).setSelection(1);
		((RatingBar) form.findViewById(R.id.RatingBar01)).setRating(4);
		// A rating of 4 sets the label beside the rating bar.
		assertEquals("满意", ((TextView) form.findViewById(R.id.tt1)).getText().toString());
		Jobs.type(form, R.id.editText1, "夜间无人值守");
		Jobs.type(form, R.id.editText2, "13800000003");
		click(form, "提交");
		toast("提交成功");
		assertTrue(form.isFinishing());

		JSONObject c = complaints().getJSONObject(0);
		// All stored fields are joined with spaces. director carries the rating of 4, worker is 0
		// because its bar was never set, and bednumber is stored as the text "null".
		assertEquals("北京市 北京东城医院 内科 null 4 0 夜间无人值守 13800000003", c.getString("city") + " " + c.getString("hospital") + " "
				+ c.getString("room") + " " + c.getString("bednumber") + " " + c.getString("director") + " "
				+ c.getString("worker") + " " + c.getString("suggest") + " " + c.getString("tel"));
	}

	@Test
	public void complaintsNeedALoginATextAndAValidPhone() throws Exception {
		Jobs.loginAs("", "", "0", "101");
		PeihuActivity hub = Robolectric.buildActivity(PeihuActivity.class).setup().get();
		hub.findViewById(R.id.tousu).performClick();
		assertEquals("请先进入 我的 界面进行登录！", ShadowToast.getTextOfLatestToast());

		SuggestActivity form = Robolectric.buildActivity(SuggestActivity.class).setup().get();
		Jobs.type(form, R.id.editText2, "13800000003");
		click(form, "提交");
		assertEquals("投诉不能为空", ShadowToast.getTextOfLatestToast());
		Jobs.type(form, R.id.editText1, "夜间无人值守");
		// This number has 11 digits but starts with 12, so the phone check covers more than
		// length.
		Jobs.type(form, R.id.editText2, "12800000003");
		click(form, "提交");
		assertEquals("手机格式不正确", ShadowToast.getTextOfLatestToast());
		Jobs.pass(500);
		// No refused submission reached the complaints table.
		assertEquals(0, complaints().length());
	}

	/** What the camera app does: writes the photo where the app asked and answers OK. */
	static void takePhoto(Activity a) throws Exception {
		Intent capture = shadowOf(a).getNextStartedActivity();
		// The capture intent must be the next started activity; it is passed back in receiveResult
		// so the form matches its request.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The file is written before the result arrives, so the form finds a real image at
		// temp.jpg when it handles RESULT_OK.
		jpeg(new File(Environment.getExternalStorageDirectory(), "temp.jpg"));
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
	}

	static void addPhotoBy(Activity a, int button) {
		AbsListView grid = a.findViewById(R.id.noScrollgridview);
		// Item 0 of the photo grid opens a popup; the button id chooses between the camera and
		// album entries in it.
		shadowOf(grid).performItemClick(0);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(button).performClick();
	}

	static JSONArray examRecords() throws Exception {
		return rows("http://www.api-service.example/yijianbao/api/api-get-escorttest.php?escortid=2", "data");
	}

	@Test
	public void ownerSeesExamRecordsAddsOneWithACameraPhotoAndDeletesOne() throws Exception {
		// The third loginAs argument is "1" here: this account may add and delete records, unlike
		// the "0" account in the refusal test.
		Jobs.loginAs("13800000001", "1", "1", "101");
		PexaminationListActivity exams = fromHub(R.id.tijian, PexaminationListActivity.class);
		ListView list = list(exams, R.id.pexaminationlist_lv, 1);
		shadowOf(list).performItemClick(0);
		PexaminationlistDetailsActivity detail = Jobs.next(exams, PexaminationlistDetailsActivity.class);
		assertEquals("福寿养老院培训室", ((TextView) detail.findViewById(R.id.pexaminationdetails_tv_locus)).getText().toString());
		shadowOf((AbsListView) detail.findViewById(R.id.gridView_imgs)).performItemClick(0);
		Intent large = shadowOf(detail).getNextStartedActivity();
		assertEquals(LargeActivity.class.getName(), large.getComponent().getClassName());
		// The detail's image grid opens LargeActivity with the image URLs in the "img"
		// string-array extra.
		assertArrayEquals(new String[] {"http://media.example/app/img/photo.png"}, large.getStringArrayExtra("img"));

		exams.findViewById(R.id.pexaminationlist_tv_insert).performClick();
		PexaminationInsertActivity add = Jobs.next(exams, PexaminationInsertActivity.class);
		Jobs.type(add, R.id.pexamination_et_time, "2016-04-01");
		Jobs.type(add, R.id.pexamination_et_locus, "培训室");
		Jobs.type(add, R.id.pexamination_et_trainees, "刘护理");
		Jobs.type(add, R.id.pexamination_et_content, "急救考核");
		addPhotoBy(add, R.id.item_popupwindows_camera);
		takePhoto(add);
		add.findViewById(R.id.pexamination_tv_insert).performClick();
		toast("上传成功！");
		// The list reloads after the upload, and the new record is appended as the second.
		Jobs.waitFor(() -> list.getAdapter().getCount() == 2);
		JSONObject added = examRecords().getJSONObject(1);
		assertEquals("急救考核", added.getString("content"));
		// The stored img is the URL of the uploaded photo, not the local file.
		assertTrue(added.getString("img").startsWith("http://media.example/"));

		// The long-click listener is invoked directly with row 0's view; confirming the dialog
		// deletes that record, so the added one moves to index 0.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功！");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("急救考核", examRecords().getJSONObject(0).getString("content"));
	}

	static void jpeg(File out) throws Exception {
		out.getParentFile().mkdirs();
		try (FileOutputStream s = new FileOutputStream(out)) {
			// A 40 by 30 bitmap at JPEG quality 90 is enough to give the screens a decodable image
			// file.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, s);
		}
	}

	/** The phone's gallery holds one picture; the picker reads it through MediaStore. */
	static void pickFromAlbum(Activity form) throws Exception {
		ContentValues image = new ContentValues();
		image.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		// The insert returns the new row's Uri; querying it gives the DATA path where the
		// picture's file must be written.
		Cursor c = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image), null, null, null, null);
		c.moveToFirst();
		jpeg(new File(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA))));
		PhotoManager.getInstance().init(RuntimeEnvironment.getApplication());
		// The album is scanned only after the file exists, so the new picture is in the list
		// AlbumActivity shows.
		PhotoManager.getInstance().getAlbumList(true);

		addPhotoBy(form, R.id.item_popupwindows_Photo);
		AlbumActivity album = Jobs.next(form, AlbumActivity.class);
		GridView grid = album.findViewById(R.id.myGrid);
		// The first tile's toggle selects the picture, and the ok button finishes the album with
		// that choice.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.toggle_button).performClick();
		album.findViewById(R.id.ok_button).performClick();
		assertTrue(album.isFinishing());
	}

	static JSONArray trainings() throws Exception {
		return rows("http://www.oa-server.example/app/api/api-get-escorttrain.php?escortid=2", "data");
	}

	@Test
	public void ownerSeesTrainingsAddsOneWithAnAlbumPhotoAndDeletesOne() throws Exception {
		Jobs.loginAs("13800000001", "1", "1", "101");
		TrainListActivity trains = fromHub(R.id.peixun, TrainListActivity.class);
		ListView list = list(trains, R.id.trainlist_lv, 1);
		shadowOf(list).performItemClick(0);
		TrainlistDetailsActivity detail = Jobs.next(trains, TrainlistDetailsActivity.class);
		assertEquals("跌倒预防培训", ((TextView) detail.findViewById(R.id.traindetails_tv_title)).getText().toString());
		shadowOf((AbsListView) detail.findViewById(R.id.gridView_imgs)).performItemClick(0);
		assertEquals(LargeActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		trains.findViewById(R.id.trainlist_tv_insert).performClick();
		TrainInsertActivity add = Jobs.next(trains, TrainInsertActivity.class);
		Jobs.type(add, R.id.train_et_title, "压疮护理");
		Jobs.type(add, R.id.train_et_teacher, "陈医生");
		Jobs.type(add, R.id.train_et_time, "2016-04-02");
		Jobs.type(add, R.id.train_et_locus, "会议室");
		Jobs.type(add, R.id.train_et_trainees, "全体护理员");
		Jobs.type(add, R.id.train_et_content, "翻身与皮肤护理");
		pickFromAlbum(add);
		add.findViewById(R.id.train_tv_insert).performClick();
		toast("上传成功！");
		Jobs.waitFor(() -> list.getAdapter().getCount() == 2);
		JSONObject added = trainings().getJSONObject(1);
		assertEquals("压疮护理", added.getString("trainname"));
		assertTrue(added.getString("img").startsWith("http://media.example/"));

		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		toast("删除成功！");
		assertEquals("压疮护理", trainings().getJSONObject(0).getString("title"));
	}

	@Test
	public void onlyOwnersMayAddRecordsAndEmptyFieldsAreRefused() throws Exception {
		Jobs.loginAs("13800000003", "3", "0", "101");
		PexaminationListActivity exams = fromHub(R.id.tijian, PexaminationListActivity.class);
		// A user with role "0" sees no add button and gets no long-click listener, so records can
		// be neither added nor deleted.
		assertEquals(View.GONE, exams.findViewById(R.id.pexaminationlist_tv_insert).getVisibility());
		assertEquals(null, ((ListView) exams.findViewById(R.id.pexaminationlist_lv)).getOnItemLongClickListener());
		TrainListActivity trains = fromHub(R.id.peixun, TrainListActivity.class);
		assertEquals(View.GONE, trains.findViewById(R.id.trainlist_tv_insert).getVisibility());

		PexaminationInsertActivity exam = Robolectric.buildActivity(PexaminationInsertActivity.class).setup().get();
		Jobs.type(exam, R.id.pexamination_et_time, "2016-04-01");
		exam.findViewById(R.id.pexamination_tv_insert).performClick();
		// Only the time is filled, so the content check fails; the train form below fails the same
		// check with only a title.
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		TrainInsertActivity train = Robolectric.buildActivity(TrainInsertActivity.class).setup().get();
		Jobs.type(train, R.id.train_et_title, "压疮护理");
		train.findViewById(R.id.train_tv_insert).performClick();
		assertEquals("内容不能为空！", ShadowToast.getTextOfLatestToast());
		Jobs.pass(500);
		// Both tables still hold only their single existing record.
		assertEquals(1, examRecords().length());
		assertEquals(1, trainings().length());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void adminAddsAVisitRecordWithAPhotoAndTheFamilySeesIt() throws Exception {
		Jobs.loginAs("13800000002", "2", "2", "465");
		TanshiActivity residents = fromHub(R.id.imageView2, TanshiActivity.class);
		// The admin's resident list holds two residents, each row prefixed with a name label.
		ListView list = list(residents, R.id.listView1, 2);
		assertEquals("姓名：赵大爷", row(list, 0, R.id.tv_name));
		shadowOf(list).performItemClick(0);
		TanShiAddActivity add = Jobs.next(residents, TanShiAddActivity.class);
		// The add screen carries over the resident chosen in the list.
		assertEquals("姓名：赵大爷", text(add, R.id.textView2));
		Jobs.type(add, R.id.editText, "午饭后散步半小时。");
		addPhotoBy(add, R.id.item_popupwindows_camera);
		takePhoto(add);
		add.findViewById(R.id.bt_submit).performClick();
		toast("上传成功！");
		assertTrue(add.isFinishing());

		Jobs.loginAs("13800000003", "3", "0", "101");
		TanShi2Activity mine = fromHub(R.id.imageView22, TanShi2Activity.class);
		ListView records = list(mine, R.id.listView1, 2);
		// The family account sees the existing record first and the new one second.
		assertEquals("上午按时服药，精神良好。", row(records, 0, R.id.tv_content));
		assertEquals("午饭后散步半小时。", row(records, 1, R.id.tv_content));
		JSONObject added = rows("http://api.example/api/api-get-escortrecord.php?bycareid=3", "data").getJSONObject(1);
		// One attached photo is stored as imgnum "1", and the time is stamped in yyyy-MM-dd
		// HH:mm:ss form.
		assertEquals("1", added.getString("imgnum"));
		assertTrue(added.getString("time").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void visitRecordsNeedALoginAndAPhotoAndMayBeNone() throws Exception {
		Jobs.loginAs("", "", "0", "101");
		Robolectric.buildActivity(PeihuActivity.class).setup().get().findViewById(R.id.imageView2).performClick();
		assertEquals("请先注册！", ShadowToast.getTextOfLatestToast());

		Jobs.loginAs("13800000002", "2", "2", "465");
		TanshiActivity residents = fromHub(R.id.imageView2, TanshiActivity.class);
		shadowOf(list(residents, R.id.listView1, 2)).performItemClick(1);
		TanShiAddActivity add = Jobs.next(residents, TanShiAddActivity.class);
		Jobs.type(add, R.id.editText, "精神不错。");
		add.findViewById(R.id.bt_submit).performClick();
		// Submitting with text but no photo is refused before any upload.
		assertEquals("请添加图片！！！", ShadowToast.getTextOfLatestToast());

		Jobs.loginAs("13800000005", "5", "0", "101");
		fromHub(R.id.imageView22, TanShi2Activity.class);
		// Account 5 has no visit records, so the list screen only reports that there are none.
		toast("暂时没有探视信息！");
	}

	/**
	 * Shared prefix of the owifi endpoints; the php name picks the operation and the key parameter
	 * picks the table.
	 */
	static final String OWIFI = "http://www.data-service.example:8080/cgi/owifi-";

	@Test
	public void adminSendsTheDailyCareRecordToTheFamilyWithAPush() throws Exception {
		Jobs.loginAs("13800000002", "2", "2", "465");
		// A device token is registered with the push stub and stored on booking 1, so the family
		// of that booking receives the push checked below.
		String token = new JSONObject(Jobs.server("http://stub-sdk.example/umeng/register?package=com.quasalin")).getString("device_token");
		Jobs.server(OWIFI + "update.php?token=t&key=app-yuyue&id=1&device_token=" + token);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The feedback entry appears only after MainActivity has loaded, so it is waited for
		// before the click.
		Jobs.waitFor(() -> main.findViewById(R.id.feedback) != null);
		main.findViewById(R.id.feedback).performClick();
		FeedbackActivity feedback = Jobs.next(main, FeedbackActivity.class);
		Jobs.waitFor(() -> feedback.findViewById(R.id.fragment_details_name) != null);
		assertEquals("赵大爷", text(feedback, R.id.fragment_details_name));
		assertEquals("2016/03/10~2016/03/12", text(feedback, R.id.fragment_details_time));
		// The clicks follow the order of the body and nurse choices, so the stored record reads 较差
		// then 满意.
		click(feedback, "较差");
		click(feedback, "满意");
		Jobs.type(feedback, R.id.fragment_details_count, "2");
		feedback.findViewById(R.id.tv_insert).performClick();
		toast("上传成功！");
		assertTrue(feedback.isFinishing());

		// Each feed row keeps its records as a JSON array inside a string field, so "data" is
		// parsed a second time.
		JSONObject record = new JSONArray(rows(OWIFI + "get.php?token=t&key=app-feed", "rows").getJSONObject(0).getString("data")).getJSONObject(0);
		assertEquals("赵大爷 较差 满意 2", record.getString("name") + " " + record.getString("body") + " " + record.getString("nurse")
				+ " " + record.getString("count"));
		// The stub's push inbox for the registered token holds the message sent on upload.
		JSONObject push = rows("http://stub-sdk.example/umeng/messages?device_token=" + token, "messages").getJSONObject(0);
		assertEquals("新的日常记录已产生！", push.getString("text"));
	}

	/** A second confirmed booking, at another hospital, beside the seed's confirmed and pending ones. */
	static FeedbackActivity dailyRecords() throws Exception {
		Jobs.loginAs("13800000002", "2", "2", "465");
		// Inserts the extra confirmed booking straight through the server, so no screen is
		// involved in creating it.
		Jobs.server(OWIFI + "insert.php?token=t&key=app-yuyue&city=%E5%8C%97%E4%BA%AC%E5%B8%82&hospital=%E8%A5%BF%E5%9F%8E%E5%8C%BA"
				+ "%E5%A6%87%E5%B9%BC%E4%BF%9D%E5%81%A5%E9%99%A2&room=%E5%A6%87%E4%BA%A7%E7%A7%91&name=%E8%B5%B5%E7%94%A8%E6%88%B7"
				+ "&gender=2&startTime=2016/03/20+a&finishTime=2016/03/20+b&oneself=1&demand=null&phoneNumber=13800000003"
				+ "&await=%E7%A1%AE%E8%AE%A4&device_token=");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		Jobs.waitFor(() -> feedback.findViewById(R.id.fragment_details_name) != null);
		// The details fragment must exist and the name list must show both confirmed bookings
		// before a test goes on.
		Jobs.waitFor(() -> names().getAdapter().getCount() == 2);
		return feedback;
	}

	/** The list fragment's view is its ListView (a layout fragment takes the tag's id, here none). */
	static ListView names() {
		return (ListView) FragmentFeedbacklist.instance.getView();
	}

	static void select(Activity a, int spinner, String item) {
		Spinner s = a.findViewById(spinner);
		// The spinner must be at least a third as wide as its parent, by integer division: a
		// 1080-pixel parent needs at least 360.
		assertTrue(s.getWidth() >= ((View) s.getParent()).getWidth() / 3);
		for (int i = 0; i < s.getCount(); i++) {
			// Every position whose item equals the text is selected, so the last match wins; an
			// absent item leaves the selection as it was.
			if (item.equals(s.getItemAtPosition(i))) s.setSelection(i);
		}
		Jobs.pass(10);
	}

	@Test
	public void theSpinnersFilterConfirmedBookingsByAreaHospitalAndDepartment() throws Exception {
		FeedbackActivity feedback = dailyRecords();
		ListView list = names();
		select(feedback, R.id.feedback_sp_area, "北京市");
		select(feedback, R.id.feedback_sp_hospital, "北京东城医院");
		select(feedback, R.id.feedback_sp_ks, "外科");
		assertEquals("您搜索的内容为空！", ShadowToast.getTextOfLatestToast());
		// A department with no bookings only shows a toast and leaves the list unfiltered at 2.
		assertEquals(2, list.getAdapter().getCount());
		select(feedback, R.id.feedback_sp_ks, "内科");
		// Filtering to the department of the first booking leaves only its patient.
		Jobs.waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("赵大爷", list.getAdapter().getItem(0));
	}

	@Test
	public void switchingPersonsKeepsTheirInputAndOnlyFilledOnesAreSent() throws Exception {
		FeedbackActivity feedback = dailyRecords();
		ListView list = names();
		click(feedback, "一般");
		click(feedback, "不满意");
		Jobs.type(feedback, R.id.fragment_details_count, "1");
		// Switching to the second person keeps the first person's choices and count for sending.
		shadowOf(list).performItemClick(1);
		Jobs.pass(10);
		assertEquals("赵用户", ((TextView) FragmentFeedbackDetails.instance.getView().findViewById(R.id.fragment_details_name)).getText().toString());
		// The selected person's detail view gets a background.
		assertNotNull(FragmentFeedbackDetails.instance.getView().getBackground());
		feedback.findViewById(R.id.tv_insert).performClick();
		toast("上传成功！");
		JSONArray sent = new JSONArray(rows(OWIFI + "get.php?token=t&key=app-feed", "rows").getJSONObject(0).getString("data"));
		// Only the filled-in first person is sent, not the untouched second one.
		assertEquals(1, sent.length());
		assertEquals("赵大爷 一般 不满意 1", sent.getJSONObject(0).getString("name") + " " + sent.getJSONObject(0).getString("body") + " "
				+ sent.getJSONObject(0).getString("nurse") + " " + sent.getJSONObject(0).getString("count"));
	}

	@Test
	public void theHubShowsTheServiceDescription() throws Exception {
		Jobs.loginAs("", "", "0", "101");
		CompanyActivity about = fromHub(R.id.bt_shuoming, CompanyActivity.class);
		// The description screen opens even without a login.
		assertTrue(text(about, R.id.textView3).contains("示例护理机构成立于1999年"));
	}
}
