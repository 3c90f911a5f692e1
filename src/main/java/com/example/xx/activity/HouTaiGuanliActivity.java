/*
 * Owner's back-office menu: each row opens one management screen, and leaving through the back
 * icon reports result code 2 to the caller.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.quasalin.R;

/**
 * 后台管理（店主）：管理设置、公告、药店信息、店铺图片、商品录入
 */
public class HouTaiGuanliActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_houtaiguanli);
		// The back icon and all five menu rows share this activity as their one click listener,
		// and onClick tells them apart by view id.
		int[] rows = {R.id.iv_back, R.id.houtai_manager, R.id.houtai_publish, R.id.houtai_store,
				R.id.houtai_logo, R.id.houtai_goods};
		for (int row : rows) {
			findViewById(row).setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the back icon closes this menu. The other rows start a screen on top and leave this
		// one in the stack to return to.
		switch (v.getId()) {
		case R.id.iv_back:
			// 退出后台：我的 界面重新读取用户信息
			setResult(2);
			finish();
			return;
		case R.id.houtai_manager:
			startActivity(new Intent(this, ManagerActivity.class));
			break;
		case R.id.houtai_publish:
			startActivity(new Intent(this, PublishActivity.class));
			break;
		case R.id.houtai_store:
			startActivity(new Intent(this, XiuGaiYaoDianActivity.class));
			break;
		case R.id.houtai_logo:
			startActivity(new Intent(this, XiugaiLogoActivity.class));
			break;
		case R.id.houtai_goods:
			startActivity(new Intent(this, EnteringActivity.class));
			break;
		}
	}
}
