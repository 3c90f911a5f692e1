/*
 * Hub screen for the escort services: doClick sends each tap to another screen, gated by the
 * stored "phone" and "usertype". An empty phone means the user is not logged in. Types "0", "1"
 * and "3" get the user screens, "2" gets the admin screens, and any other type does nothing. Both
 * values are read once in onCreate, so doClick and its helpers rely on onCreate having run and see
 * the prefs only as they were at creation.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.BitmapUtilsHolder;

/**
 * 陪护  界面 
 *   用户类型   usertype
 *   用户电话   phone
 */
public class PeihuActivity extends Activity {
	
	/**
	 * 当前用户类型，"2" 为管理员
	 */
	private String userType;
	
	/**
	 * 用户电话号码，为空表示未登录
	 */
	private String phone;
	
	/**
	 * Set to the latest created instance in onCreate and never cleared in this class.
	 */
	public static PeihuActivity instance;
	
	/**
	 * The public void method taking a View has the signature that android:onClick handlers need.
	 */
	public void doClick(View v){
		// One Intent per tap is passed to the helpers; openYuyue ignores it and builds its own.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_shuoming:{
			startActivity(new Intent(this,CompanyActivity.class));
			break;
		}
			
		case R.id.imageView1:{   //预约医护
			openYuyue(intent);
			break;	
		}
		case R.id.imageView2:{//预约探视
			openTanshi(intent);
			break;
		}
			
		// Same target as imageView2; likewise imageView11 below matches imageView1.
		case R.id.imageView22:{
			openTanshi(intent);
			break;
		}
			
		case R.id.tousu:{
			
			
			// Complaints require a login, shown as a non-empty stored phone.
			if(phone.equals("")){
				Toast.makeText(PeihuActivity.this, "请先进入 我的 界面进行登录！", Toast.LENGTH_SHORT).show();
			} else {
				intent.setClass(PeihuActivity.this, SuggestActivity.class);
				startActivity(intent);
			}
			break;
		}
		
		case R.id.imageView11:{
			openYuyue(intent);
			break;
		}
		
		case R.id.tijian:{
			intent.setClass(PeihuActivity.this, PexaminationListActivity.class);
			startActivity(intent);
			break;
		}
		
		case R.id.peixun:{
			intent.setClass(PeihuActivity.this, TrainListActivity.class);
			startActivity(intent);
			break;
		}
		case R.id.yuyue:{   //我的预约
			
			if(phone.equals("")){
				Toast.makeText(PeihuActivity.this, "请先进入 我的 界面进行登录！", Toast.LENGTH_SHORT).show();
			} else if(userType.equals("0")||userType.equals("1")||userType.equals("3")){
				intent.setClass(PeihuActivity.this, MyYuyueActivity.class);
				startActivity(intent);
			} else if(userType.equals("2")){
				intent.setClass(PeihuActivity.this, YuYueListActivity.class);
				startActivity(intent);
			}
			
			break;
		}
			
				
		default:
			break;
		}
	}
	/**
	 * 打开预约
	 */
	void openYuyue(Intent intent){
		// Order of checks: login first, then user type; type "2" only gets a toast.
		if(!phone.equals("")){
			if(userType.equals("0")||userType.equals("1")||userType.equals("3")){
				startActivity(new Intent(PeihuActivity.this,YuyueActivity.class));
			} else if(userType.equals("2")){
				Toast.makeText(PeihuActivity.this, "管理员无此功能", Toast.LENGTH_SHORT).show();
			}
			
		} else {
			Toast.makeText(PeihuActivity.this, "请先注册！", Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 打开探视
	 */
	void openTanshi(Intent intent){
		if(!phone.equals("")){
			if(userType.equals("0")||userType.equals("1")||userType.equals("3")){
				//bd 和 个人 相同
				intent.setClass(PeihuActivity.this, TanShi2Activity.class);
				// Passes the stored "uid" so the visit screen knows which user is booking.
				intent.putExtra("uid", PrefsHelper.getGarsString(PeihuActivity.this, "uid"));
				startActivity(intent);
			} else if(userType.equals("2")){
				startActivity(new Intent(PeihuActivity.this,TanshiActivity.class));
			}
			
		} else {
			Toast.makeText(PeihuActivity.this, "请先注册！", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		setContentView(R.layout.activity_peihu);
		//加载展示位图
		new BitmapUtilsHolder();
		BitmapUtilsHolder.init(PeihuActivity.this, R.drawable.peihuzhanw);
		instance = this;		
		ImageView backImageView = (ImageView) findViewById(R.id.iv_back);
		backImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Read after setContentView and kept for the life of this screen, so later pref changes
		// are not seen until it is recreated.
		phone = 	 PrefsHelper. getGarsString(getApplicationContext(),"phone");	//电话号码做为一项参数
		userType =   PrefsHelper. getGarsString(getApplicationContext(),"usertype"); //类型做为一项参数 跳转到不同的用户界面
	
	}
     
}
