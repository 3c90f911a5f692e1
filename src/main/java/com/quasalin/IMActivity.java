/*
 * Shows a two-page messaging screen, with a user list and a conversation list, on top of the
 * RongIM client. When a phone value is stored, onCreate reads the stored id and fetches the user
 * list on a background thread; otherwise it shows a placeholder layout and loads nothing. Once the
 * list is parsed, message 2 on the handler registers a user-info provider, builds the pages and
 * sets the extra input buttons. Message 1 connects with the token, and a successful connect
 * fetches the list again, which leads back to message 2. The radio tabs and the pager switch each
 * other.
 */
package com.quasalin;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.example.xx.activity.MainActivity;
import com.example.pharmacy.adapter.IMAdapter;
import com.example.xx.fragment.ConversationListStaticFragment;
import com.example.xx.fragment.FragmentUser;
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

public class IMActivity extends FragmentActivity {
	private RadioGroup tabGroup;
	private ViewPager viewPager;
	private IMAdapter adapter;

	private List<Fragment> fragments = new ArrayList<Fragment>();;
	public static ProgressBar progressBar;
	private String token;
	private String userId = "";
	private int userType = 1;
	private String drugstoreId;
	/**
	 * Stays null until loadUserList parses a response, and it is assigned before message 2 is
	 * sent; the info provider reads it.
	 */
	public static List<Map<String, String>> userList = null;
	private String urlString = "http://www.app.example/yijianbao/rongcloud.php?name=11&portraitUri=11&userId=";

	/**
	 * Created while the activity is constructed, so it runs on the main thread, where touching
	 * views is allowed. For message 1, an empty userId means no connect is tried.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				if (!userId.equals("")) {
					connectIM();
				}
			} else {
				// user list loaded: set up the IM pages
				initUserInfoProvider();
				init();
				initInputProviders();
			}
		}
	};

	/**
	 * Page order matters: index 0 is the user fragment and index 1 is the conversation list,
	 * matching the rb1 and rb2 cases in initViews. Each call appends two more fragments to the
	 * shared list.
	 */
	private void init() {
		FragmentUser fragment2 = new FragmentUser(userType);
		ConversationListStaticFragment fragment3 = new ConversationListStaticFragment();

		fragments.add(fragment2);
		fragments.add(fragment3);

		adapter = new IMAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Unchecks the first two tab buttons and then checks the one for the selected
				// page. This relies on each tab's child index equaling its page index.
				for (int i = 0; i < 2; i++) {
					((RadioButton) tabGroup.getChildAt(i)).setChecked(false);
				}
				((RadioButton) tabGroup.getChildAt(position)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	/**
	 * Only looks up the views and wires tab changes to the pager; the pager gets its adapter
	 * later, in init.
	 */
	private void initViews() {
		progressBar = ((ProgressBar) findViewById(R.id.progressBar1));
		progressBar.setIndeterminate(true);
		tabGroup = ((RadioGroup) findViewById(R.id.radioGroup));
		viewPager = ((ViewPager) findViewById(R.id.viewPager_scoket));

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.rb1:
					viewPager.setCurrentItem(0);
					break;
				case R.id.rb2:
					viewPager.setCurrentItem(1);
					break;

				default:
					break;
				}
			}
		});
	}

	public void doClick(View v) {
		switch (v.getId()) {
		case R.id.textView_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle arg0) {
		// The no-title feature has to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		// An empty stored phone value counts as not logged in, so only the placeholder layout is
		// shown.
		if (!"".equals(PrefsHelper.getGarsString(getApplicationContext(), "phone"))) {
			setContentView(R.layout.activity_im);
			initViews();
			userId = PrefsHelper.getGarsString(this, "phone");

			// The id must be read first because the user list request puts it into its URL.
			loadDrugstoreId();
			loadUserList();

		} else {
			setContentView(R.layout.fragment_null2);
		}
	}

	private void connectIM() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				RongIM.connect(token, new RongIMClient.ConnectCallback() {

					@Override
					public void onError(RongIMClient.ErrorCode arg0) {
					}

					@Override
					public void onSuccess(String arg0) {
						// Fetches the list again after connecting, so the handler rebuilds the
						// pages with the new result.
						loadDrugstoreId();
						loadUserList();

					}

					@Override
					public void onTokenIncorrect() {
					}
				});
			}
		}).start();
	}

	private void initUserInfoProvider() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				RongIM.setUserInfoProvider(new RongIM.UserInfoProvider() {

					@Override
					public UserInfo getUserInfo(String userid) {
						// Matches the asked id against each entry's "tel". If "cname" is the
						// literal text "null", the phone is used as the name; for example tel 123
						// with cname "null" gives a name of 123. The avatar is the site prefix
						// plus "img".
						for (int i = 0; i < userList.size(); i++) {
							if (userid.equals(userList.get(i).get("tel"))) {
								if (userList.get(i).get("cname").equals("null")) {
									return new UserInfo(userList.get(i).get(
											"tel"), userList.get(i).get("tel"),
											Uri.parse("http://www.app.example/yijianbao/"
													+ userList.get(i).get(
															"img")));
								} else {
									return new UserInfo(userList.get(i).get(
											"tel"), userList.get(i).get(
											"cname"), Uri
											.parse("http://www.app.example/yijianbao/"
													+ userList.get(i).get(
															"img")));
								}

							}
						}
						// unknown user: fall back to the logged-in user's own info
						return new UserInfo(MainActivity.phone, PrefsHelper
								.getGarsString(getApplicationContext(),
										"username"), Uri
								.parse(PrefsHelper.getGarsString(
										getApplicationContext(), "userimage")));
					}

				}, true);
			}
		}).start();

	}

	private void initInputProviders() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Adds image and camera buttons to the input bar of private conversations only.
				InputProvider.ExtendProvider[] extendProviders = {
						new ImageInputProvider(RongContext.getInstance()),
						new CameraInputProvider(RongContext.getInstance()) };
				RongIM.getInstance().resetInputExtensionProvider(
						Conversation.ConversationType.PRIVATE, extendProviders);
			}
		}).start();

	}

	private void loadUserList() {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpEntity entity = HttpExecutor
							.execute(
									0,
									("http://www.app.example/yijianbao/api/api-get-userlist.php?drugstoreid=")
											+ drugstoreId, null);
					// userList is assigned before message 2 is sent, so the handler and the info
					// provider see the loaded list. On any exception no message is sent, the pages
					// are never built, and the spinner is hidden with a failure toast.
					userList = ResponseParser.parseUsers(
							EntityUtils.toString(entity), MainActivity.userType);
					handler.sendEmptyMessage(2);
				} catch (Exception ex) {
					ex.printStackTrace();
					handler.post(new Runnable() {
						public void run() {
							progressBar.setVisibility(View.GONE);
							Toast.makeText(IMActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Reads synchronously from preferences, so drugstoreId is set before any request thread
	 * starts.
	 */
	private void loadDrugstoreId() {
		drugstoreId = PrefsHelper.getGarsString(getApplicationContext(), "Id");
	}

}
