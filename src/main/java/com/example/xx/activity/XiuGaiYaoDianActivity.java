/*
 * Edits a drugstore's details. In onCreate a background thread fetches the current record by the
 * stored "BDId", copies the parsed ShopInfo values into fields and sends message 1, so the handler
 * fills the edit fields and six check boxes on the UI thread. Tapping the address opens
 * MapActivity, whose result replaces the address and the x/y coordinates. Saving builds form
 * parameters on another thread, posts them, stores the check-box flags in shared preferences and
 * sends message 2. On result code "0" the handler refreshes the home, medication and main
 * listeners when the store id equals MainActivity.userId, then closes the screen.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.entity.ShopInfo;
import com.example.xx.fragment.Fragmentshouye;
import com.example.xx.fragment.MedicationsFragment;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;
import com.example.xx.util.SharedPrefsHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 在该界面完成修改药店信息的功能
 */
public class XiuGaiYaoDianActivity extends Activity
{
	private TextView                         addressText, saveButton;
	private EditText                         storeNameEdit, workingTimeEdit,
	              noteEdit, communityEdit, openTimeEdit, telEdit, rangeEdit;
	private CheckBox                         chainBox, doctorBox, herbalBox,
	              boilBox, insuranceBox, deliveryBox;
	private ImageView                        backButton;
	
	/**
	 * x and y first come from the fetched record, then from the map result. If the map is never
	 * opened, the fetched values are sent back unchanged on save. The store id is appended to
	 * urlString for the fetch.
	 */
	private String                           x, y, url, id,
	              urlString = "http://www.drugstore.example/yijianbao/api/api-get-durgstoreinfo-by-drugstoreid.php?drugstoreid=";
	private String                           storeName, address, workingTime,
	              note, community, openTime, range, tel;
	/**
	 * Six "0"/"1" flags in the fixed order chain, doctor, herbal, boil, insurance, delivery, which
	 * matches the check-box order used in setCheckBoxes.
	 */
	private String[]                         flags;
	private String                           chainFlag, doctorFlag, herbalFlag,
	              boilFlag, insuranceFlag, deliveryFlag;
	/**
	 * Written by the save thread before it sends message 2 and read by the handler, so it must be
	 * set before that message arrives.
	 */
	private String                           resultCode;
	private ArrayList<NameValuePair>         params;
	/**
	 * Taken from static fields of Fragmentshouye, MedicationsFragment and MainActivity when
	 * onCreate runs.
	 */
	private ListRefresher                    homeListener, medicationListener, mainListener;
	
	/** 读取用药指导界面的监听器出错时为false */
	private boolean                          medicationAvailable                        = true;
	
	/**
	 * Every save adds one map with the storename, addr, note, tel and workingtime keys. The whole
	 * list is passed to the listeners, so it grows by one entry per save while this activity
	 * lives.
	 */
	private List<Map<String, String>>        list                                       = new ArrayList<Map<String, String>>();
	
