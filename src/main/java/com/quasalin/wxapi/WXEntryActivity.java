package com.quasalin.wxapi;

import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * WeChat callback activity whose behavior all comes from WXCallbackActivity; it only logs when
 * constructed.
 */
public class WXEntryActivity extends WXCallbackActivity {
	public WXEntryActivity(){
		Log.i("TAG", ".........");
	}
}
