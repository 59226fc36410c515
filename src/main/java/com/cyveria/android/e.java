package com.cyveria.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** CyveriaCore, under the name com.cyveria.wom uses. */
public final class e {
    @SuppressWarnings("unchecked")
    public static SocialActions a(List socialActions, String name) {
        return CyveriaCore.findSocialAction(socialActions, name);
    }

    @SuppressWarnings("unchecked")
    public static String a(ArrayList shareTargets, String packageName) {
        return CyveriaCore.getAppNameForPackage(shareTargets, packageName);
    }

    public static JSONObject a(String socialActionId, String emailId, String userName, String campaignId, String shortCode, String shareMessage) {
        return CyveriaCore.buildActionJson(socialActionId, emailId, userName, campaignId, shortCode, shareMessage);
    }

    public static void c() {
        CyveriaCore.showWelcomeScreen();
    }
}
