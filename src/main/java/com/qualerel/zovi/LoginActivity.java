/*
 * Signs a user in with email and password. The form is checked and posted to the sign-in service;
 * on success the account is stored, and a second request for basic user data sets the elite flag
 * before the screen leaves. login_success picks the exit from the CALLER extra read in onCreate:
 * MyOrders with the incoming MY_ORDERS_MODE, MyWishlist, or back to the caller with RESULT_OK,
 * showing the referral UI first when CALLER is "referfriend". A Facebook status callback, added to
 * the active session during set_listeners and removed in onDestroy, also closes the screen once
 * that session opens, and onActivityResult does the same.
 */
package com.qualerel.zovi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveria.CyveriaUI;
import com.cyveria.android.AVEnums;
import com.facebook.Session;
import com.facebook.SessionState;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ZActivity {
	private TextView sign_up, forgot_password;
	private static final String PAGE_CODE = "Login";
	/**
	 * Stays empty when the intent has no extras, and an empty value sends login_success straight
	 * to go_back.
	 */
	private String CALLER = "";
	/** Added to the shared Facebook session by set_fb_callback, removed at onDestroy. */
	private Session.StatusCallback fb_callback;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		forgot_password = (TextView) findViewById(R.id.forgot_password);
		forgot_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(LoginActivity.this,
						Forgot_password.class);
				startActivity(i);
			}
		});
		sign_up = (TextView) findViewById(R.id.signup);
		RelativeLayout rl_login_container = (RelativeLayout) findViewById(R.id.rl_login_container);
		Common.init_header(this, rl_login_container);
		header_set_listeners();
		set_listeners();
		init_fb_permissions();
		try {
			// getExtras() returns null for an intent without extras, and the empty catch absorbs
			// the resulting exception.
			CALLER = getIntent().getExtras().getString("CALLER");
		} catch (Exception e) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The session outlives this screen: a closed screen must not act on its next sign-in.
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(fb_callback);
		}
	}

	private void set_listeners() {
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String username = ((EditText) findViewById(R.id.username))
						.getText().toString();

				String password = ((EditText) findViewById(R.id.password))
						.getText().toString();

				// Only the first failing check is reported, in this order: empty email, malformed
				// email, empty password. So "abc" with no password gets the invalid-email message.
				if (username.equals("")) {
					Common.show_toast(getApplicationContext(),
							"Please enter your email address");
				} else if (!Common.validate_email(username)) {
					Common.show_toast(getApplicationContext(),
							"Please enter a valid email address");
				} else if (password.equals("")) {
					Common.show_toast(getApplicationContext(),
							"Please enter your password");
				} else {

					JSONObject params = new JSONObject();
					try {
						params.put("user_name", username);
						params.put("user_password", password);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Both outcomes of the post hide this loading dialog first.
					show_loading(LoginActivity.this, "Signing you in..",
							"Please wait... We are signing you in");
					HTTPClient.post(LoginActivity.this, Services.sign_in(LoginActivity.this),
							params, new HTTPClient.JsonHandler() {
								@Override
								public void onSuccess(int statusCode,
										Header[] headers, JSONObject response) {

									hide_loading();
									Common.show_toast(
											getApplicationContext(),
											"Successfully signed you in");

									// The account is recorded before user_basic is requested, so
									// the user stays signed in whatever that request returns.
									Account.signed_in(LoginActivity.this,
											username, response);

									EventsLogger.login(LoginActivity.this,
											PAGE_CODE, username, wr);
									HTTPClient.get(LoginActivity.this,
											Services.user_basic(), null,
											new HTTPClient.JsonHandler() {

												@Override
												public void onSuccess(
														int statusCode,
														Header[] headers,
														JSONObject response) {									
													super.onSuccess(statusCode,
															headers, response);
													ZLog.i("user basic ",
															response.toString());
													try {
														// Only the exact string "t" marks an elite member
														// and any other value counts as normal. A missing
														// field throws JSONException, which still ends in
														// login_success.
														if ("t".equals(response
																.getString("elite_customer"))) {
															wr.profile
																	.pushEnum(
																			"Customer type",
																			"Elite");
														
															Account.setElite_member(LoginActivity.this, true);
															// For elite members, login_success waits until OK is
															// pressed. If eliteDiscount cannot be read from
															// Common.home_json, the catch below logs it and
															// finishes sign-in without the dialog.
															new AlertDialog.Builder(LoginActivity.this)
															.setTitle("")
															.setMessage("Hey there, being part of our exclusive Trendora Elite club, you can avail an additional "+String.valueOf(Common.home_json.getInt("eliteDiscount"))+"% off on all orders! Happy Shopping!")
															.setIcon(
																	android.R.drawable.ic_dialog_alert)
															.setPositiveButton(
																	android.R.string.ok,
																	new DialogInterface.OnClickListener() {
																		public void onClick(
																				DialogInterface dialog,
																				int whichButton) {
																			login_success();
																		}
																	}).show();
														} else {
															Account.setElite_member(LoginActivity.this, false);
															wr.profile
																	.pushEnum(
																			"Customer type",
																			"Normal");
															login_success();
														}

													}catch(JSONException e){
														e.printStackTrace();
														login_success();
													} catch (Exception e) {
														e.printStackTrace();
														login_success();
													}

												}

												@Override
												public void onFailure(
														int statusCode,
														Header[] headers,
														String responseString,
														Throwable throwable) {
													super.onFailure(
															statusCode,
															headers,
															responseString,
															throwable);
													ZLog.i("Failed Login",
															responseString);
													// Signed in all the same: only the elite status is unknown.
													login_success();

												}
											});

								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers,
										String responseString,
										Throwable throwable) {
									hide_loading();
									try {
										// Every failure, whatever its status code, is reported as
										// a wrong username or password.
										Common.show_dialog(
												LoginActivity.this,
												"Username or password is wrong",
												"Couldn't sign you in");
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});

				}
			}
		});

		try {
			// A failure here is only logged, so email sign-in still works.
			set_fb_callback();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void login_success() {
		// finish() only marks this screen for closing, so the lines after it still run.
		// MY_ORDERS_MODE is read from the same extras that CALLER came from.
		if (CALLER.equals("MyOrders")) {
			finish();
			Intent intent = new Intent(LoginActivity.this, MyOrders.class);
			intent.putExtra("MY_ORDERS_MODE",
					getIntent().getExtras().getInt("MY_ORDERS_MODE"));
			startActivity(intent);
		} else if(CALLER.equals("MyWishlist")){
			finish();
			Intent intent = new Intent(LoginActivity.this, MyWishlist.class);
			startActivity(intent);
		}
		else {
			if (CALLER.equals("referfriend")) {
				// Shown before go_back, so the referral UI opens as this screen closes.
				CyveriaUI.showGrowthHack(LoginActivity.this,
						AVEnums.GH.Word_of_Mouth);
			}
			go_back();
		}
	}

	private void set_fb_callback() {
		Session session = Session.getActiveSession();
		if (session != null) {
			// fb_callback is set in the same expression that registers it, so onDestroy removes
			// exactly this object. It stays null when no session was active here.
			session.addCallback(fb_callback = new Session.StatusCallback() {
				public void call(Session session, SessionState state,
						Exception exception) {
					// The callback fires on every state change, but only an opened session
					// triggers the profile request.
					if (session.isOpened()) {
						show_loading(LoginActivity.this);
						makeMeRequest(session, new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {

								super.onSuccess(statusCode, headers, response);
								hide_loading();
								try {
									// If go_back throws, the screen is finished anyway and
									// HomeActivity is started instead, or MyOrders with its mode
									// when CALLER is "MyOrders".
									go_back();
								} catch (Exception e) {
									finish();
									Intent intent = new Intent(
											LoginActivity.this,
											HomeActivity.class);
									if (CALLER.equals("MyOrders")) {
										intent = new Intent(LoginActivity.this,
												MyOrders.class);
										intent.putExtra(
												"MY_ORDERS_MODE",
												getIntent()
														.getExtras()
														.getInt("MY_ORDERS_MODE"));
									}
									startActivity(intent);
								}
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
								hide_loading();
							}
						});

					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		// Any result received while the active session is open ends the screen the same way a
		// successful sign-in does.
		if (session != null && session.isOpened()) {
			go_back();
		}
	}

	private void go_back() {
		// RESULT_OK tells a caller that started this screen for a result that it closed after a
		// sign-in.
		this.setResult(Activity.RESULT_OK);
		this.finish();
	}

}
