/*
 * Plain mutable holder; every field is public and stays null or false until the code that fills it
 * sets it.
 */
package com.cyveria.wom;

import android.graphics.Bitmap;

/** Who referred this install and what they offer, for the welcome screen. */
public class ReferrerDetails {
    public String ReferrerName, FriendReward, FriendRewardUnit, RewardType, WelcomeMessage, OfferTitleColor, OfferDescriptionColor, CampaignBGColor,
            FriendRewardEvent;
    public Bitmap ProfileImage;
    public boolean isEmailExists, isRewardExists;
}
