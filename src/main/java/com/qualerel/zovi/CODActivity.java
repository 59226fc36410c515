/*
 * Screen that only shows the activity_cod layout.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.os.Bundle;

public class CODActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cod);
	}
}
