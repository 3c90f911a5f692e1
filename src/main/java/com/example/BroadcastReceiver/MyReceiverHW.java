/*
 * Receives push-agent callbacks. Message bytes are decoded as UTF-8 into a local string; a
 * decoding failure is printed and the message is still reported as handled. Token arrivals are
 * formatted with their belongId extra.
 */
package com.example.BroadcastReceiver;

import android.content.Context;
import android.os.Bundle;

import com.huawei.android.pushagent.api.PushEventReceiver;

	public class MyReceiverHW extends PushEventReceiver {
		
		@Override
		public boolean onPushMsg(Context context, byte[] bytes, Bundle bundle) {
			String msg = "";
			try {
				msg = "收到一条Push消息： " + new String(bytes, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		public void onToken(Context context, String token, Bundle extras) {
			// extras is dereferenced directly, so a null Bundle would throw here.
			String belongId = extras.getString("belongId");
			String content = "获取token和belongId成功，token = " + token + ",belongId = " + belongId;
		}
	

}
