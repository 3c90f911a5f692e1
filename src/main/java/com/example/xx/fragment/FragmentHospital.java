/*
 * Shows the signed-in user's profile screen: avatar, nickname and score, with a pull-to-refresh
 * and a set of rows that open other screens. Network work runs on plain background threads, and
 * results come back to the main thread through the handler's message codes 1 to 4. A successful
 * user-info load (message 1) triggers the score load, whose result arrives as message 2 or 3.
 * Login state is judged from the saved or shared phone value, and several screens are started for
 * a result so that onActivityResult can reload the profile or reset it to the signed-out look.
 */
package com.example.xx.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.activity.DdActivity;
import com.example.xx.activity.GzhuActivity;
import com.example.xx.activity.HouTaiGuanliActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.MyErWeimaActivity;
import com.example.xx.activity.MyscActivity;
import com.example.xx.activity.RegisterActivity;
import com.example.xx.activity.SettingActivity;
import com.example.xx.activity.SettingActivity2;
import com.example.xx.activity.ShouhuoAddressActivity;
import com.example.xx.activity.XieyiActivity;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.BitmapUtilsHolder;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;
import com.example.xx.view.CircleImageView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.Map;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHospital extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	private View rootView;
	/**
	 * Used only in onActivityResult, to hand unrecognised results to the matching single-sign-on
	 * handler.
	 */
	public UMSocialService shareService = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/**
	 * Written by the loadUserInfo worker thread before it sends message 1, so the handler reads it
	 * only after that write.
	 */
	private Map<String, String> userInfo = null;
	/**
	 * Created without a Looper argument, so it binds to the thread that builds the fragment and
	 * runs these updates there. Code 1 means user info loaded, 2 means score loaded, 3 means the
	 * score failed and 4 means user info failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// The admin row's click handler checks this shared value, so it only reflects this
				// user after message 1 has arrived.
				MainActivity.userType=userInfo.get("usertype");

				// The server's "no image" case is the literal text "null", and imageUrl is only
				// set when this text differs, so the same test guards both.
				if (userInfo.get("img").equals("null")) {
					userAvatar.setImageResource(R.drawable.morentouxiang);
				} else {				
					BitmapUtilsHolder.getBitmapUtils().display(userAvatar, imageUrl);		
				}
				if (nickname.equals("null")) {
					nicknameText.setText("换一个昵称吧!");
				} else if (!nickname.equals("null")) {
					nicknameText.setText(nickname);
				}
				// Chained here so the score request always starts after a successful profile load
				// and uses the phone already in MainActivity.
				loadScore();
			} else if (msg.what == 2) {
				refreshLayout.setRefreshing(false);
				scoreText.setText(score);
			} else if (msg.what == 3) {
				refreshLayout.setRefreshing(false);
			} else if (msg.what == 4 && getActivity() != null) {
				nicknameText.setText(PrefsHelper.getGarsString(getActivity(),
						"username"));
				scoreText.setText(PrefsHelper.getGarsString(getActivity(),
						"score"));

			}
		}
	};
	private SwipeRefreshLayout refreshLayout;
	private TextView nicknameText;
	private TextView scoreText,redDot;
	private RelativeLayout settingsLayout;
	private RelativeLayout registerLayout;
	private Toast toast;
	private String nickname, phone;
	private String imageUrl;
	private SharedPreferences prefs;
	private CircleImageView userAvatar;
	private String id;
	private String score;
	private RelativeLayout followLayout;
	private RelativeLayout ordersLayout,addressLayout,adminLayout,qrCodeLayout,collectionLayout;
	
	/**
	 * Needs rootView to be inflated already, and must run before setClickListeners, which uses
	 * every field set here.
	 */
	private void initViews() {
		refreshLayout = (SwipeRefreshLayout) rootView
				.findViewById(R.id.swipeLayout);
		nicknameText = (TextView) rootView.findViewById(R.id.textView1);
		scoreText = (TextView) rootView.findViewById(R.id.tv_score);

		addressLayout = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout3);
		adminLayout = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout4);
		qrCodeLayout = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout2);
		settingsLayout = (RelativeLayout) rootView.findViewById(R.id.Rshezhi);
		userAvatar = (CircleImageView) rootView
				.findViewById(R.id.cover_user_photo);
		userAvatar.setImageResource(R.drawable.morentouxiang);

		ordersLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout7);
		followLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayout80);
		collectionLayout = (RelativeLayout) rootView
				.findViewById(R.id.relativeLayout8);		
		registerLayout = (RelativeLayout) rootView.findViewById(R.id.Ruzhu);
		redDot=(TextView)rootView.findViewById(R.id.red);

	}

	private void setClickListeners() {
		registerLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(PrefsHelper.getGarsString(getActivity(), "phone").equals("")) {
					showLoginToast();
				} else				
				{
					Intent i = new Intent(getActivity(),
							XieyiActivity.class);
					startActivity(i);
				}				
			}
		});
		
		followLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(getActivity(), GzhuActivity.class);			
				startActivity(i);
				
			}
		});

		settingsLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(getActivity(), SettingActivity2.class);
				// Request code 3 is not checked in onActivityResult, which branches only on the
				// result code.
				startActivityForResult(i, 3);
			}
		});

		userAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// 用个判断获取用户是否登录，没登录的话跳注册页
				if (PrefsHelper.getGarsString(getActivity(), "phone").length() != 11) {
					if(PrefsHelper.getInt(getActivity(), "number")==0)
					{
					Intent intent = new Intent();
					intent.setClass(getActivity(), RegisterActivity.class);
					startActivityForResult(intent, 3);
					}					
					else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), RegisterActivity.class);
						intent.putExtra("classkey", "2");
						startActivityForResult(intent, 3);
					}
				} else {
					Intent i = new Intent(getActivity(), SettingActivity.class);
					startActivityForResult(i, 1);
				}
			}
		});

		nicknameText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 用个判断获取用户是否登录，没登录的话跳注册页
				if (MainActivity.phone.length() != 11) {
					if(PrefsHelper.getInt(getActivity(), "number")==0)
					{
					Intent intent = new Intent();
					intent.setClass(getActivity(), RegisterActivity.class);
					startActivity(intent);
					}
					else {
						Intent intent = new Intent();
						intent.setClass(getActivity(), RegisterActivity.class);
						intent.putExtra("classkey", "2");
						startActivity(intent);
					}
						
					
				} else {
					Intent i = new Intent(getActivity(), SettingActivity.class);
					startActivityForResult(i, 1);
				}
			}
		});
		
		addressLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(PrefsHelper.getGarsString(getActivity(), "phone").equals("")) {
					showLoginToast();
				} else				
				{
				Intent i = new Intent(getActivity(),
						ShouhuoAddressActivity.class);
				i.putExtra("panduan", false);

				startActivity(i);
				}
				
			}
		});
		
		adminLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				// 普通用户点击弹出 Toast:你没有权限管理后台！
				String agd = MainActivity.userId;
				if(PrefsHelper.getGarsString(getActivity(), "phone").equals("")) {
					showLoginToast();
				}
				else if (!MainActivity.userType.equals("1")) {
					// Reusing one Toast makes quick repeated taps replace the message instead of
					// queueing several.
					if (toast != null) {
						toast.setText("你没有权限管理后台!");
						toast.setDuration(Toast.LENGTH_SHORT);
						toast.show();
					} else {
						toast = Toast.makeText(getActivity(), "你没有权限管理后台!",
								Toast.LENGTH_SHORT);
						toast.show();
					}
				} 
				else if (MainActivity.userType.equals("1")) {
					Intent i = new Intent(getActivity(),
							HouTaiGuanliActivity.class);
					startActivityForResult(i, 1);
				}	
				else Toast.makeText(getActivity(), "你没有权限管理后台!",
						Toast.LENGTH_SHORT).show();
			}
		});
		
		ordersLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(MainActivity.phone.equals("")) {
					showLoginToast();
				} else
				{
				// Clearing pendingTab stops onCreateView from showing the dot again when the view
				// is rebuilt.
				MainActivity.pendingTab ="";
				redDot.setVisibility(View.INVISIBLE);
				Intent i = new Intent(getActivity(),
						DdActivity.class);
				startActivity(i);
				}
			}
		});
		
		collectionLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(MainActivity.phone.equals("")) {
					showLoginToast();
				} else
				{
				Intent i = new Intent(getActivity(),
						MyscActivity.class);
				startActivity(i);
				}
			}
		});

		
        qrCodeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				Intent i = new Intent(getActivity(),
						MyErWeimaActivity.class);
				startActivity(i);
				
			}
		});
	}
	
	/**
	 * Shares the toast field with the admin row, so the two messages replace each other rather
	 * than stacking.
	 */
	private void showLoginToast() {
		if (toast != null) {
			toast.setText("请先登录!");
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.show();
		} else {
			toast = Toast.makeText(getActivity(), "请先登录!",
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}
	
	private void loadScore() {
		// The score id is saved per phone, under the key "id" followed by the phone, in the "gars"
		// preferences.
		id=prefs.getString("id"+MainActivity.phone, "");
		if(id.equals("")) {
		}
		// The request runs off the main thread. Success posts 2 and any exception posts 3, so the
		// refresh spinner stops either way.
		new Thread(new Runnable() {

			private String response;

			@Override
			public void run() {
				String url = "http://scores.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score&id="
						+  id;
				try {
					response = EntityUtils.toString(HttpExecutor.execute(
							0, url, null));
					// parse sets the score field before message 2 is sent, so the handler reads
					// the new value.
					parse(response);
					handler.sendEmptyMessage(2);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				}

			}
		}).start();
	}

	@Override
	public void onRefresh() {
		// With no saved phone there is nothing to load, so the spinner is stopped at once, which
		// would otherwise keep spinning.
		if (!prefs.getString("phone", "").equals("")) {
			loadUserInfo();
			loadScore();
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_my, container, false);
		// Must run before the handler's first display call, which uses the shared bitmap helper.
		BitmapUtilsHolder.init(getActivity(), R.drawable.morentouxiang);
		// onRefresh and loadScore read prefs, so it has to be set before the refresh listener can
		// fire.
		prefs = getActivity().getSharedPreferences("gars", Context.MODE_PRIVATE);
		initViews();
		if(!MainActivity.pendingTab.equals("")){
			redDot.setVisibility(View.VISIBLE);
		}
		phone = MainActivity.phone;
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.green);

		setClickListeners();
		
		// An 11-character phone counts as signed in, so only then does the profile load start when
		// the view opens.
		if (phone.length() == 11) {
			scoreText.setVisibility(View.VISIBLE);
			loadUserInfo();
		}

		return rootView;
	}

		/**
		 * Takes only the first element of "rows". A missing key or an empty array throws, which
		 * loadScore turns into message 3.
		 */
		protected void parse(String json) throws Exception {
			JSONObject jo = new JSONObject(json);
			JSONArray ja = jo.getJSONArray("rows");
			JSONObject jb = ja.getJSONObject(0);
			score=jb.getString("score");
			PrefsHelper.saveGarsString(getActivity(), "score", score);
		}


	public void loadUserInfo() {
		// Makes the score visible again after onActivityResult hid it for the signed-out state.
		if (scoreText.getVisibility() != View.VISIBLE) {
			scoreText.setVisibility(View.VISIBLE);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The request URL is ApiUrls.urlString with the saved phone appended.
					String s = EntityUtils.toString(HttpExecutor.execute(
							0, ApiUrls.urlString
									+ PrefsHelper.getGarsString(getActivity(),
											"phone"), null));
					userInfo = JsonParser.parseUserInfo(s);
					nickname = userInfo.get("cname");
					PrefsHelper.saveGarsString(getActivity(), "username",
							nickname);
					PrefsHelper.saveGarsString(getActivity(), "usertype",
							userInfo.get("usertype"));
					if (!userInfo.get("img").equals("null")) {
						imageUrl = "http://media.example/app/"
								+ userInfo.get("img");
						PrefsHelper.saveGarsString(getActivity(), "userimage",
								imageUrl);
					}
					// Sent only after every preference write has finished. Any exception,
					// including a missing key, falls through to message 4, which shows the saved
					// values instead.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					// 当无网络时从之前保存的值中取
					handler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	/**
	 * Touches redDot directly, so it can only be called after onCreateView has run initViews.
	 */
	public void showRedDot() {
		redDot.setVisibility(View.VISIBLE);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 2 reloads the profile, and 3 resets the header to the signed-out look. Any
		// other code goes to the sign-on handler registered for that request code, if there is
		// one.
		if (resultCode == 2) {
			loadUserInfo();
		} else if (resultCode == 3) {
			scoreText.setVisibility(View.INVISIBLE);
			userAvatar.setImageResource(R.drawable.morentouxiang);
			nicknameText.setText("点击登录，体验更多");
		} else {
			UMSsoHandler ssoHandler = shareService.getConfig().getSsoHandler(
					requestCode);
			if (ssoHandler != null) {
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}
}
