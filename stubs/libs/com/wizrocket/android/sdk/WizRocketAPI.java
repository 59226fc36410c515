/*
 * Stand-in for the WizRocket Android SDK (analytics and push). Analytics is not rebuilt: the
 * stand-in keeps nothing and writes each call to the log (tag "WizRocket"). Only the members that
 * the app calls.
 */
package com.wizrocket.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.model.GraphUser;
import com.wizrocket.android.sdk.exceptions.WizRocketMetaDataNotFoundException;
import com.wizrocket.android.sdk.exceptions.WizRocketPermissionsNotSatisfied;

import java.util.HashMap;

public class WizRocketAPI {

    private static int debugLevel;
    private static WizRocketAPI instance;

    public final Event event = new Event();
    public final Data data = new Data();
    public final Profile profile = new Profile();

    private WizRocketAPI() {
    }

    /**
     * Never throws here; the SDK throws these when the manifest lacks its account metadata or
     * permissions.
     */
    public static synchronized WizRocketAPI getInstance(Context context)
            throws WizRocketMetaDataNotFoundException, WizRocketPermissionsNotSatisfied {
        if (instance == null) {
            instance = new WizRocketAPI();
        }
        return instance;
    }

    /** Above 0, calls are logged at INFO rather than DEBUG. */
    public static void setDebugLevel(int level) {
        debugLevel = level;
    }

    public void initPushHandling(String senderId) {
        log("push handling for sender " + senderId);
    }

    public void activityPaused(Activity activity) {
        log("paused " + activity.getLocalClassName());
    }

    public void activityResumed(Activity activity) {
        log("resumed " + activity.getLocalClassName());
    }

    private static void log(String message) {
        Log.println(debugLevel > 0 ? Log.INFO : Log.DEBUG, "WizRocket", message);
    }

    public static class Event {
        public void push(String eventName, HashMap<String, Object> actions) {
            log("event " + eventName + " " + actions);
        }

        public void pushNotificationEvent(Bundle extras) {
            log("notification event " + extras);
        }
    }

    public static class Data {
        public void pushGcmRegistrationId(String registrationId, boolean register) {
            log("GCM registration id " + registrationId + " register=" + register);
        }
    }

    public static class Profile {
        /**
         * Only the user's id reaches the log; the SDK sends the Graph user's profile fields.
         */
        public void pushGraphUser(GraphUser user) {
            log("profile from Facebook user " + user.getId());
        }

        public void pushEnum(String key, String value) {
            log("profile " + key + "=" + value);
        }
    }
}
