/*
 * Provides the static helpers ShareHelper uses to rank share apps, check for network images and
 * choose an action id from a campaign's social actions.
 */
package com.cyveria.android;

import android.content.Context;

import java.io.File;
import java.util.List;

/** Share-target helpers for ShareHelper. */
public final class ShareTargets {

    /**
     * Whether the campaign's image for that network ("instagram", "pinterest") is there to share:
     * CampaignManager saves it as storageDir/campaignId-network; Instagram may use the app's own.
     */
    public static boolean hasNetworkImage(String storageDir, Context context, String customImagePath, String campaignId, String network) {
        // A custom image path counts only for "instagram", and only if that file exists; otherwise
        // the saved campaign file decides.
        if (network.equals("instagram") && customImagePath != null && new File(customImagePath).exists()) return true;
        return new File(storageDir, campaignId + "-" + network).exists();
    }

    /** The place of the package's network among the campaign's social actions, else 1000. */
    public static int orderOf(List actions, String packageName) {
        // Actions naming no known network are skipped. For actions [Twitter, Mail],
        // com.android.email gets 1 and any unlisted package gets 1000, so sorting by this value
        // puts the campaign's networks first, in their given order.
        for (int i = 0; i < actions.size(); i++) {
            SocialNetwork network = SocialNetwork.fromName(((SocialActions) actions.get(i)).socialActionName);
            if (network != null && network.packageName().equals(packageName)) return i;
        }
        return 1000;
    }

    /** The action a share to an app outside the campaign's networks is recorded as. */
    public static String fallbackActionId(List actions) {
        // Always takes the first action's id. An empty list throws IndexOutOfBoundsException.
        return ((SocialActions) actions.get(0)).socialActionId;
    }
}
