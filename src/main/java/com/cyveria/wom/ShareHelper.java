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
import com.cyveria.android.a;
import com.cyveria.android.c;
import com.cyveria.android.d;
import com.cyveria.android.e;
import com.cyveria.android.j;
import com.cyveria.android.l;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static state lives for the whole process. Both installRewardClaimed and referrerDetails are
 * shared by every caller.
 */
public final class ShareHelper {
    private static ReferrerDetails referrerDetails = new ReferrerDetails();
    public static boolean installRewardClaimed = false;

    public static ArrayList limitToFive(ArrayList shareMenuItems) {
        ArrayList modifiedItem = new ArrayList();
        for (int i = 0; i < shareMenuItems.size(); i++) {
            if (i < 5) {
                modifiedItem.add((Items) shareMenuItems.get(i));
            }
        }
        return modifiedItem;
    }

    @SuppressWarnings("rawtypes")
    public static ArrayList buildShareTargets(List campaign, String event, String appid, String pkg, int on, Context context, boolean installed) {
        List<ResolveInfo> installedapps;
        ArrayList shareMenuItems = new ArrayList();
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");

            ArrayList<String> socialActions = new ArrayList<>();

            try {
                // An exception on any action ends the loop. The list then keeps only the names
                // added before it.
                for (int i = 0; i < campaign.size(); i++) {
                    SocialActions socialAction = (SocialActions) campaign.get(i);
                    l.d socialNetwork = l.d.a(socialAction.socialActionName);
                    socialActions.add(socialNetwork.a());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Pinterest stays only when the a.a check passes. An exception here leaves
            // socialActions as it was.
            try {
                // Check if Pinterest is present?!
                if (socialActions.contains(l.d.Pinterest.a()) && !a.a(appid, context, pkg, event, "pinterest")) {
                    // Removing Pinterest from list
                    socialActions.remove(l.d.Pinterest.a());
                }

            } catch (Exception e) {
            }


            // Holds every l.d package the campaign does not use. These are the only packages
            // excluded when installed is true.
            ArrayList<String> socialsWithEmail = new ArrayList<String>();
            for (l.d socialNetwork : l.d.values()) {
                if (!socialActions.contains(socialNetwork.a())) {
                    socialsWithEmail.add(socialNetwork.a());
                }
            }

            // A package with several send activities yields one item per activity.
            installedapps = packageManager.queryIntentActivities(shareIntent, 0);

            for (ResolveInfo resolveInfo : installedapps) {
                boolean installedApp = false;

                String sharepackageName = resolveInfo.activityInfo.packageName;
                String activityName = resolveInfo.activityInfo.name;

                CharSequence finalappname = resolveInfo.loadLabel(packageManager);
                Drawable finalicon = resolveInfo.loadIcon(packageManager);


                if (installed) {
                    if (!socialsWithEmail.contains(sharepackageName)) {
                        installedApp = true;
                    }
                } else {
                    if (socialActions.contains(sharepackageName)) {
                        installedApp = true;
                    }
                }


                if (installedApp) {
                    int order = 1000;
                    if (socialActions.contains(sharepackageName)) {
                        order = a.a(campaign, sharepackageName);
                    }

                    Items menuitem = new Items(finalicon, finalappname.toString(), sharepackageName, activityName, order, on);

                    shareMenuItems.add(menuitem);

                }

            }

            try {
                if (socialActions.contains(l.d.Instagram.a()) && a.a(appid, context, pkg, event, "instagram")) {
                    // Adding Instagram manually.
                    Intent instagramintent = new Intent(
                            Intent.ACTION_SEND);
                    instagramintent.setType("image/*");
                    instagramintent
                            .setPackage(l.d.Instagram.a());
                    installedapps = packageManager.queryIntentActivities(
                            instagramintent, 0);
                    ResolveInfo resolveInfo = installedapps.get(0);
                    String activityName = resolveInfo.activityInfo.name;
                    String sharepackageName = resolveInfo.activityInfo.packageName;
                    CharSequence finalappname = resolveInfo
                            .loadLabel(packageManager);
                    Drawable finalicon = resolveInfo.loadIcon(packageManager);

                    int InstagramOrder = a.a(campaign, sharepackageName);
                    Items menuitem = new Items(finalicon, finalappname.toString(),
                            sharepackageName, activityName, InstagramOrder, on);

                    shareMenuItems.add(menuitem);
                }

            } catch (Exception e) {

            }


            // Any exception before this point returns the list unsorted and possibly partial.
            Collections.sort(shareMenuItems, new ItemComparator());


            return shareMenuItems;

        } catch (Exception e) {

        }

        return shareMenuItems;


    }


    /**
     * The flag is set before the request is sent. Later calls in the same process do nothing,
     * whether or not that request succeeded. The flag resets when the process restarts.
     */
    public static void claimInstallReward(Context context) {
        if (!installRewardClaimed) {
            installRewardClaimed = true;
            d httpTask = new d(context);
            httpTask.a(l.c.ClaimRewardOnInstall, new String[]{l.a.Install.toString(), null, null});
        }
    }

    public static void storeReferrerDetails(Context context, String referreremail) {
        String title;
        try {
            j userPrefs = new j(context);
            int rewardType;

            // If this value is not numeric, parseInt throws. Everything below is then skipped and
            // the previous referrerDetails stays in place.
            rewardType = Integer.parseInt(userPrefs.s());
            referrerDetails = new ReferrerDetails();

            title = userPrefs.r();
            // The literal string "null" is treated like an empty title.
            if (TextUtils.isEmpty(title) || title.equals("null"))
                referrerDetails.ReferrerName = userPrefs.w();
            else
                referrerDetails.ReferrerName = title;

            referrerDetails.FriendReward = userPrefs.t();
            referrerDetails.FriendRewardUnit = userPrefs.u();
            referrerDetails.ProfileImage = CyveriaAPI.ReferrerImage;
            referrerDetails.RewardType = userPrefs.s();

            // True only for a non-empty address that matches Patterns.EMAIL_ADDRESS.
            referrerDetails.isEmailExists = (!TextUtils.isEmpty(referreremail) && Patterns.EMAIL_ADDRESS.matcher(referreremail).matches());

            String friendrewardevent = null;
            if (!TextUtils.isEmpty(userPrefs.v()) && !userPrefs.v().equals("null"))
                friendrewardevent = userPrefs.v();

            referrerDetails.WelcomeMessage = userPrefs.y();
            referrerDetails.OfferTitleColor = userPrefs.z();
            referrerDetails.OfferDescriptionColor = userPrefs.B();
            referrerDetails.CampaignBGColor = userPrefs.A();

            // A reward exists only when the friend reward event equals Install, ignoring case, and
            // the reward type is 2 or 3.
            if (!TextUtils.isEmpty(friendrewardevent) && friendrewardevent.equalsIgnoreCase(l.a.Install.toString()) && (rewardType == 2 || rewardType == 3)) {
                referrerDetails.isRewardExists = true;
            } else {
                referrerDetails.isRewardExists = false;
            }

            // Stores "None" rather than null or an empty string.
            if (TextUtils.isEmpty(friendrewardevent)) {
                referrerDetails.FriendRewardEvent = "None";
            } else {
                referrerDetails.FriendRewardEvent = friendrewardevent;
            }

            if (TextUtils.isEmpty(referrerDetails.WelcomeMessage) || referrerDetails.WelcomeMessage.equals("null")) {
                // With ReferrerName "Alex" this gives "Your friend Alex has invited you to explore
                // this app!". With null it gives "Your friend has invited you to explore this
                // app!".
                referrerDetails.WelcomeMessage = "Your friend " + (referrerDetails.ReferrerName != null ? referrerDetails.ReferrerName + " " : "") + "has invited you to explore this app!";
            }

            // Reached only when every earlier step succeeded.
            c.a(referrerDetails);

            e.c();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Builds the share message and launches the chosen app. For "copyclicked" nothing is launched,
     * but the action is still recorded.
     */
    public static void shareToApp(String parsedpkg, ComponentName componentName, Context context, String instagramBitmapPath, String bitmappath) {
        try {
            CampaignDetails campaign = c.a();
            Intent intent = new Intent();
            intent.setComponent(componentName);
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String message;

            l.d socialNetwork = l.d.b(parsedpkg);
            String sharingapp = "";

            String actionId = "";
            String shareUrl = "";
            String shareMessage = "";
            String subject = "";


            SocialActions socialAction = new SocialActions();
            if (socialNetwork != null) {
                // NEW SHARE
                // Find if the social action is enabled for the campaign
                socialAction = e.a(campaign.CampaignSocialActions, socialNetwork.toString());
            }

            // Fallback used when the package maps to no network or the campaign lacks that
            // network. It takes the first campaign action and the campaign-wide share URL. An
            // empty action list makes get(0) throw, so nothing is shared.
            if (socialNetwork == null || socialAction == null) {
                // OLD SHARE

                sharingapp = e.a(campaign.AllSocialActions, parsedpkg);
                socialAction = (SocialActions) campaign.CampaignSocialActions.get(0);
                actionId = a.a(campaign.CampaignSocialActions);

                shareUrl = campaign.ShareUrl;
            } else {
                // NEW SHARE

                sharingapp = socialNetwork.toString();
                actionId = socialAction.socialActionId;

                shareUrl = socialAction.shareUrl;
            }


            j userPrefs = new j(context);
            String customShareUrl = userPrefs.x();
            shareMessage = socialAction.shareMessage;
            if (shareMessage != null && shareMessage.contains("SHARE_URL")) {
                // With shareUrl "U" and customShareUrl "c", "Try SHARE_URL now" becomes "Try  U/c
                // now". The next step then collapses it to "Try U/c now".
                String replacement = " " + shareUrl + (!TextUtils.isEmpty(customShareUrl) ? "/" + customShareUrl : "") + " ";
                shareMessage = shareMessage.replaceAll("SHARE_URL", replacement);
            } else {
                // Without the placeholder, the URL is appended after a single space; without a
                // message, the URL is the whole text.
                shareMessage = (shareMessage != null ? shareMessage + " " : "") + shareUrl + (!TextUtils.isEmpty(customShareUrl) ? "/" + customShareUrl : "");
            }

            // This runs once over non-overlapping pairs, so three spaces become two.
            shareMessage = shareMessage.replaceAll("  ", " ");


            if (!parsedpkg.equals("copyclicked")) {
                message = shareMessage;
                intent.putExtra(Intent.EXTRA_TEXT, message);
                // Mail apps also get the share title as subject and the message/rfc822 type.
                if (sharingapp.equalsIgnoreCase(l.d.Mail.name()) ||
                        sharingapp.equalsIgnoreCase(l.d.GMail.name())) {
                    subject = socialAction.shareTitle;
                    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                    intent.setType("message/rfc822");
                }


                if (sharingapp.equalsIgnoreCase(l.d.Instagram.name())) {
                    intent.setType("image/*");
                    Uri instagramMedia = Uri.parse("file://" + instagramBitmapPath);
                    intent.putExtra(Intent.EXTRA_STREAM, instagramMedia);
                }

                if (sharingapp.equalsIgnoreCase(l.d.Pinterest.name())) {
                    intent.setType("image/*");
                    Uri pinterestMedia = Uri.parse("file://" + bitmappath);
                    intent.putExtra(Intent.EXTRA_STREAM, pinterestMedia);
                }

                context.startActivity(intent);
            }

            // Runs for copy as well as for launched shares.
            c.a(e.a(actionId, null, null, campaign.CampaignId, campaign.Shortcode, shareMessage));

            d httpTask = new d(context);
            httpTask.a(l.c.RecordSocialActions, null);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
