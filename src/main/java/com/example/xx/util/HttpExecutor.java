/*
 * Sends one blocking request on a new DefaultHttpClient per call, GET or form-encoded POST chosen
 * by a numeric flag, logs the status code and returns the raw response entity, whose content the
 * caller reads.
 */
package com.example.xx.util;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpExecutor {
	// requestFlag: 0 为 GET 请求，1 为 POST 请求
	public static HttpEntity execute(int requestFlag, String requestUrl, List<? extends NameValuePair> params) throws Exception {
		/*
		 * 1. 定义HttpClient:该类实现了 HttpClient 接口，是 HttpClient 接口的默认实现类
		 */
		HttpClient httpClient = new DefaultHttpClient();
		HttpResponse httpResponse = null;
		switch (requestFlag) {
		// GET ignores params, so any query string must already be part of requestUrl.
		case 0:
			/*
			 * 2. GET 请求
			 */
			HttpGet httpGet = new HttpGet(requestUrl);
			httpResponse = httpClient.execute(httpGet);
			break;

		case 1:
			/*
			 * 2. POST 请求
			 * 参数不为空时，使用 UrlEncodedFormEntity 将"名-值"对编码为表单内容放入请求体。
			 */
			HttpPost httpPost = new HttpPost(requestUrl);
			UrlEncodedFormEntity uefe;
			// With null params the POST goes out with no body, yet still with the form
			// Content-Type header set below.
			if (params != null) {
				// Names and values are percent-encoded as UTF-8, e.g. a space becomes "+".
				uefe = new UrlEncodedFormEntity(params, "UTF-8");
				httpPost.setEntity(uefe);
			}
			httpPost.setHeader("Content-Type", "application/x-www-form-urlencoded");
			httpResponse = httpClient.execute(httpPost);

			break;
		default:
			break;
		}

		Log.i("返回码", ""+httpResponse.getStatusLine().getStatusCode());
		// The entity is returned unread; consuming its stream is left to the caller.
		HttpEntity responseEntity = httpResponse.getEntity();
		return responseEntity;
	}
}
