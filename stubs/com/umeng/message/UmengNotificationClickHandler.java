// Stand-in for Umeng's UmengNotificationClickHandler: runs on the main thread when a push notification is tapped.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
	// The action is the app's to define; by default a tap only dismisses the notification.
	public void dealWithCustomAction(Context context, UMessage msg) {
	}
}
