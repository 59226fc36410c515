/*
 * Stand-in for the Facebook Android SDK 3.x SessionState (sign-in is not rebuilt; see Session):
 * the states that the stand-in Session goes through.
 */
package com.facebook;

/**
 * The SDK also has OPENING, CLOSED_LOGIN_FAILED and token-update states.
 */
public enum SessionState {
    CREATED,
    OPENED,
    CLOSED
}
