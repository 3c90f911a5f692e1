// Stand-in for AMap's POI search: asks the stand-in server's /amap/poi by keyword, type, city and distance.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapServer;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class PoiSearch {
	private final Query query;
	private SearchBound bound;
	private OnPoiSearchListener listener;

	public interface OnPoiSearchListener {
		void onPoiSearched(PoiResult result, int rCode);

		void onPoiItemDetailSearched(PoiItemDetail detail, int rCode);
	}

	public static class Query {
		private final String keyword;
		private final String category;
		private final String city;
		private int pageSize = 20;
		private int pageNum;

		public Query(String keyword, String category, String city) {
			this.keyword = keyword;
			this.category = category;
			this.city = city;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		/** From 0. */
		public void setPageNum(int pageNum) {
			this.pageNum = pageNum;
		}
	}

	public static class SearchBound {
		private final LatLonPoint center;
		private final int radius;
		private final boolean distanceSort;

		public SearchBound(LatLonPoint center, int radiusInMeters, boolean distanceSort) {
			this.center = center;
			this.radius = radiusInMeters;
			this.distanceSort = distanceSort;
		}
	}

	public PoiSearch(Context context, Query query) {
		this.query = query;
	}

	public void setBound(SearchBound bound) {
		this.bound = bound;
	}

	public void setOnPoiSearchListener(OnPoiSearchListener listener) {
		this.listener = listener;
	}

	/** Answers later on the main thread: rCode 0 with the page, or 27 with no result when the server is out of reach. */
	public void searchPOIAsyn() {
		final Query query = this.query;
		final SearchBound bound = this.bound;
		final OnPoiSearchListener listener = this.listener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				PoiResult result = null;
				int rCode = 0;
				try {
					result = search(query, bound);
				} catch (Exception e) {
					rCode = 27;
				}
				final PoiResult answer = result;
				final int code = rCode;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (listener != null) {
							listener.onPoiSearched(answer, code);
						}
					}
				});
			}
		}).start();
	}

	private static PoiResult search(Query query, SearchBound bound) throws Exception {
		JSONObject answer = AMapServer.get("/amap/poi", "keywords", query.keyword, "types", query.category,
				"city", query.city,
				"lat", bound == null ? null : "" + bound.center.getLatitude(),
				"lng", bound == null ? null : "" + bound.center.getLongitude(),
				"radius", bound == null ? null : "" + bound.radius,
				"page", "" + (query.pageNum + 1), "size", "" + query.pageSize);
		JSONArray places = answer == null ? null : answer.optJSONArray("pois");
		ArrayList<PoiItem> items = new ArrayList<PoiItem>();
		for (int i = 0; places != null && i < places.length(); i++) {
			items.add(new PoiItem(places.getJSONObject(i)));
		}
		// a full page means there may be another one
		int pageCount = query.pageNum + (items.size() >= query.pageSize ? 2 : 1);
		// The page count is a guess from the page just read: page 0 with a size of 20 gives 2 when
		// it holds 20 items and 1 when it holds 7; AMap's result carries the server's total page
		// count instead.
		return new PoiResult(query, items, pageCount);
	}
}
