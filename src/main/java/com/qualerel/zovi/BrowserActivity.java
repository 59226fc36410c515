/*
 * Shows a web page from the "url" extra with JavaScript on and turns each link the page follows
 * into app navigation. URLs ending in "--" plus letters or digits open DetailActivity with the
 * text after the last "--" as the option. URLs containing "/static/" load in this same view, and
 * every other URL opens CatalogueActivity with its last path segment as the tag.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BrowserActivity extends Activity {
	
	WebView wv_browser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_browser);
		
		wv_browser = (WebView) findViewById(R.id.wv_browser);
		
		try{
			// Any exception here, such as missing extras, leaves the view without a page; the
			// client below is still attached.
			String url = getIntent().getExtras().getString("url");
			ZLog.i("BROWSER_URL", url);
			wv_browser.getSettings().setJavaScriptEnabled(true);
			wv_browser.loadUrl(url);
		}catch (Exception e) {
		}
		
		// Returning true keeps the WebView from loading any link itself, so only static pages are
		// reloaded into this view.
		wv_browser.setWebViewClient(new WebViewClient(){
			 @Override
		        public boolean shouldOverrideUrlLoading(WebView view, String url){
				 go_to_right_page(url);
			     return true;
			   }
		});
		
	}
	
	private void go_to_right_page(String url){
		if(is_option_url(url)){
			String opt = get_option_from_url(url);
			Intent detail_activity 	= new Intent(BrowserActivity.this, DetailActivity.class);
			detail_activity.putExtra("option", opt);
			startActivity(detail_activity);
		} else if(is_static_page(url)){
			wv_browser.loadUrl(url);
		}
		else {
			String tag = get_tag_from_url(url);
			Intent catalogue_activity = new Intent(BrowserActivity.this, CatalogueActivity.class);
			catalogue_activity.putExtra("tag", tag);
			startActivity(catalogue_activity);
		}
	}
	
	private boolean is_static_page(String url){
		Pattern pattern; 
		Matcher matcher;

		// to match static pages
		String IMG_URL = ".*/static/.*$";
		pattern = Pattern.compile(IMG_URL);
		matcher = pattern.matcher(url);
		ZLog.i("URL_MATCH", String.valueOf(matcher.matches()));
		// Check if pattern matches
		if (matcher.matches()) {
			return true;
		}
	
		return false;
	}
	
	
	private Boolean is_option_url(String url){
		
		Pattern pattern; 
		Matcher matcher;

		// to match option urls
		String IMG_URL = ".*--[A-Za-z0-9]+$";
		pattern = Pattern.compile(IMG_URL);
		matcher = pattern.matcher(url);
		ZLog.i("URL_MATCH", String.valueOf(matcher.matches()));
		// Check if pattern matches
		if (matcher.matches()) {
			return true;
		}
		return false;
	}

	
	private String get_option_from_url(String url){
		String[] split_url = url.split("--");
		ZLog.i("OPTION URL", split_url[split_url.length-1]);
		return split_url[split_url.length-1];
	}
	
	private String get_tag_from_url(String url){
		String[] split_url = url.split("/");
		ZLog.i("OPTION URL", split_url[split_url.length-1]);
		return split_url[split_url.length-1];
	}

}
