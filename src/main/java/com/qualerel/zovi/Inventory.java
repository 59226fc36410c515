/*
 * Inventory checks against the service. Two thin wrappers send GET requests for one option or for
 * a set of SKUs. check_inventory_last_time collects the option of every cart line and fetches
 * details for all of them in one request. It then reports, through the caller's handler, a JSON
 * array of the SKUs whose chosen size is marked unavailable.
 */
package com.qualerel.zovi;

import android.content.Context;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Inventory
{
    public static void check_inventory_for_option( Context c, String opt, JsonHttpResponseHandler handler)
    {

        // Uses the context-free get, so the request carries whatever cookie store an earlier call
        // attached.
        HTTPClient.get( Services.inventory_for_option(c, opt), null, handler);
    }

    public static void check_inventory_for_skus( Context c, String skus, String opts, JsonHttpResponseHandler handler)
    {
        HTTPClient.get( Services.inventory_for_sku(c, skus, opts), null, handler);
    }

    public static void check_inventory_last_time( final Context context, final JsonHttpResponseHandler callback )
    {
        ZLog.i("CHECK_INVENTORY_START","Checking inventory one last time");

        // Read once and captured by the callback, so the result is matched against the cart as it
        // was when the check started.
        final JSONArray shopping_cart = ShoppingCart.get_cart(context);
        ZLog.i("shopping_cart",shopping_cart.toString() );
        final JSONArray option_array = new JSONArray();
        for( int i = 0; i < shopping_cart.length(); i++ )
        {
            // A cart line without "option" is logged and left out of the request.
            try
            {
                JSONObject item = shopping_cart.getJSONObject(i);
                option_array.put(item.getString("option"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        ZLog.i("BEFORE_MUL", "BEFORE_MUL");
        // An empty cart still sends the request, with an empty option list.
        HTTPClient.get( context, Services.optionDetails(option_array),null, new HTTPClient.JsonHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject mul_response)
            {
                ZLog.i("mul_response","mul_response");
                JSONArray sold_out_skus = new JSONArray();
                for( int i = 0; i < shopping_cart.length(); i++ )
                {
                    // JSONException is logged and other exceptions are dropped silently; either
                    // way that line is not counted as sold out.
                    try
                    {
                        JSONObject item = shopping_cart.getJSONObject(i);

                       // Reads <option>.sizing_info[size].avl. A line whose size or flag is missing is
                       // skipped, so it is not reported as sold out.
                       Boolean avl = mul_response.getJSONObject(item.getString("option")).getJSONObject("sizing_info").getJSONObject( item.getString("size") ).getBoolean("avl");
                        // Example: for line {option "A", size "M", sku "A-M"} and response
                        // {"A":{"sizing_info":{"M":{"avl":false}}}}, the SKU "A-M" is added.
                        if( avl == false )
                        {
                            sold_out_skus.put( item.getString("sku") );
                        }


                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                    catch (Exception e)
                    {

                    }
                }
                ZLog.i("SOLD_OUT_SKUS", sold_out_skus.toString() );
                // The JSONArray overload of onSuccess receives the sold-out SKUs, or an empty
                // array when everything is available.
                callback.onSuccess(statusCode, headers, sold_out_skus);
            }
            @Override
            public void onFailure(int status_code, Header[] headers, String error_message, Throwable throwable)
            {
                ZLog.i("MUL_FAIL", "Mul Option Failed");
                // Failures are passed on to the caller unchanged.
                callback.onFailure(status_code,headers,error_message,throwable);
            }
        });

    }








}
