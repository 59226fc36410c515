/*
 * Stand-in for the WizRocket Android SDK's exception for missing app permissions (analytics is
 * not rebuilt; see WizRocketAPI, which never throws it).
 */
package com.wizrocket.android.sdk.exceptions;

/**
 * Checked exception with no members, built only by its no-argument constructor.
 */
public class WizRocketPermissionsNotSatisfied extends Exception {
}
