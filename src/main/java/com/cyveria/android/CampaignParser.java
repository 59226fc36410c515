/*
 * Turns stored or fetched campaign JSON into CampaignRef lists and CampaignDetails objects,
 * URL-decoding every text field, and reads a campaign's saved images back from disk.
 * syncCampaignRefs walks the stored list through the same parseCampaignDetails path. prepareLoad
 * and saveSocialActions write CyveriaCore's pending-load fields and the UserPrefs queue of offline
 * actions. Parse failures are logged and become an empty list or null rather than being thrown.
 */
package com.cyveria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads the service's campaign JSON and keeps the SDK's small stored lists.
 *
 * A campaign list entry is {"campaignid", "campaigntype"}; a campaign is an object with the
 * CampaignDetails names (CampaignId, Shortcode, ShareUrl, OfferTitle, OfferDescription, the colours,
 * CampaignImageUrl, CampaignBGImageUrl, isCustomTemplete, showCustomLink), InstagramImageUrl and
 * PinterestImageUrl, the launch rules (DaysAfterLaunch, NumberOfLaunches, EveryNDays, RemindLater,
 * CouponsPerUser, MaxImpressions, MaxRemindLaterClicks) and SocialActions: [{Network, ActionId,
 * ShareUrl, ShareMessage, ShareTitle}]. Texts come URL-encoded, as bodies are read as ISO-8859-1.
 */
final class CampaignParser {

    /** Never null: bad or missing JSON gives an empty list. */
    static List<CampaignRef> parseCampaignRefs(String json, JSONArray refs) {
        List<CampaignRef> list = new ArrayList<>();
        try {
            // The json string is parsed only when no array is passed in, so a caller holding a
            // parsed array skips that step.
            if (refs == null) refs = new JSONArray(json);
            for (int i = 0; i < refs.length(); i++) {
                // getString throws on an entry missing either key. The catch then returns the
                // entries read before it, so a bad third entry leaves a list of two.
                list.add(new CampaignRef(refs.getJSONObject(i).getString("campaignid"), refs.getJSONObject(i).getString("campaigntype")));
            }
        } catch (Exception e) {
            AppUtils.log("CyveriaSDK", "campaign list: " + e.getMessage());
        }
        return list;
    }

    static int findCampaignIndex(String campaignId, JSONArray campaigndata) {
        for (int i = 0; i < campaigndata.length(); i++) {
            JSONObject campaign = campaigndata.optJSONObject(i);
            // Entries that are not objects are skipped. A missing CampaignId reads as "", so it
            // matches only an empty id. The first match wins; otherwise the result is -1.
            if (campaign != null && campaign.optString("CampaignId").equals(campaignId)) return i;
        }
        return -1;
    }

    private static String text(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so both give null rather than
        // the text "null".
        return json.isNull(key) ? null : decodeText(json.optString(key));
    }

    /**
     * With loadImages, the images saved under CampaignManager.storageDir are read back, and those
     * of a Word_of_Mouth campaign (or of another type) are also kept in CyveriaAPI.
     */
    static CampaignDetails parseCampaignDetails(String json, JSONObject campaign, String growthHackType, Context context, boolean loadImages) {
        try {
            // The string is parsed only when no object is passed in, as in parseCampaignRefs.
            if (campaign == null) campaign = new JSONObject(json);
            CampaignDetails details = new CampaignDetails();
            // CampaignId is the only required field. getString throws when it is missing, and the
            // whole result is then null.
            details.CampaignId = campaign.getString("CampaignId");
            details.Shortcode = text(campaign, "Shortcode");
            details.ShareUrl = text(campaign, "ShareUrl");
            details.OfferTitle = text(campaign, "OfferTitle");
            details.OfferDescription = text(campaign, "OfferDescription");
            details.OfferTitleColor = text(campaign, "OfferTitleColor");
            details.OfferDescriptionColor = text(campaign, "OfferDescriptionColor");
            details.CampaignBGColor = text(campaign, "CampaignBGColor");
            details.CampaignImageUrl = text(campaign, "CampaignImageUrl");
            details.CampaignBGImageUrl = text(campaign, "CampaignBGImageUrl");
            // optBoolean is false for a missing key. It also accepts the strings "true" and
            // "false".
            details.isCustomTemplete = campaign.optBoolean("isCustomTemplete");
            details.showCustomLink = campaign.optBoolean("showCustomLink");
            details.instagramImageUrl = text(campaign, "InstagramImageUrl");
            details.pinterestImageUrl = text(campaign, "PinterestImageUrl");
            // The launch rules stay as decoded strings; nothing here turns them into numbers.
            details.daysAfterLaunch = text(campaign, "DaysAfterLaunch");
            details.numberOfLaunches = text(campaign, "NumberOfLaunches");
            details.everyNDays = text(campaign, "EveryNDays");
            details.remindLater = text(campaign, "RemindLater");
            details.couponsPerUser = text(campaign, "CouponsPerUser");
            details.maxImpressions = text(campaign, "MaxImpressions");
            details.maxRemindLaterClicks = text(campaign, "MaxRemindLaterClicks");

            // This is a raw list; readers such as ShareTargets cast its entries back to
            // SocialActions.
            details.CampaignSocialActions = new ArrayList();
            JSONArray actions = campaign.optJSONArray("SocialActions");
            // A missing SocialActions array leaves the list empty. An entry that is not an object
            // makes getJSONObject throw, and the whole campaign is dropped as null.
            for (int i = 0; actions != null && i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                SocialActions socialAction = new SocialActions();
                socialAction.socialActionName = text(action, "Network");
                socialAction.socialActionId = text(action, "ActionId");
                socialAction.shareUrl = text(action, "ShareUrl");
                socialAction.shareMessage = text(action, "ShareMessage");
                socialAction.shareTitle = text(action, "ShareTitle");
                details.CampaignSocialActions.add(socialAction);
            }
            details.hasSocialActions = !details.CampaignSocialActions.isEmpty();

            if (loadImages) {
                // The file read is storageDir/CampaignId-imageName. For example, campaign 42 with
                // image "top.png" reads storageDir/42-top.png.
                details.CampaignImage = savedImage(details.CampaignId, details.CampaignImageUrl);
                details.CampaignBGImage = savedImage(details.CampaignId, details.CampaignBGImageUrl);
                // Any type other than Word_of_Mouth, null included, goes to the CR_ fields.
                boolean wordOfMouth = AVEnums.GH.Word_of_Mouth.name().equals(growthHackType);
                // A shared field is overwritten only by an image that decoded. A missing file
                // therefore leaves whatever an earlier parse stored there.
                if (details.CampaignImage != null) {
                    if (wordOfMouth) CyveriaAPI.WOM_CampaignImage = details.CampaignImage;
                    else CyveriaAPI.CR_CampaignImage = details.CampaignImage;
                }
                if (details.CampaignBGImage != null) {
                    if (wordOfMouth) CyveriaAPI.WOM_CampaignBGImage = details.CampaignBGImage;
                    else CyveriaAPI.CR_CampaignBGImage = details.CampaignBGImage;
                }
            }
            return details;
        } catch (Exception e) {
            AppUtils.log("CyveriaSDK", "campaign: " + e.getMessage());
            return null;
        }
    }

