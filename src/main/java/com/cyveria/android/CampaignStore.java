/*
 * Serves the request code's values from static fields. The keys are loaded by init, user details
 * arrive through setters, and the stored referrer and campaign list are read from UserPrefs on
 * every call. getReferrerKey and getCurrentCampaigns use the context that init saved. The
 * pending-click fields carry one click's state between ApiClient calls.
 */
package com.cyveria.android;

import android.content.Context;

/**
 * The session's keys and the app user's details, held in memory for the requests. The keys come
 * from UserPrefs at init; what the app reports (CyveriaAPI.UserDetails) lives here only.
 */
final class CampaignStore {
    /**
     * Holds the context exactly as passed to init, for as long as the process runs.
     */
    private static Context context;
    private static String apiKey, userKey, email, userName, userId, profileImage;
    private static String address, city, state, country, street, claimAction;

    /** A click that waits for its impression's stats id (ApiClient.recordImpressionsClicks). */
    static boolean clickPending;
    static String pendingCampaignId;
    static boolean pendingIsView;

    /**
     * Reloads both keys from UserPrefs, so a setUserKey value lasts only until the next init.
     */
    static void init(Context ctx) {
        context = ctx;
        UserPrefs prefs = new UserPrefs(ctx);
        apiKey = prefs.getApiKey();
        userKey = prefs.getUserKey();
    }

    static String getApiKey() {
        return apiKey;
    }

    static String getUserKey() {
        return userKey;
    }

    static void setUserKey(String key) {
        userKey = key;
    }

    static String getEmail() {
        return email;
    }

    static void setEmail(String value) {
        email = value;
    }

    static void setUserName(String value) {
        userName = value;
    }

    static String getAppUserName() {
        return userName;
    }

    static void setUserId(String value) {
        userId = value;
    }

    static String getUserIdInStore() {
        return userId;
    }

    static void setUserPhone(String value) {
        profileImage = value;
    }

    static String getProfileImage() {
        return profileImage;
    }

    /**
     * All five fields are replaced at once, nulls included. A geocoder result without a
     * thoroughfare therefore clears any earlier street.
     */
    static void saveAppUserDetails(String address, String city, String state, String country, String street) {
        CampaignStore.address = address;
        CampaignStore.city = city;
        CampaignStore.state = state;
        CampaignStore.country = country;
        CampaignStore.street = street;
    }

    static String getAddress() {
        return address;
    }

    static String getCity() {
        return city;
    }

    static String getState() {
        return state;
    }

    static String getCountry() {
        return country;
    }

    static String getStreet() {
        return street;
    }

    /** The install referrer that CyveriaInstallReferrerReceiver stored. */
    static String getReferrerKey() {
        // Reads UserPrefs on every call rather than caching the value.
        return new UserPrefs(context).getStatsId();
    }

    /** The stored campaign list, a JSON array. */
    static String getCurrentCampaigns() {
        return new UserPrefs(context).getListOfCampaigns();
    }

    static String getStoredCampaigns() {
        // Gives exactly what getCurrentCampaigns gives.
        return getCurrentCampaigns();
    }

    /** The app's claim action; the claim itself always reports the install. */
    static void setClaimAction(String action) {
        claimAction = action;
    }
}
