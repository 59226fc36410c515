/*
 * Keeps process-wide static slots that outlive any one activity, so one call can store a value for
 * a later call or screen to read. Each slot holds a single value that the next set replaces.
 * Nothing here clears a slot, and no access is synchronised.
 */
package com.cyveria.android;

import android.app.Dialog;
import android.widget.PopupWindow;

import com.cyveria.wom.ReferrerDetails;

import org.json.JSONObject;

/**
 * What the SDK holds between calls: the loaded Word_of_Mouth campaign, the referrer details for the
 * welcome screen, the social action waiting to be sent and the launch bar's popup and dialog.
 */
public final class CampaignHolder {
    /**
     * This field is package-private as well as behind getCampaign, so package code may assign it
     * directly without going through setCampaign.
     */
    static CampaignDetails campaign;
    private static ReferrerDetails referrerDetails;
    private static JSONObject socialActions;
    private static PopupWindow popupWindow;
    private static Dialog dialog;

    public static CampaignDetails getCampaign() {
        return campaign;
    }

    static void setCampaign(CampaignDetails details) {
        campaign = details;
    }

    static ReferrerDetails getReferrerDetails() {
        return referrerDetails;
    }

    public static void setReferrerDetails(ReferrerDetails details) {
        referrerDetails = details;
    }

    static JSONObject getSocialActions() {
        return socialActions;
    }

    /**
     * Only one action is held; setting another replaces the previous one.
     */
    public static void setSocialActions(JSONObject action) {
        socialActions = action;
    }

    static PopupWindow getLaunchBarPopup() {
        return popupWindow;
    }

    /**
     * The popup and dialog are only held here. Showing and dismissing them is left to whoever sets
     * them.
     */
    static void setLaunchBarPopup(PopupWindow popup) {
        popupWindow = popup;
    }

    static Dialog getLaunchBarDialog() {
        return dialog;
    }

    static void setLaunchBarDialog(Dialog launchBarDialog) {
        dialog = launchBarDialog;
    }
}
