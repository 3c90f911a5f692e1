/*
 * Sends one asynchronous GET to ApiUrls.setConcernUrl with tel and drugstoreid, then shows the
 * "message" value of the parsed reply as a short toast on the given activity.
 */
package com.example.xx.util;

import android.app.Activity;
import android.widget.Toast;

import com.example.xx.prefs.ApiUrls;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

public class RequestHelper {
	/**
	 * tel is appended unencoded straight after setConcernUrl, followed by drugstoreid. It must
	 * already be in query form.
	 */
	public static void sendAndShowMessage(HttpUtils httpUtils, String tel, final Activity activity, String drugstoreid) {
		httpUtils.send(HttpRequest.HttpMethod.GET, ApiUrls.setConcernUrl +tel +"&drugstoreid=" +drugstoreid, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> resInfo) {
				String resBody = resInfo.result;
				// The empty map is the fallback when parsing throws; get("message") then returns
				// null as the toast text.
				Map<String, String> resJsonMap = new HashMap<>();
				try {
					 resJsonMap = ResponseParser.parseMessageAndError(resBody);
				} catch (Exception e) {
					e.printStackTrace();
				}
                Toast.makeText(activity, resJsonMap.get("message"), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
