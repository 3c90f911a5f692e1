// Stand-in for RongCloud's push client: the registrations are remembered; no push service runs.
package io.rong.push;

import android.content.Context;

import io.rong.push.common.RongException;

public class RongPushClient {
	private static String miPushAppId;
	private static boolean hwPushRegistered;

	public static void registerMiPush(Context context, String appId, String appKey) {
		miPushAppId = appId;
	}

	public static void registerHWPush(Context context) {
		hwPushRegistered = true;
	}

	/**
	 * Always returns here; the SDK throws RongException when push components are missing from the
	 * manifest.
	 */
	public static void checkManifest(Context context) throws RongException {
	}
}
