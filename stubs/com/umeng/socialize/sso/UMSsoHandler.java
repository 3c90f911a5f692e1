// Stand-in for Umeng's UMSsoHandler: receives a sign-in activity's result; the stand-in signs nobody in.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
