/*
 * Shows the activity_netbanking layout and adds no behaviour beyond the standard activity
 * lifecycle.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.os.Bundle;

public class NetbankingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_netbanking);
	}
}
