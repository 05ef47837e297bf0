/*
 * Loads the static WebUrl, read once at onCreate, into a WebView that is the whole content view.
 */
package com.example.urltest;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

// 框架层内部网页：全屏显示 WebUrl
public class WebPageActivity extends Activity {
	public static String WebUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// Keeps followed links inside this view.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(WebUrl);
	}
}
