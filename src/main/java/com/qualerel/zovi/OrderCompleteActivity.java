/*
 * Builds the summary text only when every field it needs is present in the payload. The continue
 * button and Back take the same route home.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * The thank-you screen after an order is placed, whether paid online (the "payload" extra holds the
 * order that was sent) or cash on delivery (no extras). The cart is emptied either way, and leaving
 * goes back to the home screen.
 */
public class OrderCompleteActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_complete);
		ShoppingCart.init_cart(this);

		try {
			// A null extra or any missing key throws and ends in the catch, so a partial address
			// is never shown.
			JSONObject payload = new JSONObject(getIntent().getStringExtra("payload"));
			JSONObject address = payload.getJSONObject("shipping-address");
			// Example: a bag of 1 reads "1 item", a bag of 3 reads "3 items".
			int items = payload.getJSONArray("bag").length();
			((TextView) findViewById(R.id.order_summary)).setText(items + (items == 1 ? " item" : " items")
					+ " will be shipped to\n" + address.getString("recepient-name") + "\n" + address.getString("street")
					+ ", " + address.getString("area") + "\n" + address.getString("city-name") + " - "
					+ address.getString("pincode"));
		} catch (Exception e) {
			// No payload (cash on delivery): the thank-you alone.
		}

		findViewById(R.id.btn_continue_shopping).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/** The checkout screens below are done with: go home. */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP finishes the screens above an existing home screen in the task, so the
		// checkout screens don't stay on the back stack.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
