// Stand-in for xUtils' HttpUtils: real HTTP requests on a worker thread, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
	// Responses are never cached, so every expiry the callers ask for is met.
	public HttpUtils configCurrentHttpCacheExpiry(long expiryMs) {
		return this;
	}

	public <T> void send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		// Each request gets a new thread of its own, with no pool or limit as in xUtils' executor,
		// and send returns nothing, where xUtils returns an HttpHandler that can cancel the
		// request.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Runnable outcome;
				try {
					final String body = request(method, url, params);
					outcome = new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callBack.onSuccess(new ResponseInfo<T>((T) body));
						}
					};
				} catch (final Exception e) {
					outcome = new Runnable() {
						@Override
						public void run() {
							HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e.toString());
							callBack.onFailure(error, error.getMessage());
						}
					};
				}
				new Handler(Looper.getMainLooper()).post(outcome);
			}
		}).start();
	}

	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod(method.name());
		if (params != null && method == HttpRequest.HttpMethod.POST) {
			StringBuilder form = new StringBuilder();
			for (Map.Entry<String, String> e : params.getBodyParameters().entrySet()) {
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(e.getKey(), params.getCharset())).append('=')
						.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), params.getCharset()));
			}
			byte[] data = form.toString().getBytes("US-ASCII");
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(data.length);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + params.getCharset());
			OutputStream out = conn.getOutputStream();
			out.write(data);
			out.close();
		}
		int status = conn.getResponseCode();
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) bytes.write(buf, 0, n);
			in.close();
		}
		conn.disconnect();
		if (status < 200 || status >= 300) throw new HttpException("HTTP " + status);
		String type = conn.getContentType(), charset = "UTF-8";
		if (type != null && type.toLowerCase().contains("charset=")) {
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).replace("\"", "").split(";")[0].trim();
		}
		return bytes.toString(charset);
	}

	// The callers put unencoded text (Chinese, spaces) in their query strings; escape it as a browser would.
	private static String encodeUrl(String url) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (char c : url.toCharArray()) {
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append(c);
			} else {
				sb.append(URLEncoder.encode(String.valueOf(c), "UTF-8").replace("+", "%20"));
			}
		}
		return sb.toString();
	}
}
