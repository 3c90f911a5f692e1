// Stand-in for the WeChat SDK's WXAPIFactory. A billing stand-in: sendReq answers that no payment was made
// (false, so the app shows its failure) unless a test's own call to setPaymentResultForTests(true) says paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class WXAPIFactory {
	/** What WeChat broadcasts when it starts, for apps to register again; nothing sends it here (no WeChat). */
	public static final String ACTION_REFRESH_WXAPP = "com.tencent.mm.sdk.stub.ACTION_REFRESH_WXAPP";

	private static volatile boolean paid;

	/** For tests only: whether WeChat takes payment requests as paid. */
	public static void setPaymentResultForTests(boolean paidResult) {
		paid = paidResult;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			private boolean registered;

			@Override
			public boolean registerApp(String id) {
				registered = true;
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// In the SDK, true means only that the request reached WeChat, which reports the
				// payment later; here true already means paid.
				return registered && paid;
			}
		};
	}
}
