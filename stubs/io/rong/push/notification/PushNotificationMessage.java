// Stand-in for RongCloud's push notification: the extras of the broadcast that carried it.
package io.rong.push.notification;

import android.os.Bundle;

public class PushNotificationMessage {
	/**
	 * No getters here, unlike the SDK's class, which exposes content and target.
	 */
	private final Bundle extras;

	PushNotificationMessage(Bundle extras) {
		this.extras = extras;
	}
}
