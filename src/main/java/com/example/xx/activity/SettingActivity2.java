/*
 * Builds a settings screen that shows a push-message switch, the installed app version, and links
 * to an about page and a help screen. onCreate fetches the push agent from the application object,
 * then initViews wires the switch and fills its views, then bindListeners attaches the click
 * handlers. The switch state is stored under the preference key "msg" and mirrored onto the push
 * agent, so the saved flag and the push agent change together.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quasalin.R;
import com.example.xx.App;
import com.example.xx.util.SharedPrefsHelper;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.utils.Log;

public class SettingActivity2 extends Activity {
	private ImageView backButton;
	private Switch msgSwitch;
	private RelativeLayout aboutLayout;

	private App app;
	private PushAgent pushAgent ;
	private void initViews(){
		backButton = (ImageView) findViewById(R.id.iv_back);
		aboutLayout = (RelativeLayout) findViewById(R.id.layoutAbout);
		msgSwitch = (Switch) findViewById(R.id.switch1);
		// Saves the new state first, then disables push when unchecked or enables it when checked.
		// The push callbacks are empty, so a failed enable or disable leaves the saved preference
		// unchanged.
		msgSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
	
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				Log.i("TAG", "...="+isChecked);
				SharedPrefsHelper.putPref(SettingActivity2.this, "msg", isChecked);
				if(isChecked == false){
					pushAgent.disable(new IUmengCallback() {
						
						@Override
						public void onSuccess() {
						
							
						}
						
						@Override
						public void onFailure(String arg0, String arg1) {
				
						}
					});
				}
				else if(isChecked == true)
				try {
					
					pushAgent.enable(new IUmengCallback() {

						@Override
						public void onFailure(String arg0, String arg1) {
					
							
						}

						@Override
						public void onSuccess() {
					
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The default of true makes a first run with no saved value show messages as on. The cast
		// unboxes the Object returned by getPref.
		boolean msg = (Boolean) SharedPrefsHelper.getPref(this, "msg", true);
	
		// setChecked calls the listener only when the state actually changes, so this line may
		// save the preference again and call enable or disable on the push agent.
		msgSwitch.setChecked(msg);
		TextView vTxt = (TextView) findViewById(R.id.imageView_version);
		PackageManager packageManager = getPackageManager();
		try {
			// Flags of 0 ask for no extra package details. If the lookup throws, the text view
			// keeps its layout text.
			PackageInfo info = packageManager.getPackageInfo(getPackageName(), 0);
			vTxt.setText(info.versionName);
		} catch (Exception e) {
	
			e.printStackTrace();
		}
	}
	private void bindListeners(){
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
		
				finish();
			}
		});
		
		aboutLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), WebViewActivity.class);
				// WebViewActivity receives the page address through the "url" extra.
				intent.putExtra("url", "http://www.app-host.example/app/php-page/about-us.php?tel=00000000000");
				startActivity(intent);
		
			}
		});
		findViewById(R.id.layoutHelp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getApplicationContext(), HelpAndTicklingActivity.class));
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// This must come before setContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting2);
		// Taken before initViews, whose setChecked runs the switch listener that uses pushAgent.
		app = (App) getApplication();
		pushAgent = app.getPushAgent();
		initViews();
		bindListeners();
		
	}
}
