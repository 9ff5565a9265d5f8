/*
 * Shows, in a full-screen WebView, the address passed as the "link" extra. The plain WebViewClient
 * keeps followed links inside this view instead of handing them to a browser.
 */
package com.zenletor.conference2019;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/*
 * Shows the page of extra "link"; extra "id" names the caller
 */
public class WebDisplay extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("link"));
	}
}
