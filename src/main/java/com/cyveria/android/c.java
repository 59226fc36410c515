package com.cyveria.android;

import com.cyveria.wom.ReferrerDetails;

import org.json.JSONObject;

/** CampaignHolder, under the name com.cyveria.wom uses. */
public final class c {
    public static void a(ReferrerDetails details) {
        CampaignHolder.setReferrerDetails(details);
    }

    public static CampaignDetails a() {
        return CampaignHolder.getCampaign();
    }

    public static void a(JSONObject socialAction) {
        CampaignHolder.setSocialActions(socialAction);
    }
}
