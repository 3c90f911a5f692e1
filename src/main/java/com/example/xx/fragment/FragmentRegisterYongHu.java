/*
 * Runs a phone-number login screen and the chain of background steps that follow a successful
 * login. The code button checks the number, starts a 30-second cooldown and posts a signed bind
 * request; the submit button checks the code on a worker thread and saves the user's bound store
 * and account fields. After that, each worker thread reports back through a single Handler by
 * message code: 6 starts username lookup and device-token binding, 7 connects to RongIM, 2 runs
 * the once-a-day score award (messages 3, 4, 5), and 1 shows the failure toast. The steps share
 * the phone field, the "gars" preferences and static fields on MainActivity, and they end in
 * finishRegister, which routes by entryMode.
 */
package com.example.xx.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.activity.Advertisementactivity;
import com.example.xx.activity.DianhuiActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.RegisterActivity;
import com.example.xx.activity.YunhuiActivity;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;
import com.example.xx.util.PasswordEncoder;
import com.example.xx.util.ResponseParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.socialize.utils.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRegisterYongHu extends Fragment{
	/**
	 * Holds the last login URL that loginWithCode built; it is reassigned on every submit.
	 */
	private String url = null;
	private EditText phoneEdit, codeEdit;
	private Button submitButton;
	private TextView codeButton;
	/**
	 * Derived once in onCreateView from the "classkey" extra; finishRegister and initViews branch
	 * on it.
	 */
	private String entryMode;
	/**
	 * Set only from parseScoreId's return value in the message 4 branch.
	 */
	private String scoreId;
	private SharedPreferences prefs;
	private VerifyCountDown countDownTimer;
	/**
	 * The number typed at the last button tap; worker threads read it later, so it reflects
	 * whatever was typed at that tap.
	 */
	private String phone;
	private HttpUtils httpUtils;
	private View rootView;
	private Date date;
	/**
	 * Seconds-resolution timestamp and its encoded token, rebuilt on each sendBindRequest call.
	 */
	private String timestamp;
	private String token;
	/**
	 * Copied from the login response's "usertype" and read by finishRegister to choose the next
	 * screen.
	 */
	private String userType;
	/**
	 * Created with no Looper argument, so it binds to the thread that builds the fragment, and
	 * every worker thread hands its result back here by message code. Code 2 starts the daily
	 * score check, 3 adds to a fetched score, 4 resolves the score record id, 5 reloads ids after
	 * an insert, 6 follows a successful login and 7 follows the username lookup.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(RegisterActivity.appContext, "注册失败！请查看是否填写错误。", Toast.LENGTH_SHORT).show();
			}else if (msg.what ==2) {
				Log.i("TAG","jifen");
				checkDailyScore();
			}else if (msg.what == 3) {
				String result = msg.getData().getString("res1");
				Log.i("TAG","getScore");
				try {
					addScore(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (msg.what == 4) {
				String result = msg.getData().getString("res1");
				Log.i("TAG","parseScore_id");
				try {
					// parseScoreId returns the current value of this field, not the Id it finds;
					// it stores the found Id in preferences only.
					scoreId = parseScoreId(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if (msg.what == 5) {
				Log.i("TAG","baocunId");
				loadScoreAndSave();
			}else if (msg.what == 6) {
				Log.i("TAG","setToken");
				// Both calls start their own threads, so the RongIM chain (fetchUsername then 7)
				// and the score chain (bindDevice then 2) run in parallel and can finish in either
				// order.
				fetchUsername();
				bindDevice();
			}else if (msg.what == 7) {
				connectRongIM();
				
			}
		}
	};
	
	private void sendBindRequest(String phone){
		date = new Date();
		// A 13-digit millisecond count keeps its first 10 digits, which equal whole seconds; this
		// holds while the count has 13 digits.
		timestamp = (date.getTime()+"").substring(0, 10);
		// The server can only check the token if it joins phone, timestamp and salt in the same
		// order; if encode throws, token keeps its previous value, which is null on the first
		// call.
		String pt = phone+timestamp+"YOUR_TOKEN_SALT";
        try {
			token = PasswordEncoder.encode(pt);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("tel",phone);
		params.addBodyParameter("time", timestamp);
		params.addBodyParameter("token", token);
		// Both callbacks only log or ignore the reply, so the later login flow does not depend on
		// this request succeeding.
		httpUtils.send(HttpRequest.HttpMethod.POST, "http://app.example/api/bind.php",params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> res) {

				Log.i("TAG","..."+res.result);
				
			}
			
		});
		
	}
    
    /**
     * matches() needs the whole string to fit: 11 characters, a 1, then 3, 5, 7 or 8, then nine
     * digits. "13812345678" passes, "12812345678" and a 10-digit number fail, and null or ""
     * return false before the regex runs.
     */
    public static boolean isValidPhone(String phone) {
		String phonePattern = "[1][3578]\\d{9}";
		if (TextUtils.isEmpty(phone)) {
			return false;
		} else
			return phone.matches(phonePattern);
	}


	/**
	 * Runs the network calls on a new thread, since the blocking HttpClient calls cannot run on
	 * the UI thread; every outcome is reported to the handler as message 6 or 1.
	 */
	private void loginWithCode(String phone, String code, String url1) {
		new Thread(new Runnable() {

			private HashMap<String, String> resultsMap;
			private HashMap<String, String> drugstoreMap;

			// On any exception it returns the empty map it started with, so the later get calls
			// return null for every key.
			private HashMap<String, String> fetchDrugstore(final String id) {
				HashMap<String, String> drugstoreInfoMap = new HashMap<>();
				try {
					String resJson2;
					HttpGet get = new HttpGet(ApiUrls.drugstoreInfoUrl + id);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(get);
					resJson2 = EntityUtils.toString(response.getEntity());
					drugstoreInfoMap = ResponseParser.parseDrugstoreInfo(resJson2);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return drugstoreInfoMap;
			}

			// Writes the store id to preferences and the id and type to MainActivity's static
			// fields, which other screens read directly.
			private void saveUserInfo(String userId, String type) {
				PrefsHelper.saveGarsString(getActivity(), "Id", userId);
				MainActivity.userId = userId;
				MainActivity.type = type;
			}
			

			@Override
			public void run() {
				try {
					String resJson;
					// url1 ends in "?tel=", so this gives "...?tel=<phone>&authcode=<code>" with
					// neither value URL-encoded.
					url = url1 + phone
							+ "&authcode=" + code;
					HttpGet get = new HttpGet(url);
					HttpClient client = new DefaultHttpClient();
					HttpResponse response = client.execute(get);
					resJson = EntityUtils.toString(response.getEntity());
					Log.i("TAG", "resJson=" + resJson);
					resultsMap = ResponseParser.parseLoginResult(resJson);
					// If the parsed map has no "message" key, equals throws, and the catch below
					// reports failure as message 1.
					if (resultsMap.get("message").equals("OK")) {
						HttpGet get2 = new HttpGet(ApiUrls.qrcodeRegisterUrl + phone);
						HttpClient client2 = new DefaultHttpClient();
						HttpResponse response2 = client2.execute(get2);
						// An empty string here means the phone has no bound drugstore, which
						// chooses the branch below.
						String piddiantuid = ResponseParser
								.parseFirstDrugstoreId(EntityUtils.toString(response2.getEntity()));
						// no bound drugstore: fall back to the default store
						if (piddiantuid.equals("")) {
							saveUserInfo("465", "6");
						} else {
							drugstoreMap = fetchDrugstore(piddiantuid);
							saveUserInfo(drugstoreMap.get("drugstoreid"), drugstoreMap.get("type"));
						}
						// The BD keys are written in both branches, so the blank values replace
						// any binding left by an earlier login.
						SharedPreferences.Editor editor = prefs.edit();
						editor.putBoolean("isAccessed", true);
						editor.putString("phone", FragmentRegisterYongHu.this.phone);
						editor.putString("yzm", code);
						editor.putString("lastid", "0");
						editor.putString("uid", resultsMap.get("Uid"));
						editor.putString("usertype", resultsMap.get("usertype"));
						if (!piddiantuid.equals("")) {
							editor.putString("BDstorename", drugstoreMap.get("storename"));
							editor.putString("BDId", drugstoreMap.get("drugstoreid"));
							editor.putString("BDtype", drugstoreMap.get("type"));
						} else {
							editor.putString("BDstorename", "");
							editor.putString("BDId", "");
							editor.putString("BDtype", "");
						}
						// commit writes synchronously, so the values are stored before message 6
						// starts the threads that follow.
						editor.commit();
						MainActivity.updateState = "0";
						MainActivity.phone = FragmentRegisterYongHu.this.phone;
						MainActivity.userType = resultsMap.get("usertype");
						userType = resultsMap.get("usertype");
						handler.sendEmptyMessage(6);
					} else {
						handler.sendEmptyMessage(1);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Network, parse and null-key failures all end here, so the user sees the same
					// failure toast for each.
					handler.sendEmptyMessage(1);
				}
			}



		}).start();
	}
	
	 /**
	  * Binds the views and their click handlers; it needs rootView inflated and entryMode set, so
	  * onCreateView calls it last.
	  */
	 private void initViews() {
	    	phoneEdit = (EditText) rootView.findViewById(R.id.et1);
			codeEdit = (EditText) rootView.findViewById(R.id.et2);
			TextView textView1 = (TextView) rootView.findViewById(R.id.tv_guangguang);
		// Only the guide entry mode sets this label's text; in the other modes it keeps its layout
		// text.
		if (entryMode.equals("随便逛逛>")) {
			textView1.setText("随便逛逛>");
		}
		textView1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the label skips login: it opens the advertisement screen and closes
					// this activity.
					Intent intent = new Intent(getActivity(), Advertisementactivity.class);
					startActivity(intent);
					getActivity().finish();
				}
		});
			phoneEdit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					phoneEdit.setHint(null);
				}
			});
			phoneEdit.setFocusable(true);
			phoneEdit.setFocusableInTouchMode(true);
			phoneEdit.requestFocus();
			 // The keyboard request is delayed 500 ms on a Timer thread so it runs after the view
			 // is on screen, not while the fragment is still building it.
			 Timer timer = new Timer();
		        timer.schedule(new TimerTask()
		        {
		            public void run()
		            {
		            	InputMethodManager inputManager = (InputMethodManager) phoneEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
				        inputManager.showSoftInput(phoneEdit, 0);  
		            }
		        }, 500);
			submitButton = (Button) rootView.findViewById(R.id.button1);
			submitButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The field is set here because later steps read this.phone instead of the
					// method argument.
					phone = phoneEdit.getText().toString();
					String verifyCode = codeEdit.getText().toString();
					loginWithCode(phoneEdit.getText()
							.toString(), verifyCode, "http://app.example/api/authcode.php?tel=");
				}
			});
			codeButton = (TextView) rootView.findViewById(R.id.textView_yz);
			codeButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					phone = phoneEdit.getText().toString();
					// An invalid number neither starts the countdown nor sends the bind request.
					if (isValidPhone(phone)) {
						// The countdown disables the code button on its first tick, which limits
						// how often the user can request a code.
						countDownTimer.start();
			      		sendBindRequest(phone);
					} else {
						// toast is always null here, so the else branch always runs and makes a
						// new toast.
						Toast toast = null;
						if (toast != null) {
							toast.setText("手机格式不正确！");
							toast.setDuration(Toast.LENGTH_SHORT);
							toast.show();
						} else {
							Toast.makeText(getActivity(), "手机格式不正确！", Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
	}
	    /**
	     * Gets a RongIM token for this user from the server, saves it as "rongToken", installs a
	     * notification listener and connects, all on one worker thread.
	     */
	    private void connectRongIM() {
			new Thread(new Runnable() {
				private String token;
				@Override
				public void run() {
					try {
						// The stored username is sent as both name and portraitUri, and the phone
						// is the RongIM userId; a reply without "token" throws, and the catch
						// skips the connection.
						String  result = EntityUtils.toString(HttpExecutor.execute(
								0, "http://app.example/rongcloud.php?name="+PrefsHelper.getGarsString(getActivity(), "username")+"&portraitUri="+PrefsHelper.getGarsString(getActivity(), "username")+"&userId="+phone, null));
						JSONObject jsonObject = new JSONObject(result);
						token = jsonObject.getString("token");
						PrefsHelper.saveGarsString(getActivity(), "rongToken", token);
						RongIM
						.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener() {
							private Notification notification;
							private NotificationManager notificationManager;
		
							@Override
							public boolean onReceived(
									io.rong.imlib.model.Message message,
									int left) {
								// Only text messages give notification text; other content types
								// show an empty body.
								String contentText = message.getContent() instanceof TextMessage
										? ((TextMessage) message.getContent()).getContent()
										: "";
								Intent intent1 = new Intent(MainActivity.instance,
										MainActivity.instance.getClass());
								PendingIntent pIntent1 = PendingIntent.getActivity(
										MainActivity.instance, 0, intent1,
										PendingIntent.FLAG_UPDATE_CURRENT);
								notification = new Notification.Builder(
										MainActivity.instance).setAutoCancel(true)
										.setWhen(System.currentTimeMillis())
										.setSmallIcon(R.drawable.tubiao)
										.setTicker("医健管家提示消息")
										.setContentTitle("医健管家的消息")
										.setContentText(contentText)
										.setDefaults(Notification.DEFAULT_SOUND)
										.setContentIntent(pIntent1).build();
								notificationManager = (NotificationManager) MainActivity.instance
										.getSystemService(Context.NOTIFICATION_SERVICE);
								// A fixed id of 1 means each new message replaces the previous
								// notification instead of adding another.
								notificationManager.notify(1, notification);
								return true;
							}
						});
		
				// All three callbacks are empty, so the outcome of the connection is not reported
				// anywhere.
				RongIM.connect(token, new RongIMClient.ConnectCallback() {
							@Override
							public void onSuccess(String arg0) {
							}
		
							@Override
							public void onTokenIncorrect() {
		
							}
		
							@Override
							public void onError(RongIMClient.ErrorCode arg0) {
		
							}
						});
					} catch (Exception e1) {
						e1.printStackTrace();
					}
		
					
				}
			}).start();
		}

		/**
		 * Registers the stored device token with the server for this phone; an error value of "0"
		 * means success and leads to message 2, and anything else or any exception leads to
		 * message 1.
		 */
		private void bindDevice() {
	new Thread(new Runnable() {

		@Override
		public void run() {
			try {
				String deviceToken = PrefsHelper.getGarsString(getActivity(), "device_token");
				String resJson = EntityUtils.toString(HttpExecutor.execute(
						0, ApiUrls.setUserTokenUrl(phone, deviceToken), null));
				String error = ResponseParser.parseErrorMessage(resJson);
				if (error.equals("0")) {
					PrefsHelper.saveGarsString(getActivity(),"telphone", phone);
					handler.sendEmptyMessage(2);
				} else {
					handler.sendEmptyMessage(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}

	}).start();
}

		/**
		 * Final step of the chain, reached from addScore or directly from checkDailyScore when
		 * today's score was already awarded. Each entry mode closes the activity differently.
		 */
		private void finishRegister() {
			Log.i("TAG", "..OVER");
			// In member mode the activity is finished and then, by user type "0" or "1", a member
			// screen is started; any other user type just returns result 4.
			if(entryMode.equals("huiyuan")){
				getActivity().setResult(4);
				getActivity().finish();
			if(userType.equals("0")){
				Intent intent = new Intent(getActivity(),YunhuiActivity.class);
				getActivity().startActivity(intent);
			}else if (userType.equals("1")) {
				Intent intent = new Intent(getActivity(),DianhuiActivity.class);
				getActivity().startActivity(intent);
			}
			}else if(entryMode.equals("随便逛逛>")){
				Log.i("TAG", "..OVER随便逛逛");
				 
				Intent intent = new Intent(getActivity(),MainActivity.class);
				startActivity(intent);
				getActivity().finish();
			}else {
				// Covers the "caractivity", "intentMain" and "outeractivity" modes, which only
				// return result 2 to the caller.
				getActivity().setResult(2);
				getActivity().finish();
			}
		}
		/**
		 * Finds the score rows whose phoneNum matches the typed phone and stores each one's Id
		 * under "id"+phone, so with duplicates the last matching row wins; no match leaves the key
		 * unchanged.
		 */
		protected void saveIds(String idResult) throws Exception {
			JSONObject jsonObject = new JSONObject(idResult);
			JSONArray array = jsonObject.getJSONArray("rows");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				if (object.getString("phoneNum").equals(phoneEdit.getText().toString())) {
					String idString = object.getString("Id");
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("id" + phoneEdit.getText().toString(), idString);
					editor.commit();
				}
			}

		}

		/**
		 * Reads the score of the first row as an integer and posts it plus 5 to the update
		 * endpoint for the stored id, then finishes the screen. For example "12" is posted as
		 * "17"; a value that is not an integer throws inside the thread and finishRegister is not
		 * reached.
		 */
		protected void addScore(final String scoreResult) throws Exception {
			JSONObject jbojbObject = new JSONObject(scoreResult);

			final JSONArray array = jbojbObject.getJSONArray("rows");

			// An empty "rows" array throws here, before the thread starts, and the handler's catch
			// prints it.
			final String i = array.getJSONObject(0).getString("score");
			new Thread(new Runnable() {

				@Override
				public void run() {

					String url = "http://score.example:8080/cgi/owifi-update.php?token=YOUR_API_TOKEN&key=app-score&id="
							+ prefs.getString("id" + phoneEdit.getText().toString(), "");
					try {
						BasicNameValuePair nameValuePair = new BasicNameValuePair("score", (Integer.parseInt(i) + 5) + "");
						List<NameValuePair> pairs = new ArrayList<>();
						pairs.add(nameValuePair);
						HttpExecutor.execute(1, url, pairs);
						finishRegister();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		/**
		 * Looks up the typed phone in the full score table. A match saves the Id and fetches that
		 * record (message 3). If no row matches, a new record with score 5 is inserted (message
		 * 5). The returned value is the existing scoreId field.
		 */
		public String parseScoreId(String idResult) throws Exception {
			JSONObject jsonObject = new JSONObject(idResult);
			JSONArray array = jsonObject.getJSONArray("rows");
			for (int i = 0; i < array.length(); i++) {

				JSONObject object = array.getJSONObject(i);
				if (object.getString("phoneNum").equals(phoneEdit.getText().toString())) {
					String idString = object.getString("Id");
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("id" + phoneEdit.getText().toString(), idString);
					editor.commit();
					new Thread(new Runnable() {
						private String response;

						@Override
						public void run() {
							String url = "http://score.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score&id="+  prefs.getString("id" + phoneEdit.getText().toString(), "");
							try {
								response = EntityUtils.toString(HttpExecutor
										.execute(0, url, null));
								Message msg = new Message();
								msg.what = 3;
								Bundle data = new Bundle();
								data.putString("res1", response);
								msg.setData(data);
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();

					// Stops after the first match so that no insert is started for the rows after
					// it.
					break;
				} else {
					// phone not found in any row: create a new score record
					if (i == array.length() - 1) {
						// Only the last row's mismatch starts the insert, so a table with no match
						// inserts once, not once per row.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String phone = phoneEdit.getText().toString();
									BasicNameValuePair nameValuePair = new BasicNameValuePair("phoneNum", phone);
									BasicNameValuePair valuePair = new BasicNameValuePair("score", "5");
									List<NameValuePair> pairs = new ArrayList<>();
									pairs.add(nameValuePair);
									pairs.add(valuePair);
									HttpExecutor.execute(
											1, "http://score.example:8080/cgi/owifi-insert.php?token=YOUR_API_TOKEN&key=app-score", pairs);
									handler.sendEmptyMessage(5);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).start();
					}
				}
			}
			// An empty table never enters the loop, so the insert runs here instead; unlike the
			// insert above it sends no message, so the chain ends without finishRegister.
			if (array.length() == 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String phone = phoneEdit.getText().toString();
							BasicNameValuePair nameValuePair = new BasicNameValuePair("phoneNum", phone);
							BasicNameValuePair valuePair = new BasicNameValuePair("score", "5");
							List<NameValuePair> pairs = new ArrayList<>();
							pairs.add(nameValuePair);
							pairs.add(valuePair);
							HttpExecutor.execute(
									1, "http://score.example:8080/cgi/owifi-insert.php?token=YOUR_API_TOKEN&key=app-score", pairs);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
			}
			return scoreId;
		}

		/**
		 * Awards the daily login bonus at most once per calendar day per phone, using a stored
		 * date string under "dltime"+phone. With no stored date it fetches the whole table to
		 * resolve the id (message 4). With an older date it fetches the known record (message 3).
		 * With today's date it finishes at once.
		 */
		protected void checkDailyScore() {
			String time = prefs.getString("dltime" + phoneEdit.getText().toString(), "");
			if (time.equals("")) {
				Time time2 = new Time();
				time2.setToNow();
				int month = time2.month + 1;
				// Time.month counts from 0, so the month field 0 is shown as 1; the string is only
				// compared for equality with a string built the same way.
				String todayString = time2.year + "年" + month + "月" + time2.monthDay + "日";
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("dltime" + phoneEdit.getText().toString(), todayString);
				editor.commit();
				new Thread(new Runnable() {
					private String response;

					@Override
					public void run() {
						// No id parameter: this fetch returns all rows, which parseScoreId
						// searches by phone.
						String url = "http://score.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score";
						try {
							response = EntityUtils.toString(HttpExecutor
									.execute(0, url, null));
							Message msg = new Message();
							msg.what = 4;
							Bundle data = new Bundle();
							data.putString("res1", response);
							msg.setData(data);
							handler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				Time time3 = new Time();
				time3.setToNow();
				int month = time3.month + 1;
				String todayString = time3.year + "年" + month + "月" + time3.monthDay + "日";
				// The date is saved before the network call, so a failed fetch still counts the
				// day as used.
				if (!time.equals(todayString)) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("dltime" + phoneEdit.getText().toString(), todayString);
					editor.commit();
					new Thread(new Runnable() {
						private String response;

						@Override
						public void run() {
							String url = "http://score.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score&id="
									+ prefs.getString("id" + phoneEdit.getText().toString(), "");
							try {
								response = EntityUtils.toString(HttpExecutor
										.execute(0, url, null));
								Message msg = new Message();
								msg.what = 3;
								Bundle data = new Bundle();
								data.putString("res1", response);
								msg.setData(data);
								handler.sendMessage(msg);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}).start();
				} else {
					finishRegister();
				}
			}
		}

		/**
		 * Reads the user record for the stored "phone" value, saves its "cname" as "username",
		 * then sends message 7 so connectRongIM can use that name; a failure sends nothing, so the
		 * RongIM connection is not made.
		 */
		protected void fetchUsername() {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String resJson = EntityUtils.toString(HttpExecutor.execute(0, ApiUrls.urlString + PrefsHelper.getGarsString(getActivity(), "phone"), null));
						java.util.Map<String, String> resMap = JsonParser.parseUserInfo(resJson);
						String name = resMap.get("cname");
						PrefsHelper.saveGarsString(getActivity(), "username", name);
						handler.sendEmptyMessage(7);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		/**
		 * Runs after a new score record is inserted: reloads all rows to learn the new record's
		 * Id, then fetches that record through fetchScore, which leads to message 3.
		 */
		protected void loadScoreAndSave() {
			new Thread(new Runnable() {
				private String response;

				@Override
				public void run() {
					try {
						response = EntityUtils.toString(HttpExecutor
								.execute(0, "http://score.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score", null));
						// saveIds must finish before fetchScore, because fetchScore reads the
						// "id"+phone key that saveIds writes.
						saveIds(response);
						fetchScore();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}

		/**
		 * Fetches the stored record for this phone on a new thread and posts it as message 3; it
		 * returns scoreId at once, before the fetch completes.
		 */
		public String fetchScore() throws Exception {
			new Thread(new Runnable() {
				private String response;

				@Override
				public void run() {
					String url = "http://score.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score&id="
							+ prefs.getString("id" + phoneEdit.getText().toString(), "");
					try {
						response = EntityUtils.toString(HttpExecutor
								.execute(0, url, null));
						Message msg = new Message();
						msg.what = 3;
						Bundle data = new Bundle();
						data.putString("res1", response);
						msg.setData(data);
						handler.sendMessage(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
			
			return scoreId;
		}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	// prefs, the countdown and httpUtils are created before initViews, because its click
    	// handlers use them.
    	rootView = inflater.inflate(R.layout.fragment_register_yonghu, container, false);
		prefs = getActivity().getSharedPreferences("gars", Context.MODE_PRIVATE);
		// 30 seconds in 1-second ticks; onTick shows the whole seconds left.
		countDownTimer = new VerifyCountDown(30000, 1000);
		httpUtils = new HttpUtils();
		Intent intent = getActivity().getIntent();
		try {
	    	// A missing extra gives null, and equals then throws, so the catch below also picks
	    	// "outeractivity".
	    	String classKey = intent.getStringExtra("classkey");
	    	if (classKey.equals("1")) {
				entryMode = "caractivity";
			}else if (classKey.equals("2")) {
				entryMode = "intentMain";
			}else if (classKey.equals("vip")) {
				entryMode = "huiyuan";
			}else if (classKey.equals("guide")) {
				
				entryMode = "随便逛逛>";
			}else {
				entryMode = "outeractivity";
			}
		} catch (Exception e) {
			entryMode = "outeractivity";
		}
        initViews();
        return rootView;
    }
    
  /**
   * Drives the code button's cooldown. Each tick turns it grey-styled, unclickable and showing the
   * seconds left, and the finish restores it.
   */
  class VerifyCountDown extends CountDownTimer {

		public VerifyCountDown(long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Restores the label, click handling and background that onTick changed.
			codeButton.setText("重新获取验证码");
			codeButton.setClickable(true);
			codeButton.setBackgroundResource(R.drawable.shap2);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			codeButton.setBackgroundResource(R.drawable.shap1);
			codeButton.setClickable(false);
			// Integer division truncates: 29,400 ms left shows as 29.
			codeButton.setText(millisUntilFinished / 1000 + "秒后重新发送");
		}
	}
}
