/*
 * Displays one drugstore's details passed in Intent extras and lets a registered user follow it.
 * Tapping the follow view starts a thread that fetches the user's followed stores and then posts a
 * code to messageHandler: 2 when the store is already followed, 1 to request a follow, or 4 if the
 * check throws. Code 1 makes the handler call addGuanzhu, which posts the store fields on another
 * thread and reports 3 once a response arrives. The handler is the only route from the worker
 * threads back to the UI for toasts.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.quasalin.R;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ImageLoaderHelper;
import com.example.xx.util.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class YaodianDetailsActivity extends Activity{
	private ImageView backButton;
	private TextView storeNameView, addrView, telView, communitysView,guanzhuButton;
	private String storeName, addr, tel,communitys,img,type,phone,drugstoreId;
	private ImageView image;
	private String urlString = "http://cgi.pharmacy-service.example:8080/cgi/yjgj-add-guanzhu.php?token=YOUR_API_TOKEN";
	private List<Map<String,String>> guanzhuList = new ArrayList<Map<String, String>>();
	/**
	 * Rebuilt from the worker thread on each addGuanzhu call.
	 */
	private ArrayList<NameValuePair> params;
	
	/**
	 * Created along with the activity on the main thread, so handleMessage and its toasts run on
	 * the UI thread whichever thread sent the message.
	 */
	Handler messageHandler  = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 1){
				addGuanzhu();
			}else if(msg.what == 2){	
				Toast.makeText(getApplicationContext(), "药店已关注！", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 3){	
				Toast.makeText(getApplicationContext(), "关注成功！", Toast.LENGTH_SHORT).show();
			}else if(msg.what == 4){	
				Toast.makeText(getApplicationContext(), "关注失败！", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	
	//添加关注
		public void addGuanzhu() {
			// The network call runs off the main thread. Exceptions are only printed, so a failed
			// follow shows no toast. Code 3 is sent once the response entity has been read,
			// whatever its content.
			new Thread(new Runnable() {		
				@Override
				public void run() {	
					params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("tel", phone));
					params.add(new BasicNameValuePair("drugstoreid", drugstoreId));
					params.add(new BasicNameValuePair("type", type));
					params.add(new BasicNameValuePair("storename", storeName));
					try {
						HttpEntity entity = HttpExecutor.execute(1,urlString, params);
						EntityUtils.toString(entity);
						messageHandler.sendEmptyMessage(3);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}).start();
		}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 	//隐藏标题
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaodiandetails);	
		
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				YaodianDetailsActivity.this.finish();
			}
		});		

		// Every store field comes from extras. getExtras() returns null when there are none, which
		// makes the reads below throw.
		Bundle bundle = this.getIntent().getExtras();
		type = bundle.getString("type");
		img = bundle.getString("img");
		storeName = bundle.getString("storename"); 
		addr = bundle.getString("addr"); 
	    tel = bundle.getString("tel"); 
	    communitys = bundle.getString("communitys"); 
	    drugstoreId = bundle.getString("Id");	
	    image = (ImageView) findViewById(R.id.image);
	    storeNameView = (TextView) findViewById(R.id.text_storename);
		addrView = (TextView) findViewById(R.id.text_addr);
		telView = (TextView) findViewById(R.id.text_tel);
		communitysView = (TextView) findViewById(R.id.text_communitys);
		guanzhuButton = (TextView) findViewById(R.id.text_guanzhu);
		
		// The follow view is hidden when userType is "1" and for the store whose Id is "465".
		// drugstoreId must be non-null for this check.
		if(MainActivity.userType.equals("1")||drugstoreId.equals("465")){
			guanzhuButton.setVisibility(View.GONE);
		}

		storeNameView.setText(storeName);
		addrView.setText(addr);
		telView.setText(tel);
		communitysView.setText(communitys);
		// phone is copied once for use by the background requests; the click check below rereads
		// MainActivity.phone.
		phone = MainActivity.phone;
		
		//加载图片控件
		ImageLoaderHelper imageLoader = new ImageLoaderHelper(this,image);
		ImageLoader mImageLoader = imageLoader.getImageLoader();
		ImageListener listener = imageLoader.getImageListener(); 
		//调用ImageLoader的get()方法加载图片
		mImageLoader.get(img,listener);
		
		
		guanzhuButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				// Requires an 11-character phone. Otherwise the user is asked to register and no
				// request is made.
				if(MainActivity.phone.length()!=11){
					Toast.makeText(YaodianDetailsActivity.this, "请先注册！", Toast.LENGTH_SHORT).show();
				}else{
				  //查询加载关注列表是否已有的方法
				  new Thread(new Runnable() {			
					  	@Override
						public void run() {
						  	try {
						  		HttpEntity entity = HttpExecutor.execute(0,
										"http://cgi.pharmacy-service.example:8080/cgi/yjgj-get-guanzhu.php?token=YOUR_API_TOKEN&tel="+phone, null);
						  		String str = EntityUtils.toString(entity);
						  		// The user's follow list is fetched by phone; a fetch or parse
						  		// exception ends in code 4.
						  		guanzhuList = JsonParser.parseDrugstores(getApplicationContext(), str);	
						  		//循环查看关注列表是否已有要关注的药店
						  		if(guanzhuList.size()!=0){   //如果之前有关注
						  			// Sends 2 and stops at the first match; otherwise 1 is sent
						  			// only when the last index is reached. For example, with three
						  			// entries and a match at index 1, only 2 is sent; with no
						  			// match, 1 is sent at i == 2. An entry lacking drugstoreid
						  			// throws and ends in 4.
						  			for(int i = 0;i<guanzhuList.size();i++){
						  				if(guanzhuList.get(i).get("drugstoreid").equals(drugstoreId)){
						  					messageHandler.sendEmptyMessage(2);
						  					break;
						  				}else if(i==guanzhuList.size()-1){
						  					//如果没有关注，则关注
						  					messageHandler.sendEmptyMessage(1);	
						  				}
						  			}
						  		}else{   //如果之前无关注，则直接关注
						  			messageHandler.sendEmptyMessage(1);	
						  		}
							} catch (Exception e) {
								messageHandler.sendEmptyMessage(4);
								e.printStackTrace();
							}
						}
				  }).start();
				}
			}
		});
		

	}
}
