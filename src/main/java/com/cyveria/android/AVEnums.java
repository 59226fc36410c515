/*
 * Groups the enums that callers pass to the SDK. Constants are matched by their exact names, so
 * renaming one changes which names match.
 */
package com.cyveria.android;

/**
 * The SDK's public enums. CyveriaAPI extends this class, so callers may name them through either.
 * Names are compared with name() and valueOf, so toString() stays the enum's own.
 */
public class AVEnums {

    /** Growth-hack types; the constant's name is the campaign type the service reports. */
    public enum GH {
        Word_of_Mouth
    }

    public enum Premium {
        No
    }
}
