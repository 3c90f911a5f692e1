/*
 * Hospital detail page. On creation it copies identity values from MainActivity's static fields
 * and a stored store name, then requests the hospital record for the stored "Id" on a background
 * thread. The worker writes the shared map field and posts message 1 to handler, which fills the
 * name, the address and an embedded web page on the handler's thread. The speciality and
 * department entries read the same map and ignore taps until it is set. The other entries start a
 * registration screen, a search screen, a phone call or a follow request.
 */
package com.example.xx.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.activity.GuahaoActivity;
import com.example.xx.activity.MainActivity;
import com.example.xx.activity.SearchYaodianActivity;
import com.example.xx.activity.YuyueActivity;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.JsonParser;
import com.example.xx.util.RequestHelper;
import com.lidroid.xutils.HttpUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class Fragmentshouyehospital extends Fragment{
	
	private List<Map<String,String>> dataList = new ArrayList<Map<String,String>>();	
	private View rootView;
	private TextView titleView;
	private TextView telView;
	private String storeName;
	private TextView addressView;
	private WebView webView;
	private String userPhone;
	private ImageView imageView;
	private String drugstoreId;
	private String type;
	private HttpUtils httpUtils;
    private String extraInfo;
    private TextView followButton;
    private TextView searchView;
	private RelativeLayout specialityLayout;
	private RelativeLayout registerLayout;
	private RelativeLayout departmentLayout;
	private RelativeLayout reviewLayout;

	/**
	 * Set by the worker in loadHospitalInfo to the parsed record. It stays null until then, and is
	 * null again when the parser returns null.
	 */
	private Map<String,String> map = null;
	private TextView storeNameView;

	/**
	 * Created as a field, so its messages run on the looper of the thread that constructs the
	 * fragment, where the views may be touched.
	 */
	Handler handler=new Handler(){
	    @Override
	    public void handleMessage(Message msg){
	        super.handleMessage(msg);
	        // Message 1 is posted only after map was set non-null, so the reads here find a
	        // record.
	        if(msg.what==1){
	        	storeNameView.setText(map.get("storename"));
	        	addressView.setText(map.get("addr"));
	        	WebSettings settings = webView.getSettings();
	    		settings.setJavaScriptEnabled(true);
	    		// With file access turned off in all three forms, pages in this web view cannot
	    		// load content through file URLs.
	    		settings.setAllowFileAccess(false);
	    		settings.setAllowFileAccessFromFileURLs(false);
	    		settings.setAllowUniversalAccessFromFileURLs(false);
	    		settings.setBuiltInZoomControls(true);
	    		// The record's note value is loaded directly as a URL. The client set next applies
	    		// to navigations started from that page.
	    		webView.loadUrl(map.get("note"));
	    		webView.setWebViewClient(new HospitalWebViewClient());
	        }else if(msg.what==2){
	        	
	        }
	    }
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragmentshouye_hospital, null);
		
		httpUtils = new HttpUtils();
		// A 1000 ms cache expiry for httpUtils, which in this class is used only for the follow
		// request.
		httpUtils.configCurrentHttpCacheExpiry(1000);
		storeName = PrefsHelper.getGarsString(getActivity(), "storename");
		// drugstoreId comes from MainActivity.userId, not from a preference; the follow button
		// compares it with the stored BDId.
		drugstoreId = MainActivity.userId;
		type = MainActivity.type;
		userPhone = MainActivity.phone;
		extraInfo = MainActivity.userType;
		// The stored store name is toasted every time the view is created.
		Toast.makeText(getActivity(), storeName, Toast.LENGTH_SHORT).show();
		bindViews();
		// bindViews must come first because the handler writes into the views it found. The
		// request is asynchronous, so the view is returned before any data arrives.
		loadHospitalInfo();
		bindListeners();
		return rootView;
	}
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		imageView.setFocusable(true);
		imageView.setFocusableInTouchMode(true);
		imageView.requestFocus();
		imageView.requestFocusFromTouch();
	}
	private void bindViews(){
		imageView = (ImageView)rootView.findViewById(R.id.imageView1);
		titleView = (TextView)rootView.findViewById(R.id.textView1);
		addressView = (TextView)rootView.findViewById(R.id.textView2);
		telView = (TextView)rootView.findViewById(R.id.textView3);
		storeNameView = (TextView)rootView.findViewById(R.id.textView12);
		followButton = (TextView)rootView.findViewById(R.id.textViewGZ);
		registerLayout = (RelativeLayout)rootView.findViewById(R.id.Rguahao);
		departmentLayout = (RelativeLayout)rootView.findViewById(R.id.Ryisheng);
		specialityLayout = (RelativeLayout)rootView.findViewById(R.id.Rzhuanchang);
		reviewLayout = (RelativeLayout)rootView.findViewById(R.id.Rdianping);
		webView = (WebView)rootView.findViewById(R.id.webView1);
		searchView = (TextView)rootView.findViewById(R.id.shouye_search);
	}
	private void bindListeners(){
		telView.setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				try{
					Intent in =new Intent();
					// The direct call action dials at once rather than opening the dialer and
					// needs the call permission. Any exception thrown here, including one from a
					// not-yet-loaded map, is caught and printed.
					in.setAction("android.intent.action.CALL");
					in.setData(Uri.parse("tel:"+map.get("tel")));
					startActivity(in);
				}catch(Exception e){e.printStackTrace();}
				
				
			}
		});
		specialityLayout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Taps made before the hospital record has loaded are ignored.
				if(map==null){
					return;
				}
				Intent in = new Intent();
				// GuahaoActivity receives the record's speciality value as a url extra. The
				// department entry below opens the same activity with its department value.
				in.putExtra("url", map.get("speciality"));
				in.setClass(getActivity(), GuahaoActivity.class);
				startActivity(in);
			}
		});
		registerLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(getActivity(), YuyueActivity.class);
				startActivity(in);
			}
		});
		departmentLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(map==null){
					return;
				}
				Intent in = new Intent();
				in.putExtra("url", map.get("department"));
				in.setClass(getActivity(), GuahaoActivity.class);
				startActivity(in);
			}
		});
		followButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// A phone number of any length other than 11 counts as unregistered. This check
				// reads MainActivity.phone at tap time, while the request below sends userPhone
				// captured in onCreateView.
				if(MainActivity.phone.length()!=11){
					Toast.makeText(getActivity(), "请先注册！", Toast.LENGTH_SHORT).show();
					return;
				}
				// Following is refused when the current id already equals the stored BDId.
				if(drugstoreId.equals(PrefsHelper.getGarsString(getActivity(), "BDId"))){
					Toast.makeText(getActivity(), "该药店已经添加关注！", Toast.LENGTH_SHORT).show();
					return;
				}
				RequestHelper.sendAndShowMessage(httpUtils,userPhone,getActivity(),drugstoreId);
			}
		});
		searchView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent in = new Intent();
				in.setClass(getActivity(),SearchYaodianActivity.class);
				startActivity(in);
			}
			
		});
		
	}
	private void loadHospitalInfo(){
		// Read on the calling thread before the worker starts. An empty stored id still sends a
		// request, with an empty hospitalid parameter.
		final String hospitalId = PrefsHelper.getGarsString(getActivity(),"Id");
		new Thread(new Runnable(){
			public void run(){
				try {
					String url="http://www.service.example/yijianbao/api/api-get-hospitalmessage.php?hospitalid="+hospitalId;
					HttpEntity response = HttpExecutor.execute(0, url, null);
					String result = EntityUtils.toString(response);
					// The parsed map supplies the keys read elsewhere in this class: storename,
					// addr, note, tel, speciality and department.
					map = JsonParser.parseStoreDetail(result);
					// When parsing gives null, nothing is posted and the views keep their layout
					// defaults.
					if(map!=null){
						handler.sendEmptyMessage(1);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	/**
	 * Loads every navigated URL inside this same web view; returning true marks the navigation as
	 * handled here.
	 */
	private class HospitalWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view,String url){
			view.loadUrl(url);
			return true;
		}
	}

}