	/**
	 * Created on the main thread, so handleMessage runs there and may touch widgets. Message 1
	 * means the load finished; any other value is treated as a save result and branches on
	 * resultCode.
	 */
	Handler                                  handler                                    = new Handler()
	                                                                                    {
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			if (msg.what == 1)
			{
				// 请求列表得数据成功
				storeNameEdit.setText(storeName);
				addressText.setText(address);
				workingTimeEdit.setText(workingTime);
				
				noteEdit.setText(note);
				communityEdit.setText(community);
				openTimeEdit.setText(openTime);
				telEdit.setText(tel);
				rangeEdit.setText(range);
				// Checks or unchecks the six boxes from the fetched flags.
				setCheckBoxes(flags);
				
			}
			else if(resultCode.equals("0"))
			{
				// 修改列表得数据成功
				if (MainActivity.userId.equals(id))
				{
					// The listeners are refreshed only when the edited store id equals
					// MainActivity.userId.
					homeListener.refresh(list);
					// medicationAvailable becomes false only if reading
					// MedicationsFragment.noteListener threw in onCreate. In that case the
					// medication listener is refreshed; otherwise the note text is saved under
					// "note" through PrefsHelper.
					if (!medicationAvailable)
					{
						medicationListener.refresh(list);
					}
					else
					{
						PrefsHelper.saveGarsString(getApplicationContext(), "note", noteEdit.getText().toString());
					}
					mainListener.refresh(list);
				}
				Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
				// The screen closes only on code "0". Any other code shows the failure toast and
				// keeps the form open.
				finish();
			}
			else
			{
				// 服务器返回失败
				Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	/**
	 * 以给定的字符串数组来设置checkbox的勾选状态
	 * 
	 * @param flags
	 *            标志字符串数组
	 */
	private void setCheckBoxes(String[] flags)
	{
		// The array order ties each index i to flags[i].
		CheckBox[] checkBoxes =
		{chainBox, doctorBox, herbalBox, boilBox, insuranceBox, deliveryBox};
		// The loop is bounded by the length of flags. "0" unchecks a box and any other value
		// checks it; for example {"1","0",...} checks chain and unchecks doctor.
		for (int i = 0; i < flags.length; i++)
		{
			if (flags[i].equals("0"))
			{
				checkBoxes[i].setChecked(false);
			}
			else
			{
				checkBoxes[i].setChecked(true);
			}
			
		}
	}
	
	/**
	 * 读取修改页面六个CheckBox的状态
	 * 
	 * @return 状态数组
	 */
	private String[] readCheckBoxes()
	{
		// Returns "1" or "0" per box in the same order. The save code reads these as isCheckStr[0]
		// to isCheckStr[5].
		String flag[] = new String[6];
		CheckBox[] checkBoxes =
		{chainBox, doctorBox, herbalBox, boilBox, insuranceBox, deliveryBox};
		for (int i = 0; i < checkBoxes.length; i++)
		{
			if (checkBoxes[i].isChecked())
			{
				flag[i] = "1";
			}
			else
			{
				flag[i] = "0";
			}
		}
		return flag;
	}
	
	/**
	 * 此接口用于在用药指导界面和首页界面刷新布局
	 */
	public interface ListRefresher
	{
		/**
		 * Receives the accumulated list of edited store maps.
		 */
		public void refresh(List<Map<String, String>> list);
	}
	
	/**
	 * 接收地图界面返回的地址和坐标
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK updates the form, so cancelling the map keeps the previous address and
		// coordinates. The local address shadows the field, so only the TextView changes here.
		if (resultCode == RESULT_OK)
		{
			String address = data.getStringExtra("address");
			x = data.getStringExtra("x");
			y = data.getStringExtra("y");
			addressText.setText(address);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Called before setContentView, because a window feature must be requested before the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xiugaiyaodian);
		homeListener = Fragmentshouye.storeListener;
		// If this read throws, the catch sets medicationAvailable to false, which changes how the
		// handler notifies after a save.
		try
		{
			medicationListener = MedicationsFragment.noteListener;
		}
		catch (Exception e)
		{
			medicationAvailable = false;
		}
		mainListener = MainActivity.storeListener;
		// The same id is used for the fetch, sent as the "Id" parameter on save and compared with
		// MainActivity.userId.
		id = PrefsHelper.getGarsString(getApplicationContext(), "BDId");
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				finish();
			}
		});
		chainBox = (CheckBox) findViewById(R.id.checkBox1);
		doctorBox = (CheckBox) findViewById(R.id.checkBox2);
		herbalBox = (CheckBox) findViewById(R.id.checkBox3);
		boilBox = (CheckBox) findViewById(R.id.checkBox4);
		insuranceBox = (CheckBox) findViewById(R.id.checkBox5);
		deliveryBox = (CheckBox) findViewById(R.id.checkBox6);
		storeNameEdit = (EditText) findViewById(R.id.et1);
		addressText = (TextView) findViewById(R.id.et2);
		workingTimeEdit = (EditText) findViewById(R.id.et3);
		noteEdit = (EditText) findViewById(R.id.et4);
		communityEdit = (EditText) findViewById(R.id.et5);
		openTimeEdit = (EditText) findViewById(R.id.et6);
		telEdit = (EditText) findViewById(R.id.et7);
		rangeEdit = (EditText) findViewById(R.id.et_rang);
		saveButton = (TextView) findViewById(R.id.tv1);
		
		new Thread(new Runnable()
		{
			
			@Override
			public void run()
			{
				
				try
				{
					// Mode 0 with the id appended to urlString and no parameters. Several values
					// are then read through static ShopInfo getters and the rest through the info
					// instance.
					String text = EntityUtils.toString(HttpExecutor.execute(
					                0, urlString
					                                         + id,
					                null));
					ShopInfo info = ResponseParser.parseDrugstoreDetail(text);
					storeName = info.getStoreName();
					address = info.getAddress();
					workingTime = info.getWorkingTime();
					note = ShopInfo.getNote();
					
					tel = info.getTel();
					chainFlag = ShopInfo.getChainFlag();
					doctorFlag = info.getDoctorFlag();
					herbalFlag = info.getHerbalFlag();
					boilFlag = info.getBoilFlag();
					insuranceFlag = ShopInfo.getInsuranceFlag();
					deliveryFlag = ShopInfo.getDeliveryFlag();
					community = info.getCommunity();
					openTime = ShopInfo.getOpentime();
					range = ShopInfo.getRange();
					x = ShopInfo.getX();
					y = ShopInfo.getY();
					// This order must match the check-box array in setCheckBoxes.
					flags = new String[]
					{chainFlag, doctorFlag, herbalFlag, boilFlag, insuranceFlag,
					        deliveryFlag};
					// Hands off to the handler so the widgets are filled on the UI thread.
					handler.sendEmptyMessage(1);
				}
				
				catch (Exception e)
				{
					e.printStackTrace();
					// Any network or parse failure only shows a toast on the UI thread, and the
					// form stays empty.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							Toast.makeText(getApplicationContext(), "网络异常！",
							                Toast.LENGTH_SHORT).show();
						}
					});
				}
				
			}
		}).start();
		
		addressText.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View view)
			{
				Intent intent = new Intent(XiuGaiYaoDianActivity.this,
				                MapActivity.class);
				// Starts the map with request code 1; onActivityResult checks only the result
				// code.
				startActivityForResult(intent, 1);
			}
		});
		// The save endpoint, used below with mode 1 and a parameter list.
		url = "https://www.drugstore.example/yijianbao/api/api-set-drugstoreinfo-byId.php";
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
                        // Indexes 0–5 map to isChain, hasDoctor, hasHerbal, hasBoil, isInsurance
                        // and isDelivere. For example, with only the doctor box checked, hasDoctor
                        // is "1" and the rest are "0".
                        String[] isCheckStr = readCheckBoxes();
                        // 把修改的数据准备好
                        params = new ArrayList<NameValuePair>();
                        params.add(new BasicNameValuePair("Id", id));
                        params.add(new BasicNameValuePair("storename", storeNameEdit.getText()
                                .toString()));
                        params.add(new BasicNameValuePair("addr", addressText.getText()
                                .toString()));
                        params.add(new BasicNameValuePair("tel", telEdit.getText().toString()));
                        params.add(new BasicNameValuePair("workingtime", workingTimeEdit
                                .getText().toString()));
                        params.add(new BasicNameValuePair("note", noteEdit.getText().toString()));
                        params.add(new BasicNameValuePair("ranges", rangeEdit.getText()
                                .toString()));
                        params.add(new BasicNameValuePair("communitys", communityEdit.getText()
                                .toString()));
                        params.add(new BasicNameValuePair("opentime", openTimeEdit.getText()
                                .toString()));
                        
                        // Sends the coordinates from the fetch or from the last map result.
                        params.add(new BasicNameValuePair("x", x));
                        params.add(new BasicNameValuePair("y", y));
                        params.add(new BasicNameValuePair("isChain", isCheckStr[0]));
                        params.add(new BasicNameValuePair("hasDoctor", isCheckStr[1]));
                        params.add(new BasicNameValuePair("hasHerbal", isCheckStr[2]));
                        params.add(new BasicNameValuePair("hasBoil", isCheckStr[3]));
                        params.add(new BasicNameValuePair("isInsurance", isCheckStr[4]));
                        params.add(new BasicNameValuePair("isDelivere", isCheckStr[5]));
                        
                        // The map is added to list before the request, so it stays in the list
                        // even if the request fails.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("storename", storeNameEdit.getText().toString());
                        map.put("addr", addressText.getText().toString());
                        map.put("note", noteEdit.getText().toString());
                        map.put("tel", telEdit.getText().toString());
                        map.put("workingtime", workingTimeEdit.getText().toString());
                        list.add(map);
                        try
                        {
                            String text = EntityUtils
                                    .toString(HttpExecutor.execute(1,
                                            url,
                                            params));
                            Log.i("TTT","ggggggggg"+text);
                            // 处理服务器返回的数据
                            resultCode = ResponseParser.parseErrorMessage(text);
                            // Every flag except isChain is stored locally as soon as a response
                            // arrives, whatever the result code says.
                            SharedPrefsHelper.putPref(getApplicationContext(), "hasDoctor",
                                    isCheckStr[1]);
                            SharedPrefsHelper.putPref(getApplicationContext(), "hasHerbal",
                                    isCheckStr[2]);
                            SharedPrefsHelper.putPref(getApplicationContext(), "hasBoil",
                                    isCheckStr[3]);
                            SharedPrefsHelper.putPref(getApplicationContext(), "isInsurance",
                                    isCheckStr[4]);
                            SharedPrefsHelper.putPref(getApplicationContext(), "isDelivere",
                                    isCheckStr[5]);
                            
                            // A value other than 1 routes the handler to the resultCode branch.
                            handler.sendEmptyMessage(2);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            // On failure no message is sent, so the screen stays open and only a
                            // toast appears.
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(getApplicationContext(), "网络异常！",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
				}).start();
			}
		});
	}
}
