/*
 * Holds one static flag that is false until set; nothing here resets it.
 */
package com.cyveria.android;

final class GrowthHackConfig {
    /** Set once the app has asked for a growth hack in this process. */
    static boolean growthHackEnabled;
}
