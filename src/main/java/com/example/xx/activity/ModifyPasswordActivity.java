/*
 * Changes a user's password with two server calls on a background thread. Submit reads the phone,
 * old, new and confirm fields and calls changePassword. That method posts tel and the encoded old
 * password to a verification endpoint, and only when the parsed "message" is "OK" does it compare
 * the new password with its confirmation. If they match, it posts tel and the encoded new password
 * to a second endpoint. Outcomes reach handler as message 1 (verification failed), 2 (mismatch) or
 * 3 (changed), which show toasts on the main thread.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;
import com.example.xx.util.PasswordEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ModifyPasswordActivity extends Activity {
    /**
     * Filled from et1 to et4 in the order phone, old password, new password, confirmation.
     */
    private EditText phoneEdit,oldPasswordEdit,newPasswordEdit,confirmPasswordEdit;
    private Button submitButton;
    private ImageView backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_modify_password);

		initViews();
	}

	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.modify_password, menu);
		return true;
	}
	private void initViews() {
		phoneEdit=(EditText)findViewById(R.id.et1);
		oldPasswordEdit=(EditText)findViewById(R.id.et2);
		newPasswordEdit=(EditText)findViewById(R.id.et3);
		confirmPasswordEdit=(EditText)findViewById(R.id.et4);
		submitButton=(Button)findViewById(R.id.button1);
		backButton=(ImageView)findViewById(R.id.iv_back);
		
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ModifyPasswordActivity.this.finish();
				
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String phone=phoneEdit.getText().toString();
				String oldPassword=oldPasswordEdit.getText().toString();
	
				String newPassword=newPasswordEdit.getText().toString();
				String confimPassword=confirmPasswordEdit.getText().toString();
				// The verification endpoint is passed in as path; the endpoint that sets the
				// password is fixed inside changePassword.
				String path="http://service.example/app/api/password.php";
				changePassword(phone, oldPassword, path, newPassword, confimPassword);
				
			}
		});
		
	}
	 Handler handler=new Handler(){
		 @Override
		 public void handleMessage(Message msg) {
			 super.handleMessage(msg);
			 // Message 1 is a failed verification, 2 a mismatch between new password and
			 // confirmation, and 3 success; other outcomes show nothing.
			 if(msg.what==1){

				 Toast.makeText(getApplicationContext(), "账号或原密码错误！请重新输入。",Toast.LENGTH_SHORT).show();
			 }  else if(msg.what==2){
				 Toast.makeText(getApplicationContext(),"新密码输入不一致", Toast.LENGTH_SHORT).show();
			 }else if(msg.what==3) {
				 Toast.makeText(getApplicationContext(),"新密码修改成功", Toast.LENGTH_SHORT).show();

			 }
		 };
	 };

	protected void changePassword(final String phone, final String oldPassword,final String path, final String newPassword, final String confimPassword) {
			 // The network calls run on a new thread, and results reach the UI only through
			 // handler.
			 new Thread(new Runnable() {
	        	

				@Override
				public void run() {
					BasicNameValuePair telNameVlaue = new BasicNameValuePair("tel", phone);
					 BasicNameValuePair passwordNameVlaue =null;
						try {
							// If encoding throws, the pair stays null and that null is still added
							// to params2.
							passwordNameVlaue = new BasicNameValuePair("password", PasswordEncoder.encode(oldPassword));
						} catch (Exception e1) {
							e1.printStackTrace();
						}

						List<NameValuePair> params2 = new ArrayList<NameValuePair>();
						params2.add(telNameVlaue);
						params2.add(passwordNameVlaue);
						try {
							// 先用原密码校验账号，再设置新密码
							String result = EntityUtils.toString(HttpExecutor.execute(
									1, path,params2));
							// If the parsed map has no "message" key, equals throws
							// NullPointerException, which the outer catch absorbs without a toast.
							HashMap<String, String> loginResultMap = ResponseParser.parseLoginResult(result);
							String resultStr =loginResultMap.get("message");
							if(resultStr.equals("OK")){
							// The confirmation is checked only after the server accepts the old
							// password, so wrong credentials show message 1 even when the new
							// fields differ.
							if(newPassword.equals(confimPassword)){
								
						    String path4="http://www.service.example/app/api/api-set-user-password.php";
						    BasicNameValuePair telNameVlaue3 = new BasicNameValuePair("tel", phone);
							
							BasicNameValuePair passwordNameVlaue4 = new BasicNameValuePair("password",  PasswordEncoder.encode(newPassword));
						  
						    List<NameValuePair> params3 = new ArrayList<NameValuePair>();
							params3.add(telNameVlaue3);
							params3.add(passwordNameVlaue4);
							String setResult = EntityUtils.toString(HttpExecutor.execute(
									1, path4,params3));
							// A reply that ResponseParser does not count as success sends no
							// message, so the user sees no toast.
							if(ResponseParser.isSuccessMessage(setResult)){
							    handler.sendEmptyMessage(3);
							}
							
						}else{
							handler.sendEmptyMessage(2);
						}
						}else{
							
							handler.sendEmptyMessage(1);
						}
						

					} catch (Exception e) {
						// Any network or parsing exception is only printed, and the screen stays
						// as it was.
						e.printStackTrace();
					}
					
				}
	    }).start();
	 
		

	}

}
