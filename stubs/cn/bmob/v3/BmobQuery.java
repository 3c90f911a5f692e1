// Stand-in for Bmob's BmobQuery: fetches the table's rows from the stand-in server and applies the
// constraints, order, skip and limit itself; the table is the simple name of the listener's type argument.
package cn.bmob.v3;

import android.content.Context;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BmobQuery<T> {
	private final List<Object[]> lessThanOrEqual = new ArrayList<Object[]>();
	private String order;
	/**
	 * Without setLimit, every matching row comes back; the Bmob service returns 10 rows by default
	 * and at most 500.
	 */
	private int limit = Integer.MAX_VALUE;
	private int skip;

	public BmobQuery<T> addWhereLessThanOrEqualTo(String key, Object value) {
		lessThanOrEqual.add(new Object[] { key, value });
		return this;
	}

	/** Comma-separated keys, each ascending or, with a leading '-', descending. */
	public BmobQuery<T> order(String order) {
		this.order = order;
		return this;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public void setSkip(int skip) {
		this.skip = skip;
	}

	public void findObjects(Context context, final FindListener<T> listener) {
		final Class<T> type = Rest.typeArgument(listener);
		Rest.call(() -> {
			try {
				JSONArray results = new JSONObject(Rest.http("GET", type.getSimpleName(), null)).getJSONArray("results");
				List<JSONObject> rows = new ArrayList<JSONObject>();
				for (int i = 0; i < results.length(); i++) {
					JSONObject row = results.getJSONObject(i);
					boolean match = true;
					for (Object[] c : lessThanOrEqual) {
						match &= !row.isNull((String) c[0]) && Rest.compare(row.get((String) c[0]), c[1]) <= 0;
					}
					if (match) rows.add(row);
				}
				if (order != null) {
					final String[] keys = order.split(",");
					Collections.sort(rows, (a, b) -> {
						for (String key : keys) {
							String k = key.trim().replaceFirst("^-", "");
							// Rows without the key go last.
							int c = a.isNull(k) ? (b.isNull(k) ? 0 : 1) : b.isNull(k) ? -1
									: (key.trim().startsWith("-") ? -1 : 1) * Rest.compare(a.opt(k), b.opt(k));
							if (c != 0) return c;
						}
						return 0;
					});
				}
				final List<T> objects = new ArrayList<T>();
				for (int i = skip; i < rows.size() && objects.size() < limit; i++) {
					objects.add(Rest.toObject(rows.get(i), type));
				}
				Rest.onMain(() -> listener.onSuccess(objects));
			} catch (Rest.Failure f) {
				Rest.onMain(() -> listener.onError(f.code, f.getMessage()));
			} catch (Exception e) {
				Rest.onMain(() -> listener.onError(-1, e.toString()));
			}
		});
	}

	public void getObject(Context context, final String objectId, final GetListener<T> listener) {
		final Class<T> type = Rest.typeArgument(listener);
		Rest.call(() -> {
			try {
				final T object = Rest.toObject(new JSONObject(Rest.http("GET", type.getSimpleName() + "/" + objectId, null)), type);
				Rest.onMain(() -> listener.onSuccess(object));
			} catch (Rest.Failure f) {
				Rest.onMain(() -> listener.onFailure(f.code, f.getMessage()));
			} catch (Exception e) {
				Rest.onMain(() -> listener.onFailure(-1, e.toString()));
			}
		});
	}
}
