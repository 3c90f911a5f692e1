// Stand-in for Huawei push's PushManager: requestToken hands this device's token (made once and kept in
// preferences) to the app's PushEventReceiver in a broadcast of ACTION.
package com.huawei.android.pushagent.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
	/** A token ("token", "belongId") or a push ("payload", bytes) for PushEventReceiver. */
	public static final String ACTION = "com.huawei.android.pushagent.api.stub.EVENT";

	public static void requestToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("huawei_push_stub", Context.MODE_PRIVATE);
		String token = prefs.getString("token", null);
		if (token == null) {
			// A random id made on the device and kept for later calls, where Huawei's real token
			// comes from its push service.
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("token", token).commit();
		}
		context.sendBroadcast(new Intent(ACTION).setPackage(context.getPackageName())
				.putExtra("token", token).putExtra("belongId", "1"));
	}
}
