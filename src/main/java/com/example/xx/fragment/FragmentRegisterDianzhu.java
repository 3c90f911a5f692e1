/*
 * Runs a phone-and-password login for a store account, then chains several background network
 * steps before the screen closes. Each step runs on its own thread and posts a numeric code to the
 * handler, which starts the next step on the handler's thread. Code 6 follows a successful login
 * and starts the username lookup and device binding. Code 7 starts the chat connection, code 2
 * starts the daily score check, codes 3, 4 and 5 feed score-table responses back in, and code 1
 * shows the login error. Points are awarded at most once per calendar day per phone number, using
 * a date string and a row id kept in the "gars" preferences under keys suffixed with the typed
 * phone number.
 */
package com.example.xx.fragment;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.example.xx.activity.YunhuiActivity;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;
import com.example.xx.util.PasswordEncoder;
import com.example.xx.util.ResponseParser;
import com.umeng.socialize.utils.Log;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.message.TextMessage;

import java.util.ArrayList;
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

public class FragmentRegisterDianzhu extends Fragment{
	private View view;
	private Button bt_mima;
	private EditText et_phone;
	private EditText et_password;
	/**
	 * Opened on the "gars" preferences in onCreateView; holds login fields plus the per-phone
	 * "dltime" and "id" keys used by the score steps.
	 */
	private SharedPreferences config;
	/**
	 * Set only after a successful login; routeAfterLogin compares it with "0" and "1" to pick the
	 * member screen.
	 */
	private String userType;
	/**
	 * Assigned from compare's return value, which is this same field, so the assignment leaves its
	 * value unchanged.
	 */
	private String result;
	/**
	 * Chosen in onCreateView from the intent's "classkey" extra; initViews and routeAfterLogin
	 * branch on it.
	 */
	private String entryMode;
	/**
	 * Bound to the looper of the thread that constructs the fragment; the worker threads below
	 * never touch each other directly and only post codes here.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				Toast.makeText(getActivity(), "账号密码错误！请重新输入。", Toast.LENGTH_SHORT).show();
			} else if(msg.what == 2){
				jifen();
			} else if(msg.what == 3){
				// The response body travels in the message bundle under "res1", as put there by
				// the worker that fetched it.
				String returnJosn = msg.getData().getString("res1");;
				try {
					updateIntegral(returnJosn);
				} catch (Exception e3) {
					e3.printStackTrace();
				}

			}else if(msg.what == 4){
				String returnJosn = msg.getData().getString("res1");;
				try {
					// Codes 4 and 5 come only from jifen and compare, for the first login seen for
					// this phone on this device.
					result = compare(returnJosn);
				} catch (Exception e3) {
					e3.printStackTrace();
				}
			}else if(msg.what == 5){
				loadJifenBiao();
			}else if(msg.what == 6){
				// Both start worker threads that run at the same time with no ordering between
				// them: fetchUsername leads to code 7, bindDevice to code 2 or 1.
				fetchUsername();
				bindDevice();
			}else if(msg.what == 7){
				rong();
			}
		};
	};
	/**
	 * Runs entirely on a new thread: POSTs the credentials, fetches the linked drugstore record,
	 * and on an "OK" message stores the session and posts code 6; otherwise it posts code 1.
	 */
	private void login(final String phone,final String password,final String url)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NameValuePair param1 = new BasicNameValuePair("tel", phone);
					// The password goes out as PasswordEncoder's output, while the plain text is
					// what gets stored under "yzm" further down.
					String md5Pw = PasswordEncoder.encode(password);
					NameValuePair param2 = new BasicNameValuePair("password", md5Pw);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(param1);
					params.add(param2);
					
					// 1 = POST
					String resJson = EntityUtils.toString(HttpExecutor.execute(1, url, params));
					Log.i("TAG", "RESJSON="+resJson);
					HashMap<String,String> hm = ResponseParser.parseLoginResult(resJson);
					// The drugstore id is saved before the message check, so it is written whether
					// or not the login succeeds.
					PrefsHelper.saveGarsString(getActivity(), "Id", hm.get("drugstoreid"));
					
