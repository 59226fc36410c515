/*
 * Stand-in for the Facebook Android SDK 3.x Session. Sign-in is not rebuilt: the stand-in
 * LoginButton opens the active session for the user typed into its dialog, and the "me" request
 * (Request) returns that user. Only the members that the app calls, and what the other stand-ins
 * use.
 */
package com.facebook;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Session {

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private static Session activeSession;

    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private GraphUser user;

    Session() {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Signs the given user in: the active session, or a new one when there is none or it is
     * closed, opens with a fresh access token and tells its callbacks.
     */
    public static Session openActiveSession(GraphUser user) {
        // No SDK openActiveSession takes a GraphUser; this one opens at once, with no login screen
        // and a random token.
        if (activeSession == null || activeSession.isClosed()) {
            activeSession = new Session();
        }
        activeSession.user = user;
        activeSession.accessToken = UUID.randomUUID().toString();
        activeSession.setState(SessionState.OPENED);
        return activeSession;
    }

    public boolean isOpened() {
        return state == SessionState.OPENED;
    }

    boolean isClosed() {
        return state == SessionState.CLOSED;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /** The signed-in user while the session is open, else null. */
    GraphUser getUser() {
        return isOpened() ? user : null;
    }

    public void addCallback(StatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(StatusCallback callback) {
        callbacks.remove(callback);
    }

    public void closeAndClearTokenInformation() {
        accessToken = null;
        user = null;
        setState(SessionState.CLOSED);
    }

    /**
     * Callbacks run at once on the calling thread, over a copy so that they may remove themselves;
     * the SDK posts them through a handler instead.
     */
    private void setState(SessionState newState) {
        state = newState;
        for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            callback.call(this, newState, null);
        }
    }
}
