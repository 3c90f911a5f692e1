/*
 * Handles the reminder alarm broadcast: it starts the ringing service and opens the AlarmAlert
 * screen on top.
 */
package com.example.xx.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.xx.activity.AlarmAlert;
import com.example.xx.service.Xiangling;

/**
 * 用药提醒的闹钟广播：响铃并打开提醒页面，页面关闭时停止响铃
 */
public class CallAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, Xiangling.class));
		Intent alert = new Intent(context, AlarmAlert.class);
		// Required because the context is a receiver context, not an activity, so the alert is
		// started in a new task.
		alert.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(alert);
	}
}
