/*
 * Shows one web page per tab: it loads the url extra into a JavaScript-enabled, zoomable WebView
 * and drives a progress bar from the load progress. On create it records its tabNum in
 * SamMainActivity and registers itself in common.webViewActivity, through which the main screen
 * pushes URLs. Links starting with sam: leave as view intents, other links load in place, and Back
 * walks the page history first.
 */
package com.cydario.sam.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cydario.sam.android.util.common;

public class WebViewActivity extends Activity {

	private ProgressBar m_progress;

	public WebView samBrowser;

	private BackPressCloseHandler backPressCloseHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		common.webViewActivity = this;

		setContentView(R.layout.webview_activity);

		backPressCloseHandler = new BackPressCloseHandler(this);

		m_progress = (ProgressBar) findViewById(R.id.progressBar1);

		samBrowser = (WebView) findViewById(R.id.webView1);
		samBrowser.getSettings().setJavaScriptEnabled(true);
		samBrowser.getSettings().setBuiltInZoomControls(true);
		samBrowser.getSettings().setSupportZoom(true);
		samBrowser.getSettings().setLoadWithOverviewMode(true);
		samBrowser.getSettings().setUseWideViewPort(true);
		samBrowser.setWebViewClient(new samWebViewClient());
		samBrowser.setWebChromeClient (new WebChromeClient() {
			@Override public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				m_progress.setProgress(newProgress);
				m_progress.setVisibility(View.VISIBLE);
				// The bar is shown on every update and hidden once progress reaches 100; e.g. 40
				// shows it and 100 hides it.
				if (newProgress >= 100)
					m_progress.setVisibility(ProgressBar.INVISIBLE);
			}
		});

		Intent intent = getIntent();

		String url = intent.getStringExtra("url");
		Log.d("WebViewActivity", "url=" + url);
		SamMainActivity.tabNum = intent.getIntExtra("tabNum", 0);

		samBrowser.loadUrl(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		
		Log.d("WebViewActivity", "onResume");

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the shared reference only if no newer instance has replaced it.
		if (common.webViewActivity == this)
			common.webViewActivity = null;
	}

	// "sam:" links are handed to the app, others stay in the webview
	protected class samWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("WebViewActivity", "shouldOverrideUrlLoading0 url=" + url);
			// The prefix check is case-sensitive. Returning true in both branches stops the
			// WebView from loading on its own, so the else branch loads the link in this same
			// view.
			if (url.startsWith("sam:")) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));

				WebViewActivity.this.startActivity(i);
			}
			else {
				Log.d("WebViewActivity", "shouldOverrideUrlLoading1 url=" + url);
				view.loadUrl(url);
			}

			return true;
		}
	}

	// Back Key Event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				Log.d("WebViewActivity", "KEYCODE_BACK clicked");
				// With history, Back goes one page back; on the first page it falls through to
				// backPressCloseHandler.
				if (samBrowser.canGoBack())
					samBrowser.goBack();
				else
					backPressCloseHandler.onBackPressed();
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