    private static Bitmap savedImage(String campaignId, String imageName) {
        // An empty name, or "No-Image.png" in any case, means no image. decodeFile returns null
        // for a missing or undecodable file.
        if (TextUtils.isEmpty(imageName) || imageName.equalsIgnoreCase("No-Image.png")) return null;
        return BitmapFactory.decodeFile(CampaignManager.storageDir + "/" + campaignId + "-" + imageName);
    }

    static String decodeValue(String value) {
        try {
            // decode turns '+' into a space. A malformed escape such as "%zz" throws
            // IllegalArgumentException, and the text is then returned undecoded.
            return value == null ? null : URLDecoder.decode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    static String decodeText(String value) {
        // Every campaign text passes through here, and it decodes exactly as decodeValue does.
        return decodeValue(value);
    }

    static String encodeValue(String value) {
        try {
            // Spaces become '+', which decodeValue turns back, so encoding then decoding returns
            // the original text.
            return value == null ? null : URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Remembers what is being loaded and arms the listener that loads it again once a campaign
     * fetch in flight has ended (CampaignManager.notifyCampaignReady / notifyCampaignBgReady).
     */
    static void prepareLoad(String growthHackType, boolean isGrowthHack) {
        // A growth hack records its type in selectedCampaign and arms fallbackListener. A launch
        // campaign records campaignType and arms launchListener. Both listeners are instances
        // CyveriaCore already holds.
        if (isGrowthHack) {
            CyveriaCore.selectedCampaign = growthHackType;
            CyveriaCore.fallbackListener = CyveriaCore.onFailListener;
        } else {
            CyveriaCore.campaignType = growthHackType;
            CyveriaCore.launchListener = CyveriaCore.onReadyListener;
        }
    }

    /** Queues a social action made offline; PostOldSocialActions sends it, without its local id. */
    static synchronized void saveSocialActions(JSONObject action, Context context) {
        try {
            UserPrefs prefs = new UserPrefs(context);
            // The queue is stored as a JSON array string; when nothing is stored yet, an empty
            // array is used.
            JSONArray saved = new JSONArray(prefs.getOldSocialActions() == null ? "[]" : prefs.getOldSocialActions());
            // The action is copied through its string form, so the caller's object gains no "id".
            // Ids count from 1, so the third queued action gets id 3.
            saved.put(new JSONObject(action.toString()).put("id", saved.length() + 1));
            prefs.setOldSocialActions(saved.toString());
        } catch (Exception e) {
            AppUtils.log("CyveriaSDK", "saving social action: " + e.getMessage());
        }
    }

    /** The service found the stored campaigns unchanged: their saved images are read back. */
    static void syncCampaignRefs(UserPrefs prefs, Context context) {
        // Each stored campaign is parsed again with loadImages on, only so that its images reach
        // CyveriaAPI. The details returned are discarded.
        for (CampaignRef ref : parseCampaignRefs(prefs.getListOfCampaigns(), null)) {
            parseCampaignDetails(prefs.getAppCampaign(ref.campaignId), null, ref.campaignType, context, true);
        }
    }
}
