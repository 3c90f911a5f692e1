// Stand-in for Huawei push's PushEventReceiver: dispatches a PushManager.ACTION broadcast to onToken or onPushMsg.
package com.huawei.android.pushagent.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public abstract class PushEventReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
		if (extras.containsKey("token")) onToken(context, extras.getString("token"), extras);
		if (extras.containsKey("payload")) onPushMsg(context, extras.getByteArray("payload"), extras);
	}

	public abstract void onToken(Context context, String token, Bundle extras);

	public abstract boolean onPushMsg(Context context, byte[] payload, Bundle extras);
}
