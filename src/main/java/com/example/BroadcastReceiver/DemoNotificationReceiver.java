/*
 * Opens the main screen when a push notification is clicked and reports the click as handled.
 * Arrival callbacks return false.
 */
package com.example.BroadcastReceiver;

import android.content.Context;
import android.content.Intent;

import com.example.xx.activity.MainActivity;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;

public class DemoNotificationReceiver extends PushMessageReceiver {
	
	@Override
	public boolean onNotificationMessageArrived(Context context,
			PushNotificationMessage message) {
		return false;
	}

	@Override
	public boolean onNotificationMessageClicked(Context context,
			PushNotificationMessage message) {
		//点击通知时启动MainActivity，并带上来源标记
		if (MainActivity.instance!=null) {
			// Both branches start the same screen with the same flag and extra. A live instance
			// only changes the class that is read: its runtime class is used instead of the
			// declared one.
			Intent intent=new Intent(context, MainActivity.instance.getClass());
			// This flag is required because the receiving context is not an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("key","push");
			context.startActivity(intent);
		}else {
			Intent intent=new Intent(context, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("key","push");
			context.startActivity(intent);
		}
		return true;
	}

}
