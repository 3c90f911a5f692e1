/*
 * Shows a searchable list of users for the current store, with a copy cached in the "gars"
 * preferences under "socket" plus the store id. onCreateView loads the cache, then fetches the
 * server's row count on a worker thread and sends message 2. The handler compares that count with
 * the stored "row_count". It reloads the full list with Volley when the cache is empty or the
 * counts differ, and otherwise shows the cache. Text edits send message 1, which refilters the
 * cached list into filteredList, the list the adapter displays.
 */
package com.example.xx.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.quasalin.IMActivity;
import com.quasalin.R;
import com.example.pharmacy.adapter.FriendListAdapter;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

@SuppressLint("ValidFragment")
public class FragmentUser extends Fragment {

	private ListView listView;
	/**
	 * Static, so the latest created instance's adapter is the one every instance's handler
	 * refreshes.
	 */
	private static FriendListAdapter adapter;
	private String storeId = "";
	private int serverCount;
	private String userType;
	private SharedPreferences preferences;
	private int type;
	/**
	 * Shared across instances and replaced by each successful loadUsers.
	 */
	public static List<Map<String, String>> userList = new ArrayList<Map<String, String>>();
	/**
	 * The adapter holds this instance, so it is only cleared and refilled, never reassigned.
	 */
	private List<Map<String, String>> filteredList = new ArrayList<Map<String, String>>();
	private EditText searchEdit;
	private RequestQueue mRequestQueue = null;

	/**
	 * 1 hides IMActivity's progress bar and 0 hides FragmentScoket's. Other values hide neither.
	 */
	public FragmentUser(int i) {
		type = i;
	}

	// 1: search text changed; 2: server row count received
	Handler handler = new Handler() {

		private int localCount;

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// An empty search matches every entry, because contains("") is always true.
				String search = searchEdit.getText().toString();
				filteredList.clear();
				filterUsers(userList, search);
				adapter.notifyDataSetChanged();
			} else if (msg.what == 2) {
				// A missing "row_count" counts as 0. For example, a server count of 12 against a
				// stored "10" reloads the list. A stored "12" with a non-empty cache shows the
				// cache.
				String s = preferences.getString("row_count", "");
				if (s.equals(""))
					localCount = 0;
				else
					localCount = Integer.parseInt(s);
				if (userList.size() == 0 || serverCount != localCount) {
					loadUsers();
				} else {
					filteredList.addAll(userList);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	private void filterUsers(List<Map<String, String>> list, String search) {
		for (int i = 0; i < list.size(); i++) {
			String tel = list.get(i).get("tel");
			String name = list.get(i).get("cname");
			// Entries need a non-null "tel". A null "cname" only skips the name match, e.g.
			// searching "138" keeps a user whose tel is "13800000000".
			if (tel.contains(search) || (name != null && name.contains(search))) {
				filteredList.add(list.get(i));
			}
		}
	}

	private void loadStoreId() {
		storeId = PrefsHelper.getGarsString(getActivity(), "Id");
	}

	/**
	 * Volley delivers the response on the main thread, so the adapter is refreshed directly. The
	 * parsed list is also written back to the cache key.
	 */
	public void loadUsers() {
		String url = "http://www.pharmacy-app.example/service/api/api-get-userlist.php?drugstoreid="
				+ storeId;
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						userList = ResponseParser.parseUsersByType(
								getActivity(), response, userType);
						PrefsHelper.saveMapList("gars", getActivity(), "socket"
								+ storeId, userList);
						filteredList.clear();
						filteredList.addAll(userList);
						adapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Toast.makeText(getActivity(), "加载失败！",
								Toast.LENGTH_SHORT).show();
					}
				});
		mRequestQueue.add(request);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_yonghu, container, false);
		// Created before anything can call loadUsers, which adds to this queue.
		mRequestQueue = Volley.newRequestQueue(getActivity());
		// storeId must be set before the cache key and the request URL are built from it.
		loadStoreId();
		preferences = getActivity().getSharedPreferences("gars", Context.MODE_PRIVATE);
		userType = PrefsHelper.getGarsString(getActivity(), "usertype");
		if (type == 1) {
			IMActivity.progressBar.setVisibility(View.GONE);
		} else if (type == 0) {
			FragmentScoket.progressBar.setVisibility(View.GONE);
		}

		// Loaded before the thread starts, so the failure path always has a list to show.
		userList = PrefsHelper
				.loadMapList("gars", getActivity(), "socket" + storeId);

		// Handler messages and posts run on the main thread only after onCreateView returns, so
		// the adapter below is set before they use it.
		new Thread(new Runnable() {
			String response;

			@Override
			public void run() {
				try {
					HttpEntity entity = HttpExecutor.execute(
							0,
							"http://www.pharmacy-app.example/service/api/api-get-userlist.php?drugstoreid="
									+ storeId, null);
					response = EntityUtils.toString(entity);
					// Only the row count is taken from this response; the full list is fetched
					// again by loadUsers if needed.
					serverCount = ResponseParser.parseRowCount(response,
							userType);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the cached list is shown as is.
					handler.post(new Runnable() {
						@Override
						public void run() {
							filteredList.clear();
							filteredList.addAll(userList);
							adapter.notifyDataSetChanged();
						}
					});
				}

			}
		}).start();

		listView = (ListView) view.findViewById(R.id.listView1);
		adapter = new FriendListAdapter(getActivity(), filteredList,
				mRequestQueue);
		listView.setAdapter(adapter);
		searchEdit = (EditText) view.findViewById(R.id.edit_search);
		searchEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Every edit refilters from the full userList, so deleting characters widens the
				// results again.
				handler.sendEmptyMessage(1);
			}
		});
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

	}

}
