/*
 * Shows the shopping cart stored in preferences: the item count ("number"), the total ("money"),
 * the item list and per-item flags. With a count of 0, only the empty image is shown. onResume
 * rebuilds the adapter from preferences every time the fragment comes to the front, and the
 * adapter calls click back so the total can be re-read. The checkout button opens DdjsActivity
 * only for a registered user with a nonzero total.
 */
package com.example.xx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.quasalin.R;
import com.example.xx.activity.DdjsActivity;
import com.example.xx.activity.MainActivity;
import com.example.pharmacy.adapter.CartAdapter;
import com.example.xx.prefs.PrefsHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentShoppingCart extends Fragment implements CartAdapter.CartClickListener {
	private View rootView;

	private ListView listView;
	private ImageView emptyImage;

	private List<Map<String, String>> cartItems;
	private ArrayList<Boolean> statusList;
	private TextView totalText;
	private float money;
	private RelativeLayout relativeLayout1, relativeLayout;
	private CartAdapter cartAdapter;
	private RequestQueue mRequestQueue;

	

	/**
	 * Called by CartAdapter. The total is read back from preferences, so the adapter must save
	 * "money" before calling.
	 */
	@Override
	public void click(View v) {
		totalText.setText(PrefsHelper.getFloat(getActivity(), "money") + "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_shoppingcart, container,
				false);

		relativeLayout1 = (RelativeLayout) rootView.findViewById(R.id.relativeLayout1);
		relativeLayout = (RelativeLayout) rootView.findViewById(R.id.relative);
		listView = (ListView) rootView.findViewById(R.id.listView1);
		emptyImage = (ImageView) rootView.findViewById(R.id.imageView2);
		totalText = (TextView) rootView.findViewById(R.id.textView4);
		Button btn = (Button) rootView.findViewById(R.id.button1);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty MainActivity.phone is treated as not registered.
				if (MainActivity.phone.equals("")) {
					Toast.makeText(getActivity(), "请先注册！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// Only a total of exactly 0 blocks checkout. The check reads the stored total,
					// not the money field.
					if (PrefsHelper.getFloat(getActivity(), "money") != 0) {
						Intent intent = new Intent(getActivity(),
								DdjsActivity.class);
						startActivity(intent);
					} else {
						Toast.makeText(getActivity(), "购物车无物品！",
								Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// In the empty case emptyImage is left untouched, so its layout visibility applies until
		// onResume sets it.
		int Cart_Number = PrefsHelper.getInt(getActivity(), "number");

		if (Cart_Number == 0) {
			relativeLayout1.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
		} else {
			emptyImage.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			relativeLayout1.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.VISIBLE);
			// The items and queue are loaded here, but the adapter is built only in onResume,
			// which always follows onCreateView.
			mRequestQueue = Volley.newRequestQueue(getActivity()
					.getApplicationContext());
			cartItems = PrefsHelper.loadMapList("car", getActivity()
					.getApplication(), "commodity");
			money = PrefsHelper.getFloat(getActivity().getApplication(),
					"money");
			TextView Textview_name = (TextView) rootView
					.findViewById(R.id.textView2);
			// The store name is set only here, so it shows the value saved when the view was
			// created.
			Textview_name.setText(PrefsHelper.getGarsString(getActivity()
					.getApplication(), "storename"));
			totalText.setText(money + "");

		}

		return rootView;
	}

	/**
	 * Reloads everything from preferences, so changes saved while another screen was in front
	 * appear on return. A new request queue and adapter are created on each resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		int PayNumber = PrefsHelper.getInt(getActivity(), "number");
		if (PayNumber == 0) {
			relativeLayout1.setVisibility(View.GONE);
			relativeLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyImage.setVisibility(View.VISIBLE);
		} else {
			emptyImage.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			relativeLayout.setVisibility(View.VISIBLE);
			relativeLayout1.setVisibility(View.VISIBLE);
			mRequestQueue = Volley.newRequestQueue(getActivity()
					.getApplicationContext());
			cartItems = PrefsHelper.loadMapList("car", getActivity()
					.getApplication(), "commodity");
			// Per-item flags kept in preferences beside the item list and handed to the adapter.
			statusList = PrefsHelper.getBooleanList(getActivity(), "Status_size");
			cartAdapter = new CartAdapter(cartItems, mRequestQueue, getActivity(), this, statusList);
			listView.setAdapter(cartAdapter);
			totalText.setText(PrefsHelper.getFloat(getActivity(), "money") + "");
		}
	}

}
