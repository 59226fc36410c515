/*
 * Callback the app implements to receive a conversion event's JSON response.
 */
package com.cyveria.android;

import org.json.JSONObject;

public interface ConversionEventListner {
    void onConversionEventSuccess(JSONObject response);
}
