/*
 * Stand-in for the Facebook Android SDK 3.x UiLifecycleHelper (sign-in is not rebuilt; see
 * Session). It keeps an active session ready for the LoginButton; the activity's callback reaches
 * a session only through Session.addCallback.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class UiLifecycleHelper {

    /**
     * Both arguments are dropped; the SDK helper keeps the callback and adds it to the active
     * session on resume.
     */
    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
    }

    /** Makes a new active session when there is none or the last one was closed. */
    public void onCreate(Bundle savedInstanceState) {
        Session session = Session.getActiveSession();
        if (session == null || session.isClosed()) {
            Session.setActiveSession(new Session());
        }
    }

    /** Sign-in ends in the LoginButton's dialog here, never in an activity result. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The active session lives as long as the process here, so there is nothing to save. */
    public void onSaveInstanceState(Bundle outState) {
    }
}
