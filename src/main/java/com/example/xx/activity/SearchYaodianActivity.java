/*
 * Holds only a text box and a search button. Every press opens a new store-list screen with the
 * trimmed text, so pressing twice stacks two list screens.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.quasalin.R;

/**
 * 搜索药店：输入名称后打开 YaodianActivity（extra name），选中药店后由 YaodianActivity 关闭本页面。
 */
public class SearchYaodianActivity extends Activity {

	/**
	 * Overwritten by each onCreate and never cleared here.
	 */
	public static SearchYaodianActivity instance;
	private EditText searchEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_yaodian);
		instance = this;
		searchEdit = (EditText) findViewById(R.id.et_search);
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_search).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchYaodianActivity.this, YaodianActivity.class);
				// The text may be empty, since nothing is checked before the list opens.
				intent.putExtra("name", searchEdit.getText().toString().trim());
				startActivity(intent);
			}
		});
	}
}
