/*
 * Builds the query from the four inputs plus the member and store ids, and sends it as a GET with
 * xUtils. A transport failure and a non-"0" error code both end in the same failure toast, and
 * only a success leaves this screen.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quasalin.R;
import com.example.xx.prefs.PrefsHelper;
import com.example.xx.util.ResponseParser;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLEncoder;

/**
 * 增加积分: adds a marks record (product, price, quantity, marks) for member "tel" at the owner's
 * store (prefs "Id"), then reopens the member's details so they show the new total.
 */
public class InsertActivity extends Activity {
	private String tel;
	private EditText productInput;
	private EditText priceInput;
	private EditText numInput;
	private EditText markInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_insert);
		// The caller must pass "tel". It is used both in the query and when the details screen is
		// reopened.
		tel = getIntent().getExtras().getString("tel");
		ImageView backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		productInput = (EditText) findViewById(R.id.et_product);
		priceInput = (EditText) findViewById(R.id.et_price);
		numInput = (EditText) findViewById(R.id.et_num);
		markInput = (EditText) findViewById(R.id.et_mark);
		findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Only the product text is URL-encoded, so names with spaces or Chinese characters keep
		// their form. Mark, price and quantity go into the query exactly as typed.
		String url = "http://www.pharmacy.example/app/api/api-insert-user-marks.php?tel=" + tel
				+ "&drugstoreid=" + PrefsHelper.getGarsString(this, "Id")
				+ "&mark=" + markInput.getText().toString()
				+ "&product=" + URLEncoder.encode(productInput.getText().toString())
				+ "&price=" + priceInput.getText().toString()
				+ "&num=" + numInput.getText().toString();
		new HttpUtils().send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The reply counts as success only when its parsed error field is exactly "0". Any
				// other value is treated as a failed insert.
				if (!ResponseParser.parseErrorMessage(responseInfo.result).equals("0")) {
					Toast.makeText(getApplicationContext(), "添加失败", Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
				// The old details screen is finished and a new one is started with the same tel,
				// so the shown data is loaded again. This step needs that screen to be open
				// already.
				DianhuiDetailsActivity.instance.finish();
				Intent intent = new Intent(InsertActivity.this, DianhuiDetailsActivity.class);
				intent.putExtra("tel", tel);
				startActivity(intent);
				finish();
			}
		});
	}
}
