/*
 * Changes the user's display name. onCreate takes the phone number from the "telphone" extra,
 * binds the views, focuses the name field and shows the soft keyboard after a delay. Save runs a
 * background GET with the phone and the new name, parses the result code and sends message 1 on
 * "0" or 2 otherwise. The main-thread handler then updates SettingActivity.nameView, stores the
 * name under "name" in the "gars" preferences and closes, or shows a failure toast.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EntityUtils;

/**
 * 此界面实现修改用户名功能
 */
public class XiugaiActivity extends Activity
{
	private Button              cancelButton, saveButton;
	private EditText            nameEdit;
	private TextView            titleText;
	/**
	 * One Toast is reused, so repeated failures replace its text instead of queuing new toasts.
	 */
	private Toast               toast;
	/**
	 * name is set by the save thread before it sends a message, and the handler reads it when
	 * updating the screen and preferences.
	 */
	private String              telephone, name;
	
	/** 用于获取服务器返回信息 */
	Handler                     handler = new Handler()
	                                    {
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// 成功
			if (msg.what == 1)
			{
				// 修改设置内容当中的名字
				SettingActivity.nameView.setText(name);
				//把修改后的名字保存在本地
				SharedPreferences asf = getSharedPreferences("gars", MODE_PRIVATE);
				SharedPreferences.Editor editor = asf.edit();
				editor.putString("name",name);
				editor.commit();
				// Closes only after the name has been committed locally.
				finish();
			}
			// 失败
			else
			{
				// The first failure creates the toast; later failures reuse it.
				if (toast != null)
				{
					toast.setText("保存失败");
					toast.setDuration(Toast.LENGTH_SHORT);
					toast.show();
				}
				else
				{
					toast = Toast.makeText(getApplicationContext(), "保存失败",
					                Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		}
	};
	
	/** 对各个控件实例化 */
	private void init()
	{
		cancelButton = (Button) findViewById(R.id.button1);
		saveButton = (Button) findViewById(R.id.button2);
		titleText = (TextView) findViewById(R.id.textView2);
		nameEdit = (EditText) findViewById(R.id.editText1);
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_xiugai);
		//获取手机号
		telephone = this.getIntent().getStringExtra("telphone");
		init();
		// Focusable in touch mode is needed for requestFocus to succeed when the device is in
		// touch mode.
		nameEdit.setFocusable(true);
		nameEdit.setFocusableInTouchMode(true);
		
	
		nameEdit.requestFocus();

		// 延时弹出软键盘
		Timer timer = new Timer();
		// The keyboard is requested after 500 ms on the Timer's thread, so the field is already
		// focused when showSoftInput runs.
		timer.schedule(new TimerTask()
		{

			@Override
			public void run()
			{

				InputMethodManager inputManager = (InputMethodManager) nameEdit

				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

				inputManager.showSoftInput(nameEdit, 0);

			}

		}, 500);
		//设置按钮事件的监听
		setListeners();
	}
	
	private void setListeners()
	{
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							name = nameEdit.getText().toString();
							// A null telephone is sent as the text "null". Both values are
							// URL-encoded as UTF-8, so for example "Li Ming" becomes "Li+Ming".
							String url = "http://www.drugstore.example/yijianbao/api/api-set-user-uname.php?tel="
							                + URLEncoder.encode(telephone == null ? "null" : telephone, "UTF-8")
							                + "&cname="
							                + URLEncoder.encode(name, "UTF-8");
							String text = EntityUtils
							                .toString(HttpExecutor.execute(0,
							                                url,
							                                null));
							// "0" sends message 1 and any other code sends 2, which the handler
							// shows as a failure.
							String result = ResponseParser
							                .parseErrorMessage(text);
							// 返回0表示修改成功
							if (result.equals("0"))
							{
								
								handler.sendEmptyMessage(1);
							}
							else
							{
								handler.sendEmptyMessage(2);
							}
						}
						
						catch (Exception e)
						{
							// An exception is only logged: no message is sent, no toast appears
							// and the screen stays open.
							e.printStackTrace();
							
						}
					}
				}).start();
			}
		});
	}
}
