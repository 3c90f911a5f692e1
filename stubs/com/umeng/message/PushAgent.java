// Stand-in for Umeng's PushAgent: a device token from the stand-in server (GET /umeng/register), and while
// enabled, the pushes addressed to it (polled from GET /umeng/messages) become notifications built by the message
// handler; tapping one runs the click handler. Token, on/off and the last push seen are kept in preferences.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class PushAgent {
	private static final String BASE = "http://stub-sdk.example/umeng/";
	private static final String ACTION_CLICK = "com.umeng.message.stub.NOTIFICATION_CLICK";
	private static final long POLL_MS = 1000;
	private static volatile PushAgent instance;

	private final Context context;
	private final SharedPreferences prefs;
	private final Map<Integer, UMessage> notified = new HashMap<Integer, UMessage>();
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
	private int nextId = 1;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new PushAgent(context.getApplicationContext());
		}
		return instance;
	}

	private PushAgent(Context context) {
		this.context = context;
		prefs = context.getSharedPreferences("umeng_push_stub", Context.MODE_PRIVATE);
		BroadcastReceiver clicks = new BroadcastReceiver() {
			@Override
			public void onReceive(Context ctx, Intent intent) {
				UMessage msg = notified.remove(intent.getIntExtra("id", -1));
				// Every tap goes to dealWithCustomAction, where Umeng's click handler first
				// chooses by the message's after_open kind: open the app, a URL or an activity.
				if (msg != null) clickHandler.dealWithCustomAction(ctx, msg);
			}
		};
		IntentFilter filter = new IntentFilter(ACTION_CLICK);
		if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(clicks, filter, Context.RECEIVER_NOT_EXPORTED);
		else context.registerReceiver(clicks, filter);
	}

	// The stand-in's notifications never play a sound, flash or vibrate.
	public void setNotificationPlaySound(int mode) {
	}

	public void setNotificationPlayLights(int mode) {
	}

	public void setNotificationPlayVibrate(int mode) {
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		clickHandler = handler;
	}

	public void register(final IUmengRegisterCallback callback) {
		Thread thread = new Thread(() -> {
			String token = prefs.getString("device_token", null);
			try {
				if (token == null) {
					token = new JSONObject(get("register?package=" + URLEncoder.encode(context.getPackageName(), "UTF-8")))
							.getString("device_token");
					prefs.edit().putString("device_token", token).commit();
				}
			} catch (Exception e) {
				onMain(() -> callback.onFailure("-1", e.toString()));
				return;
			}
			final String deviceToken = token;
			onMain(() -> callback.onSuccess(deviceToken));
			poll(deviceToken);
		});
		thread.setDaemon(true);
		thread.start();
	}

	public void enable(IUmengCallback callback) {
		// Only the preference changes and success always follows, where Umeng's enable and disable
		// ask its server and may call onFailure.
		prefs.edit().putBoolean("enabled", true).commit();
		onMain(callback::onSuccess);
	}

	public void disable(IUmengCallback callback) {
		prefs.edit().putBoolean("enabled", false).commit();
		onMain(callback::onSuccess);
	}

	// Runs on the register thread until another application instance takes over; pushes that come while
	// disabled are dropped, as the server would not send them.
	private void poll(String token) {
		while (instance == this) {
			try {
				long after = prefs.getLong("after", 0);
				JSONArray messages = new JSONObject(get("messages?device_token=" + URLEncoder.encode(token, "UTF-8")
						+ "&after=" + after)).getJSONArray("messages");
				for (int i = 0; i < messages.length(); i++) {
					final UMessage msg = new UMessage(messages.getJSONObject(i));
					after = Math.max(after, messages.getJSONObject(i).getLong("id"));
					if (prefs.getBoolean("enabled", true)) onMain(() -> show(msg));
				}
				if (messages.length() > 0) prefs.edit().putLong("after", after).commit();
			} catch (Exception e) {
				android.util.Log.w("PushAgent", "poll: " + e);
			}
			try {
				Thread.sleep(POLL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void show(UMessage msg) {
		Notification notification = messageHandler.getNotification(context, msg);
		if (notification == null || instance != this) return;
		int id = nextId++;
		notified.put(id, msg);
		Intent click = new Intent(ACTION_CLICK).setPackage(context.getPackageName()).putExtra("id", id);
		notification.contentIntent = PendingIntent.getBroadcast(context, id, click,
				PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, notification);
	}

	private static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	private static String get(String path) throws Exception {
		InputStream in = new URL(BASE + path).openStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) bytes.write(buf, 0, n);
		in.close();
		return bytes.toString("UTF-8");
	}
}
