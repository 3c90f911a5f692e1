// Part of the Bmob stand-in: calls to the stand-in server's /bmob tables, rows to and from entity fields by
// field name, and callbacks on the main thread. Called from the main thread, a call runs on a new thread;
// called from a worker (the news fragments' AsyncTasks), it runs on that thread and returns only after its
// callback has run on the main thread, so the results are in place when doInBackground ends.
package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;

final class Rest {
	static final String BASE = "http://stub-sdk.example/bmob/";

	static class Failure extends Exception {
		final int code;

		Failure(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static void call(Runnable work) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			work.run();
			return;
		}
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	static void onMain(Runnable r) {
		CountDownLatch done = new CountDownLatch(1);
		new Handler(Looper.getMainLooper()).post(() -> {
			try {
				r.run();
			} finally {
				done.countDown();
			}
		});
		try {
			done.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	static String http(String method, String path, String body) throws Failure {
		try {
			String[] parts = path.split("/");
			StringBuilder url = new StringBuilder(BASE);
			for (int i = 0; i < parts.length; i++) {
				url.append(i > 0 ? "/" : "").append(URLEncoder.encode(parts[i], "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setRequestMethod(method);
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(body.getBytes("UTF-8"));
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
			String text = bytes.toString("UTF-8");
			if (status < 200 || status >= 300) {
				JSONObject error = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
				// Listeners get the HTTP status as the code, or -1 for any other failure, where
				// the Bmob SDK passes its own error codes.
				throw new Failure(status, error.optString("error", "HTTP " + status));
			}
			return text;
		} catch (Failure f) {
			throw f;
		} catch (Exception e) {
			throw new Failure(-1, e.toString());
		}
	}

	/** The class argument of an anonymous FindListener<News>, GetListener<News> ... */
	@SuppressWarnings("unchecked")
	static <T> Class<T> typeArgument(Object listener) {
		return (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass()).getActualTypeArguments()[0];
	}

	static <T> T toObject(JSONObject row, Class<T> type) throws Exception {
		T object = type.newInstance();
		for (Class<?> c = type; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) || row.isNull(f.getName())) continue;
				f.setAccessible(true);
				f.set(object, fromJson(row.get(f.getName()), f.getType()));
			}
		}
		return object;
	}

	private static Object fromJson(Object v, Class<?> type) throws Exception {
		Number n = v instanceof Number ? (Number) v : null;
		if (type == String.class) return v.toString();
		if (type == Integer.class || type == int.class) return n != null ? n.intValue() : Integer.valueOf(v.toString());
		if (type == Long.class || type == long.class) return n != null ? n.longValue() : Long.valueOf(v.toString());
		if (type == Double.class || type == double.class) return n != null ? n.doubleValue() : Double.valueOf(v.toString());
		if (type == Float.class || type == float.class) return n != null ? n.floatValue() : Float.valueOf(v.toString());
		if (type == Boolean.class || type == boolean.class) return Boolean.valueOf(v.toString());
		if (type == BmobDate.class) return new BmobDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text(v)));
		if (type == BmobFile.class) {
			JSONObject o = v instanceof JSONObject ? (JSONObject) v : new JSONObject().put("url", v);
			return new BmobFile(o.optString("filename", null), o.optString("url", null));
		}
		if (type == List.class || type == ArrayList.class) {
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < ((JSONArray) v).length(); i++) list.add(((JSONArray) v).get(i));
			return list;
		}
		return v;
	}

	/** The columns a subclass declares, as a row; dates and files in the forms fromJson reads. */
	static JSONObject toJson(BmobObject object) {
		JSONObject row = new JSONObject();
		try {
			for (Class<?> c = object.getClass(); c != BmobObject.class; c = c.getSuperclass()) {
				for (Field f : c.getDeclaredFields()) {
					if (Modifier.isStatic(f.getModifiers())) continue;
					f.setAccessible(true);
					Object v = f.get(object);
					if (v instanceof BmobDate) v = ((BmobDate) v).getDate();
					if (v instanceof BmobFile) v = new JSONObject().put("url", ((BmobFile) v).getFileUrl(null));
					if (v instanceof List) v = new JSONArray((List<?>) v);
					if (v != null) row.put(f.getName(), v);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return row;
	}

	/** Dates as "yyyy-MM-dd HH:mm:ss" text (plain or {"iso": ...}), numbers as numbers, else text. */
	static int compare(Object a, Object b) {
		if (a instanceof Number && b instanceof Number) {
			return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
		}
		return text(a).compareTo(text(b));
	}

	private static String text(Object v) {
		if (v instanceof BmobDate) return ((BmobDate) v).getDate();
		if (v instanceof Date) return new BmobDate((Date) v).getDate();
		if (v instanceof JSONObject) return ((JSONObject) v).optString("iso");
		return String.valueOf(v);
	}
}
