/*
 * Completes an order cancel or exchange, collecting the customer's bank account when the refund
 * needs one. onCreate reads the order data and serialized edit order from the intent, starts
 * loading the netbanking bank list, and then posts the edit order at once for a full cancel or
 * asks the refund-check endpoint first. Saving bank details posts them and then posts the edit
 * order unless edit_order_sent shows the server already accepted it. After the edit order
 * succeeds, a dialog's OK button leaves the screen.
 */
package com.qualerel.zovi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerBankActivity extends ZActivity {

    private String oid = "";
    private String osts = "";
    private JSONObject edit_order_obj = new JSONObject();// contains the details about the item that needs to be canceled/exchanged
    /**
     * Maps each bank name to its id. load_netbanks fills it, and the save button reads it to turn
     * the spinner choice into bank_id.
     */
    private JSONObject netbank_ids = new JSONObject();
    private Boolean cancel_full = false;
    private boolean edit_order_sent = false;// set once the edit order has been taken, so that it is not sent again
    ArrayAdapter<String> netbanks_adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_bank);
        try {
            // A missing extra or an edit_order_obj that cannot be parsed lands in the catch, which
            // leaves the screen; in that case load_netbanks is never called.
            oid = getIntent().getExtras().getString("oid");
            osts = getIntent().getExtras().getString("osts");
            cancel_full = getIntent().getExtras().getBoolean("cancel_full");
            edit_order_obj = new JSONObject(getIntent().getExtras().getString("edit_order_obj"));
            load_netbanks();
            ZLog.i("cancel_full", String.valueOf(cancel_full));
            if (!cancel_full) {
                check_refund();
            } else {
                make_cancel_exchange_call();
            }
        } catch (Exception e) {
            onBackPressed();
            e.printStackTrace();
        }
        // Listeners are attached even when the block above has already called onBackPressed, and
        // any error here is swallowed.
        try {
            set_listeners();
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Posts the edit order right away when "prp" is "Y", or when osts is "delivered" and the
     * response has "ac". Otherwise nothing is sent until the user saves bank details.
     */
    private void check_refund() {
        show_loading(this);
        HTTPClient.get(this, Services.refundCheck(oid), null, new HTTPClient.JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                CustomerBankActivity.this.hide_loading();

                try {
                    // A missing "prp" throws JSONException, so neither branch runs and the edit
                    // order waits for the bank save.
                    if ("Y".equals(response.getString("prp"))) {
                        CustomerBankActivity.this.make_cancel_exchange_call();
                    } else if ("delivered".equals(osts) && response.has("ac"))
                    {
                            // If the payment is not prepaid
                            CustomerBankActivity.this.make_cancel_exchange_call();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                CustomerBankActivity.this.hide_loading();
            }
        });

    }

    /**
     * Posts edit_order_obj to the edit order endpoint. All three entry points reach the server
     * through this method: full cancel, refund check and bank save.
     */
    private void make_cancel_exchange_call() {
        show_loading(this);
        ZLog.i("edit_order_obj", edit_order_obj.toString());
        HTTPClient.post(this, Services.editOrder(), edit_order_obj, new HTTPClient.JsonHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                hide_loading();
                // Set before the dialog so that a later bank save does not post the order again.
                edit_order_sent = true;
                ZLog.i("CANCEL_SUCCESS", response.toString());

                new AlertDialog.Builder(CustomerBankActivity.this)
                        .setTitle("ZOVI")
                        .setMessage("Request has been successfully taken. \nYou will see this reflected in your order in a few minutes. An email confirmation will also be send to your id")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Confirming the dialog leaves this screen through the normal back
                                // handling.
                                onBackPressed();
                            }
                        })
                        .show();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                hide_loading();
                // On failure the flag stays false, so a later successful bank save posts the edit
                // order again.
                ZLog.i("CANCEL_FAIL", responseString);
            }
        });
    }

    private void set_listeners() {
        findViewById (R.id.btn_save_bank_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String account_name = ((EditText)findViewById(R.id.account_name)).getText().toString();
                String account_number = ((EditText)findViewById(R.id.account_number)).getText().toString();
                String ifsc_code = ((EditText)findViewById(R.id.ifsc_code)).getText().toString();
                String branch_address = ((EditText)findViewById(R.id.branch_address)).getText().toString();
                Spinner spinner_netbank = (Spinner) findViewById(R.id.spinner_netbanks);
                // No bank is selected until the bank list has loaded.
                if (spinner_netbank.getSelectedItem() == null) {
                    Common.show_toast(CustomerBankActivity.this, "Please select your bank");
                    return;
                }
                String bank_name = spinner_netbank.getSelectedItem().toString();
                Integer bank_id = 0;
                try {
                    // If the name is not in netbank_ids, getInt throws, bank_id stays 0, and 0 is
                    // sent.
                    bank_id = netbank_ids.getInt(bank_name);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The username is read from preferences under the key R.id.username.
                String username  = Common.get_pref(CustomerBankActivity.this, R.id.username);
                JSONObject params = new JSONObject();
                try {
                    params.put("account_name",account_name);
                    params.put("account_number",account_number);
                    params.put("ifsc_code",ifsc_code);
                    params.put("branch_address",branch_address);
                    params.put("bank_id",bank_id);
                    params.put("username",username);

                    // The edit order is sent once the bank details are saved, unless it was
                    // already taken.
                    HTTPClient.post(CustomerBankActivity.this, Services.bank(), params, new HTTPClient.JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            // The check prevents a second post after an earlier edit order
                            // succeeded.
                            if (!edit_order_sent) make_cancel_exchange_call();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            Common.show_toast(CustomerBankActivity.this, "We could not save your bank details");
                        }
                    });
                } catch (Exception e) {

                }
            }
        });
    }

    private void load_netbanks() {
        // Expects a JSON array of objects that each carry a "name" and an "id".
        HTTPClient.get(Services.netbanking_banks(getApplicationContext()), null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                List<String> spinnerArray = new ArrayList<>();
                // The map is rebuilt on each load. With duplicate names, the later id overwrites
                // the earlier one, while the spinner still lists both.
                netbank_ids = new JSONObject();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        JSONObject bank_obj = response.getJSONObject(i);
                        spinnerArray.add(bank_obj.getString("name"));
                        netbank_ids.put(bank_obj.getString("name"), bank_obj.getInt("id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                netbanks_adapter = new ArrayAdapter<>(
                        CustomerBankActivity.this,
                        R.layout.netbank_dd_item,
                        spinnerArray);

                try {
                    // Setting the adapter fills the spinner, so getSelectedItem returns a bank
                    // from now on.
                    Spinner spinner_netbanks = (Spinner) findViewById(R.id.spinner_netbanks);
                    spinner_netbanks.setAdapter(netbanks_adapter);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                Common.show_toast(CustomerBankActivity.this, "We encountered a problem while trying to fetch banks");
            }
        });
    }
}
