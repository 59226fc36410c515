/*
 * Stand-in for the WizRocket Android SDK's exception for missing manifest meta-data (analytics is
 * not rebuilt; see WizRocketAPI, which never throws it).
 */
package com.wizrocket.android.sdk.exceptions;

/**
 * Checked exception with only the implicit no-argument constructor.
 */
public class WizRocketMetaDataNotFoundException extends Exception {
}
