/*
 * Restarts a growth hack through CyveriaCore when the campaign-ready callback fires.
 */
package com.cyveria.android;

/**
 * Armed by CampaignParser.prepareLoad for a growth hack asked for while campaigns are still being
 * fetched: once they arrive, the growth hack starts again on the same activity.
 */
final class FailListener implements CyveriaAPI.CampaignReadyListnerSDK {
    @Override
    public void onCampaignReady(String campaignType) {
        // Uses whichever activity is current when the callback fires, which may not be the one
        // that asked.
        CyveriaCore.startCampaignForActivity(CyveriaCore.currentActivity, campaignType);
    }
}
