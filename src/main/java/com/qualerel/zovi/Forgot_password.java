/*
 * Screen that asks for an email address and posts a password-reset request for it. After checking
 * the format locally, it sends {"user_name": email} as JSON through HTTPClient.post to the
 * forgot-password URL. It shows a loading indicator while the request runs. A success closes the
 * screen with a "check your Email" toast, and any other outcome leaves it open with an error toast
 * so the user can retry.
 */
package com.qualerel.zovi;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class Forgot_password extends ZActivity{
    EditText user_email;
    Button reset_pw;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.forgot_password);
        RelativeLayout home_container = (RelativeLayout) this.findViewById(R.id.forgot_password_container);
        // The shared header is set up on this layout's container before its listeners are
        // attached.
        Common.init_header(this, home_container);
        this.header_set_listeners();

        user_email = (EditText)findViewById(R.id.user_email);

        reset_pw = (Button)findViewById(R.id.btn_forgot);
        reset_pw.setOnClickListener(new View.OnClickListener()
        {
            // Held on the anonymous listener and overwritten on every click, so each request
            // carries the text as it was at that tap.
            String user_name;
            @Override
            public void onClick(View v) {

                user_name=user_email.getText().toString();
                // An invalid address stops here with a toast, and no request is sent.
                if (Common.validate_email(user_name) == false)
                {
                    Common.show_toast(Forgot_password.this, "Please enter a valid email address");
                }

                else {
                    JSONObject params = new JSONObject();
                    try {
                        params.put("user_name", user_name);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Every branch of the response handler below hides this indicator again.
                    Forgot_password.this.show_loading(Forgot_password.this, "Please wait", "...");
                    ZLog.i("forgot", Services.forgot_password(Forgot_password.this) + params);
                    HTTPClient.post(Forgot_password.this, Services.forgot_password(Forgot_password.this), params, new HTTPClient.JsonHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            ZLog.i("Response forgot password", "" + statusCode);
                            Forgot_password.this.hide_loading();
                            Common.show_toast(Forgot_password.this,"Please check your Email");
                            Forgot_password.this.finish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            ZLog.i("forgot fail", "" + statusCode);
                            // A 200 can still reach onFailure, for instance when the body cannot
                            // be handled as a JSON object and HTTPClient.JsonHandler forwards the
                            // failure here. It is treated as a successful request, with the same
                            // toast and finish as onSuccess.
                            if (statusCode == 200) {
                                Forgot_password.this.hide_loading();
                                Common.show_toast(Forgot_password.this,"Please check your Email");
                                Forgot_password.this.finish();

                            } else {
                                // Any other status keeps the activity open so the email can be
                                // corrected and resent.
                                Forgot_password.this.hide_loading();
                                Common.show_toast(Forgot_password.this,"Username " + " is wrong");
                            }
                        }
                    });
                }
                }
        });
    }
}
