// Stand-in for RongCloud's push receiver: a broadcast with ACTION_ARRIVED or ACTION_CLICKED reaches the matching method.
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_ARRIVED = "io.rong.push.intent.MESSAGE_ARRIVED";
	public static final String ACTION_CLICKED = "io.rong.push.intent.MESSAGE_CLICKED";

	public abstract boolean onNotificationMessageArrived(Context context, PushNotificationMessage message);

	public abstract boolean onNotificationMessageClicked(Context context, PushNotificationMessage message);

	@Override
	public void onReceive(Context context, Intent intent) {
		PushNotificationMessage message = new PushNotificationMessage(intent.getExtras());
		if (ACTION_CLICKED.equals(intent.getAction())) {
			// Return values are ignored here; in the SDK, false lets it show or open the
			// notification itself.
			onNotificationMessageClicked(context, message);
		} else if (ACTION_ARRIVED.equals(intent.getAction())) {
			onNotificationMessageArrived(context, message);
		}
	}
}
