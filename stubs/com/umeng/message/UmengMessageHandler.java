// Stand-in for Umeng's UmengMessageHandler: turns an arriving push into the notification shown (main thread).
package com.umeng.message;

import android.app.Notification;
import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	public Notification getNotification(Context context, UMessage msg) {
		int icon = context.getApplicationInfo().icon;
		return new Notification.Builder(context).setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
				.setTicker(msg.ticker).setContentTitle(msg.title).setContentText(msg.text).build();
	}
}
