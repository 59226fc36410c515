/*
 * Shows a WebView payment page and feeds it the order payload built by Payment. onCreate parses
 * the "payload" extra; if that fails, a dialog is shown and the browser is never set up. When the
 * android_pay page finishes loading, the payload is injected through a JavaScript postback call.
 * Each later page load is checked against the order success and fail URLs from the home JSON.
 * Success clears the cart and opens OrderCompleteActivity; failure shows the mapped error message
 * and returns to the previous screen.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class PaymentActivity extends Activity {
	/**
	 * Set only in onCreate and read by call_postback and call_success. Both are reachable only
	 * after a successful parse.
	 */
	private JSONObject payload;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		// Catches any failure, including missing extras, a missing key or malformed JSON.
		try{
			// get payload
			payload = new JSONObject(getIntent().getExtras().getString("payload"));
		}
		catch(Exception e){
			Common.show_dialog(PaymentActivity.this,"We could not initialise payment :-(","Uh Oh");
			return;
		}
		init_browser();
	}
		
	
	private void init_browser(){
		final WebView wv_payment = (WebView)findViewById(R.id.wv_payment);
		wv_payment.setWebChromeClient(new WebChromeClient());

		wv_payment.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				ZLog.i("PAYMENT_BROWSER",url);
				// Exact string match, so the postback runs every time that page finishes loading,
				// including on reloads.
				if(url.equals(Services.android_pay(getApplicationContext()))){
					call_postback(wv_payment);
				}
				else{
					// Only the page's own address counts, not a gateway page whose query carries
					// the success or fail return address.
					String page = url.split("\\?")[0];

					// SUCCESS
					try{ 
						JSONObject success = Common.get_home_json(
								getApplicationContext()
								).getJSONObject("services").
								getJSONObject("order").
								getJSONObject("success");
						// Success is checked before failure; if the success config can't be read,
						// the method returns without checking for failure.
						if(page.contains(success.getString("url"))){							
							call_success();
							return;
						}
					}
					catch(Exception e){
						e.printStackTrace();
						return;
					}
					
					
					// FAILURE
					try{
						JSONObject fail = Common.get_home_json(
								getApplicationContext()
								).getJSONObject("services").
								getJSONObject("order").
								getJSONObject("fail");
						if(page.contains(fail.getString("url"))){							
							// Passes the full URL, query included, because call_failure takes the
							// code from its last path segment.
							call_failure(url);
						}
						return;
					}
					catch(Exception e){
						e.printStackTrace();
						return;
					}	
				}		
			}
		});

		// enable javascript
		wv_payment.getSettings().setJavaScriptEnabled(true);
		wv_payment.getSettings().setDomStorageEnabled(true);
		wv_payment.loadUrl(Services.android_pay(getApplicationContext()));
	}

	private void call_failure(String url) {
		String err_msg = "";
		// The error code is the last "/" segment with "?" removed; for example, a URL ending in
		// "/fail/2?" gives "2", the insufficient-funds message.
		String[] split_url = url.split("/");
		try {
			err_msg =  Payment.get_error_message(split_url[split_url.length - 1].replace("?", ""));			
		}
		catch(Exception e) {
			err_msg = "Something went wrong while trying to process payment. Please verify all your details";
			e.printStackTrace();
		}
		ZLog.i("FAIL", "PAYMENT FAILED");
		new AlertDialog.Builder(PaymentActivity.this)
		.setTitle("Oops")
		.setMessage(err_msg)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Returns to the previous screen only after the user dismisses the dialog.
				go_back();
			}
		})
		.show();
	}
	private void go_back() {
		super.onBackPressed();
	}


	// send postback for payment load
	private void call_postback(WebView wv_payment) {
		ZLog.i("PAYLOAD","posting payment payload");
		try {
			// URL-encoding keeps quotes in the JSON from closing the JavaScript string literal.
			// The page's postback receives the encoded form: the WebView percent-decodes a
			// javascript: URL before it runs it, so the encoded form is encoded once more.
			String encoded = URLEncoder.encode(payload.toString(), "UTF-8");
			wv_payment.loadUrl( "javascript:postback('"+URLEncoder.encode(encoded, "UTF-8")+"')");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void call_success() {
		// Resets the cart before opening the order screen. finish() then removes this page so Back
		// can't return to it.
		ShoppingCart.init_cart(PaymentActivity.this);
		Intent intent = new Intent(this,OrderCompleteActivity.class);
		intent.putExtra("payload", payload.toString());
		startActivity(intent);
		finish();
	}       

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
}
