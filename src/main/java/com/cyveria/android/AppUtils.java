/*
 * Gathers the settings and small device queries that the request and campaign code reads: request
 * and event kinds, time spans, the service's address fields and texts, a logging switch, and
 * helpers for permissions, network, accounts, ids, screen and address. Everything is static and
 * can be read or set from any class in the package. The helpers query the device on every call and
 * cache nothing, so each call sees the current state.
 */
package com.cyveria.android;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.util.Patterns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * The SDK's settings, request kinds and device helpers. The service's addresses are plain fields
 * that whoever starts the app sets; the SDK holds no host of its own.
 */
public final class AppUtils {

    /**
     * Lists one constant per request kind that ApiClient can send. LocationFinder, for example,
     * passes UpdateUserLocationInfo and RecordAppUserStats to execute2.
     */
    public enum ActionType {
        GetUser, GetUserCampaigns, UpdateUserLocationInfo, RecordAppUserStats, RecordImpressionsClicks, UpdateAppUserInfo, RecordSocialActions,
        ClaimRewardOnInstall, GetUserPoints, SetCustomurl, SaveConversionEvent, ClaimReferrerReward, GetUserData, UpdateRewardStatus, GetCampaignTerms,
        PostOldSocialActions
    }

    /** toString() is the event name sent to the service. */
    public enum EventType {
        Install
    }

    /** How a launch rule compares; the service sends the code after the rule's "-". */
    enum Comparison {
        lessthan, greaterthan, equalto, inbetween;

        static Comparison fromCode(int code) {
            // Codes start at 1, so code 1 gives lessthan and code 4 gives inbetween. A code of 0
            // or above 4 falls outside values() and throws ArrayIndexOutOfBoundsException.
            return values()[code - 1];
        }
    }

    /**
     * Holds spans in milliseconds. An hour is 3,600,000, so DAY_MILLIS is 86,400,000 and
     * WEEK_MILLIS is 604,800,000. HOUR_MILLIS is a long, so the products are computed in long
     * arithmetic.
     */
    static final long HOUR_MILLIS = 3600000L;
    static final long DAY_MILLIS = 24 * HOUR_MILLIS;
    static final long WEEK_MILLIS = 7 * DAY_MILLIS;
    /**
     * 2,592,000,000 is thirty times DAY_MILLIS. It needs the L suffix because it is past int's
     * range.
     */
    static final long MONTH_MILLIS = 2592000000L;
    /** How long fetched campaigns are shown before they are fetched again. */
    static final long CAMPAIGN_CHECK_MILLIS = DAY_MILLIS;

    /** Where the service's requests go; the gateway (install check) must not lie under baseUrl. */
    public static String baseUrl, gatewayHost;
    /** Prefixes of the campaign images' file names. */
    public static String campaignImageBaseUrl, campaignBgImageBaseUrl;
    static String authHeader = "AuthToken";
    /** The web link the white-label badge opens; this build has none set. */
    public static String whiteLabelUrl;

    /**
     * These texts are not final, so any class in the package may replace them at run time.
     */
    static String NO_SOCIAL_ACTIONS_MESSAGE = "No app to share with is installed.";
    static String noFriendMessage = "No friend referred this install.";
    static String friendRewardMessage = "Your reward for joining is on its way.";
    static String noRewardMessage = "Your reward could not be claimed now; it will be tried again.";

    static String twitterConsumerKey, twitterConsumerSecret, facebookConsumerKey;
    /**
     * Gates log() only. It is false by default, so debug output stays off until something sets it.
     */
    static boolean logsEnabled;

    static void log(String tag, String message) {
        // String.valueOf turns a null message, such as that of an exception without one, into the
        // text "null", so the call still logs.
        if (logsEnabled) Log.d(tag, String.valueOf(message));
    }

    static void logMessage(String tag, String message) {
        // Unlike log(), this writes at info level whatever logsEnabled says.
        Log.i(tag, message);
    }

    static int screenOrientation(Activity activity) {
        // Returns one of Configuration's ORIENTATION_ constants, read from the current
        // configuration, so it follows rotation.
        return activity.getResources().getConfiguration().orientation;
    }

