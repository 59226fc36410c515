/*
 * Shows the activity_debitcard layout and attaches no data or listeners.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.os.Bundle;

public class DebitcardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debitcard);
    }
}
