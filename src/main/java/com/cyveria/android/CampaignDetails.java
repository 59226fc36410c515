/*
 * Plain data holder for one campaign, filled elsewhere and handed to listeners through
 * CyveriaAPI's CampaignReadyListner callbacks. It has no methods; public and protected fields are
 * read and written directly, and no field is checked or defaulted beyond Java's null, false and
 * zero.
 */
package com.cyveria.android;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class CampaignDetails {

    /**
     * These are raw lists with no element type, so code reading from them must cast each element.
     */
    public ArrayList AllSocialActions, CR_SocialActions, TopSocialActions;
    public List CampaignSocialActions;
    protected String campaignSubtitle;
    protected String daysAfterLaunch;
    protected String numberOfLaunches;
    protected String everyNDays;
    protected String remindLater;
    protected String maxImpressions;
    protected String maxRemindLaterClicks;
    protected String campaignType;
    protected String instagramImageUrl;
    protected String pinterestImageUrl;
    protected String campaignLink;
    protected String couponsPerUser;
    protected boolean hasSocialActions;
    public String RemindButtonText;
    public String CampaignId;
    public String Shortcode;
    public String CampaignImageUrl;
    public String CampaignBGImageUrl;
    public String LaunchBGColor;
    public String CampaignName;
    public String CampaignBGColor;
    public String CampaignTerms;
    public String LaunchMsgColor;
    public String LaunchMessage;
    public String LaunchButtonText;
    public String LaunchButtonTextColor;
    public String LaunchButtonBGColor;
    public String OfferTitleColor;
    public String OfferTitle;
    public String OfferDescription;
    public String OfferDescriptionColor;
    public String ShareUrl;
    public String UserCustomLink;
    public String ShareMessage;
    public boolean EnableLaunchBar;
    public boolean EnablePopup;
    /**
     * The decoded bitmaps are kept apart from CampaignImageUrl and CampaignBGImageUrl; setting one
     * here does not update the other.
     */
    public Bitmap CampaignImage;
    public Bitmap CampaignBGImage;
    public int LaunchIconId;
    public String CustomDomin;
    public boolean showCustomLink;
    public boolean isCustomTemplete;
    public boolean NoSocialActionsFound;
    public boolean isRewardExists;
    public String NoSocialActionsMessage;
    public AVEnums.GH growthHackType;
}
