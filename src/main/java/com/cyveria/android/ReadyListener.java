/*
 * Reloads the launch campaign through CyveriaCore when the campaign-ready callback fires.
 */
package com.cyveria.android;

/**
 * Armed by CampaignParser.prepareLoad while campaigns are still being fetched: once they arrive,
 * the launch campaign is loaded again.
 */
final class ReadyListener implements CyveriaAPI.CampaignReadyListnerSDK {
    @Override
    public void onCampaignReady(String campaignType) {
        // The type comes from the callback, not from the CyveriaCore.campaignType that prepareLoad
        // recorded.
        CyveriaCore.loadCampaign(campaignType);
    }
}
