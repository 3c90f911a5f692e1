/*
 * Lets the user narrow a feedback list with three spinners and upload the feedback records to a
 * server. Choosing an area swaps the hospital spinner's entries. Choosing a department reads all
 * three spinners and, when the hospital is not its default entry, hands them to the list
 * fragment's filter. Tapping tv_insert posts the record list as JSON on a worker thread, and
 * uiHandler chains the next steps on the main thread: message 1 starts per-record push
 * notifications on a second worker thread, 2 reports failure, and 3 reports success and closes the
 * screen. The params built by the upload are reused by the push requests.
 */
package com.example.xx.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.fragment.FragmentFeedbackDetails;
import com.example.xx.fragment.FragmentFeedbacklist;
import com.example.xx.prefs.ApiUrls;
import com.example.xx.util.HttpExecutor;
import com.example.xx.util.ResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

//反馈页面
public class FeedbackActivity extends Activity {
	private ImageView backButton;
	
	//地区、科室、医院下拉选项框
	Spinner areaSpinner,hospitalSpinner,ksSpinner;
	String selectedArea,selectedHospital,selectedKs;//保存当前选择
	FragmentFeedbackDetails detailsFragment;
	@Override
	public void onBackPressed()//重写返回按钮响应
	{
		// The details fragment gets the first chance to handle back; finish() runs only if it did
		// not.
		if (detailsFragment == null || !detailsFragment.onBackPressed())
		{    super.onBackPressed();     
        finish();    }
	}
	private void initViews() {//初始化界面
		areaSpinner = (Spinner) findViewById(R.id.feedback_sp_area);
		hospitalSpinner = (Spinner) findViewById(R.id.feedback_sp_hospital);
		
		ksSpinner = (Spinner) findViewById(R.id.feedback_sp_ks);
		backButton=(ImageView)findViewById(R.id.iv_back);
		//科室选项框监听器
		ksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() 
		{			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{				               
				// Index order is department, area, hospital, and it must match the defaults in
				// options so that each selection is compared with its own spinner's default.
				String[] selectedq = new String[3];//科室、地区、医院的查询条件
				String[] options = {"-科室-","-全国-","-医院-"};//各选项框的默认项
				selectedKs = ksSpinner.getSelectedItem().toString();
				selectedArea = areaSpinner.getSelectedItem().toString();
				selectedHospital = hospitalSpinner.getSelectedItem().toString();
				selectedq[0] = selectedKs;selectedq[1] = selectedArea;selectedq[2] = selectedHospital;
				
				 // Only the hospital index can trigger filtering; the department and area checks
				 // do nothing on their own. For example, department -科室-, area 北京市 and a named
				 // hospital skip indices 0 and 1, then at index 2 pass all three values, the
				 // default department included.
				 for (int i = 0; i<3; i++)
	    		{    if (!options[i].equals(selectedq[i]))
	    			{	   if (i == 2)
	    				   {
	    					   if (!options[i].equals(selectedq[i]))
	    					  {
	    						   FragmentFeedbacklist.instance.filterItems(selectedq);
	    					   }
	    				   }
	    				    				       					
	    			 }
	    		}	
				//医院不是默认项时才进行筛选
		}
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
			});
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override                                                                                                         
			public void onClick(View arg0) {
				FeedbackActivity.this.finish();
			}
		});
	}
	//地区、医院级联 
    private void initAreaListener() {//根据地区设置相应的医院spinner
		// Changing the area only refills the hospital spinner; the list is refiltered later, from
		// the department listener.
		areaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			 public void onItemSelected(AdapterView<?> parent,
					View view, int position, long id) {
				String country = (String) ((Spinner) parent)
						.getItemAtPosition(position);
				// Starts from the nationwide qg list, so any area name other than the four matched
				// below keeps it.
				ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(FeedbackActivity.this, R.array.qg, android.R.layout.simple_spinner_item);
				if (country.equals("-全国-")) {
					adapter= ArrayAdapter.createFromResource(FeedbackActivity.this, R.array.qg, android.R.layout.simple_spinner_item);
				} else if (country.equals("北京市")) {
					adapter= ArrayAdapter.createFromResource(FeedbackActivity.this, R.array.bj, android.R.layout.simple_spinner_item);
				} else if (country.equals("天津市")) {
					adapter= ArrayAdapter.createFromResource(FeedbackActivity.this, R.array.tj, android.R.layout.simple_spinner_item);
				} else if (country.equals("辽宁省")) {
					adapter= ArrayAdapter.createFromResource(FeedbackActivity.this, R.array.ln, android.R.layout.simple_spinner_item);
				} 
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Setting a new adapter replaces the hospital entries, so a hospital chosen under
				// the previous area is no longer offered.
				hospitalSpinner.setAdapter(adapter);

			}

			
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

   }
    
    
    /**
     * Recreated empty on each onCreate; because it is static, it is shared by every instance of
     * this activity.
     */
    public static Map<Integer, String> map;
	/**
	 * Feedback records to upload; each map's device_token value is the push target in
	 * uploadRecords.
	 */
	public List<Map<String, String>> list;
	ArrayList<NameValuePair> params;
	/**
	 * Created during field setup on the main thread, so handleMessage runs there and may show
	 * toasts and finish the activity. Code 1 means the insert request succeeded, 2 means it
	 * failed, and 3 means all pushes were sent.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 1:
				uploadRecords();
				break;
			case 2:
				Toast.makeText(getApplicationContext(), "上传失败！", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(getApplicationContext(), "上传成功！", Toast.LENGTH_SHORT).show();
				finish();
				break;
				
			default:
				break;
			}
		}
		
	};
	
	/**
	 * 向服务器上传反馈信息
	 */
	private void upload(){
		// 先保存当前打开的详情页的输入
		if (FragmentFeedbackDetails.instance != null) FragmentFeedbackDetails.instance.collectInput();
		// JSONArray turns each map into a JSON object, so a list of two maps becomes an array of
		// two objects with the same keys and string values.
		JSONArray jsonArray=new JSONArray(list);//将列表对象（含反馈记录）转为json类型
		NameValuePair nameValuePair=new BasicNameValuePair("data", jsonArray.toString());//构建http参数对象
		params=new ArrayList<NameValuePair>();//构建http参数对象
		params.add(nameValuePair);//将反馈记录列表对象加入http参数对象
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Any exception from the request, from reading the body or from the parser
					// goes to the catch and sends message 2; only a full pass sends message 1.
					String resultString=EntityUtils.toString(HttpExecutor.execute(1, ApiUrls.wifiInsertUrl("app-feed"), params));
					ResponseParser.parseErrorMessage(resultString);
					uiHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					uiHandler.sendEmptyMessage(2);
				}
				
			}
		}).start();
	}
	
	/**
	 * 点对点向反馈患者所在手机发新消息通知
	 */
	private void uploadRecords(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Sends one push per record, in list order, with the shared params. An empty
					// list sends none and goes straight to message 3; an exception stops the
					// remaining pushes and sends no message, so no toast appears and the screen
					// stays open.
					for(int i=0;i<list.size();i++){
						EntityUtils.toString(HttpExecutor.execute(1, ApiUrls.messagePushUrl("新的日常记录已产生！", list.get(i).get("device_token")), params));
					}
					uiHandler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}).start();
		
	}
	
	public void doClick(View view){
		// Only tv_insert starts an upload; other view ids are ignored.
		switch (view.getId()) {
		case R.id.tv_insert:	//上传
			upload();
			break;

		default:
			break;
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏默认的ActionBar
		setContentView(R.layout.activity_feedback);
		
		// Both collections are recreated empty on each creation, before the views and listeners
		// are set up.
		map=new HashMap<Integer, String>();
		list=new ArrayList<Map<String,String>>();
		
		initViews();//初始化页面
		initAreaListener();//初始化医院监听器
		ArrayAdapter<CharSequence> adapter=null;
		adapter= ArrayAdapter.createFromResource(this, R.array.province, android.R.layout.simple_spinner_item); 
		
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		areaSpinner.setAdapter(adapter);
		
		// The hospital spinner starts with the nationwide qg list, the same list the area listener
		// picks for -全国-.
		adapter=ArrayAdapter.createFromResource(this, R.array.qg, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		hospitalSpinner.setAdapter(adapter);	
		
		adapter=ArrayAdapter.createFromResource(this, R.array.ks, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);			
		ksSpinner.setAdapter(adapter);
				
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// action_settings is consumed with no action; other items fall through to the platform.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
