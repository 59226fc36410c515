/*
 * Static wrapper around a single shared AsyncHttpClient used for the app's GET, POST and PUT
 * calls. Most calls attach a PersistentCookieStore built from the given Context before sending.
 * The setter methods write the auth, user_name, __ztb and abt cookies for the service's cookie
 * domain into that same persistent store, so later requests carry them. POST and PUT send a
 * JSONObject as a UTF-8 JSON body.
 */
package com.qualerel.zovi;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class HTTPClient {

    /**
     * One client for the whole process, so a cookie store set by any method stays on it for every
     * later request.
     */
    static AsyncHttpClient client = new AsyncHttpClient();

    /**
     * A JSON handler for which no answer at all, or a JSON error body, is a failure like any other:
     * it reaches onFailure(int, Header[], String, Throwable), where the caller handles failures.
     */
    public static class JsonHandler extends JsonHttpResponseHandler {
        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            // String.valueOf turns a null error body into the text "null", so callers receive that
            // string when the server sent no JSON.
            onFailure(statusCode, headers, String.valueOf(errorResponse), throwable);
        }
    }

    /**
     * Read once, when the class is first loaded.
     */
    private static String domain = Services.cookie_domain();

    /**
     * No cookie store is set here; the request uses whichever store an earlier call attached, or
     * none.
     */
    public static void get( String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(url, params, responseHandler);
    }
    
    public static void get(Context c, String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
  // A new store object is built per call; PersistentCookieStore loads the cookies saved in
  // SharedPreferences, so nothing set earlier is lost.
  PersistentCookieStore cookieStore = new PersistentCookieStore(c);
  client.setCookieStore(cookieStore);
  ZLog.i("GET_URL",url);
      Log.d("COOKIE","Printing cookies");
      List<Cookie> list_cookies = cookieStore.getCookies();
      for( Cookie c2 : list_cookies )
      {
      	Log.d("COOKIE",c2.getName());
          Log.d("COOKIE",c2.getDomain());

      }
      
    client.get(url, params, responseHandler);
}

    /**
     * The body is the JSON text sent as UTF-8 with content type application/json, and stored
     * cookies are attached first.
     */
    public static void post( Context c, String url, JSONObject j_params, AsyncHttpResponseHandler responseHandler) {

		// Stays null only if the encoding fails, and UTF-8 is a charset every Java platform must
		// support.
		StringEntity se_params = null;
		try 
		{
			se_params = new StringEntity(j_params.toString(), HTTP.UTF_8);
			se_params.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
		}
		catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
		}
		
	  PersistentCookieStore cookieStore = new PersistentCookieStore(c);
	  client.setCookieStore(cookieStore);

	  Log.d("COOKIE","Printing cookies");
	  List<Cookie> list_cookies = cookieStore.getCookies();
	  for( Cookie c2 : list_cookies )
	  {
		  Log.d("COOKIE",c2.getName());
		  Log.d("COOKIE",c2.getDomain());
	  }

	  // The content type is passed again explicitly, because the client sets it on the request
	  // from this argument.
	  client.post( c, url, se_params, "application/json; charset=UTF-8" , responseHandler);
    }

    /**
     * Same body and cookie handling as post, without logging the cookies.
     */
    public static void put( Context c, String url, JSONObject j_params, AsyncHttpResponseHandler responseHandler)
    {
	  StringEntity se_params = null;
	  try 
	  {
	    se_params = new StringEntity(j_params.toString(), HTTP.UTF_8);
	    se_params.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
	  } 
	  catch (UnsupportedEncodingException e) 
	  {
	    e.printStackTrace();
	  }
	
	  PersistentCookieStore cookieStore = new PersistentCookieStore(c);
	  client.setCookieStore(cookieStore);
	
	  client.put( c, url, se_params, "application/json; charset=UTF-8" , responseHandler);
    }

    /**
     * The __auth cookie is added before the value is parsed, so a malformed value still sets the
     * cookie but leaves the four preferences unchanged.
     */
    public static void set_auth_cookie( Context c, String cookie_value )
    {
      // get persistent cookiestore
      PersistentCookieStore cookieStore = new PersistentCookieStore(c);
      client.setCookieStore(cookieStore);

      // create auth cookie
      BasicClientCookie true_cookie = new BasicClientCookie("__auth",cookie_value );
      // Version 0 is the plain Netscape-style cookie format.
      true_cookie.setVersion(0);
      true_cookie.setDomain( domain );
      true_cookie.setPath( "/" );
      cookieStore.addCookie(true_cookie);

      try
      {
          // The cookie value is URL-encoded JSON that must contain authToken, cookieId, MAC and
          // zovi_cash. A missing key throws before any of the four preferences is saved.
          JSONObject true_response = new JSONObject( java.net.URLDecoder.decode(cookie_value,"UTF-8") );

          String auth_token = true_response.getString("authToken");
          String cookieId = true_response.getString("cookieId");
          String MAC = true_response.getString("MAC");
          String zovi_cash = true_response.getString("zovi_cash");

            Common.save_pref( c, R.id.authToken, auth_token );
            Common.save_pref( c, R.id.cookieId, cookieId );
            Common.save_pref( c, R.id.MAC, MAC );
            Common.save_pref( c, R.id.zovi_cash, zovi_cash );


      }
      catch(UnsupportedEncodingException e )
      {
            e.printStackTrace();
      }
      catch( JSONException e)
      {
            e.printStackTrace();
      }
    }


    public static void set_username_cookie( Context c, String cookie_value )
    {
	    // get persistent cookiestore
	    PersistentCookieStore cookieStore = new PersistentCookieStore(c);
	    client.setCookieStore(cookieStore);
	
	    // create username cookie
	    BasicClientCookie true_cookie = new BasicClientCookie("user_name",cookie_value);
	    true_cookie.setVersion(0);
	    true_cookie.setDomain( domain );
	    true_cookie.setPath("/");
	    cookieStore.addCookie(true_cookie);
    }

    public static void set_ztb_abt( Context context )
    {
        String timestamp = String.valueOf(System.currentTimeMillis());
        Common.save_pref(context, R.id.last_time_stamp, timestamp);
        String device_id = Common.get_pref(context,R.id.device_id);
        // Example: timestamp 1000, device id "d1", 3 sessions and 7 page views give
        // "1000.and__d1.3.7".
        String __ztb = timestamp+".and__"+device_id+"."+Common.get_total_sessions(context)+"."+Common.get_page_views_session(context);
        Common.save_pref( context, R.id.__ztb, __ztb );
        String __ztz = "direct|direct|direct";
        // __ztz is only saved as a preference; no cookie is written for it here.
        Common.save_pref( context, R.id.__ztz, __ztz);
        JSONObject home_response = Common.get_home_json(context);
        // The abt value comes from the saved home response and is sent back as the abt cookie.
        String abt = Common.getStringFromJson(home_response,"abt");

        // save the abt
        PersistentCookieStore cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);

        BasicClientCookie ztb = new BasicClientCookie("__ztb", __ztb);
        ztb.setVersion(0);
        ztb.setDomain( domain );
        ztb.setPath("/");
        cookieStore.addCookie(ztb);

        BasicClientCookie abt_cookie = new BasicClientCookie("abt", abt);
        abt_cookie.setVersion(0);
        abt_cookie.setDomain( domain );
        abt_cookie.setPath("/");
        cookieStore.addCookie(abt_cookie);
    }




}
