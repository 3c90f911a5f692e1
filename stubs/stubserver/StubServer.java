/*
 * Stand-in for the servers the app talks to and that can't be had: the placeholder hosts in the code
 * (www.api-service.example, data-service.example:8080 and the others in stubs/hosts), the outside
 * hosts www.tngou.net / tnfs.tngou.net, route.showapi.com and img3.pztuan.com, and the server side of
 * the SDK stand-ins on stub-sdk.example (Bmob tables, AMap POI/geocode, Rong IM, Umeng push).
 * One small HTTP server on 127.0.0.1:80, :8080 and :443 (HTTPS, stubs/stubserver.jks). It routes on
 * the last path segment, keeps what the app sends in memory and answers from that store; data no
 * screen writes comes from stubs/stubserver/seed.json, seed images from stubs/stubserver/img/.
 * Paths under /stub/ are for tests only (they stand for the SMS gateway, the payment notify and admin
 * actions that happen outside the app).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer implements HttpHandler {
	static final String DIR = System.getProperty("stub.dir", "stubs");
	static final String UPLOAD = "http://media.example/app/upload/";
	static final String PAGE = "http://www.hospital-api.example/yijianbao/php-page/hospital.php?id=";
	static final String PHONE = "1[3578]\\d{9}";
	static final String[] STORE_EDIT = {"storename", "addr", "tel", "workingtime", "note", "ranges", "communitys",
			"opentime", "x", "y", "isChain", "hasDoctor", "hasHerbal", "hasBoil", "isInsurance", "isDelivere"};
	static final String[] RUZHU_IMAGES = {"Business", "licenses", "legal_person_face", "legal_person_inverse",
			"internet_permit", "Internet_right"};

	static boolean started;
	static JSONObject config, update, ads;
	static final Map<String, List<JSONObject>> tables = new HashMap<>();
	static final Map<String, List<JSONObject>> kv = new HashMap<>();
	static final Map<String, List<JSONObject>> bmob = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	static final Map<String, String> smsCodes = new HashMap<>();
	static final Map<String, String> rongTokens = new HashMap<>();
	static final Set<String> devices = new HashSet<>();
	static final List<JSONObject> pushes = new ArrayList<>();
	static final List<JSONObject> messages = new ArrayList<>();
	static final SecureRandom random = new SecureRandom();
	static int fileSeq;

	/** Starts the server once; a second call, or ports already served by a running stand-in, is a no-op. */
	public static synchronized void start() {
		if (started) return;
		if (alreadyRunning()) {
			started = true;
			return;
		}
		try {
			System.setProperty("java.awt.headless", "true");
			load();
			StubServer handler = new StubServer();
			for (int port : new int[] {80, 8080}) {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
				serve(s, handler);
			}
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			serve(https, handler);
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("stub server failed to start", e);
		}
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("stub server on 127.0.0.1:80, :8080 and :443 (https)");
		Thread.currentThread().join();
	}

	static void serve(HttpServer s, HttpHandler h) {
		s.createContext("/", h);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		}));
		s.start();
	}

	static SSLContext sslContext() throws Exception {
		char[] pw = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(new File(DIR, "stubserver.jks"))) {
			ks.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	static boolean alreadyRunning() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/stub/ping").openConnection();
			c.setConnectTimeout(1000);
			c.setReadTimeout(2000);
			return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8).contains("stubserver");
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- seed data

	static void load() throws Exception {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(DIR, "stubserver/seed.json").toPath()),
				StandardCharsets.UTF_8));
		config = seed.getJSONObject("config");
		update = seed.getJSONObject("update");
		ads = seed.getJSONObject("ads");
		for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
			String name = it.next();
			JSONArray a = seed.optJSONArray(name);
			if (a != null) tables.put(name, list(a));
		}
		JSONObject defaults = seed.getJSONObject("storeDefaults");
		for (JSONObject store : t("stores")) {
			for (Iterator<String> it = defaults.keys(); it.hasNext(); ) {
				String k = it.next();
				if (!store.has(k)) store.put(k, defaults.get(k));
			}
		}
		JSONObject owifi = seed.getJSONObject("owifi");
		for (Iterator<String> it = owifi.keys(); it.hasNext(); ) {
			String key = it.next();
			for (JSONObject row : list(owifi.getJSONArray(key))) {
				row.put("Id", newId(rows(key)));
				stamp(row, true);
				rows(key).add(row);
			}
		}
		JSONObject b = seed.getJSONObject("bmob");
		for (Iterator<String> it = b.keys(); it.hasNext(); ) {
			String table = it.next();
			List<JSONObject> rows = list(b.getJSONArray(table));
			for (int i = 0; i < rows.size(); i++) {
				JSONObject row = rows.get(i);
				if (!row.has("objectId")) row.put("objectId", table.toLowerCase() + (i + 1));
				if (!row.has("createdAt")) row.put("createdAt", row.optString("CreatTime", now()));
			}
			bmob.put(table, rows);
		}
	}

	static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) l.add(a.getJSONObject(i));
		return l;
	}

	static List<JSONObject> t(String name) {
		List<JSONObject> l = tables.get(name);
		if (l == null) tables.put(name, l = new ArrayList<>());
		return l;
	}

	static List<JSONObject> rows(String key) {
		List<JSONObject> l = kv.get(key);
		if (l == null) kv.put(key, l = new ArrayList<>());
		return l;
	}

	static JSONObject find(String table, String key, String value) {
		for (JSONObject row : t(table)) if (row.optString(key).equals(value)) return row;
		return null;
	}

	static List<JSONObject> where(String table, String key, String value) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject row : t(table)) if (row.optString(key).equals(value)) l.add(row);
		return l;
	}

	static String newId(List<JSONObject> rows) {
		int max = 0;
		for (JSONObject row : rows) max = Math.max(max, row.optInt("Id", 0));
		return String.valueOf(max + 1);
	}

	static JSONObject insert(String table, JSONObject row) throws JSONException {
		row.put("Id", newId(t(table)));
		t(table).add(row);
		return row;
	}

	static JSONObject need(String table, String key, String value, String message) {
		JSONObject row = find(table, key, value);
		if (row == null) throw new Bad(message);
		return row;
	}

	static JSONObject store(String id) {
		return need("stores", "Id", id, "门店不存在");
	}

	static JSONObject user(String tel) {
		return need("users", "tel", tel, "用户不存在");
	}

	// ---------------------------------------------------------------- HTTP plumbing

	static final class Bad extends RuntimeException {
		Bad(String message) {
			super(message);
		}
	}

	static final class Resp {
		final int code;
		final Object body;

		Resp(int code, Object body) {
			this.code = code;
			this.body = body;
		}
	}

	static final class Req {
		String method, host, path, last;
		byte[] body;
		final Map<String, String> p = new LinkedHashMap<>();
		final Map<String, byte[]> files = new HashMap<>();
		String remote;

		String need(String k) {
			String v = p.get(k);
			if (v == null || v.trim().isEmpty()) throw new Bad("缺少参数 " + k);
			return v.trim();
		}

		String opt(String k, String d) {
			String v = p.get(k);
			return v == null || v.trim().isEmpty() ? d : v.trim();
		}

		boolean has(String k) {
			return p.containsKey(k);
		}
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			String host = ex.getRequestHeaders().getFirst("Host");
			r.host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
			r.path = new String(decode(ex.getRequestURI().getRawPath(), false), StandardCharsets.UTF_8);
			r.last = r.path.substring(r.path.lastIndexOf('/') + 1);
			r.remote = ex.getRemoteAddress().getAddress().getHostAddress();
			form(ex.getRequestURI().getRawQuery(), r.p);
			r.body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (m.find()) multipart(r.body, m.group(1), r);
			} else if (r.body.length > 0 && (type == null || type.contains("urlencoded"))) {
				form(new String(r.body, StandardCharsets.ISO_8859_1), r.p);
			}
			Object out;
			synchronized (StubServer.class) {
				out = route(r);
			}
			int code = 200;
			if (out instanceof Resp) {
				code = ((Resp) out).code;
				out = ((Resp) out).body;
			}
			if (out == null) {
				code = 404;
				out = new JSONObject().put("error", "not found");
			}
			send(ex, code, out);
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				send(ex, 500, "{\"error\":\"server error\"}");
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	static void send(HttpExchange ex, int code, Object out) throws Exception {
		byte[] bytes;
		String type;
		if (out instanceof byte[]) {
			bytes = (byte[]) out;
			type = png(bytes) ? "image/png"
					: bytes.length > 2 && (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8 ? "image/jpeg"
					: "application/octet-stream";
		} else {
			String text = out.toString();
			type = text.startsWith("<") ? "text/html; charset=utf-8" : "application/json; charset=utf-8";
			bytes = text.getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) ex.getResponseBody().write(bytes);
	}

	static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		return out.toByteArray();
	}

	/** Percent- and plus-decoding that keeps raw (unencoded) bytes as they came, then reads UTF-8. */
	static byte[] decode(String s, boolean plus) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '+' && plus) out.write(' ');
			else if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
				out.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
				i += 2;
			} else out.write(b[i]);
		}
		return out.toByteArray();
	}

	static int hex(byte c) {
		return Character.digit((char) c, 16);
	}

	static void form(String q, Map<String, String> p) {
		if (q == null) return;
		for (String pair : q.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			p.put(new String(decode(k, true), StandardCharsets.UTF_8), new String(decode(v, true), StandardCharsets.UTF_8));
		}
	}

	static void multipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
			int next = indexOf(body, delim, start);
			int end = next < 0 ? body.length : next;
			int head = indexOf(body, blank, start);
			if (head < 0 || head > end) break;
			String headers = new String(body, start, head - start, StandardCharsets.UTF_8);
			int from = head + 4;
			if (end - 2 >= from && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
			byte[] content = Arrays.copyOfRange(body, from, Math.max(from, end));
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (name.find()) {
				if (headers.contains("filename=")) r.files.put(name.group(1), content);
				else r.p.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- routing

	static Object route(Req r) throws Exception {
		try {
			if (r.path.startsWith("/stub/")) return control(r);
			if (r.path.startsWith("/bmob/")) return bmob(r);
			if (r.path.startsWith("/amap/")) return amap(r);
			if (r.path.startsWith("/rong/")) return rong(r);
			if (r.path.startsWith("/umeng/")) return umeng(r);
		} catch (Bad e) {
			return new Resp(400, err(e.getMessage()));
		}
		if (r.host.equals("img3.pztuan.com")) return image("news.png");
		byte[] img = image(r.last);
		if (img != null || r.host.startsWith("tnfs.")) return img;
		try {
			if (r.host.endsWith("tngou.net")) return tngou(r);
			if (r.host.equals("route.showapi.com")) return showapi(r);
			return endpoint(r);
		} catch (Bad e) {
			return failure(r.last, e.getMessage());
		}
	}

	/** The error answer each caller's parser handles: every one of them reads this as a failure. */
	static JSONObject failure(String last, String message) throws JSONException {
		JSONObject o = new JSONObject();
		switch (last) {
			case "authcode.php":
			case "password.php":
				return o.put("message", message).put("drugstoreid", config.getString("defaultStore"))
						.put("usertype", "0").put("error", "1");
			case "api-set-bills-stats.php":
				return o.put("affected", 0).put("stata", 0).put("message", message);
			case "weixinpay.php":
				return o.put("retcode", -1).put("retmsg", message);
			case "rongcloud.php":
				return o.put("code", 400).put("error", "1").put("message", message);
			default:
				return err(message);
		}
	}

	static JSONObject ok() throws JSONException {
		return new JSONObject().put("error", "0").put("message", "OK");
	}

	static JSONObject err(String message) throws JSONException {
		return new JSONObject().put("error", "1").put("message", message);
	}

	static Object endpoint(Req r) throws Exception {
		switch (r.last) {
			// users, login, profile, IM token
			case "bind.php": return bind(r);
			case "authcode.php": return authcode(r);
			case "password.php": return password(r);
			case "api-set-user-password.php": {
				user(r.need("tel")).put("password", r.need("password"));
				return ok();
			}
			case "api-set-user-token.php": {
				JSONObject u = user(r.need("tel")).put("token", r.need("token"));
				devices.add(u.getString("token"));
				return ok();
			}
			case "api-user.php": {
				JSONObject u = user(r.need("tel"));
				return pick(u, "tel", "img", "cname", "gender", "usertype").put("error", 0);
			}
			case "api-get-usertype.php": return pick(user(r.need("tel")), "usertype").put("error", 0);
			case "api-set-user-uname.php": {
				user(r.need("tel")).put("cname", r.need("cname"));
				return ok();
			}
			case "api-set-user-gender.php": {
				String g = r.need("gender");
				if (!g.equals("男") && !g.equals("女")) throw new Bad("性别错误");
				user(r.need("tel")).put("gender", g);
				return ok();
			}
			case "api-upload-user-img.php": {
				JSONObject u = user(r.need("tel"));
				String url = save(file(r, "img"));
				u.put("img", url.substring(url.indexOf("/app/") + 5));
				return ok().put("img", u.getString("img"));
			}
			case "rongcloud.php": {
				String id = user(r.need("userId")).getString("tel");
				// The token is minted here and only this server's /rong/connect accepts it; real
				// RongCloud tokens come from RongCloud's server API.
				String token = "rong-" + id + "-" + hex(8);
				rongTokens.put(token, id);
				return new JSONObject().put("code", 200).put("userId", id).put("token", token);
			}
			case "api-get-userlist.php": return userlist(r);
			// owifi key/value store
			case "owifi-get.php":
			case "owifi-insert.php":
			case "owifi-update.php":
			case "owifi-delete.php": return owifi(r);
			// stores
			case "api-get-durgstoreinfo-by-drugstoreid.php": return store(r.need("drugstoreid"));
			case "api-get-drugstoreid.php": return new JSONObject().put("drugstoreid", config.getString("defaultStore"));
			case "api-get-distance.php": return nearby(r, "0,6", "isInsurance", "isChain", "isDelivere");
			case "api-get-distanceservice.php": return nearby(r, serviceType(r.need("type")));
			case "api-get-distanceendowment.php": return nearby(r, "8", "isHigh", "isPublic");
			case "api-get-distancegym.php": return nearby(r, "9", "isBall", "isSwim", "isChain");
			case "api-get-distancecheck.php": return nearby(r, "7", "isChain", "isSpecial");
			case "api-get-drugstore-list.php": {
				String s = r.opt("s", ""), type = r.opt("type", "");
				JSONArray a = new JSONArray();
				for (JSONObject st : t("stores"))
					if ((st.optString("storename").contains(s) || st.optString("addr").contains(s))
							&& (type.isEmpty() || st.optString("type").equals(type)))
						a.put(pick(st, "Id", "storename", "addr", "img", "tel", "communitys", "type"));
				return a;
			}
			case "api-get-hospitalmessage.php": {
				JSONObject st = store(r.need("hospitalid"));
				String page = PAGE + st.getString("Id") + "&part=";
				return pick(st, "Id", "type", "storename", "tel", "addr", "x", "y").put("note", page + "note")
						.put("speciality", page + "speciality").put("department", page + "department");
			}
			case "hospital.php": {
				JSONObject st = store(r.need("id"));
				String part = r.need("part");
				if (!Arrays.asList("note", "speciality", "department").contains(part)) throw new Bad("页面不存在");
				return html(st.getString("storename"), st.optString(part));
			}
			case "api-set-concern.php": {
				String tel = r.need("tel"), id = r.need("drugstoreid");
				user(tel);
				store(id);
				if (followed(tel, id)) return new JSONObject().put("message", "您已关注过该门店").put("error", "1");
				insert("follows", new JSONObject().put("tel", tel).put("drugstoreid", id));
				return new JSONObject().put("message", "关注成功").put("error", "0");
			}
			case "yjgj-add-guanzhu.php": {
				String tel = r.need("tel"), id = r.need("drugstoreid");
				store(id);
				if (!followed(tel, id)) insert("follows", new JSONObject().put("tel", tel).put("drugstoreid", id));
				return ok();
			}
			case "api-get-concern-drugstores.php":
			case "yjgj-get-guanzhu.php": {
				JSONArray a = new JSONArray();
				for (JSONObject f : where("follows", "tel", r.need("tel"))) {
					JSONObject st = find("stores", "Id", f.getString("drugstoreid"));
					if (st != null) a.put(pick(st, "Id", "storename", "type"));
				}
				return a;
			}
			case "api-set-drugstoreinfo-byId.php": {
				JSONObject st = store(r.need("Id")), edit = new JSONObject();
				for (String k : STORE_EDIT) {
					if (!r.has(k)) continue;
					String v = r.p.get(k).trim();
					if (k.startsWith("is") || k.startsWith("has")) {
						if (!v.equals("0") && !v.equals("1")) throw new Bad("参数错误 " + k);
					} else if (k.equals("x") || k.equals("y") || k.equals("ranges")) number(v);
					edit.put(k, v);
				}
				for (String k : STORE_EDIT) if (edit.has(k)) st.put(k, edit.get(k));
				return ok();
			}
			case "api-set-drugstore-img.php": {
				JSONObject st = store(r.need("id"));
				int seq = Arrays.asList("1", "2", "3").indexOf(r.need("seq"));
				if (seq < 0) throw new Bad("seq错误");
				String url = save(file(r, "img"));
				st.put(seq == 0 ? "img" : "img" + seq, url);
				return ok().put("img", url);
			}
			case "confirm.html": return ruzhu(r);
			case "getRegrugstore.html": {
				JSONArray a = new JSONArray();
				for (JSONObject ap : where("applications", "tel", r.need("tel"))) a.put(pick(ap, "storename", "status"));
				return a;
			}
			case "api-set-jsondata.php": {
				String id = r.need("jsonid"), type = r.need("data_type");
				store(id);
				JSONObject data;
				try {
					data = new JSONObject(r.need("data"));
				} catch (JSONException e) {
					throw new Bad("data格式错误");
				}
				JSONObject row = jsondata(id, type);
				if (row == null) t("jsondata").add(row = new JSONObject().put("jsonid", id).put("data_type", type));
				row.put("data", data);
				return ok();
			}
			case "api-get-jsondata.php": {
				JSONObject row = jsondata(r.need("jsonid"), r.need("data_type"));
				if (row == null) throw new Bad("暂无数据");
				return copy(row.getJSONObject("data")).put("error", 0);
			}
			case "api-upload-file-free.php": return ok().put("path", save(file(r, "filename")));
			// members and points
			case "api-get-drugstore-marks-list.php": return storeMembers(r);
			case "api-get-user-marks-list.php": {
				String tel = r.need("tel"), id = r.need("drugstoreid");
				user(tel);
				store(id);
				int sum = 0;
				JSONArray a = new JSONArray();
				for (JSONObject m : marks(tel, id)) {
					sum += m.optInt("mark");
					a.put(pick(m, "createtime", "mark", "product", "price", "num"));
				}
				return new JSONObject().put("error", 0).put("sum_mark", sum).put("data", a);
			}
			case "api-insert-user-marks.php": {
				String tel = r.need("tel"), id = r.need("drugstoreid");
				user(tel);
				store(id);
				JSONObject m = new JSONObject().put("tel", tel).put("drugstoreid", id).put("createtime", now())
						.put("mark", String.valueOf((int) number(r.need("mark")))).put("product", r.opt("product", ""))
						.put("price", r.opt("price", "0")).put("num", r.opt("num", "1"));
				return ok().put("Id", insert("marks", m).getString("Id"));
			}
			// drugs, addresses, bills, pushes
			case "api-get-drugslist.php": {
				String id = r.need("drugstoreid"), q = r.opt("indication", "");
				store(id);
				JSONArray a = new JSONArray();
				for (JSONObject d : where("drugs", "drugstoreid", id))
					if (d.optString("indication").contains(q) || d.optString("drugs_name").contains(q)) a.put(d);
				return new JSONObject().put("error", 0).put("data", a);
			}
			case "api-set-drugsnum.php": {
				JSONObject d = need("drugs", "Id", r.need("drugsid"), "药品不存在");
				d.put("clicks", d.optInt("clicks") + 1);
				return ok();
			}
			case "api-get-user-address.php": {
				JSONArray a = new JSONArray();
				for (JSONObject ad : where("addresses", "tel", r.need("tel"))) a.put(ad);
				return new JSONObject().put("error", 0).put("data", a);
			}
			case "api-set-user-address-update.php": return address(r);
			case "api-set-user-address-del.php": {
				t("addresses").remove(need("addresses", "Id", r.need("id"), "地址不存在"));
				return ok();
			}
			case "api-set-bills-add.php": return billAdd(r);
			case "api-get-bills-list.php": return bills(r);
			case "api-set-bills-stats.php": return billStats(r);
			case "umeng.php": {
				String id = r.need("drugstoreid");
				store(id);
				JSONArray to = new JSONArray();
				for (JSONObject u : where("users", "drugstoreid", id))
					if (u.optString("usertype").equals("1") && !u.optString("token").isEmpty()) to.put(u.getString("token"));
				// Nothing reaches Umeng's push service here; the push is only queued for devices
				// that poll /umeng/messages.
				push(r, to).put("drugstoreid", id);
				return ok().put("sent", to.length());
			}
			case "umeng-002d7d.php": {
				JSONArray to = new JSONArray();
				for (String token : r.need("device_tokens").split(",")) {
					if (!devices.contains(token.trim())) throw new Bad("设备未注册");
					to.put(token.trim());
				}
				push(r, to);
				return ok().put("sent", to.length());
			}
			case "weixinpay.php": return pay(r);
			// escort service
			case "api-insert-escortorder.php": return escortOrder(r);
			case "api-get-escortorder-bytel.php": {
				String uid = r.need("userid"), type = r.opt("ordertype", "ec");
				r.need("phoneNumber");
				JSONArray a = new JSONArray();
				for (JSONObject o : where("escortorders", "userid", uid)) if (o.optString("ordertype").equals(type)) a.put(o);
				return new JSONObject().put("error", 0).put("data", a);
			}
			case "api-get-escortorder.php": {
				String type = r.opt("ordertype", "ec");
				JSONArray a = new JSONArray();
				for (JSONObject o : where("escortorders", "escortid", r.need("escortid")))
					if (o.optString("ordertype").equals(type)) a.put(o);
				return new JSONObject().put("error", 0).put("data", a);
			}
			case "api-set-escortorder.php": {
				String await = r.need("await");
				if (!await.equals("2") && !await.equals("3")) throw new Bad("状态错误");
				JSONObject o = need("escortorders", "Id", r.need("Id"), "预约不存在");
				JSONObject admin = need("users", "Id", r.need("escortuserid"), "用户不存在");
				if (!admin.optString("usertype").equals("2")) throw new Bad("无权限");
				if (!o.getString("userid").equals(r.need("bycareid"))) throw new Bad("预约用户不符");
				if (!o.getString("await").equals("1")) throw new Bad("预约已处理");
				o.put("await", await).put("escortuserid", admin.getString("Id"));
				return ok();
			}
			case "api-get-escorttest.php": return escortList("escorttests", r, false);
			case "api-get-escorttrain.php": return escortList("escorttrains", r, true);
			case "api-insert-escorttest.php":
			case "api-insert-escorttrain.php": return escortInsert(r);
			case "api-delete-escorttest.php":
			case "api-delete-escorttrain.php": {
				String table = r.last.contains("test") ? "escorttests" : "escorttrains";
				t(table).remove(need(table, "Id", r.need("id"), "记录不存在"));
				return ok();
			}
			case "api-insert-escortrecord.php": {
				need("caredpersons", "Id", r.need("bycareid"), "被护理人不存在");
				need("users", "Id", r.need("careid"), "用户不存在");
				JSONObject rec = new JSONObject().put("bycareid", r.need("bycareid")).put("careid", r.need("careid"))
						.put("type", r.opt("type", "ec")).put("time", r.need("time")).put("content", r.need("content"));
				int n = (int) number(r.opt("imgnum", "0"));
				JSONArray imgs = new JSONArray();
				for (int i = 1; i <= n; i++) imgs.put(save(base64(r.need("img" + i))));
				rec.put("imgs", imgs);
				return ok().put("Id", insert("escortrecords", rec).getString("Id"));
			}
			case "api-get-escortrecord.php": {
				JSONArray a = new JSONArray();
				for (JSONObject rec : where("escortrecords", "bycareid", r.need("bycareid"))) {
					JSONArray imgs = rec.getJSONArray("imgs");
					JSONObject o = pick(rec, "time", "content").put("id", rec.getString("Id")).put("imgnum", String.valueOf(imgs.length()));
					for (int i = 0; i < imgs.length(); i++) o.put("img" + (i + 1), imgs.getString(i));
					a.put(o);
				}
				return new JSONObject().put("error", 0).put("data", a);
			}
			case "api-get-escortuser.php": {
				JSONArray a = new JSONArray();
				for (JSONObject c : where("caredpersons", "escortid", r.opt("escortid", "2"))) a.put(c);
				return new JSONObject().put("error", 0).put("data", a);
			}
			// pension visits, gyms, exam centres, store services
			case "GetVisit.html": {
				JSONArray a = new JSONArray();
				for (JSONObject v : where("visits", "bytrusteeid", r.need("bytrusteeid"))) a.put(v);
				return new JSONObject().put("error", 0).put("message", a);
			}
			case "InsertVisit.html": {
				JSONObject v = new JSONObject().put("bytrusteeid", r.need("bytrusteeid")).put("content", r.need("content"))
						.put("createtime", now());
				for (String k : new String[] {"bodystate", "spiritstate", "eattype", "NursingLevel"}) v.put(k, r.opt(k, ""));
				JSONArray imgs = new JSONArray(), thumbs = new JSONArray();
				int n = (int) number(r.opt("imgnum", "0"));
				for (int i = 1; i <= n; i++) {
					byte[] data = base64(r.need("img" + i));
					imgs.put(save(data));
					thumbs.put(save(thumb(data)));
				}
				v.put("imgs", imgs).put("thumbs", thumbs);
				return ok().put("Id", insert("visits", v).getString("Id"));
			}
			case "get-gymfacility-bygymid.php": {
				JSONArray a = new JSONArray();
				for (JSONObject f : where("facilities", "gymid", r.need("gymid")))
					if (f.optString("type").equals(r.opt("type", "2"))) a.put(pick(f, "img", "thumb", "content"));
				return new JSONObject().put("error", 0).put("data", a);
			}
			case "api-get-gymcoach-bygymid.php": {
				JSONArray a = new JSONArray();
				for (JSONObject c : where("coaches", "gymid", r.need("gymid"))) a.put(pick(c, "name", "seniority", "specialty", "img", "thumb"));
				return new JSONObject().put("error", 0).put("data", a);
			}
			case "api-get-gymservice-bygymid.php": {
				JSONArray a = new JSONArray();
				for (JSONObject pr : where("products", "storeid", store(r.need("gymid")).getString("Id"))) a.put(pr);
				return new JSONObject().put("error", 0).put("data", a);
			}
			case "api-get-gym-bygymid.php": {
				JSONObject st = store(r.need("gymid"));
				JSONObject g = pick(st, "tel", "addr", "img1", "x", "y").put("gymname", st.getString("storename"));
				return new JSONObject().put("error", 0).put("data", new JSONArray().put(g));
			}
			case "api-get-storeservice.php":
				return pick(store(r.need("drugstoreid")), "Id", "storename", "tel", "addr", "note", "news", "service").put("error", 0);
			// app infrastructure and pages
			case "index.php": {
				String id = store(r.need("id")).getString("Id");
				return new JSONObject().put("img", ads.has(id) ? ads.getString(id) : ads.getString("default"));
			}
			case "api-get-updateinfo.php": return copy(update);
			case "HealthManager.apk": return "PK stand-in APK".getBytes(StandardCharsets.ISO_8859_1);
			case "drugsview.php": {
				JSONObject d = need("drugs", "Id", r.need("id"), "药品不存在");
				return html(d.getString("drugs_name"), "批准文号：" + d.optString("registered_number") + "<br>生产厂家："
						+ d.optString("factory") + "<br>功能主治：" + d.optString("indication") + "<br>规格："
						+ d.getJSONObject("extent").optString("规格"));
			}
			case "about-us.php": return html("关于我们", config.optString("aboutUs"));
			case "install.php": {
				JSONObject st = store(r.need("id"));
				if (!r.has("tel")) return html(st.getString("storename"), "输入手机号码注册并绑定本店：<form><input type=hidden name=id value="
						+ st.getString("Id") + "><input name=tel><input type=submit value=注册></form>");
				String tel = r.need("tel");
				if (!tel.matches(PHONE)) throw new Bad("手机格式不正确");
				List<JSONObject> rows = rows("qrcode-register-" + tel);
				if (rows.isEmpty()) {
					JSONObject row = new JSONObject().put("drustoreid", st.getString("Id")).put("tel", tel).put("Id", "1");
					rows.add(stamp(row, true));
				}
				return html(st.getString("storename"), "注册成功，请下载并登录医健管家");
			}
			default: return null;
		}
	}

	static JSONObject pick(JSONObject from, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, from.has(k) ? from.get(k) : "");
		return o;
	}

	static JSONObject copy(JSONObject o) throws JSONException {
		return new JSONObject(o.toString());
	}

	static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
				+ body + "</p></body></html>";
	}

	static double number(String v) {
		try {
			return Double.parseDouble(v.trim());
		} catch (NumberFormatException e) {
			throw new Bad("数值错误 " + v);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	static String md5(String s) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
		return sb.toString();
	}

	// ---------------------------------------------------------------- users

	static Object bind(Req r) throws Exception {
		String tel = r.need("tel"), time = r.need("time");
		if (!tel.matches(PHONE)) throw new Bad("手机格式不正确");
		String token = r.need("token").replaceFirst("^0+", "");
		if (!token.equalsIgnoreCase(md5(tel + time + "YOUR_TOKEN_SALT").replaceFirst("^0+", ""))) throw new Bad("token错误");
		// No SMS goes out here as the gateway would send one; tests read the code through
		// /stub/smscode.
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(tel, code);
		return ok();
	}

	static Object authcode(Req r) throws Exception {
		String tel = r.need("tel"), code = r.need("authcode");
		if (!code.equals(smsCodes.get(tel))) throw new Bad("验证码错误");
		smsCodes.remove(tel);
		JSONObject u = find("users", "tel", tel);
		if (u == null) {
			List<JSONObject> bound = rows("qrcode-register-" + tel);
			String store = bound.isEmpty() ? config.getString("defaultStore") : bound.get(0).optString("drustoreid");
			u = insert("users", new JSONObject().put("tel", tel).put("password", "").put("usertype", "0").put("drugstoreid", store)
					.put("cname", "null").put("gender", "null").put("img", "null").put("token", "").put("ip", r.remote));
		}
		return login(u);
	}

	static Object password(Req r) throws Exception {
		JSONObject u = find("users", "tel", r.need("tel"));
		String pw = r.need("password");
		if (u == null || u.optString("password").isEmpty() || !u.getString("password").equalsIgnoreCase(pw))
			throw new Bad("账号或密码错误");
		return login(u);
	}

	static JSONObject login(JSONObject u) throws JSONException {
		return new JSONObject().put("message", "OK").put("error", "0").put("Id", u.getString("Id"))
				.put("drugstoreid", u.getString("drugstoreid")).put("usertype", u.getString("usertype"));
	}

	/** The marks the user got at the store. */
	static List<JSONObject> marks(String tel, String storeId) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject m : where("marks", "tel", tel)) if (m.getString("drugstoreid").equals(storeId)) l.add(m);
		return l;
	}

	static boolean followed(String tel, String storeId) {
		for (JSONObject f : where("follows", "tel", tel)) if (f.optString("drugstoreid").equals(storeId)) return true;
		return false;
	}

	/** Owners of the store, and the users bound to it or following it. */
	static List<JSONObject> members(String storeId, boolean withOwners) {
		List<JSONObject> l = new ArrayList<>();
		for (JSONObject u : t("users")) {
			boolean owner = u.optString("usertype").equals("1");
			boolean here = u.optString("drugstoreid").equals(storeId);
			if (owner ? withOwners && here : here || followed(u.optString("tel"), storeId)) l.add(u);
		}
		return l;
	}

	static Object userlist(Req r) throws Exception {
		String id = store(r.need("drugstoreid")).getString("Id");
		JSONArray a = new JSONArray();
		for (JSONObject u : members(id, true)) a.put(pick(u, "usertype", "tel", "cname", "img"));
		return new JSONObject().put("error", 0).put("row_count", a.length()).put("data", a);
	}

	static Object storeMembers(Req r) throws Exception {
		String id = store(r.need("drugstoreid")).getString("Id");
		JSONObject owner = user(r.need("tel"));
		if (!owner.optString("usertype").equals("1") || !owner.optString("drugstoreid").equals(id)) throw new Bad("无权限");
		List<JSONObject> users = members(id, false);
		for (JSONObject m : where("marks", "drugstoreid", id)) {
			JSONObject u = find("users", "tel", m.getString("tel"));
			if (u != null && !users.contains(u)) users.add(u);
		}
		JSONArray a = new JSONArray();
		for (JSONObject u : users) {
			int sum = 0;
			for (JSONObject m : marks(u.getString("tel"), id)) sum += m.optInt("mark");
			String img = u.optString("img", "null");
			a.put(pick(u, "tel", "cname", "ip").put("marks", String.valueOf(sum))
					.put("img", img.equals("null") ? "null" : "http://media.example/app/" + img));
		}
		return new JSONObject().put("error", 0).put("data", a);
	}

	// ---------------------------------------------------------------- owifi

	static Object owifi(Req r) throws Exception {
		List<JSONObject> rows = rows(r.need("key"));
		String op = r.last.substring(6, r.last.length() - 4);
		if (op.equals("get")) {
			String id = r.p.get("id");
			JSONArray a = new JSONArray();
			for (JSONObject row : rows) if (id == null || row.getString("Id").equals(id)) a.put(row);
			return new JSONObject().put("rows", a);
		}
		JSONObject row;
		if (op.equals("insert")) {
			row = new JSONObject().put("Id", newId(rows));
			rows.add(row);
		} else {
			String id = r.need("id");
			row = null;
			for (JSONObject x : rows) if (x.getString("Id").equals(id)) row = x;
			if (row == null) throw new Bad("记录不存在");
			if (op.equals("delete")) {
				rows.remove(row);
				return ok();
			}
		}
		for (Map.Entry<String, String> e : r.p.entrySet())
			if (!Arrays.asList("token", "key", "id", "Id").contains(e.getKey())) row.put(e.getKey(), e.getValue());
		stamp(row, op.equals("insert"));
		return ok().put("Id", row.getString("Id"));
	}

	static JSONObject stamp(JSONObject row, boolean created) throws JSONException {
		long secs = System.currentTimeMillis() / 1000;
		Calendar c = Calendar.getInstance();
		row.put("_mtime", String.valueOf(secs)).put("mtime", now())
				.put("week", String.valueOf((c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1));
		if (created) row.put("_ctime", String.valueOf(secs)).put("ctime", now());
		JSONObject data = copy(row);
		for (String k : new String[] {"Id", "_mtime", "_ctime", "mtime", "ctime", "week", "data_len"}) data.remove(k);
		row.put("data_len", String.valueOf(data.toString().getBytes(StandardCharsets.UTF_8).length));
		return row;
	}

	// ---------------------------------------------------------------- places

	static String serviceType(String type) {
		switch (type) {
			case "hospital": return "2";
			case "drugstores": return "0,6";
			case "beadhouse": return "8";
			case "gym": return "9";
			case "mec": return "7";
			case "carecenter": return "10";
			default:
				if (type.matches("-?\\d+")) return type;
				throw new Bad("类型错误");
		}
	}

	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double rad = Math.PI / 180, a = Math.sin((lat2 - lat1) * rad / 2), b = Math.sin((lng2 - lng1) * rad / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * rad) * Math.cos(lat2 * rad) * b * b));
	}

	/** Stores of the given types sorted by distance from x (latitude), y (longitude); flag filters are
	 * spinner positions: 0 any, 1 yes, 2 no. Pages of pageSize from page 1 when page is given. */
	static Object nearby(Req r, String types, String... flags) throws Exception {
		final double x = number(r.need("x")), y = number(r.need("y"));
		double range = number(r.opt("range", "0"));
		String city = r.opt("city", "");
		List<String> typeList = Arrays.asList(types.split(","));
		List<JSONObject> found = new ArrayList<>();
		next:
		for (JSONObject st : t("stores")) {
			if (!typeList.contains(st.optString("type")) || !st.optString("addr").contains(city)) continue;
			for (String f : flags) {
				String want = r.opt(f, "0");
				if (want.equals("1") && !st.optString(f).equals("1") || want.equals("2") && st.optString(f).equals("1")) continue next;
			}
			double d = distance(x, y, number(st.getString("x")), number(st.getString("y")));
			if (range > 0 && d > range) continue;
			found.add(pick(st, "Id", "storename", "addr", "img", "tel", "type", "x", "y").put("meters", d));
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(a.optDouble("meters"), b.optDouble("meters"));
			}
		});
		JSONArray a = new JSONArray();
		for (JSONObject o : page(found, r.opt("page", ""), 1)) {
			double m = (Double) o.remove("meters");
			a.put(o.put("distance", m < 1000 ? Math.round(m) + "m" : String.format("%.1fkm", m / 1000)));
		}
		return a;
	}

	static <T> List<T> page(List<T> all, String page, int first) {
		if (page.isEmpty()) return all;
		int size = config.optInt("pageSize", 10), from = ((int) number(page) - first) * size;
		if (from < 0) throw new Bad("页码错误");
		return from >= all.size() ? new ArrayList<T>() : all.subList(from, Math.min(all.size(), from + size));
	}

	static JSONObject jsondata(String id, String type) {
		for (JSONObject row : where("jsondata", "jsonid", id)) if (row.optString("data_type").equals(type)) return row;
		return null;
	}

	static Object ruzhu(Req r) throws Exception {
		String type = r.need("type");
		if (!type.matches("[0-5]")) throw new Bad("类型错误");
		String tel = r.need("telephone");
		if (!tel.matches(PHONE)) throw new Bad("手机格式不正确");
		JSONObject ap = new JSONObject().put("tel", tel).put("storename", r.need("storename").replace("\"", ""))
				.put("status", "0").put("type", type).put("addr", r.need("addr")).put("username", r.need("username"))
				.put("usertel", r.need("usertel")).put("createtime", now());
		for (String k : new String[] {"userphone", "isChain", "son", "salesman", "tel", "code", "note"}) ap.put(k.equals("tel") ? "storetel" : k, r.opt(k, ""));
		for (String k : RUZHU_IMAGES) if (r.has(k)) ap.put(k, save(base64(r.need(k))));
		insert("applications", ap);
		return ok().put("message", "提交成功");
	}

	static Object address(Req r) throws Exception {
		String tel = r.need("tel"), flag = r.opt("flag", "0");
		number(r.need("x"));
		number(r.need("y"));
		JSONObject ad;
		String id = r.opt("id", "");
		if (id.isEmpty()) ad = insert("addresses", new JSONObject().put("tel", tel));
		else {
			ad = need("addresses", "Id", id, "地址不存在");
			if (!ad.getString("tel").equals(tel)) throw new Bad("地址不属于该用户");
		}
		if (flag.equals("1")) for (JSONObject o : where("addresses", "tel", tel)) o.put("flag", "0");
		ad.put("cname", r.need("cname")).put("phone", r.need("phone")).put("address", r.need("address"))
				.put("x", r.need("x")).put("y", r.need("y")).put("flag", flag.equals("1") ? "1" : "0");
		return ok().put("Id", ad.getString("Id"));
	}

	// ---------------------------------------------------------------- bills

	static Object billAdd(Req r) throws Exception {
		need("users", "Id", r.need("userid"), "用户不存在");
		JSONObject st = store(r.need("drugstoreid"));
		JSONArray product;
		try {
			product = new JSONArray(r.need("product"));
			new JSONObject(r.need("billinfo")).getJSONObject("addressinfo");
		} catch (JSONException e) {
			throw new Bad("订单内容格式错误");
		}
		if (product.length() == 0) throw new Bad("订单没有商品");
		JSONObject bill = new JSONObject().put("userid", r.need("userid")).put("drugstoreid", st.getString("Id"))
				.put("stata", "1").put("createtime", now()).put("number", r.need("number"))
				.put("price", String.valueOf(number(r.need("price")))).put("marks", r.opt("marks", "0"))
				.put("product", product).put("billinfo", r.need("billinfo"));
		return ok().put("Id", insert("bills", bill).getString("Id"));
	}

	static Object bills(Req r) throws Exception {
		String key = r.has("drugstoreid") ? "drugstoreid" : "userid", stata = r.need("stata");
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject b : where("bills", key, r.need(key))) if (b.getString("stata").equals(stata)) found.add(b);
		Collections.sort(found, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("Id") - a.optInt("Id");
			}
		});
		JSONArray a = new JSONArray();
		for (JSONObject b : page(found, r.opt("page", "0"), 0)) {
			JSONObject st = find("stores", "Id", b.getString("drugstoreid"));
			a.put(copy(b).put("storename", st == null ? "" : st.getString("storename")));
		}
		return new JSONObject().put("error", 0).put("data", a);
	}

	/** 2 confirm and 3 cancel only from 1 (to be confirmed), 4 finish only from 2 (delivering). */
	static Object billStats(Req r) throws Exception {
		JSONObject b = find("bills", "Id", r.need("billid"));
		String to = r.need("stata");
		if (b == null) throw new Bad("订单不存在");
		String from = b.getString("stata");
		boolean allowed = (to.equals("2") || to.equals("3")) && from.equals("1") || to.equals("4") && from.equals("2");
		if (!allowed) return new JSONObject().put("affected", 0).put("stata", Integer.parseInt(from));
		b.put("stata", to);
		return new JSONObject().put("affected", 1).put("stata", Integer.parseInt(to));
	}

	static JSONObject push(Req r, JSONArray to) throws JSONException {
		JSONObject p = new JSONObject().put("id", pushes.size() + 1).put("ticker", r.opt("ticker", ""))
				.put("title", r.opt("title", "")).put("text", r.need("text")).put("to", to);
		if (r.has("data")) p.put("data", r.p.get("data"));
		pushes.add(p);
		return p;
	}

	// ---------------------------------------------------------------- escort service

	static Object escortOrder(Req r) throws Exception {
		need("users", "Id", r.need("userid"), "用户不存在");
		if (!r.need("phoneNumber").matches(PHONE)) throw new Bad("手机格式不正确");
		JSONObject o = new JSONObject().put("escortid", r.opt("escortid", "2")).put("ordertype", r.need("ordertype"));
		for (String k : new String[] {"userid", "hospital", "room", "name", "phoneNumber"}) o.put(k, r.need(k));
		for (String k : new String[] {"gender", "oneself", "demand", "telphone", "device_token"}) o.put(k, r.opt(k, "null"));
		for (String k : new String[] {"startTime", "endTime"}) o.put(k, r.opt(k, "null").equals("null") ? "0" : r.need(k));
		long days = 1;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd");
			long ms = f.parse(o.getString("endTime").substring(0, 10)).getTime() - f.parse(o.getString("startTime").substring(0, 10)).getTime();
			days = Math.max(1, ms / 86400000 + 1);
		} catch (Exception ignored) {
		}
		insert("escortorders", o);
		o.put("await", "1").put("createtime", now()).put("price", String.valueOf(days * config.optInt("escortDayPrice", 150)))
				.put("out_trade_no", "EC" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + o.getString("Id"));
		return ok().put("Id", o.getString("Id"));
	}

	static Object pay(Req r) throws Exception {
		String no = r.need("out_trade_no");
		// escort orders carry the server's EC number; a package bought in the app (BuyDetailsActivity) comes with a
		// new number of its own and the package's price, and becomes a payable order here
		JSONObject o = no.startsWith("EC") ? need("escortorders", "out_trade_no", no, "订单不存在") : find("packageorders", "out_trade_no", no);
		if (o == null) o = insert("packageorders", new JSONObject().put("out_trade_no", no).put("price", "" + number(r.need("total_fee"))).put("await", "2"));
		if (!o.getString("await").equals("2")) throw new Bad("订单当前不可支付");
		if (number(r.need("total_fee")) != number(o.getString("price"))) throw new Bad("金额不符");
		// The prepay id is made up here, whereas a real one is returned by WeChat Pay's
		// unified-order API.
		String prepay = "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(6);
		o.put("prepayid", prepay);
		Map<String, String> req = new java.util.TreeMap<>();
		req.put("appid", "YOUR_WECHAT_APP_ID");
		req.put("partnerid", "YOUR_WECHAT_PARTNER_ID");
		req.put("prepayid", prepay);
		req.put("noncestr", hex(16));
		req.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		req.put("package", "Sign=WXPay");
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : req.entrySet()) sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		JSONObject out = new JSONObject(req);
		return out.put("sign", md5(sb + "key=YOUR_WECHAT_API_KEY").toUpperCase()).put("out_trade_no", o.getString("out_trade_no"));
	}

	static Object escortList(String table, Req r, boolean train) throws Exception {
		JSONArray a = new JSONArray();
		for (JSONObject row : where(table, "escortid", r.need("escortid"))) {
			JSONObject o = copy(row);
			o.remove("imgs");
			o.remove("thumbs");
			o.put("id", Integer.parseInt(row.getString("Id")));
			if (train) o.put("trainname", row.optString("title"));
			JSONArray imgs = row.getJSONArray("imgs"), thumbs = row.getJSONArray("thumbs");
			for (int i = 0; i < 9; i++) {
				o.put(i == 0 ? "img" : "img" + i, i < imgs.length() ? imgs.getString(i) : "");
				o.put(i == 0 ? "thumb" : "thumb" + i, i < thumbs.length() ? thumbs.getString(i) : "");
			}
			a.put(o);
		}
		return new JSONObject().put("error", 0).put("data", a);
	}

	static Object escortInsert(Req r) throws Exception {
		boolean train = r.last.contains("train");
		JSONObject row = new JSONObject().put("escortid", r.need("escortid"));
		for (String k : new String[] {"content", "time", "locus", "trainees"}) row.put(k, r.need(k));
		// The app sends a training's title only; its detail screen shows the course name under that title.
		if (train) row.put("teacher", r.opt("teacher", "")).put("title", r.need("title")).put("course", r.opt("course", r.need("title")));
		for (String k : train ? new String[] {"period", "form", "process", "result", "problem", "director"}
				: new String[] {"process", "result", "director"}) row.put(k, r.opt(k, ""));
		int n = (int) number(r.opt("imgnum", "0"));
		if (n < 0 || n > 9) throw new Bad("图片数量错误");
		JSONArray imgs = new JSONArray(), thumbs = new JSONArray();
		for (int i = 0; i < n; i++) {
			byte[] data = base64(r.need(i == 0 ? "img" : "img" + i));
			imgs.put(save(data));
			thumbs.put(save(thumb(data)));
		}
		row.put("imgs", imgs).put("thumbs", thumbs);
		return new JSONObject().put("error", 0).put("Id", insert(train ? "escorttrains" : "escorttests", row).getString("Id"));
	}

	// ---------------------------------------------------------------- images

	static byte[] file(Req r, String part) {
		byte[] data = r.files.get(part);
		if (data == null || data.length == 0) throw new Bad("没有上传文件");
		return data;
	}

	static byte[] base64(String s) {
		try {
			byte[] b = Base64.getMimeDecoder().decode(s);
			if (b.length == 0) throw new Bad("图片为空");
			return b;
		} catch (IllegalArgumentException e) {
			throw new Bad("图片格式错误");
		}
	}

	/** Keeps an upload in memory and gives the absolute URL it is served back at. */
	static String save(byte[] data) {
		String ext = png(data) ? "png" : "jpg";
		String name = "up" + (++fileSeq) + "." + ext;
		files.put(name, data);
		return UPLOAD + name;
	}

	static boolean png(byte[] data) {
		return data.length > 3 && data[1] == 'P' && data[2] == 'N';
	}

	static byte[] thumb(byte[] data) {
		try {
			BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
			if (src == null || src.getWidth() <= 160) return data;
			int h = Math.max(1, src.getHeight() * 160 / src.getWidth());
			BufferedImage dst = new BufferedImage(160, h, BufferedImage.TYPE_INT_RGB);
			dst.getGraphics().drawImage(src.getScaledInstance(160, h, java.awt.Image.SCALE_FAST), 0, 0, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(dst, "png", out);
			return out.toByteArray();
		} catch (Exception e) {
			return data;
		}
	}

	/** An upload or a seed image by its file name; tngou's "_210x140" size suffix is ignored. */
	static byte[] image(String name) throws Exception {
		name = name.replaceAll("_\\d+x\\d+$", "");
		if (files.containsKey(name)) return files.get(name);
		if (!name.matches("[\\w.-]+\\.(png|jpg|jpeg|gif)")) return null;
		File f = new File(DIR, "stubserver/img/" + name);
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	// ---------------------------------------------------------------- outside hosts

	static Object tngou(Req r) throws Exception {
		String name = r.need("name");
		for (JSONObject s : t("symptoms"))
			if (s.getString("name").equals(name) || s.getString("disease").equals(name)) return copy(s).put("status", true);
		return new JSONObject().put("status", false).put("msg", "没有找到该症状");
	}

	static Object showapi(Req r) throws Exception {
		// Only presence is checked here; ShowAPI verifies showapi_sign as a signature of the
		// request's parameters made with the app's secret.
		r.need("showapi_appid");
		r.need("showapi_sign");
		JSONObject body = new JSONObject().put("ret_code", 0);
		if (r.has("id")) {
			JSONObject item = need("showapi", "id", r.need("id"), "资讯不存在");
			body.put("item", item);
		} else {
			String q = r.opt("keyword", "");
			List<JSONObject> found = new ArrayList<>();
			for (JSONObject n : t("showapi"))
				if (n.getString("title").contains(q) || n.getString("content").contains(q) || n.getString("tname").contains(q))
					found.add(pick(n, "author", "id", "img", "tid", "time", "title", "tname"));
			String pageNo = r.opt("page", "1");
			List<JSONObject> page = page(found, pageNo, 1);
			int size = config.optInt("pageSize", 10);
			body.put("pagebean", new JSONObject().put("allNum", found.size()).put("allPages", (found.size() + size - 1) / size)
					.put("currentPage", Integer.parseInt(pageNo)).put("maxResult", size).put("contentlist", new JSONArray(page)));
		}
		return new JSONObject().put("showapi_res_code", 0).put("showapi_res_error", "").put("showapi_res_body", body);
	}

	// ---------------------------------------------------------------- SDK stand-ins' server side

	static Object bmob(Req r) throws Exception {
		String[] parts = r.path.split("/");
		List<JSONObject> table = bmob.get(parts.length > 2 ? parts[2] : "");
		if (table == null) return new Resp(404, new JSONObject().put("error", "not found"));
		if (parts.length == 3) return new JSONObject().put("results", new JSONArray(table));
		for (JSONObject row : table) {
			if (!row.getString("objectId").equals(parts[3])) continue;
			if (r.method.equals("PUT") || r.method.equals("POST")) {
				JSONObject change;
				try {
					change = new JSONObject(new String(r.body, StandardCharsets.UTF_8));
				} catch (JSONException e) {
					throw new Bad("bad json");
				}
				for (Iterator<String> it = change.keys(); it.hasNext(); ) {
					String k = it.next();
					if (!k.equals("objectId") && !k.equals("createdAt")) row.put(k, change.get(k));
				}
				return new JSONObject().put("updatedAt", now());
			}
			return row;
		}
		return new Resp(404, new JSONObject().put("error", "not found"));
	}

	static Object amap(Req r) throws Exception {
		List<JSONObject> pois = t("pois");
		switch (r.last) {
			case "poi": {
				String kw = r.opt("keywords", ""), types = r.opt("types", ""), city = r.opt("city", "");
				boolean near = r.has("lat") && r.has("lng") && !r.opt("lat", "").isEmpty();
				double lat = near ? number(r.need("lat")) : 0, lng = near ? number(r.need("lng")) : 0;
				double radius = number(r.opt("radius", "0"));
				List<JSONObject> found = new ArrayList<>();
				for (JSONObject p : pois) {
					if (!p.getString("name").contains(kw) && !p.getString("type").contains(kw)) continue;
					if (!types.isEmpty() && !p.getString("type").contains(types)) continue;
					if (!near && !city.isEmpty() && !p.getString("city").contains(city) && !city.contains(p.getString("city"))) continue;
					double d = near ? distance(lat, lng, p.getDouble("lat"), p.getDouble("lng")) : 0;
					if (near && radius > 0 && d > radius) continue;
					found.add(pick(p, "id", "name", "type", "address", "tel", "lat", "lng", "province", "city", "district").put("distance", Math.round(d)));
				}
				if (near) Collections.sort(found, new Comparator<JSONObject>() {
					public int compare(JSONObject a, JSONObject b) {
						return Long.compare(a.optLong("distance"), b.optLong("distance"));
					}
				});
				int size = (int) number(r.opt("size", "20")), from = (Math.max(1, (int) number(r.opt("page", "1"))) - 1) * size;
				JSONArray a = new JSONArray();
				for (int i = Math.max(0, from); i < Math.min(found.size(), from + size); i++) a.put(found.get(i));
				return new JSONObject().put("pois", a);
			}
			case "regeo": {
				double lat = number(r.need("lat")), lng = number(r.need("lng"));
				JSONObject best = null;
				double bestD = Double.MAX_VALUE;
				for (JSONObject p : pois) {
					double d = distance(lat, lng, p.getDouble("lat"), p.getDouble("lng"));
					if (d < bestD) {
						bestD = d;
						best = p;
					}
				}
				if (best == null) return new Resp(404, new JSONObject().put("error", "not found"));
				return pick(best, "province", "city", "district")
						.put("address", best.getString("province") + best.getString("district") + best.getString("address"));
			}
			case "geo": {
				String q = r.need("address"), city = r.opt("city", "");
				for (JSONObject p : pois)
					if ((p.getString("name").contains(q) || p.getString("address").contains(q) || q.contains(p.getString("address")))
							&& (city.isEmpty() || p.getString("city").contains(city) || city.contains(p.getString("city"))))
						return pick(p, "lat", "lng");
				// no place matched: the centre of the city the address names
				for (JSONObject c : t("cities"))
					if (q.contains(c.getString("name")) && (city.isEmpty() || city.contains(c.getString("name"))))
						return pick(c, "lat", "lng");
				return new Resp(404, new JSONObject().put("error", "not found"));
			}
			default: return null;
		}
	}

	static Object rong(Req r) throws Exception {
		switch (r.last) {
			case "connect": {
				String id = rongTokens.get(r.opt("token", ""));
				return id == null ? new JSONObject().put("code", 401) : new JSONObject().put("code", 200).put("userId", id);
			}
			case "send": {
				JSONObject m = new JSONObject().put("messageId", messages.size() + 1).put("from", r.need("from"))
						.put("to", r.need("to")).put("type", r.opt("type", "text")).put("content", r.need("content"))
						.put("sentTime", System.currentTimeMillis());
				messages.add(m);
				return new JSONObject().put("code", 200).put("messageId", m.getInt("messageId")).put("sentTime", m.getLong("sentTime"));
			}
			case "messages": {
				String id = r.need("userId");
				int after = (int) number(r.opt("after", "0"));
				JSONArray a = new JSONArray();
				for (JSONObject m : messages)
					if (m.getInt("messageId") > after && (m.getString("from").equals(id) || m.getString("to").equals(id))) a.put(m);
				return new JSONObject().put("messages", a);
			}
			default: return null;
		}
	}

	static Object umeng(Req r) throws Exception {
		switch (r.last) {
			case "register": {
				r.need("package");
				String token = "Ag" + hex(21);
				devices.add(token);
				return new JSONObject().put("device_token", token);
			}
			case "messages": {
				String token = r.need("device_token");
				int after = (int) number(r.opt("after", "0"));
				JSONArray a = new JSONArray();
				for (JSONObject p : pushes) {
					if (p.getInt("id") <= after) continue;
					JSONArray to = p.getJSONArray("to");
					for (int i = 0; i < to.length(); i++)
						if (to.getString(i).equals(token)) a.put(pick(p, "id", "ticker", "title", "text"));
				}
				return new JSONObject().put("messages", a);
			}
			default: return null;
		}
	}

	// ---------------------------------------------------------------- test-only control

	/** What happens outside the app in real life: the SMS the user reads, WeChat's payment notice,
	 * an admin publishing an update or reviewing a store application. Only tests call these. */
	static Object control(Req r) throws Exception {
		switch (r.last) {
			case "ping": return new JSONObject().put("server", "stubserver");
			case "reset": {
				// Back to the seed data, so that each test starts from the same store. The push service's
				// device registrations stay: the app registers once, when it starts.
				for (Map<?, ?> m : Arrays.asList(tables, kv, bmob, smsCodes, rongTokens)) m.clear();
				pushes.clear();
				messages.clear();
				load();
				return ok();
			}
			case "smscode": {
				String code = smsCodes.get(r.opt("tel", ""));
				return code == null ? new Resp(404, err("no code issued")) : new JSONObject().put("tel", r.need("tel")).put("code", code);
			}
			case "pay": {
				JSONObject o = find("escortorders", "out_trade_no", r.opt("out_trade_no", ""));
				if (o == null || !o.optString("await").equals("2") || !o.has("prepayid")) return new Resp(400, err("order not payable"));
				o.put("await", "4");
				return ok();
			}
			case "update": {
				for (Map.Entry<String, String> e : r.p.entrySet()) update.put(e.getKey(), e.getValue());
				return copy(update);
			}
			case "approve": {
				List<JSONObject> l = where("applications", "tel", r.opt("tel", ""));
				String status = r.opt("status", "1");
				if (l.isEmpty() || !status.matches("[012]")) return new Resp(400, err("no application"));
				for (JSONObject ap : l) ap.put("status", status);
				return ok();
			}
			default: return null;
		}
	}
}
