/*
 * Builds the list of share targets for a campaign, launches a chosen share and records it, and
 * loads referrer details for the welcome screen. buildShareTargets queries installed apps that
 * accept plain-text ACTION_SEND and keeps those that match the campaign's social networks. With
 * listAllApps set, it instead keeps every app except networks the campaign leaves out, then adds
 * Instagram through its own image query and sorts the result; limitToFive can then trim that list.
 * shareToApp builds the send intent from the campaign in CampaignHolder, stores the action there
 * and asks ApiClient to record it. storeReferrerDetails fills the static referrerDetails from
 * UserPrefs before showing the welcome screen.
 */
package com.cyveria.wom;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import com.cyveria.android.CyveriaAPI;
import com.cyveria.android.CampaignDetails;
import com.cyveria.android.SocialActions;
import com.cyveria.android.ApiClient;
import com.cyveria.android.AppUtils;
import com.cyveria.android.CampaignHolder;
import com.cyveria.android.CyveriaCore;
import com.cyveria.android.ShareTargets;
import com.cyveria.android.SocialNetwork;
import com.cyveria.android.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ShareHelper {
    /**
     * Replaced by a fresh instance on each storeReferrerDetails call, which then hands it to
     * CampaignHolder.
     */
    private static ReferrerDetails referrerDetails = new ReferrerDetails();
    /**
     * Static, so one flag is shared by every caller in the process; claimInstallReward sets it to
     * true before sending the claim, which stops later calls from sending again.
     */
    public static boolean installRewardClaimed = false;

    /**
     * Copies the first five entries into a new list and leaves the argument unchanged: a list of
     * three gives three entries, and a list of eight gives entries 0–4. Each entry is cast to
     * Items, so any other element type throws ClassCastException.
     */
    public static ArrayList limitToFive(ArrayList shareMenuItems) {
        ArrayList modifiedItem = new ArrayList();
        for (int i = 0; i < shareMenuItems.size(); i++) {
            if (i < 5) {
                modifiedItem.add((Items) shareMenuItems.get(i));
            }
        }
        return modifiedItem;
    }

    /**
     * Returns menu entries for activities that can receive plain text. With listAllApps false, an
     * app is kept only if its package belongs to a campaign action. With listAllApps true, every
     * app is kept unless its package is a SocialNetwork that the campaign does not use. An
     * exception before the sort returns the entries built so far, unsorted.
     */
    @SuppressWarnings("rawtypes")
    public static ArrayList buildShareTargets(List campaignSocialActions, String campaignId, String storageDir, String instagramImagePath, int textColor, Context context, boolean listAllApps) {
        List<ResolveInfo> installedapps;
        ArrayList shareMenuItems = new ArrayList();
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            ArrayList<String> campaignPackages = new ArrayList<>();

            try {
                // Maps each campaign action name to its network's package. If any step throws, the
                // loop stops there and the packages already added are kept.
                for (int i = 0; i < campaignSocialActions.size(); i++) {
                    SocialActions socialAction = (SocialActions) campaignSocialActions.get(i);
                    SocialNetwork socialNetwork = SocialNetwork.fromName(socialAction.socialActionName);
                    campaignPackages.add(socialNetwork.packageName());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Pinterest stays only when ShareTargets.hasNetworkImage finds its image. An exception
            // here leaves campaignPackages as it was.
            try {
                // Check if Pinterest is present?!
                if (campaignPackages.contains(SocialNetwork.Pinterest.packageName()) && !ShareTargets.hasNetworkImage(storageDir, context, instagramImagePath, campaignId, "pinterest")) {
                    // Removing Pinterest from list
                    campaignPackages.remove(SocialNetwork.Pinterest.packageName());
                }

            } catch (Exception e) {
            }


            // Holds every SocialNetwork package the campaign does not use. These are the only
            // packages excluded when listAllApps is true.
            ArrayList<String> unusedNetworks = new ArrayList<String>();
            for (SocialNetwork socialNetwork : SocialNetwork.values()) {
                if (!campaignPackages.contains(socialNetwork.packageName())) {
                    unusedNetworks.add(socialNetwork.packageName());
                }
            }

            // Each ResolveInfo is one activity, so an app with two plain-text share activities
            // yields two entries.
            installedapps = packageManager.queryIntentActivities(shareIntent, 0);

            for (ResolveInfo resolveInfo : installedapps) {
                boolean installedApp = false;

                String sharepackageName = resolveInfo.activityInfo.packageName;
                String activityName = resolveInfo.activityInfo.name;

                CharSequence finalappname = resolveInfo.loadLabel(packageManager);
                Drawable finalicon = resolveInfo.loadIcon(packageManager);


                // Example: for a campaign that uses only network A, a notes app passes in list-all
                // mode because its package is not a SocialNetwork. Network B's app is dropped in
                // both modes because B is unused, and A's app passes in both modes.
                if (listAllApps) {
                    if (!unusedNetworks.contains(sharepackageName)) {
                        installedApp = true;
                    }
                } else {
                    if (campaignPackages.contains(sharepackageName)) {
                        installedApp = true;
                    }
                }


                if (installedApp) {
                    // 1000 is the order given to apps outside the campaign; campaign apps take
                    // their order from ShareTargets.orderOf.
                    int order = 1000;
                    if (campaignPackages.contains(sharepackageName)) {
                        order = ShareTargets.orderOf(campaignSocialActions, sharepackageName);
                    }

                    Items menuitem = new Items(finalicon, finalappname.toString(), sharepackageName, activityName, order, textColor);

                    shareMenuItems.add(menuitem);

                }

            }

            try {
                if (campaignPackages.contains(SocialNetwork.Instagram.packageName()) && ShareTargets.hasNetworkImage(storageDir, context, instagramImagePath, campaignId, "instagram")) {
                    // Adding Instagram manually.
                    Intent instagramintent = new Intent(
                            Intent.ACTION_SEND);
                    instagramintent.setType("image/*");
                    instagramintent
                            .setPackage(SocialNetwork.Instagram.packageName());
                    installedapps = packageManager.queryIntentActivities(
                            instagramintent, 0);
                    ResolveInfo resolveInfo = installedapps.get(0);
                    String activityName = resolveInfo.activityInfo.name;
                    String sharepackageName = resolveInfo.activityInfo.packageName;
                    CharSequence finalappname = resolveInfo
                            .loadLabel(packageManager);
                    Drawable finalicon = resolveInfo.loadIcon(packageManager);

                    int InstagramOrder = ShareTargets.orderOf(campaignSocialActions, sharepackageName);
                    Items menuitem = new Items(finalicon, finalappname.toString(),
                            sharepackageName, activityName, InstagramOrder, textColor);

                    shareMenuItems.add(menuitem);
                }

            } catch (Exception e) {

            }


            // The sort runs after the Instagram entry is added, so that entry takes its campaign
            // order within the list.
            Collections.sort(shareMenuItems, new ItemComparator());


            return shareMenuItems;

        } catch (Exception e) {

        }

        return shareMenuItems;


    }


    /**
     * The flag is set before the request is sent, so a later call sends nothing even if this
     * request fails; the Install event name goes as the first of three arguments.
     */
    public static void claimInstallReward(Context context) {
        if (!installRewardClaimed) {
            installRewardClaimed = true;
            new ApiClient(context).execute2(AppUtils.ActionType.ClaimRewardOnInstall, new String[]{AppUtils.EventType.Install.toString(), null, null});
        }
    }

    /**
     * Loads the referrer offer from UserPrefs into a new ReferrerDetails, publishes it through
     * CampaignHolder and then shows the welcome screen. A reward type that does not parse as an
     * int throws at the start, so nothing is stored or shown.
     */
    public static void storeReferrerDetails(Context context, String referreremail) {
        String title;
        try {
            UserPrefs userPrefs = new UserPrefs(context);
            int rewardType;

            rewardType = Integer.parseInt(userPrefs.getRewardType());
            referrerDetails = new ReferrerDetails();

            title = userPrefs.getReferrerTitle();
            // An empty title and the literal text "null" both fall back to the referrer code as
            // the displayed name.
            if (TextUtils.isEmpty(title) || title.equals("null"))
                referrerDetails.ReferrerName = userPrefs.getReferrerCode();
            else
                referrerDetails.ReferrerName = title;

            referrerDetails.FriendReward = userPrefs.getFriendReward();
            referrerDetails.FriendRewardUnit = userPrefs.getFriendRewardUnit();
            referrerDetails.ProfileImage = CyveriaAPI.ReferrerImage;
            referrerDetails.RewardType = userPrefs.getRewardType();

            // True only when the passed address is non-empty and matches the platform email
            // pattern; for example, "abc" gives false.
            referrerDetails.isEmailExists = (!TextUtils.isEmpty(referreremail) && Patterns.EMAIL_ADDRESS.matcher(referreremail).matches());

            String friendrewardevent = null;
            if (!TextUtils.isEmpty(userPrefs.getFriendRewardEvent()) && !userPrefs.getFriendRewardEvent().equals("null"))
                friendrewardevent = userPrefs.getFriendRewardEvent();

            referrerDetails.WelcomeMessage = userPrefs.getWelcomeMessage();
            referrerDetails.OfferTitleColor = userPrefs.getOfferTitleColor();
            referrerDetails.OfferDescriptionColor = userPrefs.getOfferDescriptionColor();
            referrerDetails.CampaignBGColor = userPrefs.getCampaignBgColor();

            // A reward exists only when the friend reward event equals Install in any letter case
            // and the reward type parsed as 2 or 3. Event "install" with type 1 gives false.
            if (!TextUtils.isEmpty(friendrewardevent) && friendrewardevent.equalsIgnoreCase(AppUtils.EventType.Install.toString()) && (rewardType == 2 || rewardType == 3)) {
                referrerDetails.isRewardExists = true;
            } else {
                referrerDetails.isRewardExists = false;
            }

            // An event that was empty, missing or the text "null" is stored as "None".
            if (TextUtils.isEmpty(friendrewardevent)) {
                referrerDetails.FriendRewardEvent = "None";
            } else {
                referrerDetails.FriendRewardEvent = friendrewardevent;
            }

            if (TextUtils.isEmpty(referrerDetails.WelcomeMessage) || referrerDetails.WelcomeMessage.equals("null")) {
                // With referrer name R the default reads "Your friend R has invited you to explore
                // this app!"; a null name drops both the name and its trailing space.
                referrerDetails.WelcomeMessage = "Your friend " + (referrerDetails.ReferrerName != null ? referrerDetails.ReferrerName + " " : "") + "has invited you to explore this app!";
            }

            // Stored first, so the details are already in CampaignHolder when showWelcomeScreen is
            // called.
            CampaignHolder.setReferrerDetails(referrerDetails);

            CyveriaCore.showWelcomeScreen();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sends the campaign share to one chosen component and records it. If parsedpkg maps to a
     * SocialNetwork that the campaign enables, that action's URL and id are used. Otherwise the
     * first campaign action supplies the message, fallbackActionId supplies the id, and the
     * campaign-wide ShareUrl is used. The value "copyclicked" skips launching any app but still
     * records the action.
     */
    public static void shareToApp(String parsedpkg, ComponentName componentName, Context context, String instagramBitmapPath, String bitmappath) {
        try {
            CampaignDetails campaign = CampaignHolder.getCampaign();
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String message;

            SocialNetwork socialNetwork = SocialNetwork.fromPackage(parsedpkg);
            String sharingapp = "";

            String actionId = "";
            String shareUrl = "";
            String shareMessage = "";
            String subject = "";


            SocialActions socialAction = new SocialActions();
            if (socialNetwork != null) {
                // NEW SHARE
                // Find if the social action is enabled for the campaign
                socialAction = CyveriaCore.findSocialAction(campaign.CampaignSocialActions, socialNetwork.toString());
            }

            // This branch also runs when the network is known but findSocialAction finds no
            // enabled action for it. An empty CampaignSocialActions makes get(0) throw, and the
            // catch then ends the share without launching or recording anything.
            if (socialNetwork == null || socialAction == null) {
                // OLD SHARE

                sharingapp = CyveriaCore.getAppNameForPackage(campaign.AllSocialActions, parsedpkg);
                socialAction = (SocialActions) campaign.CampaignSocialActions.get(0);
                actionId = ShareTargets.fallbackActionId(campaign.CampaignSocialActions);

                shareUrl = campaign.ShareUrl;
            } else {
                // NEW SHARE

                sharingapp = socialNetwork.toString();
                actionId = socialAction.socialActionId;

                shareUrl = socialAction.shareUrl;
            }


            UserPrefs userPrefs = new UserPrefs(context);
            String customShareUrl = userPrefs.getAppCustomShareUrl();
            shareMessage = socialAction.shareMessage;
            // Example: message "Try SHARE_URL now", shareUrl "u" and custom URL "c" give the
            // replacement " u/c ", producing "Try  u/c  now" before the space collapse below.
            if (shareMessage != null && shareMessage.contains("SHARE_URL")) {
                String replacement = " " + shareUrl + (!TextUtils.isEmpty(customShareUrl) ? "/" + customShareUrl : "") + " ";
                shareMessage = shareMessage.replaceAll("SHARE_URL", replacement);
            } else {
                // Without the placeholder, the URL is appended after a single space; without a
                // message, the URL is the whole text.
                shareMessage = (shareMessage != null ? shareMessage + " " : "") + shareUrl + (!TextUtils.isEmpty(customShareUrl) ? "/" + customShareUrl : "");
            }

            // Collapses the doubled spaces left around the inserted URL. replaceAll makes a single
            // pass, so a run of three spaces becomes two.
            shareMessage = shareMessage.replaceAll("  ", " ");


            if (!parsedpkg.equals("copyclicked")) {
                message = shareMessage;
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // Mail targets, matched by name in any case, get the action's title as the subject
                // and message/rfc822 in place of text/plain.
                if (sharingapp.equalsIgnoreCase(SocialNetwork.Mail.name()) ||
                        sharingapp.equalsIgnoreCase(SocialNetwork.GMail.name())) {
                    subject = socialAction.shareTitle;
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.setType("message/rfc822");
                }


                if (sharingapp.equalsIgnoreCase(SocialNetwork.Instagram.name())) {
                    intent.setType("image/*");
                    Uri instagramMedia = Uri.parse("file://" + instagramBitmapPath);
                    intent.putExtra(Intent.EXTRA_STREAM, instagramMedia);
                }

                if (sharingapp.equalsIgnoreCase(SocialNetwork.Pinterest.name())) {
                    intent.setType("image/*");
                    Uri pinterestMedia = Uri.parse("file://" + bitmappath);
                    intent.putExtra(Intent.EXTRA_STREAM, pinterestMedia);
                }

                context.startActivity(intent);
            }

            // Runs for launched shares and for "copyclicked" alike. It stores the chosen action id
            // and the final message in CampaignHolder just before RecordSocialActions is sent with
            // null arguments.
            CampaignHolder.setSocialActions(CyveriaCore.buildActionJson(actionId, null, null, campaign.CampaignId, campaign.Shortcode, shareMessage));

            new ApiClient(context).execute2(AppUtils.ActionType.RecordSocialActions, null);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