					//根据ID获取药店信息
					String urlStr = "http://www.appserver.example/mobile/api/api-get-durgstoreinfo-by-drugstoreid.php?drugstoreid="+hm.get("drugstoreid");
					HttpGet localHttpGet = new HttpGet(urlStr);
					HttpClient localHttpClient = new DefaultHttpClient();
					HttpResponse localHttpResponse =localHttpClient.execute(localHttpGet);
					String drugstoreJosn = EntityUtils.toString(localHttpResponse.getEntity());
					HashMap<String,String> drugstore = ResponseParser.parseDrugstoreInfo(drugstoreJosn);
					
					// A response without a "message" key makes get return null and equals throw,
					// which the catch turns into code 1.
					if(hm.get("message").equals("OK"))
					{
						Editor cfgEditor = config.edit();
						cfgEditor.putBoolean("isAccessed", true);
						cfgEditor.putString("phone", phone);
						cfgEditor.putString("yzm", password);
						// lastid is reset to "0" on every successful login.
						cfgEditor.putString("lastid", "0");
						cfgEditor.putString("uid",  hm.get("Uid"));
						cfgEditor.putString("BDstorename", drugstore.get("storename"));
						cfgEditor.putString("BDId", drugstore.get("drugstoreid"));
						cfgEditor.putString("BDtype", drugstore.get("type"));
						cfgEditor.putString("usertype", hm.get("usertype"));
						cfgEditor.commit();
						
						//保存更新状态值	
						MainActivity.updateState = "0";
						
						//保存登录状态
						MainActivity.phone = phone;
						// Login state also goes into static MainActivity fields; the local
						// userType copy is what routeAfterLogin reads.
						MainActivity.userType = hm.get("usertype");
						MainActivity.type =drugstore.get("type");
						MainActivity.userId=hm.get("drugstoreid");
						userType = hm.get("usertype");
						
						// Code 6 must come after the commit above, since later steps read the
						// stored values.
						handler.sendEmptyMessage(6);
						
					}
					else
					{
						handler.sendEmptyMessage(1);
					}
					
				} catch (Exception e) {
					
					e.printStackTrace();
					// Any exception, from network failure to unparseable JSON, is reported with
					// the same toast as wrong credentials.
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Needs view and entryMode already set, so onCreateView calls it after both.
	 */
	private void initViews() {
		et_phone = (EditText)view.findViewById(R.id.dianzhu_et1);
		et_password = (EditText)view.findViewById(R.id.dianzhu_et2);
		TextView tv_guangguang = (TextView)view.findViewById(R.id.tv_guangguang);
		// Only in guide mode is the label set to this text; in the other modes it keeps the text
		// from the layout.
		if (entryMode.equals("随便逛逛>")) {
			tv_guangguang.setText("随便逛逛>");
		}
		// Leaves login entirely: opens Advertisementactivity and closes the host activity.
		tv_guangguang.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),Advertisementactivity.class);
				startActivity(intent);
				getActivity().finish();
				
			}
		});
		et_phone.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the hint on tap makes the field show no placeholder from then on.
				et_phone.setHint(null);
				
			}
		});
		et_phone.setFocusable(true);
		et_phone.setFocusableInTouchMode(true);
		et_phone.requestFocus();
		
		// The keyboard is requested 500 ms later from the Timer's thread, after requestFocus above
		// has given the field focus.
		Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager =
                    (InputMethodManager)et_phone.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(et_phone, 0);
            }
        },500);
		
		bt_mima = (Button)view.findViewById(R.id.dianzhu_button1);
		bt_mima.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phoneNum = et_phone.getText().toString();
				String password = et_password.getText().toString();
				// The typed values are sent as they are, with no check for empty fields.
				login(phoneNum,password, "https://appserver.example/mobile/api/password.php");
			}
		});
		
	}
	/**
	 * Fetches a chat token for the typed phone number, stores it as "rongToken", installs a
	 * listener that turns each incoming message into a notification, then connects.
	 */
	private void rong()
	{
		new Thread(new Runnable() {
	        private String token;
			@Override
	        public void run() {
	            try {
	        		// The saved username is passed as both name and portraitUri and the typed
	        		// phone as userId, concatenated without URL encoding.
	        		String newtoken = "http://www.appserver.example/mobile/rongcloud.php?name="+PrefsHelper.getGarsString(getActivity(), "username")+"&portraitUri="+PrefsHelper.getGarsString(getActivity(), "username")+"&userId="+et_phone.getText().toString();
	            	// 0 = GET
	            	String returnJson =EntityUtils.toString(HttpExecutor.execute(0,newtoken, null));
	            	
					JSONObject faster = new JSONObject(returnJson);
					
					token =faster.getString("token");  
					PrefsHelper.saveGarsString(getActivity(), "rongToken",token);
					System.out.println("userId:"+et_phone.getText().toString());
					// The listener is installed before connect is called.
					RongIM.setOnReceiveMessageListener(new RongIMClient.OnReceiveMessageListener(){
						private NotificationManager mNotificationManager;
						private Notification notification;
						@Override
						public boolean onReceived(io.rong.imlib.model.Message message, int i) {
							// Non-text messages give a notification with an empty body.
							String content = message.getContent() instanceof TextMessage
									? ((TextMessage) message.getContent()).getContent() : "";
							// Relies on MainActivity.instance being set; tapping the notification
							// opens that activity's class.
							Intent intent = new Intent(MainActivity.instance,MainActivity.instance.getClass());
							PendingIntent pd =PendingIntent.getActivity(MainActivity.instance, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
							
								notification = new Notification.Builder(MainActivity.instance)
								.setAutoCancel(true)
								.setWhen(System.currentTimeMillis())
								.setSmallIcon(R.drawable.tubiao)
								.setTicker("医健管家提示消息")
								.setContentTitle("医健管家的消息")
								.setContentText(content)
								.setDefaults(Notification.DEFAULT_SOUND)	
								.setContentIntent(pd)
								.build();
								
			                 mNotificationManager = (NotificationManager)MainActivity.instance.getSystemService(MainActivity.instance.NOTIFICATION_SERVICE);
			                 // The fixed id 1 makes each new message replace the previous
			                 // notification instead of adding another.
			                 mNotificationManager.notify(1, notification);
							
							return true;
						}
					});
					// All three callbacks are empty, so the connection result is not reported
					// anywhere.
					RongIM.connect(token, new RongIMClient.ConnectCallback(){

						/**
						 * Token 错误
						 */
						@Override
						public void onTokenIncorrect() {

						}
						
						/**
						 * 连接融云成功
						 */
						@Override
						public void onSuccess(String arg0) {

						}
						
						/**
						 * 连接融云失败
						 */
						@Override
						public void onError(RongIMClient.ErrorCode arg0) {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
	        }
	    }).start();

	}
	protected void fetchUsername()
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The request URL is ApiUrls.urlString followed directly by the stored "phone"
					// value.
					String returnJson = EntityUtils.toString(HttpExecutor.execute(0, ApiUrls.urlString+PrefsHelper.getGarsString(getActivity(), "phone"), null));
					String xinxi = JsonParser.parseUserInfo(returnJson).get("cname");
					PrefsHelper.saveGarsString(getActivity(), "username", xinxi);
					// Code 7 is sent only after the username is saved, so rong reads the new
					// value; the catch below is empty, so on any failure nothing is posted and
					// rong never runs.
					handler.sendEmptyMessage(7);
				} catch (Exception e) {
					
				}
				}
				}).start();
	}
	private void bindDevice()
	{
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// This first lookup's result is discarded; the next line reads the same key
					// again for the URL.
					PrefsHelper.getGarsString(getActivity(), "device_token");
					String url = ApiUrls.setUserTokenUrl(et_phone.getText().toString(), PrefsHelper.getGarsString(getActivity(), "device_token"));
					String returnJson =EntityUtils.toString(HttpExecutor.execute(0,url, null)) ;
					String resultCode = ResponseParser.parseErrorMessage(returnJson);
					// Only result code "0" counts as success; it records the phone under
					// "telphone" and starts the daily score check through code 2.
					if (resultCode.equals("0")) {
							PrefsHelper.saveGarsString(getActivity(), "telphone", et_phone.getText().toString());
							handler.sendEmptyMessage(2);
					}else {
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
	 * Ends the login flow; it is reached from worker threads (updateIntegral, loadJifenBiao) as
	 * well as from jifen on the handler's thread.
	 */
	private void routeAfterLogin()
	{
		//如果是会员登陆退出该页面，切换到会员页面
		
		if (entryMode.equals("huiyuan")){
			getActivity().setResult(4);
			getActivity().finish();
			// A userType other than "0" or "1" finishes the activity without opening anything.
			if (userType.equals("0")){
				Intent intent = new Intent(getActivity(), YunhuiActivity.class);
				getActivity().startActivity(intent);
			}else if (userType.equals("1")){
				Intent intent = new Intent(getActivity(), DianhuiActivity.class);
				getActivity().startActivity(intent);
			}
		}
		else if(entryMode.equals("随便逛逛>")){
			Log.i("TAG", "..OVER随便逛逛");
			Intent intent = new Intent(getActivity(),MainActivity.class);
			getActivity().startActivity(intent);
			getActivity().finish();
		}else
		{
			// Every other entry mode returns result 2 to the caller and finishes.
			getActivity().setResult(2);
			getActivity().finish();
		}
	}
	/**
	 * Stores the Id of each row whose phoneNum matches the typed phone without stopping early, so
	 * with duplicate rows the last match's Id is the one kept.
	 */
	protected void saveIdsFromResponse(String response) throws Exception {
		
		JSONObject phoneRecord = new JSONObject(response);
		JSONArray phoneRows = phoneRecord.getJSONArray("rows");
		for(int i=0;i<phoneRows.length();i++){
			
    		JSONObject data = phoneRows.getJSONObject(i);
    		if(data.getString("phoneNum").equals(et_phone.getText().toString())){
    			
    			String id = data.getString("Id");
    			Editor editor = config.edit();
    			editor.putString("id"+et_phone.getText().toString(), id);
    			editor.commit();
    		}
    	}
	}
	/**
	 * Reads only the first row's score; an empty "rows" array makes getJSONObject(0) throw before
	 * any thread starts.
	 */
	protected void updateIntegral(String returnJosn) throws Exception {
		
		JSONObject scoreRecord = new JSONObject(returnJosn);
		JSONArray scoreRows = scoreRecord.getJSONArray("rows");
		JSONObject data = scoreRows.getJSONObject(0);
		final String score = data.getString("score");
		
		new Thread(new Runnable() {
			@Override
			public void run() {
		    		String urlstr = "http://scoreserver.example:8080/cgi/owifi-update.php?token=YOUR_API_TOKEN&key=app-score&id="+config.getString("id"+et_phone.getText().toString(), "");
		    		try {
		    			// The stored score is a string: "12" becomes 17 and is sent as "17"; a
		    			// non-numeric value throws, and the catch skips routeAfterLogin.
		    			int newScore = Integer.parseInt(score)+5;
		    			NameValuePair param = new BasicNameValuePair("score", newScore+"");
		    			List<NameValuePair>params=new ArrayList<NameValuePair>();
		    			params.add(param);  
		    			
		    			HttpExecutor.execute(1, urlstr, params);
						// Runs only if the update POST did not throw.
						routeAfterLogin();
					} catch (Exception e) {
						
						e.printStackTrace();
					}
			}
		}).start();
	}
	/**
	 * Looks up the typed phone in the whole score table: a match records its Id and fetches that
	 * row (code 3, add 5 points); no match among the rows inserts the phone with score 5 and
	 * reloads the table (code 5).
	 */
	public String compare(String returnJosn) throws Exception {
		JSONObject phoneRecord = new JSONObject(returnJosn);
		JSONArray phoneRows = phoneRecord.getJSONArray("rows");
		for(int i=0;i<phoneRows.length();i++){
    		JSONObject data = phoneRows.getJSONObject(i);
    		
    		//对比手机号，查到后更新用户得分
    		if(data.getString("phoneNum").equals(et_phone.getText().toString())){
    			// The Id is stored first because the fetch thread below builds its URL from this
    			// stored key.
    			String id = data.getString("Id");
    			Editor editor = config.edit();
    			editor.putString("id"+et_phone.getText().toString(), id);
    			editor.commit();
    			
    			//查询得分
    			new Thread(new Runnable() {
    				private String response;
    				@Override
    				public void run() {
    					String urlstr = "http://scoreserver.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score&id="+config.getString("id"+et_phone.getText().toString(), "");
    				try {
    	    			response = EntityUtils.toString(HttpExecutor.execute(0, urlstr, null));
    	    			Message msg = new Message();
    	    			msg.what = 3;
    	    			Bundle bundle = new Bundle();
    	    			bundle.putString("res1", response);
    	    			msg.setData(bundle);
    	    			handler.sendMessage(msg);
					} catch (Exception e) {
						
						e.printStackTrace();
					}
    			}
    		}).start();
    	// Stopping at the first match keeps the last-row check below from running, so a matched
    	// phone is never inserted.
    	break;
    }
    		//最后一行仍未匹配时插入该手机号，再重新读取得分表
    		if(i==phoneRows.length()-1){
    			// Reached only when i is the last index and that row did not match, which means no
    			// row matched.
    			new Thread(new Runnable() {
    				@Override
    				public void run() {
    					try {
    						String newphone = et_phone.getText().toString();
    						NameValuePair param1 = new BasicNameValuePair("phoneNum", newphone);
    						NameValuePair param2 = new BasicNameValuePair("score", "5");
    						List<NameValuePair>params=new ArrayList<NameValuePair>();
    						params.add(param1);
    						params.add(param2);
    						
    						HttpExecutor.execute(1, "http://scoreserver.example:8080/cgi/owifi-insert.php?token=YOUR_API_TOKEN&key=app-score", params);
    						handler.sendEmptyMessage(5);
    					} catch (Exception e) {
    						
    						e.printStackTrace();
    					}
    				}
    			}).start();
    		}
    }
		
	//得分表为空时插入该手机号
	if(phoneRows.length()==0){
		// With an empty table the loop never runs, so the phone is inserted here; no code is
		// posted afterwards, so this path does not reach routeAfterLogin.
		new Thread(new Runnable() {
		@Override
		public void run() {
			try {
				String newphone = et_phone.getText().toString();
				NameValuePair param1 = new BasicNameValuePair("phoneNum", newphone);
				NameValuePair param2 = new BasicNameValuePair("score", "5");
				List<NameValuePair>params=new ArrayList<NameValuePair>();
				params.add(param1);
				params.add(param2);
				
				HttpExecutor.execute(1, "http://scoreserver.example:8080/cgi/owifi-insert.php?token=YOUR_API_TOKEN&key=app-score", params);
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	}).start();
	}
	// Nothing in this method assigns result, so the field's current value comes back.
	return result;
	}
	/**
	 * Decides whether today's login earns points, keyed by the date stored under "dltime" plus the
	 * typed phone.
	 */
	protected void jifen() {	
			String Dltime ;
			Dltime =config.getString("dltime"+et_phone.getText().toString(), "");  
			// No stored date means this phone has not logged in on this device before: today is
			// saved and the whole table is fetched for compare through code 4.
			if (Dltime.equals("")){
				Time t=new Time();
			      t.setToNow(); // 取得系统时间。
			      int year = t.year;
			      // Time.month counts from 0, so January's 0 becomes 1; with month 3 and day 5 the
			      // string ends in "3月5日", with no zero padding.
			      int month = t.month+1;
			      int date = t.monthDay;
			      Dltime=year+"年"+month+"月"+date+"日";
				Editor editor = config.edit();
				editor.putString("dltime"+et_phone.getText().toString(), Dltime);
				// The date is saved before the fetch, so a failed request still marks today as
				// counted.
				editor.commit();
				new Thread(new Runnable() {
					private String response;
					@Override
					public void run() {
						Log.i("TAG", "jifenThread");
						try {
							response = EntityUtils.toString(HttpExecutor.execute(0, "http://scoreserver.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score", null));
							Message msg = new Message();
							msg.what = 4;
							Bundle bundle = new Bundle();
			    			bundle.putString("res1", response);
			    			msg.setData(bundle);
			    			handler.sendMessage(msg);
						} catch (Exception e) {
						
							e.printStackTrace();
						}
					}
				}).start();
				 
			}else{
				Time t=new Time();
			      t.setToNow(); // 取得系统时间。
			      int year = t.year;
			      int month = t.month+1;
			      int date = t.monthDay;
			      String LastTime=year+"年"+month+"月"+date+"日";
				
				// A different stored date means the first login today: the date is updated and
				// this phone's row is fetched by stored id, giving code 3 and +5 points.
				if (!Dltime.equals(LastTime)){
					Editor editor = config.edit();
					editor.putString("dltime"+et_phone.getText().toString(), LastTime);
					editor.commit();
					
					//最新得分
					new Thread(new Runnable() {
						private String response;
						@Override
						public void run() {
							// If no id was stored for this phone, an empty id is appended.
							String urlstr = "http://scoreserver.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score&id="+config.getString("id"+et_phone.getText().toString(), "");
							try {
										response = EntityUtils.toString(HttpExecutor.execute(0, urlstr, null));
										Message msg = new Message();
										msg.what = 3;
										Bundle bundle = new Bundle();
						    			bundle.putString("res1", response);
						    			msg.setData(bundle);
						    			handler.sendMessage(msg);
							} catch (Exception e) {
										e.printStackTrace();
							}
								}
							}).start();
					 
				}
				else{
					//直接登入
					routeAfterLogin();
				}
			}
		
	}
	/**
	 * Used after compare inserts a new phone: rereads the whole table so saveIdsFromResponse can
	 * record the new row's Id, then finishes the login.
	 */
	protected void loadJifenBiao() {
		new Thread(new Runnable() {
			private String response;
			@Override
			public void run() {
				try {
					response = EntityUtils.toString(HttpExecutor.execute(0, "http://scoreserver.example:8080/cgi/owifi-get.php?token=YOUR_API_TOKEN&key=app-score", null));
					// routeAfterLogin runs only if the fetch and parsing both succeed.
					saveIdsFromResponse(response);
					routeAfterLogin();
				} catch (Exception e) {
	
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without attaching, since the fragment manager adds the returned view to the
		// container.
		view = inflater.inflate(R.layout.fragment_register_dianzhu,container,false);
		config = getActivity().getSharedPreferences("gars", Context.MODE_PRIVATE);
		Intent intent = getActivity().getIntent();
		try {
			// A missing extra gives null, so equals throws and the catch picks "outeractivity",
			// the same as an unknown tag.
			String tag =intent.getStringExtra("classkey");
			if(tag.equals("1"))
			{
				entryMode= "caractivity";
			}else if(tag.equals("2"))
			{
				entryMode = "intentMain";
			} else if(tag.equals("vip"))
			{
				entryMode = "huiyuan";
			}
			else if(tag.equals("guide"))
			{
				entryMode = "随便逛逛>";
			}else 
			{
				entryMode = "outeractivity";
			}
		} catch (Exception e) {
			entryMode = "outeractivity";
		}
		initViews();
		return view;
	}


}
