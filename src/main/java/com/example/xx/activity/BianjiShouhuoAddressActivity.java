/*
 * Edits one saved delivery address that a list screen passes in through Intent extras, and lets
 * the user save it, delete it, or save it as the shop address. onCreate copies the extras into
 * fields, initViews fills the form from them, and onClick handles each control. Tapping the area
 * row opens MapActivity, and onActivityResult writes back the chosen address text plus x and y.
 * Save and delete send GET requests; when the reply's error is 0 they change
 * ShouhuoAddressActivity.list at index chang directly and refresh its adapter, so that list must
 * still hold this entry at the same position.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class BianjiShouhuoAddressActivity extends Activity implements View.OnClickListener{
	private String area;
	private EditText name,telephone;
	private String detailAddress;
	/**
	 * Taken from MainActivity.phone when the activity is constructed, so a later reassignment of
	 * that static is not seen here; it is sent as the tel parameter on both update paths.
	 */
	private String tel = MainActivity.phone;
	protected String selectedAddress = "";
	private TextView xiaoqu;
	private EditText detailAdd;
	private ImageView backButton;
	private CheckBox moren;
	private TextView deleteText;
	private Button savetoshop,save;
	private String url = "http://www.shop.example/api/api-set-user-address-update.php";
	private String deleteUrlPrefix = "http://www.shop.example/api/api-set-user-address-del.php?id=";
	private HttpUtils httpUtils=new HttpUtils();
	/**
	 * 1 when the default checkbox is checked and 0 otherwise; it is sent as flag and stored back
	 * into the list entry as "1" or "0".
	 */
	private int flag;
	private String Name,Telephone,Id;
	private RelativeLayout diqu;//地区
	/**
	 * From the "panduan" extra; only when it is true is the save-to-shop button shown.
	 */
	private boolean panduan;
	/**
	 * Request code for the map picker; onActivityResult checks only the result code, not this
	 * value.
	 */
	private final int title = 0;
	/**
	 * Replaced from the extras in onCreate and from the map result; both save paths treat an x of
	 * "0" as meaning no location has been picked.
	 */
	private String x = "0",y = "0";
	/**
	 * Index of this address in ShouhuoAddressActivity.list, read from the "position" extra; both
	 * success handlers use it to reach the entry.
	 */
	private int chang;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bianji_shouhuo_address);
		// Missing keys give null from getString, 0 from getInt and false from getBoolean.
		Bundle data = this.getIntent().getExtras();      
		area = data.getString("Xiaoqu"); 
		detailAddress = data.getString("DetailAdd"); 
		Name = data.getString("Name");
		Telephone = data.getString("Telephone");
		Id = data.getString("Id");
		chang = data.getInt("position");
		panduan = data.getBoolean("panduan");
		x = data.getString("x");
		y = data.getString("y");
		init();
	}
	
	private void init(){
		initViews();
		bindListeners();
	}
	
	/**
	 * String.valueOf turns a null into the text "null" before encoding, and URLEncoder turns
	 * spaces into '+', so "Room 3" is sent as "Room+3". UTF-8 is a charset every Java runtime must
	 * support, so the catch branch is not expected to run.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	private void initViews(){
		diqu = (RelativeLayout)findViewById(R.id.relativeLayout_ShouhuoAddressBianji_diqu);
		xiaoqu = (TextView)findViewById(R.id.textView_ShouhuoAddressBianji_diqu);
		name = (EditText)findViewById(R.id.editText_ShouhuoAddressBianji_name);
		telephone = (EditText)findViewById(R.id.editView_ShouhuoAddressBianji_telephone);
		detailAdd = (EditText)findViewById(R.id.editView_ShouhuoAddressBianji_detailAddress);
		backButton = (ImageView)findViewById(R.id.iv_back);
		save = (Button)findViewById(R.id.button_ShouhuoAddressBianji_save);
		moren = (CheckBox)findViewById(R.id.checkBox_ShouhuoAddressBianji_moren);
		deleteText = (TextView)findViewById(R.id.textView_ShouhuoAddressBianji_delete);
		savetoshop = (Button)findViewById(R.id.button_ShouhuoAddressBianji_savetoshop);
		xiaoqu.setText(area);
		name.setText(Name);
		detailAdd.setText(detailAddress);
		telephone.setText(Telephone);
		if(!panduan){
			savetoshop.setVisibility(View.GONE);
		}else{
			savetoshop.setVisibility(View.VISIBLE);
		}
	}
	
	private void bindListeners(){
		diqu.setOnClickListener(this);
		backButton.setOnClickListener(this);
		save.setOnClickListener(this);
		deleteText.setOnClickListener(this);
		savetoshop.setOnClickListener(this);
	}

	/**
	 * Only RESULT_OK is handled; the new address goes into the area TextView, which is where both
	 * save paths read it back from.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
		String address = data.getStringExtra("address");
		x =data.getStringExtra("x");
		y =data.getStringExtra("y");
		xiaoqu.setText(address);
		}
	}

	@Override
	public void onClick(View v) {
		String requestUrl;
		switch (v.getId()) {
		case R.id.relativeLayout_ShouhuoAddressBianji_diqu: {
			Intent map = new Intent(this,MapActivity.class);
			startActivityForResult(map, title);
			break;
		}
		case R.id.iv_back:
			finish();
			break;
		case R.id.button_ShouhuoAddressBianji_save: {
			// Form values are copied back into the fields before the request, because onSuccess
			// reads those fields to update the list entry.
			if(moren.isChecked())
			flag = 1;
			else
				flag=0;
			Name = name.getText().toString();
			Telephone = telephone.getText().toString();
			area = xiaoqu.getText().toString();
			detailAddress = detailAdd.getText().toString();
			// The area and the detail address are joined by one space and sent together as the
			// address parameter.
			requestUrl = url+"?tel="+encodeParam(tel)+"&address="+encodeParam(area+" "+detailAddress)+"&phone="+encodeParam(Telephone)+"&cname="+encodeParam(Name)+"&id="+encodeParam(Id)+"&flag="+flag+"&x="+encodeParam(x)+"&y="+encodeParam(y);
			// This local url shadows the endpoint field for the rest of this case.
			String url = requestUrl.replaceAll(" ", "%20");
			// With no map location picked only a toast is shown and no request is sent.
			if(x.equals("0")){
				Toast.makeText(BianjiShouhuoAddressActivity.this, "重新选择地址", Toast.LENGTH_SHORT).show();
			}else{
			httpUtils.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {
				@Override
				public void onFailure(HttpException arg0, String arg1) {
					
				}

				@Override
				public void onSuccess(ResponseInfo<String> result) {
					try {
						JSONObject jo = new JSONObject(result.result);
						// A reply without an "error" key throws JSONException and is only logged;
						// any non-zero error leaves the screen open with no message.
						int error = jo.getInt("error");
						if(error==0){
							Toast.makeText(BianjiShouhuoAddressActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
							// The entry is updated in place from the values captured at tap time,
							// so the list shows the edit without being reloaded.
							ShouhuoAddressActivity.list.get(chang).setName(Name);
							ShouhuoAddressActivity.list.get(chang).setTelephone(Telephone);
							ShouhuoAddressActivity.list.get(chang).setAddress(area+" "+detailAddress);
							ShouhuoAddressActivity.list.get(chang).setFlag(flag+"");
							ShouhuoAddressActivity.addressAdapter.notifyDataSetChanged();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			
	        });
			}
			break;
		}
		case R.id.textView_ShouhuoAddressBianji_delete: {
			// The delete request carries only the encoded Id.
			final String deleteUrl = deleteUrlPrefix+encodeParam(Id);
			httpUtils.send(HttpRequest.HttpMethod.GET, deleteUrl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
					
				}
	
				@Override
				public void onSuccess(ResponseInfo<String> result) {
					try {
						JSONObject jo = new JSONObject(result.result);
						int error = jo.getInt("error");
						if(error==0){
							Toast.makeText(BianjiShouhuoAddressActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
							// Removes by index, so entries after chang shift down by one.
							ShouhuoAddressActivity.list.remove(chang);
							ShouhuoAddressActivity.addressAdapter.notifyDataSetChanged();
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		}
		case R.id.button_ShouhuoAddressBianji_savetoshop: {
			// Reads the form the same way as the plain save button.
			if(moren.isChecked())					//checkBox的值
				flag = 1;
				else
					flag=0;
				Name = name.getText().toString();
				Telephone = telephone.getText().toString();
				area = xiaoqu.getText().toString();
				detailAddress = detailAdd.getText().toString();
				requestUrl = url+"?tel="+encodeParam(tel)+"&address="+encodeParam(area+" "+detailAddress)+"&phone="+encodeParam(Telephone)+"&cname="+encodeParam(Name)+"&id="+encodeParam(Id)+"&flag="+flag+"&x="+encodeParam(x)+"&y="+encodeParam(y);
				String url = requestUrl.replaceAll(" ", "%20");
				// Unlike the plain save button, this path also opens the map picker straight away
				// when no location has been picked.
				if(x.equals("0")){
					Toast.makeText(BianjiShouhuoAddressActivity.this, "重新选择地址", Toast.LENGTH_SHORT).show();
					// no location picked yet: open the map to choose one
					Intent map = new Intent(this,MapActivity.class);
					startActivityForResult(map, title);
				}else{
				httpUtils.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						Log.i("info","--------"+result.result);
						try {
							JSONObject jo = new JSONObject(result.result);
							int error = jo.getInt("error");
							if(error==0){
								Toast.makeText(BianjiShouhuoAddressActivity.this, "编辑成功", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				// The preferences are written right after the request is sent, without waiting for
				// its reply; the stored address joins the area and the detail with no space
				// between them.
				ShouhuoAddressActivity.sharedPrefs = getSharedPreferences("shopData", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = ShouhuoAddressActivity.sharedPrefs.edit();
				editor.putString("name", Name);
				editor.putString("telephone", Telephone);
				editor.putString("address", area+detailAddress);
				editor.putString("x", x);
				editor.putString("y", y);
				editor.commit();
				finish();
				// Set after finish so that ShouhuoAddressActivity can read it and close itself as
				// well.
				ShouhuoAddressActivity.shouldFinish=true;
				}
			break;
		}
		default:
			break;
		}
	}

}
