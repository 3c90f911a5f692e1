/*
 * Hosts two pages, a user list and a conversation list, behind a ViewPager kept in sync with a
 * two-button RadioGroup. Setup runs as a chain of background steps that report to the handler.
 * When argument "k" matches the literal checked here, requestToken gets a token and message 1
 * triggers connectRongIM. Its onSuccess then loads the store id and the user list. Otherwise the
 * user list is loaded at once. When the list arrives, message 2 registers the user info provider,
 * builds the pages and sets the input providers. userList and progressBar are static so other
 * classes can reach them.
 */
package com.example.xx.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.activity.MainActivity;
import com.example.pharmacy.adapter.MyViewPagerAdapter;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.widget.provider.CameraInputProvider;
import io.rong.imkit.widget.provider.ImageInputProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FragmentScoket extends Fragment {
	/**
	 * Static so FragmentUser can hide it once its list view is built (when created with type 0).
	 */
	public static ProgressBar progressBar;
	/**
	 * Filled by loadUserList and read by the RongIM user info provider. It stays null until the
	 * first load succeeds.
	 */
	public static List<Map<String, String>> userList = null;
	
	private ViewPager viewPager;
	private MyViewPagerAdapter fragmentPagerAdapter;
	private RadioGroup mGroup;
	private RadioButton radio2;
	private FragmentActivity activity;
	private String userId, token;
	private String storeId = "";
	/**
	 * Passed to FragmentUser; 0 makes it hide this class's progressBar.
	 */
	private int id = 0;
	private List<Fragment> list = new ArrayList<Fragment>();
	
	// 1: token received; anything else: user list loaded
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// userId comes from MainActivity.phone, and an empty value means no connection is
				// attempted.
				if (!userId.equals("")) {
					connectRongIM();
				}
			} else {
				// The provider is registered before the pages are built, so the conversation list
				// can resolve names from userList.
				registerUserInfoProvider();
				init();
				setInputProviders();
			}
		}
	};

	/**
	 * Must run only once userList is loaded. Each call adds two more fragments to list.
	 */
	private void init() {
		FragmentUser fragmentA = new FragmentUser(id);
		ConversationListStaticFragment fragmentB = new ConversationListStaticFragment();
		list.add(fragmentA);
		list.add(fragmentB);
		fragmentPagerAdapter = new MyViewPagerAdapter(
				getChildFragmentManager(), list);
		viewPager.setAdapter(fragmentPagerAdapter);

		String indexStr = "A";
		try {
			// A missing argument bundle or "k" value throws here, is caught, and leaves page A
			// selected.
			String s = getArguments().getString("k");
			if (s.equals("会话"))
				indexStr = "B";
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (indexStr.equals("A")) {
			viewPager.setCurrentItem(0);
		} else {
			// Checking rb2 also fires the group listener set in onCreateView, which moves the
			// pager to page 1 too.
			this.radio2.setChecked(true);
			viewPager.setCurrentItem(1);
		}

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Clears both buttons and then checks the one at the selected index. This relies
				// on the group's first two children being the buttons in page order.
				for (int i = 0; i < 2; i++) {
					RadioButton radioButton = (RadioButton) mGroup
							.getChildAt(i);
					radioButton.setChecked(false);
				}
				RadioButton radioButton = (RadioButton) mGroup
						.getChildAt(arg0);
				radioButton.setChecked(true);
			}

		});

	}

	private void connectRongIM() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Only onSuccess continues the chain. A wrong token or an error stops it here, and
				// the progress bar stays visible.
				RongIM.connect(token, new RongIMClient.ConnectCallback() {
					@Override
					public void onTokenIncorrect() {

					}

					@Override
					public void onSuccess(String userid) {
						// storeId must be read before loadUserList, whose request URL includes it.
						loadStoreId();
						loadUserList();
					}

					@Override
					public void onError(RongIMClient.ErrorCode errorCode) {

					}
				});
			}
		}).start();
	}

	private void registerUserInfoProvider() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {
					@Override
					public UserInfo getUserInfo(String tel) {
						// Matches the requested id against each entry's "tel". When "cname" is the
						// literal text "null", the phone number is shown as the display name. The
						// portrait URI is the service base path plus the entry's "img".
						for (int i = 0; i < userList.size(); i++) {
							if (tel.equals(userList.get(i).get("tel"))) {
								UserInfo userInfo;
								if (userList.get(i).get("cname").equals("null"))
									userInfo = new UserInfo(userList.get(i).get("tel"), userList.get(i).get("tel"), Uri.parse("http://www.pharmacy-app.example/service/" + userList.get(i).get("img")));
								else 
									userInfo = new UserInfo(userList.get(i).get("tel"), userList.get(i).get("cname"), Uri.parse("http://www.pharmacy-app.example/service/" + userList.get(i).get("img")));
								return userInfo;
							}
						}
						// Any id not found in userList gets the current user's phone, stored
						// username and stored image.
						return new UserInfo(MainActivity.phone, PrefsHelper
								.getGarsString(getActivity(), "username"), Uri
								.parse(PrefsHelper.getGarsString(getActivity(),
										"userimage")));
					}
				}, true);
			}
		}).start();
	}

	private void setInputProviders() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Limits the extension panel of private conversations to the image and camera
				// providers.
				InputProvider.ExtendProvider[] cProviders = {
						new ImageInputProvider(RongContext.getInstance()),
						new CameraInputProvider(RongContext.getInstance()) };
				RongIM.getInstance().resetInputExtensionProvider(
						Conversation.ConversationType.PRIVATE, cProviders);
			}
		}).start();
	}

	private void loadUserList() {
		new Thread() {
			public void run() {
				try {
					String json = EntityUtils
							.toString(HttpExecutor
									.execute(0,
											"http://www.pharmacy-app.example/service/api/api-get-userlist.php?drugstoreid="
													+ storeId, null));
					// Parsing depends on MainActivity.userType, so the same response can give
					// different lists per user type.
					userList = ResponseParser.parseUsers(json, MainActivity.userType);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					// Any network or parse failure ends the chain here, and the page views are
					// never built.
					showLoadError();
				}
			};
		}.start();
	}

	private void loadStoreId() {
		storeId = PrefsHelper.getGarsString(getActivity(), "Id");
	}

	/**
	 * Posted to the handler because the view and Toast must be touched on the main thread. The
	 * activity check avoids showing a Toast once the fragment is detached.
	 */
	private void showLoadError() {
		handler.post(new Runnable() {
			public void run() {
				progressBar.setVisibility(View.GONE);
				if (activity != null)
					Toast.makeText(activity, "加载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void requestToken() {
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpEntity entity = HttpExecutor.execute(0,
							"http://www.pharmacy-app.example/service/rongcloud.php?name="
									+ PrefsHelper.getGarsString(getActivity(), "username")
									+ "&portraitUri="
									+ PrefsHelper.getGarsString(getActivity(), "username")
									+ "&userId=" + userId, null);
					String json = EntityUtils.toString(entity);
					JSONObject jsonObject1 = new JSONObject(json);
					// A response without a "token" key throws and goes to showLoadError, just like
					// a network failure.
					token = jsonObject1.getString("token");
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					showLoadError();
				}
			}
		}).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scoket, container, false);
		progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
		progressBar.setIndeterminate(true);
		mGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		radio2 = (RadioButton) view.findViewById(R.id.rb2);
		viewPager = (ViewPager) view.findViewById(R.id.viewPager_scoket);
		userId = MainActivity.phone;
		// Kept so showLoadError can still show a Toast from a later callback.
		activity = getActivity();
		
		// A missing bundle or "k" value throws and falls back to loading the user list directly.
		try {
			String s = getArguments().getString("k");
			if (s.equals("会话")) {
				requestToken();
			} else {
				loadStoreId();
				loadUserList();
			}
		} catch (Exception e) {
			loadStoreId();
			loadUserList();
		}

		// Only rb1 and rb2 move the pager. Any other id is ignored.
		mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb1:
					viewPager.setCurrentItem(0);
					break;
				case R.id.rb2:
					viewPager.setCurrentItem(1);
					break;
				}
			}

		});
		return view;
	}

}
