/*
 * Stand-in for the Facebook Android SDK 3.x Response (sign-in is not rebuilt; see Session): the
 * outcome of a stand-in Request.
 */
package com.facebook;

public class Response {

    /**
     * The SDK's getError returns a FacebookRequestError; here it is a plain Exception.
     */
    private final Exception error;

    Response(Exception error) {
        this.error = error;
    }

    /** Null when the request succeeded. */
    public Exception getError() {
        return error;
    }
}
