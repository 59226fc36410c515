/*
 * Fetches the signed-in user's saved addresses and lists one tappable block per address; tapping a
 * block opens OrderConfirmation with that address. The request starts as soon as the layout is
 * set, and the success callback fills the my_addresses container. Any failure of the request,
 * whatever its status code, shows a not-signed-in toast and opens LoginActivity.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkout);
        // Runs after setContentView, so the callback's findViewById finds the my_addresses
        // container.
        get_my_addresses();
    }

    private void get_my_addresses() {
        // Only the JSONArray overload of onSuccess is overridden, so this code handles only a
        // response whose top level is an array.
        HTTPClient.get(CheckoutActivity.this, Services.my_addresses(CheckoutActivity.this), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray my_addresses) {
                ZLog.i("My_Addresses", my_addresses.toString());
                LinearLayout linearLayout = (LinearLayout) findViewById(R.id.my_addresses);
                LayoutInflater inflater = LayoutInflater.from(CheckoutActivity.this);

                // Each entry has its own try. A missing key skips only that address, and because
                // the block is added last, a partly filled block never appears.
                for (int i = 0; i < my_addresses.length(); i++) {
                    try {
                        JSONObject my_address = my_addresses.getJSONObject(i);
                        ZLog.i("my_address", my_address.toString());
                        // Passing the container gives the block its layout params, while
                        // attachToRoot false defers attaching until every field is set.
                        View address_block = inflater.inflate(R.layout.my_address, linearLayout, false);
                        TextView t = (TextView) address_block.findViewById(R.id.user_recipient_name);
                        t.setText(my_address.getString("user_recepient_name"));

                        t = (TextView) address_block.findViewById(R.id.user_recipient_name);
                        t.setText(my_address.getString("user_recepient_name"));

                        t = (TextView) address_block.findViewById(R.id.address_street);
                        t.setText(my_address.getString("address_street"));

                        t = (TextView) address_block.findViewById(R.id.address_area);
                        t.setText(my_address.getString("address_area"));

                        t = (TextView) address_block.findViewById(R.id.address_landmarks);
                        t.setText(my_address.getString("address_landmarks"));

                        t = (TextView) address_block.findViewById(R.id.city_name);
                        t.setText(my_address.getString("city_name"));

                        t = (TextView) address_block.findViewById(R.id.state_name);
                        t.setText(my_address.getString("state_name"));

                        t = (TextView) address_block.findViewById(R.id.address_zip);
                        t.setText(my_address.getString("address_zip"));

                        t = (TextView) address_block.findViewById(R.id.phone_number);
                        t.setText(my_address.getString("phone_number"));
                        // Each block's intent carries its own address.
                        final Intent myint = new Intent(CheckoutActivity.this, OrderConfirmation.class);
                        // The address travels as serialized JSON text, so the receiving activity
                        // has to parse it again.
                        myint.putExtra("address", my_address.toString());
                        address_block.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startActivity(myint);
                            }
                        });

                        // Blocks are appended in response order below any views already in the
                        // container.
                        linearLayout.addView(address_block);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // This message appears for every failure, including network errors, not only for
                // auth responses.
                Common.show_toast(CheckoutActivity.this, "You are not signed in");
                Intent i = new Intent(CheckoutActivity.this, LoginActivity.class);
                startActivity(i);
            }
        });
    }
}
