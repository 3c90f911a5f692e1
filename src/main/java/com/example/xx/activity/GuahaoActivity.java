/*
 * Shows a hospital's online booking page, taken from the url launch extra, in a WebView with
 * JavaScript on and file and content access off. The extra, and every link the page follows, loads
 * only when its scheme is http or https, and always inside this WebView.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quasalin.R;

public class GuahaoActivity extends Activity {
	/*
	 * 显示医院网上预约挂号平台
	 * 使用网页加载
	 * url
	 */
	private WebView webView;
	private String url;//医院挂号网上预约地址
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏默认的ActionBar
		setContentView(R.layout.activity_guahao);
		url = getIntent().getStringExtra("url");
		webView = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowContentAccess(false);
		webSettings.setBuiltInZoomControls(true);
		webView.setWebViewClient(new UrlWebViewClient());
		if (isWebUrl(url)) {
			webView.loadUrl(url);
		}
	}

	/**
	 * Returns false for null or for a url with no scheme, such as a bare host name. The comparison
	 * ignores case, so an upper-case HTTPS scheme passes and a tel scheme does not.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) {
			return false;
		}
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.guahao, menu);
		return true;
	}
	
	private class UrlWebViewClient extends WebViewClient{
		 @Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		        if (isWebUrl(url)) {
		            view.loadUrl(url);//在当前WebView中加载
		        }
		        // Returning true stops the WebView's own handling, so a link with any other scheme
		        // does nothing.
		        return true;//让事件结束 
		    }
	}
}
