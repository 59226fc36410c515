package com.cyveria.android;

import android.content.Context;

/** UserPrefs' public getters, under the names com.cyveria.wom uses. */
public final class j {
    private final UserPrefs prefs;

    public j(Context context) {
        prefs = new UserPrefs(context);
    }

    public String r() { return prefs.getReferrerTitle(); }
    public String s() { return prefs.getRewardType(); }
    public String t() { return prefs.getFriendReward(); }
    public String u() { return prefs.getFriendRewardUnit(); }
    public String v() { return prefs.getFriendRewardEvent(); }
    public String w() { return prefs.getReferrerCode(); }
    public String x() { return prefs.getAppCustomShareUrl(); }
    public String y() { return prefs.getWelcomeMessage(); }
    public String z() { return prefs.getOfferTitleColor(); }
    public String A() { return prefs.getCampaignBgColor(); }
    public String B() { return prefs.getOfferDescriptionColor(); }
    public boolean C() { return prefs.isImage(); }
}
