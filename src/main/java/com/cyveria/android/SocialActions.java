/*
 * Holds one social action's texts, which CampaignParser fills after decoding; any of them may be
 * null.
 */
package com.cyveria.android;

/**
 * One network a campaign shares on. socialActionName is a network name of l.d; shareMessage may
 * hold SHARE_URL, which ShareHelper replaces with the user's link.
 */
public class SocialActions {
    public String socialActionName, socialActionId, shareUrl, shareMessage, shareTitle;
}
