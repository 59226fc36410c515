/*
 * Stand-in for the Facebook Android SDK 3.x Request (sign-in is not rebuilt; see Session): the
 * Graph "me" request answers with the user that the session was opened for, on the main thread,
 * and with an error when the session is not open.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private final Session session;
    private final GraphUserCallback callback;

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /**
     * The SDK's executeAsync returns a RequestAsyncTask and queries Graph; this returns nothing
     * and posts the session's current user to the main looper.
     */
    public void executeAsync() {
        final GraphUser user = session == null ? null : session.getUser();
        final Response response = new Response(user == null
                ? new Exception("An active access token must be used to query the current user")
                : null);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(user, response);
            }
        });
    }
}