    // Dates are stored as epoch millis: stored lists are split on ';', '&' and '%'.
    static String formatDate(Date date) {
        return String.valueOf(date.getTime());
    }

    static long parseTimestamp(String date) {
        // The string is trimmed before parsing, so surrounding spaces are tolerated. A non-numeric
        // value throws NumberFormatException to the caller.
        return Long.parseLong(date.trim());
    }

    static long nowMillis() {
        return System.currentTimeMillis();
    }

    static boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission also grants the permission when the calling process holds
        // it, not only this app.
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static boolean hasStoragePermission(Context context) {
        return hasPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static boolean isOnline(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network, and that case counts as
        // offline.
        return network != null && network.isConnected();
    }

    /** The SDK talks to its service only, so it needs the INTERNET permission. */
    static boolean isSdkReady(Context context) {
        return hasPermission(context, android.Manifest.permission.INTERNET);
    }

    /** Without an advertising-id service on the device, the user cannot have limited tracking. */
    static boolean isTrackingDisabled(Context context) {
        return false;
    }

    private static String accountName(Context context, String type) {
        // Without a GET_ACCOUNTS grant, this returns null without asking AccountManager.
        if (!hasPermission(context, android.Manifest.permission.GET_ACCOUNTS)) return null;
        // A null type lists the accounts of every type.
        for (Account account : AccountManager.get(context).getAccountsByType(type)) {
            // For a typed search, the first account wins. For the untyped one, only a name shaped
            // like an email address counts, so getEmailId gives the first such name or null.
            if (type != null || Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) return account.name;
        }
        return null;
    }

    static String getEmailId(Context context) {
        return accountName(context, null);
    }

    static String getTwitterHandler(Context context) {
        return accountName(context, "com.twitter.android.auth.login");
    }

    static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    static String getHardwareId(Context context) {
        return Build.SERIAL;
    }

    static String getAppVersion(Context context) {
        try {
            // Reads versionName as declared in the app's manifest. If the app's own package cannot
            // be found, the NameNotFoundException becomes null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    static String getNetworkType(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getTypeName gives the network's kind, such as "WIFI" or "MOBILE".
        return network == null ? null : network.getTypeName();
    }

    /** The network's extra details (its access point) and the device's locale, as asked. */
    static JSONObject getExtraInfo(Context context, boolean withNetwork, boolean withLocale) {
        JSONObject info = new JSONObject();
        // On any exception, info keeps the keys already put and is still returned, never null.
        try {
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            // getExtraInfo may be null, and JSONObject.put with a null value removes the key, so
            // "network" is then absent.
            if (withNetwork && network != null) info.put("network", network.getExtraInfo());
            // Locale.toString gives a form such as "en_US".
            if (withLocale) info.put("locale", Locale.getDefault().toString());
        } catch (Exception e) {
            log("CyveriaSDK", e.getMessage());
        }
        return info;
    }

    static String getDeviceModel() {
        return Build.MODEL;
    }

    static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    static String getDeviceOsName() {
        return "Android";
    }

    static String getUserAgent() {
        // http.agent is the system property for the default HTTP user agent; it is null when
        // unset.
        return System.getProperty("http.agent");
    }

    /** The device's first IPv4 address with its last part masked, e.g. 192.168.1.x. */
    static String getMaskedIpAddress() {
        try {
            // Interfaces and addresses are scanned in the order the system lists them. Any
            // exception during the scan is logged, and the result is then null, as when no match
            // exists.
            for (NetworkInterface face : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(face.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        String ip = address.getHostAddress();
                        return ip.substring(0, ip.lastIndexOf('.') + 1) + "x";
                    }
                }
            }
        } catch (Exception e) {
            log("CyveriaSDK", e.getMessage());
        }
        return null;
    }

    static int getScreenWidth(Context context) {
        // Reads the current display metrics, so width and height swap when the orientation
        // changes.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The app carries no advertising-id service, so there is no id to send. */
    static String getAdvertisingId(Context context) {
        return null;
    }
}
