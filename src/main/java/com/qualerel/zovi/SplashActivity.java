package com.qualerel.zovi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.cyveria.android.CyveriaAPI;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.wizrocket.android.sdk.WizRocketAPI;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Splash screen: counts the session, fetches the home JSON, and only once it arrives sets up push
 * registration, then opens HomeActivity.
 */
public class SplashActivity extends Activity {
	public static final String EXTRA_MESSAGE = "message";
	public static final String PROPERTY_REG_ID = "abiding-triode-784";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	
	static final String TAG = "GCMDemo";
	public static final String PROJECT_NUMBER = "YOUR_GCM_SENDER_ID";
	public static WizRocketAPI wr;
	TextView mDisplay;
	GoogleCloudMessaging gcm;
	SharedPreferences prefs;
	Context context;

	String SENDER_ID = "YOUR_GCM_SENDER_ID";
	String regid;
	AtomicInteger msgId = new AtomicInteger();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Crash reporting starts only when Services.APP_MODE is 2.
		if( Services.APP_MODE == 2 ) {
			Crashlytics.start(this);	
		}
		setContentView(R.layout.activity_splash);
		CyveriaAPI.init(this);
		// The request is asynchronous. Navigation and push setup happen only in its success
		// callback, so a failed fetch leaves the user here.
		get_home_json();
		try {
			init_constants();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// init_notifications and registerInBackground read context, so it must be set before the
		// home JSON callback runs.
		context = getApplicationContext();
		// Push SDK failures are ignored so the splash still loads. getExtras is null when the
		// launch intent carries no extras.
		try {
			wr = WizRocketAPI.getInstance(getApplicationContext( ) );
		    wr.initPushHandling( PROJECT_NUMBER);

	        Bundle data = getIntent( ).getExtras( );
	        wr.event.pushNotificationEvent( data );

		}
		catch(Exception ex) {
			
		}
		
	}
	
