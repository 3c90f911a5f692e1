/*
 * Robolectric tests drive the medication-reminder screens end to end: the list activity, the
 * editor it starts for a result, the note store behind both, and the shadowed alarm manager.
 * Reminders are either entered through the editor or inserted straight into the store with note(),
 * and the list is built afterwards so its rows come from the store. Switch clicks are checked
 * through the scheduled alarms and the stored flag column. The ringing test follows a fired alarm
 * to the ringing service, the alert activity and the stopping of that service. The helpers lay out
 * the list view first so that its row views exist before tests read or click them.
 */
package com.quasalin.reminders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.example.pharmacy.adapter.AlarmSwitchAdapter;
import com.example.xx.activity.AlarmAlert;
import com.example.xx.activity.TixingActivity;
import com.example.xx.activity.XuanZeActivity;
import com.example.xx.database.NoteStore;
import com.example.xx.service.Xiangling;
import com.quasalin.Jobs;
import com.quasalin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/** Medication reminders: the list and its switches, the editor, delete, and the alarm ringing. */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@Test
	public void addAndEditReminder() throws Exception {
		TixingActivity list = Robolectric.buildActivity(TixingActivity.class).setup().get();
		// Clicking this layout starts the editor for a result, and edit() picks up that pending
		// intent.
		list.findViewById(R.id.relativeLayout1).performClick();
		// The two picks add 8:30 and 20:00, which the editor shows zero-padded and
		// space-separated.
		XuanZeActivity editor = edit(list, "早晚", 8, 30, 20, 0);
		assertEquals("08:30 20:00", ((TextView) editor.findViewById(R.id.tv_times)).getText().toString());
		// The list only refreshes once the editor's result has been handed back to it.
		save(list, editor);
		assertEquals(1, rows(list).getChildCount());
		assertEquals("早晚", text(list, 0, R.id.textView1));
		assertEquals("08:30 20:00", text(list, 0, R.id.textView2));

		// Clicking a row opens the editor again, preloaded with that row's reminder.
		rows(list).getChildAt(0).performClick();
		editor = Robolectric.buildActivity(XuanZeActivity.class, shadowOf(list).peekNextStartedActivityForResult().intent)
				.setup().get();
		assertEquals("早晚", ((EditText) editor.findViewById(R.id.et_name)).getText().toString());
		// Clearing removes the old times so that 12:05 is the only one saved.
		editor.findViewById(R.id.bt_clear).performClick();
		pick(editor, 12, 5);
		((EditText) editor.findViewById(R.id.et_name)).setText("午饭后");
		save(list, editor);
		// Each row is a list of strings: name at index 0, times at 1, on/off flag at 2 and id at
		// 3.
		List<List<String>> notes = new NoteStore(list).getAllNotes();
		assertEquals(1, notes.size());
		assertEquals("午饭后", notes.get(0).get(0));
		assertEquals("12:05", notes.get(0).get(1));
		assertEquals("false", notes.get(0).get(2));
		assertEquals("午饭后", text(list, 0, R.id.textView1));
	}

	@Test
	public void switchOnSetsDailyAlarmPerTimeAndOffCancelsThem() throws Exception {
		// Times inserted directly are unpadded, so the scheduling must parse "8:30" as well as
		// "08:30".
		String id = note("早晚", "8:30 20:00");
		String none = note("无时间", "");
		TixingActivity list = Robolectric.buildActivity(TixingActivity.class).setup().get();
		toggle(list, 0);
		List<ScheduledAlarm> alarms = alarms();
		assertEquals(2, alarms.size());
		List<String> times = new ArrayList<String>();
		for (ScheduledAlarm a : alarms) {
			assertEquals(AlarmManager.RTC_WAKEUP, a.type);
			assertEquals(AlarmManager.INTERVAL_DAY, a.interval);
			// Each trigger is the next occurrence of its time, at most one day ahead, repeating
			// daily.
			assertTrue(a.triggerAtTime > System.currentTimeMillis()
					&& a.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(a.triggerAtTime);
			// Hour and minute are joined without padding, so 20:00 is recorded as "20:0".
			times.add(c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
		}
		assertTrue(times.contains("8:30") && times.contains("20:0"));
		assertEquals("true", flag(list, id));

		// a reminder without times is switched on with no alarm
		toggle(list, 1);
		// The count stays at 2 because the timeless reminder adds nothing.
		assertEquals(2, alarms().size());
		assertEquals("true", flag(list, none));

		toggle(list, 0);
		assertEquals(0, alarms().size());
		assertEquals("false", flag(list, id));
		// This switches the timeless reminder off again, so the test ends with both switches off.
		toggle(list, 1);
	}

	@Test
	public void switchingOffAfterARestartCancelsTheAlarmsSetBeforeIt() throws Exception {
		note("早晚", "8:30 20:00");
		TixingActivity list = Robolectric.buildActivity(TixingActivity.class).setup().get();
		// On, off, on must leave exactly two alarms: switching off cancelled them and switching on
		// again did not add duplicates.
		toggle(list, 0);
		toggle(list, 0);
		toggle(list, 0);
		assertEquals(2, alarms().size());
		// a new process: the adapter's in-memory record of the alarms starts empty
		Field map = AlarmSwitchAdapter.class.getDeclaredField("map");
		map.setAccessible(true);
		((Map<?, ?>) map.get(null)).clear();
		list = Robolectric.buildActivity(TixingActivity.class).setup().get();
		// Laying out the rebuilt list binds its rows, and binding alone must leave the existing
		// alarms in place.
		rows(list);
		assertEquals(2, alarms().size());
		// Switching off now has to cancel the alarms although the adapter's record of them was
		// cleared.
		toggle(list, 0);
		assertEquals(0, alarms().size());
	}

	@Test
	public void longPressDeleteCancelsAlarms() throws Exception {
		String id = note("早晚", "8:30 20:00");
		TixingActivity list = Robolectric.buildActivity(TixingActivity.class).setup().get();
		toggle(list, 0);
		assertEquals(2, alarms().size());
		// A long press asks for confirmation before anything is deleted.
		rows(list).getChildAt(0).performLongClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("您确定要删除吗?", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Jobs.pass(100);
		assertEquals(0, alarms().size());
		assertTrue(new NoteStore(list).getAllNotes().isEmpty());
		assertEquals(0, rows(list).getChildCount());
	}

	@Test
	public void alarmRingsUntilTurnedOff() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Registers the default alarm ringtone with a 60000 ms duration and a 0 ms preparation
		// delay so the shadow player can prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		final MediaPlayer[] player = new MediaPlayer[1];
		// Captures the player the service creates so the test can check that it plays in a loop.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
		note("早上", "7:00");
		TixingActivity list = Robolectric.buildActivity(TixingActivity.class).setup().get();
		toggle(list, 0);
		// Sends the first alarm's pending intent by hand, as though its time had come.
		alarms().get(0).operation.send();
		Jobs.pass(100);

		Intent ring = shadowOf(app).getNextStartedService();
		assertEquals(Xiangling.class.getName(), ring.getComponent().getClassName());
		// Starts the service with flags 0 and start id 1.
		Robolectric.buildService(Xiangling.class, ring).create().startCommand(0, 1);
		assertTrue(player[0].isPlaying() && player[0].isLooping());

		Intent alert = Jobs.nextStarted();
		assertEquals(AlarmAlert.class.getName(), alert.getComponent().getClassName());
		AlarmAlert page = Robolectric.buildActivity(AlarmAlert.class, alert).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("该吃药了!!!", shadowOf(dialog).getMessage().toString());
		// Confirming the dialog must stop the ringing service and finish the alert page.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Jobs.pass(100);
		assertEquals(Xiangling.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(page.isFinishing());
		toggle(list, 0);
	}

	/**
	 * Inserts a reminder that is switched off and returns its id as a string, the form flag()
	 * compares against index 3.
	 */
	static String note(String name, String times) {
		ContentValues v = new ContentValues();
		v.put("content", name);
		v.put("noteDate", times);
		v.put("flag", "false");
		return "" + new NoteStore(RuntimeEnvironment.getApplication()).insert(v);
	}

	/**
	 * Returns the stored flag for the row with this id, or null when no row matches.
	 */
	static String flag(Context c, String id) {
		for (List<String> row : new NoteStore(c).getAllNotes()) {
			if (row.get(3).equals(id)) {
				return row.get(2);
			}
		}
		return null;
	}

	static List<ScheduledAlarm> alarms() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).getScheduledAlarms();
	}

	/**
	 * A list view creates no row views until it is measured and laid out, so getChildAt would
	 * otherwise return null; 480 by 800 leaves room for several rows.
	 */
	static ListView rows(TixingActivity list) {
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		lv.measure(0, 0);
		lv.layout(0, 0, 480, 800);
		return lv;
	}

	static String text(TixingActivity list, int row, int id) {
		return ((TextView) rows(list).getChildAt(row).findViewById(id)).getText().toString();
	}

	/**
	 * Clicking the switch toggles its checked state and fires the adapter's listener, the same way
	 * a user tap would.
	 */
	static void toggle(TixingActivity list, int row) {
		((Switch) rows(list).getChildAt(row).findViewById(R.id.switch1)).performClick();
	}

	/**
	 * The varargs are read as hour, minute pairs, so an odd count throws
	 * ArrayIndexOutOfBoundsException on the last hour.
	 */
	static XuanZeActivity edit(TixingActivity list, String name, int... hourMinutes) {
		XuanZeActivity editor = Robolectric.buildActivity(XuanZeActivity.class,
				shadowOf(list).peekNextStartedActivityForResult().intent).setup().get();
		((EditText) editor.findViewById(R.id.et_name)).setText(name);
		for (int i = 0; i < hourMinutes.length; i += 2) {
			pick(editor, hourMinutes[i], hourMinutes[i + 1]);
		}
		return editor;
	}

	/**
	 * Each call sets the picker and then presses add, appending one time to the editor's list.
	 */
	static void pick(XuanZeActivity editor, int hour, int minute) {
		TimePicker picker = (TimePicker) editor.findViewById(R.id.timePicker);
		picker.setHour(hour);
		picker.setMinute(minute);
		editor.findViewById(R.id.bt_add).performClick();
	}

	/**
	 * Robolectric does not deliver the editor's result by itself, so the result code and intent
	 * are passed to the list by hand.
	 */
	static void save(TixingActivity list, XuanZeActivity editor) {
		editor.findViewById(R.id.bt_save).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent,
				shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}
}
