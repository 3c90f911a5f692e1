/*
 * Shows a product's instruction page. The product name and id come from the launching intent's
 * extras; the name fills the title, and the id is appended to a fixed page address that loads into
 * a WebView with JavaScript and zoom enabled.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasalin.R;

public class YaopinshuActivity extends Activity {
	private ImageView backButton;
	private TextView nameView;
	private WebView webView;
	
	private String name;
	private String id;
	private String detailUrl="http://www.shop.example/app/php-page/drugsview.php?id=";
	
	/**
	 * Must run after setContentView because it looks up views, which is why onCreate calls it
	 * last. The intent must carry extras; a missing id gives an address ending in null.
	 */
	public void initData(){
		nameView=(TextView) findViewById(R.id.text_yps);
		
		Bundle bundle=getIntent().getExtras();
		name=bundle.getString("product_name");
		id=bundle.getString("id");
		
		nameView.setText(name);
		
		webView=(WebView) findViewById(R.id.webView_smy);	
		WebSettings webSettings=webView.getSettings();
        // Wide viewport together with overview mode lays the page out at its own width and zooms
        // out to fit the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
       
        webSettings.setJavaScriptEnabled(true);
        // 设置可以支持缩放 
        webSettings.setSupportZoom(true); 
        // 设置出现缩放工具 
        webSettings.setBuiltInZoomControls(true);
        
        webView.loadUrl(detailUrl+id);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yaopinshu);
		
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		initData();
	}
}
