/*
 * Reuses the order-complete layout and replaces only its thank-you text; no order data is read.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The screen CheckoutActivity opens when a shipping address is chosen: it confirms the choice and
 * leads back to the home screen.
 */
public class OrderConfirmation extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_complete);
		((TextView) findViewById(R.id.order_thanks)).setText("Your shipping address is confirmed");

		findViewById(R.id.btn_continue_shopping).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderConfirmation.this, HomeActivity.class);
				// CLEAR_TOP removes the screens above an existing home screen, and finish closes
				// this one even when there was none to clear to.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}
