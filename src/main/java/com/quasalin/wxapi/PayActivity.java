/*
 * Shows a price and, when the pay button is tapped, asks the server at ApiUrls.weixinPayUrl for
 * WeChat prepay parameters, then passes them to the WeChat SDK to start payment. The price and
 * out_trade_no come from the launching intent in onCreate. They must be read before initViews,
 * which formats the price. The pay button is disabled while a request is pending and is enabled
 * again on every outcome. The trade number the server returns is kept in the static
 * lastOutTradeNo.
 */
package com.quasalin.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.prefs.ApiUrls;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class PayActivity extends Activity {

	private ImageView backButton;
	private TextView priceText;
	private Button payButton;
	private String outTradeNo;
	
	private Intent intent;
	private String price;
	private HttpUtils httpUtils;
			
	/**
	 * Static, so it outlives this activity. It is set only when a prepay response is accepted,
	 * just before the request is sent to WeChat.
	 */
	public static String lastOutTradeNo = null;	
	
	/** 微信支付API */
	private IWXAPI wxApi;

	private void setListeners(){
		backButton.setOnClickListener(new View.OnClickListener() {						
			@Override
			public void onClick(View v) {
				finish();					
			}
		});
		
		payButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
				// Disabled so a second tap cannot send a second request; onFailure and the end of
				// onSuccess enable it again.
				payButton.setEnabled(false);
				
				httpUtils = new HttpUtils();
				RequestParams params = new RequestParams("UTF-8");
				// The price string from the intent is sent as is, the same string shown at the
				// price label.
				params.addBodyParameter("total_fee", price);
				params.addBodyParameter("out_trade_no", outTradeNo);
				httpUtils.send(HttpRequest.HttpMethod.POST, ApiUrls.weixinPayUrl, params,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException e, String msg) {
								Toast.makeText(getApplication(), "服务器请求错误" , Toast.LENGTH_SHORT).show();
								payButton.setEnabled(true);
							}	  							
							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String json = responseInfo.result;
								try {
									JSONObject jobj = new JSONObject(json);
									// A response carrying "retcode" counts as a server error and
									// its "retmsg" is shown. Otherwise every prepay field must be
									// present, or getString throws and the catch shows the
									// exception message.
									if(jobj != null && !jobj.has("retcode") ){
										PayReq request = new PayReq();
										request.appId = jobj.getString("appid");
										request.partnerId = jobj.getString("partnerid");
										request.prepayId= jobj.getString("prepayid");
										request.nonceStr= jobj.getString("noncestr");
										request.timeStamp= jobj.getString("timestamp");
										request.packageValue = jobj.getString("package");
										request.sign= jobj.getString("sign");
										request.extData = "app data";
										lastOutTradeNo = jobj.getString("out_trade_no");
										Log.i("TAG","AA"+lastOutTradeNo);
										// sendReq reports only whether the request was handed to
										// WeChat; it says nothing about the payment result.
										if(wxApi.sendReq(request)){
											Toast.makeText(getApplication(), "正常调起支付", Toast.LENGTH_LONG).show();	
										}else{
											Toast.makeText(getApplication(), "调起支付失败", Toast.LENGTH_LONG).show();
										}	
									}else{ 
										Toast.makeText(getApplication(), "返回错误" + jobj.getString("retmsg"), Toast.LENGTH_SHORT).show();	
									}	
									
								} catch (Exception e) {
									Toast.makeText(getApplication(), "异常：" + e.getMessage(), Toast.LENGTH_SHORT).show();	
								}
								// This sits after the try/catch, so the button comes back on every
								// path through onSuccess, exceptions included.
								payButton.setEnabled(true);
							}	  							  	
						}
						);			
				}		
		});	
	}


	private void initViews(){
		backButton = (ImageView) findViewById(R.id.iv_back);
		priceText = (TextView) findViewById(R.id.textView_price);
		priceText.setText("￥"+price);
		payButton = (Button) findViewById(R.id.button);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);								
		setContentView(R.layout.activity_pay);
		wxApi = WXAPIFactory.createWXAPI(this, null);
		// Registration has to come before any sendReq on wxApi; its result is only logged.
		boolean registered = wxApi.registerApp("YOUR_WECHAT_APP_ID");
		Log.i("!!!!!!!","B="+registered);
		intent = getIntent();
		price = intent.getStringExtra("price");
		outTradeNo = intent.getStringExtra("out_trade_no");		
		initViews();
		setListeners();			
	}					
}
