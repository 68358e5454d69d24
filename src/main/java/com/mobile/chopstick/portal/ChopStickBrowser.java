/*
 * Shows a web page in an embedded WebView, loading the address passed in the launching intent's
 * "URL" extra, with back, forward and close buttons. onCreate reads the address, wires the
 * buttons, then finds the WebView, installs its clients and loads the page. The progress callback
 * drives the window progress bar. Each finished page resyncs the two navigation buttons with the
 * WebView's history.
 */
package com.mobile.chopstick.portal;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.mobile.chopstick.R;
import com.mobile.chopstick.portal.util.DebugLog;

public class ChopStickBrowser extends Activity {
	
	private WebView browser;
	
	private ImageButton previous, next, home;
	private String url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The progress feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		Bundle bundle = getIntent().getExtras();
		if(bundle != null) 
			url = bundle.getString("URL");
		DebugLog.i(url);
		setContentView(R.layout.browser);
		setUiEvent();
		startBroser();
	}

	private void setUiEvent(){
		previous = (ImageButton) findViewById(R.id.previous);
		next = (ImageButton) findViewById(R.id.next);
		home = (ImageButton) findViewById(R.id.home);
		
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		previous.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(browser.canGoBack()){
					browser.goBack();
				}else{
					previous.setEnabled(false);
				}
				
				if(browser.canGoForward()){
					next.setEnabled(true);
				}
			}
		});
		next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(browser.canGoForward()){
					browser.goForward();
				}else{
					next.setEnabled(false);
				}
				
				if(browser.canGoBack()){
					previous.setEnabled(true);
				}
				
			}
		});
	}
	private void setButtonEnable(){
		if(browser.canGoForward()){
			next.setEnabled(true);
		}else{
			next.setEnabled(false);
		}
		if(browser.canGoBack()){
			previous.setEnabled(true);
		}else{
			previous.setEnabled(false);
		}
	}
	
	public void startBroser() {
		browser = (WebView) findViewById(R.id.browser);
		setBroser();
		browser.loadUrl(url);
	}
	
	public void setBroser() {
		
		browser.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// WebView reports 0–100 while the window bar spans 0–10000, so 45 becomes 4500.
				ChopStickBrowser.this.setProgress(newProgress * 100);
			}

		});

		browser.setWebViewClient(new WebViewClient() {

			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps every followed link inside this
				// WebView.
				view.loadUrl(url);
				return true;
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each page load, so buttons reflect the final history state.
				setButtonEnable();
				super.onPageFinished(view, url);
			}
		});

	}

}
