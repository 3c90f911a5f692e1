// Part of the AMap stand-in (no AMap class): GET requests to the stand-in server's /amap endpoints at stub-sdk.example.
package com.amap.api.services.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class AMapServer {
	private static final String BASE = "http://stub-sdk.example";

	private AMapServer() {
	}

	/** Query parameters come as name, value pairs; null values are left out. Returns null on HTTP 404. */
	public static JSONObject get(String path, String... params) throws IOException, JSONException {
		StringBuilder url = new StringBuilder(BASE).append(path);
		char separator = '?';
		for (int i = 0; i + 1 < params.length; i += 2) {
			if (params[i + 1] != null) {
				url.append(separator).append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
				separator = '&';
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try {
			int status = connection.getResponseCode();
			if (status == 404) {
				return null;
			}
			if (status != 200) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			return new JSONObject(body.toString("UTF-8"));
		} finally {
			connection.disconnect();
		}
	}
}
