/*
 * Lists the points of interest held by the hosting MapMainActivity, or shows a text view instead
 * when it has none.
 */
package com.example.xx.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.quasalin.R;
import com.example.xx.activity.MapMainActivity;
import com.example.pharmacy.adapter.NearbyPoiAdapter;

import java.util.List;

public class Fragmentfujin extends Fragment {
	private View rootView;
	List<PoiItem> poiItems;

	private NearbyPoiAdapter adapter;
	private ListView listView;
	private TextView emptyText;

	private void initViews() {
		emptyText = (TextView) rootView.findViewById(R.id.textView1);
		listView = (ListView) rootView.findViewById(R.id.listView1);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmentfujin, container, false);
		initViews();
		// The cast requires the host to be a MapMainActivity. The list is read once, when the view
		// is created.
		poiItems = ((MapMainActivity) getActivity()).getPoiItems();
		// Only null shows the empty text; an empty list still gets an adapter.
		if (poiItems == null) {
			listView.setVisibility(View.GONE);
			emptyText.setVisibility(View.VISIBLE);
		} else {
			adapter = new NearbyPoiAdapter(getActivity(), R.layout.fujin,
					poiItems);
			listView.setAdapter(adapter);
		}

		return rootView;
	}
}
