/*
 * Stand-in for the Facebook Android SDK 3.x SessionLoginBehavior (sign-in is not rebuilt; see
 * Session). Only the value that the app sets.
 */
package com.facebook;

public enum SessionLoginBehavior {
    /**
     * The SDK also has SSO_WITH_FALLBACK and SSO_ONLY.
     */
    SUPPRESS_SSO
}