	/**
	 * Reached only from the home JSON success callback. It reuses a stored ID valid for this app
	 * version, or else registers in the background.
	 */
	private void init_notifications( ) {
		try {
			if (checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(this);
				regid = getRegistrationId(context);
	
				// An empty string means either no stored ID or an app version change; both lead to
				// a fresh registration.
				if (regid.isEmpty()) {
	
					registerInBackground();
	
				} else {
					ZLog.i("REG_ID", regid);
					HTTPClient.set_ztb_abt(this);
					wr.data.pushGcmRegistrationId( regid, true );
				}
	
			} else {
				ZLog.i(TAG, "No valid Google Play Services APK found.");
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	
	    
	    try {
	    	wr.event.pushNotificationEvent( intent.getExtras( ) );
	    }
	    catch(Exception ex) {
	    	
	    }
	    
	}	
	
	// You need to do the Play Services APK check here too.
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// The result is not used here. This only shows the resolution dialog or closes the
			// screen on unsupported devices.
			checkPlayServices();
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	
	
	/**
	 * Check the device to make sure it has the Google Play Services APK. If it
	 * doesn't, display a dialog that allows users to download the APK from the
	 * Google Play Store or enable it in the device's system settings.
	 */
	private boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(this);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, this,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				ZLog.i(TAG, "This device is not supported.");
				// Unsupported devices close the splash entirely; the recoverable case stays open
				// with the dialog.
				finish();
			}
			return false;
		}
		return true;
	}

	/**
	 * Runs on every launch: refreshes the cart count, clears the tracker, restarts page views at
	 * "1" and increments total_sessions.
	 */
	private void init_constants() {
		JSONArray cart = ShoppingCart.get_cart(this);
		Common.save_pref(getApplicationContext(), R.id.cart_count,
				String.valueOf(cart.length()));
		Common.save_pref(getApplicationContext(), R.id.tracker, "");
		Common.save_pref(getApplicationContext(), R.id.page_views_session, "1");
		try {
			// An empty value means no count yet. Otherwise a stored "4" becomes "5"; any error
			// resets it to "1".
			if ("".equals(Common.get_pref(getApplicationContext(),
					R.id.total_sessions))) {
				Common.save_pref(getApplicationContext(), R.id.total_sessions,
						"1");
			} else {
				Integer page_views_total = Common
						.get_total_sessions(getApplicationContext());
				page_views_total = page_views_total + 1;
				Common.save_pref(getApplicationContext(), R.id.total_sessions,
						String.valueOf(page_views_total));
			}
		} catch (Exception ex) {
			Common.save_pref(getApplicationContext(), R.id.total_sessions, "1");
		}
	}

	private void get_device_id() {
		String device_id = Common.get_pref(getApplicationContext(),
				R.id.device_id);
		// ANDROID_ID is read only when nothing is stored; later launches keep the saved value.
		if ("".equals(device_id)) {
			String deviceId = Settings.Secure.getString(
					this.getContentResolver(), Settings.Secure.ANDROID_ID);
			Common.save_pref(getApplicationContext(), R.id.device_id, deviceId);
		}
		ZLog.i("Device Id", device_id);
	}

	/**
	 * The success order matters: home_json is stored before push setup reads its "profile".
	 * HomeActivity starts last, and finish keeps Back from returning here.
	 */
	private void get_home_json() {
		HTTPClient.get(Services.home(), null, new HTTPClient.JsonHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				Common.home_json = response;
				Common.save_pref(getApplicationContext(), R.id.home_json,
						Common.home_json.toString());
				get_device_id();
				try {
					init_notifications( );
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				Intent intent = new Intent(SplashActivity.this,
						HomeActivity.class);
				startActivity(intent);
				finish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// No navigation on failure; the user stays on the splash with the dialog.
				Common.show_toast(SplashActivity.this,
						"Sorry, but we could not load");
				Common.show_dialog(
						SplashActivity.this,
						"We were unable to establish connection with our servers. Could there be an internet problem?",
						"Uh Oh!!");
			}
		});
	}
	
	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one.
	 * 
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			ZLog.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			ZLog.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}
	
	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences(Context context) {
		return getSharedPreferences(SplashActivity.class.getSimpleName(),
				Context.MODE_PRIVATE);
	}
	
	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	private static int getAppVersion(Context context) {
		try {
			// Flags 0: only versionCode is needed.
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		// gcm.register blocks on the network, so it runs off the main thread.
		new AsyncTask() {
	
			@Override
			protected String doInBackground(Object... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					regid = gcm.register(SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
	
					// Backend notification precedes persisting. An IOException from register skips
					// both, so the next launch tries again.
					sendRegistrationIdToBackend();
	
					// Persist the regID - no need to register again.
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}
	
			@Override
			protected void onPostExecute(Object msg) {
				ZLog.i("MESSAGE", msg.toString());
			}
		}.execute(null, null, null);
	};
	
	
	/**
	 * Saves the registration ID and sends it, with the location when it is
	 * available, to the server.
	 */
	private void sendRegistrationIdToBackend() {
		// Called from the background thread. GPSTracker creation and the request are posted to the
		// UI thread.
		ZLog.i("REG_ID", "Registration ID while registering in the background" + regid);
		Common.save_pref(getApplicationContext(), R.id.reg_id, regid);
		HTTPClient.set_ztb_abt(this);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GPSTracker gps = new GPSTracker(SplashActivity.this);
				String url = "";
				try {
					// If "profile" is missing, url stays "" and only the query string remains.
					url = Services.apn(getApplicationContext(),
							Common.home_json.getString("profile"));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				String extra_params = "?";
				extra_params += "ztb=" + Common.get_pref(getApplicationContext(), R.id.__ztb);
				extra_params += "&regid=" + regid;
				// Latitude and longitude are added only when a location is available, e.g.
				// "?ztb=A&regid=B&lat=12.9&long=77.6".
				if (gps.canGetLocation()) {
					double latitude = gps.getLatitude();
					double longitude = gps.getLongitude();
					extra_params += "&lat=" + String.valueOf(latitude);
					extra_params += "&long=" + String.valueOf(longitude);
				}
				url = url + extra_params;
				ZLog.i("APPN", url);
				HTTPClient.get(getApplicationContext(), url, null,
						new JsonHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode,
									Header[] headers, JSONObject response) {
								super.onSuccess(statusCode, headers, response);
							}

							@Override
							public void onFailure(int statusCode,
									Header[] headers, String responseString,
									Throwable throwable) {
								super.onFailure(statusCode, headers,
										responseString, throwable);
							}
						});
			}
		});

	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(Context context, String regId) {
		// commit writes synchronously, which is acceptable because this runs inside
		// doInBackground.
		final SharedPreferences prefs = getGCMPreferences(context);
		int appVersion = getAppVersion(context);
		ZLog.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		// The version is saved with the ID so getRegistrationId can discard the ID after an
		// upgrade.
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
	
}
