/*
 * Opens the page named by the "url" intent extra in a full-screen WebView. JavaScript, wide
 * viewport, overview mode and built-in zoom controls are enabled. WebViewUrlClient keeps followed
 * links inside the same view, and WebViewProgressClient shows the progress bar while a page loads
 * and hides it at 100.
 */
package com.example.xx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.quasalin.R;

public class WebViewActivity extends Activity {

	private ProgressBar progressBar;

	private WebView webView;

	String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView, which requestWindowFeature requires.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_web_view);

		progressBar = (ProgressBar) this.findViewById(R.id.progressBar1);
		webView = (WebView) this.findViewById(R.id.webView);

		Intent intent = getIntent();
		url = intent.getStringExtra("url");

		WebSettings ws = webView.getSettings();
		ws.setUseWideViewPort(true);
		ws.setJavaScriptEnabled(true);
		ws.setLoadWithOverviewMode(true);
		ws.setBuiltInZoomControls(true);

		webView.setWebViewClient(new WebViewUrlClient());
		webView.setWebChromeClient(new WebViewProgressClient());
		webView.loadUrl(url);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.web_view, menu);
		return true;
	}

	/**
	 * 在当前WebView中打开页面内的链接
	 */
	private class WebViewUrlClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * 加载过程中显示进度条，加载完成后隐藏
	 */
	private class WebViewProgressClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The maximum is set again on every callback. Any newProgress below 100 keeps the bar
			// visible, and reaching 100 hides it.
			progressBar.setMax(100);
			if (newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}

	}

}
