/*
 * Shows one appointment passed in as the "data" extra and, when its "await" value is "2", a button
 * that opens PayActivity with the order's out_trade_no and price. onCreate must call initViews
 * before fillDetails, because fillDetails writes into the views that initViews looks up. The trade
 * number and price are kept in fields so the later button click can forward them.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.R;
import com.quasalin.wxapi.PayActivity;

import java.util.Map;

/**
 * 我的预约详情页面
 */
public class MyYuyueDetailsActivity extends Activity implements View.OnClickListener {

	private TextView hospitalText,nameText,phoneText,timeText,serviceText;
	private String hospital,demand,name,timeRange,phone,outTradeNo,price;
	Button payButton;
	ImageView backButton;
	
	private void initViews(){
		serviceText = (TextView) findViewById(R.id.tv_fuwu);
     	hospitalText = (TextView) findViewById(R.id.tv_hospital);
     	nameText = (TextView) findViewById(R.id.tv_name);
     	phoneText = (TextView) findViewById(R.id.tv_phone);
     	timeText = (TextView) findViewById(R.id.tv_time);
     	backButton = (ImageView) findViewById(R.id.iv_back);
     	payButton = (Button) findViewById(R.id.button10);
     	
		backButton.setOnClickListener(this);
		payButton.setOnClickListener(this);
	}
	
	private void fillDetails(){
    	Map<String,String> hashMap=(Map<String,String>) this.getIntent().getSerializableExtra("data");
		// Every key read here must be present, because calling toString on a missing value throws.
		hospital=hashMap.get("hospital").toString();
		name=hashMap.get("name").toString();
		phone=hashMap.get("phoneNumber").toString();
		demand=hashMap.get("demand").toString();
		price=hashMap.get("price").toString();
		outTradeNo=hashMap.get("out_trade_no").toString();
		// The time range is built only when endTime has more than 10 characters; otherwise
		// timeRange stays null and timeText gets no range.
		boolean flag2=hashMap.get("endTime").toString().length()>10&hashMap.get("endTime").toString().length()!=0;
		if(flag2){
			// Joins the first 10 characters of startTime and endTime with "-", which requires
			// startTime to also have at least 10 characters.
			timeRange=hashMap.get("startTime").toString().substring(0,10)+"-"+hashMap.get("endTime").toString().substring(0,10);
		}
		//状态为"2"时显示支付按钮
		if(hashMap.get("await").equals("2")){
			// Any other status leaves the button at whatever visibility the layout gives it.
			payButton.setVisibility(View.VISIBLE);
		}
		serviceText.setText(demand);
		hospitalText.setText(hospital);
		nameText.setText(name);
		phoneText.setText(phone);
		timeText.setText(timeRange);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.button10:
			// Forwards the fields saved by fillDetails, so this click depends on fillDetails
			// having run.
			Intent intent=new Intent(MyYuyueDetailsActivity.this,PayActivity.class);
			intent.putExtra("out_trade_no", outTradeNo);
			intent.putExtra("price", price);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_yuyue_details);
		initViews();
		fillDetails();
	}

	
}
