/*
 * Shows the header and the kind's buttons for one place, then fills name, address and phone from
 * the server once the place loads. onCreateView works out placeId, finds the views, wires the
 * phone and follow taps, lets the subclass add its buttons, and only then starts the request. The
 * parsed map goes into place, which the phone tap and every button's tap read when they fire
 * rather than when they are set up. So the same handlers pick up whatever has loaded by the time
 * the user taps.
 */
package com.example.xx.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.activity.MainActivity;
import com.example.xx.entity.ShopInfo;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.RequestHelper;
import com.example.xx.util.ResponseParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Home page of a place of one kind, built like Fragmentshouyehospital: name, address, phone and
 * follow from the server, then a button for each screen of the kind. As a home tab (no
 * arguments) it shows the bound store; hosted by the kind's activity it shows the place of
 * argument "id" and gets a back button.
 */
public abstract class PlaceHomeFragment extends Fragment {
	/**
	 * Shown in the header and passed to every screen opened by addButton.
	 */
	private String title;
	/**
	 * Drawable resource id, used for the header image and passed on as the "logo" extra.
	 */
	private int logo;
	/**
	 * Fixed in onCreateView, then used for the request, the follow check and every button's
	 * extras.
	 */
	private String placeId;
	/**
	 * Stays null until a successful response has parsed; failed or unparsable responses never
	 * replace it.
	 */
	private Map<String, String> place;
	private HttpUtils httpUtils;
	private View rootView;
	private TextView nameView;
	private TextView addressView;
	private TextView telView;
	private LinearLayout buttonLayout;

	protected PlaceHomeFragment(String title, int logo) {
		this.title = title;
		this.logo = logo;
	}

	/** Adds the kind's screens with addButton. */
	protected abstract void addButtons();

	/** The place's data: the store info, which the server keeps for every type. */
	private String placeUrl(String id) {
		// The id is appended straight onto the URL, whatever the kind of place.
		return ApiUrls.drugstoreInfoUrl + id;
	}

	/** storename, addr and tel of the place, or null when the response has none. */
	private Map<String, String> parsePlace(String json) {
		// Any parse failure, including an exception from a missing or malformed field, gives null,
		// and loadPlace then leaves the views unchanged.
		try {
			ShopInfo info = ResponseParser.parseDrugstoreDetail(json);
			Map<String, String> map = new HashMap<String, String>();
			map.put("storename", info.getStoreName());
			map.put("addr", info.getAddress());
			map.put("tel", info.getTel());
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.place_home, container, false);
		// Each view creation gets its own HttpUtils, shared by the place request and the follow
		// request.
		httpUtils = new HttpUtils();
		// Cached responses expire after 1000 ms, so reopening the page fetches the place again
		// instead of reusing an old reply.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		Bundle args = getArguments();
		// Arguments exist only when an activity hosts the fragment, so only then is there a back
		// button that finishes that activity.
		if (args != null) {
			placeId = args.getString("id");
			View backView = rootView.findViewById(R.id.iv_back);
			backView.setVisibility(View.VISIBLE);
			backView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		}
		// The id is chosen in this order: argument "id", then MainActivity.userId when still null,
		// then preference "Id" when null or empty. For example, with no arguments and userId "",
		// the stored "Id" is used.
		if (placeId == null) {
			placeId = MainActivity.userId;
		}
		if (placeId == null || placeId.length() == 0) {
			placeId = PrefsHelper.getGarsString(getActivity(), "Id");
		}
		((TextView) rootView.findViewById(R.id.tv_title)).setText(title);
		((ImageView) rootView.findViewById(R.id.imageView1)).setImageResource(logo);
		// These fields must be set before bindListeners, addButtons and loadPlace, which all use
		// them.
		nameView = (TextView) rootView.findViewById(R.id.tv_name);
		addressView = (TextView) rootView.findViewById(R.id.tv_address);
		telView = (TextView) rootView.findViewById(R.id.tv_tel);
		buttonLayout = (LinearLayout) rootView.findViewById(R.id.layout_buttons);
		// A name passed in shows at once and is replaced if the load succeeds; a failed load
		// leaves it in place.
		if (args != null && args.getString("name") != null) {
			nameView.setText(args.getString("name"));
		}
		bindListeners();
		// addButton adds to buttonLayout, so this call only works after the layout has been looked
		// up above.
		addButtons();
		// Called last so the response callback always finds the text views set.
		loadPlace();
		return rootView;
	}

	private void bindListeners() {
		telView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Before the place has loaded, place is null and the exception this throws is
				// caught, so the tap does nothing. Errors from starting the call are caught the
				// same way.
				try {
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + place.get("tel")));
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		rootView.findViewById(R.id.textViewGZ).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks run in order and the first match wins: a phone that is missing or not
				// exactly 11 characters, then user type "1", then a place id equal to the stored
				// "BDId". Only when none match is the follow request sent.
				if (MainActivity.phone == null || MainActivity.phone.length() != 11) {
					Toast.makeText(getActivity(), "请先注册！", Toast.LENGTH_SHORT).show();
				} else if ("1".equals(MainActivity.userType)) {
					Toast.makeText(getActivity(), "店主不能关注！", Toast.LENGTH_SHORT).show();
				} else if (placeId.equals(PrefsHelper.getGarsString(getActivity(), "BDId"))) {
					Toast.makeText(getActivity(), "该药店已经添加关注！", Toast.LENGTH_SHORT).show();
				} else {
					RequestHelper.sendAndShowMessage(httpUtils, MainActivity.phone, getActivity(), placeId);
				}
			}
		});
	}

	/**
	 * A button opening screen with the place's id, name, addr, tel, title and logo (what the
	 * details pages read), and "key" when given.
	 */
	protected void addButton(String label, final Class<?> screen, final String key) {
		// Buttons appear in the order the subclass calls addButton.
		TextView button = new TextView(getActivity());
		button.setText(label);
		button.setPadding(0, 24, 0, 24);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), screen);
				// Extras are read when the button is tapped, so name, addr and tel are included
				// only if the place has loaded by then.
				intent.putExtra("id", placeId);
				intent.putExtra("title", title);
				intent.putExtra("logo", logo);
				if (place != null) {
					intent.putExtra("name", place.get("storename"));
					intent.putExtra("addr", place.get("addr"));
					intent.putExtra("tel", place.get("tel"));
				}
				if (key != null) {
					intent.putExtra("key", key);
				}
				startActivity(intent);
			}
		});
		buttonLayout.addView(button);
	}

	private void loadPlace() {
		// The request starts asynchronously, so buttons may already be tapped before place is set.
		httpUtils.send(HttpRequest.HttpMethod.GET, placeUrl(placeId), new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				Map<String, String> map = parsePlace(info.result);
				if (map != null) {
					place = map;
					nameView.setText(map.get("storename"));
					addressView.setText(map.get("addr"));
					telView.setText("电话咨询：" + map.get("tel"));
				}
			}
		});
	}
}
