/*
 * Stores SDK state as get/set pairs over one SharedPreferences file. Missing strings read as null,
 * booleans as false, "iscampaigndetailsready" as true and the launch count as 0. Every setter
 * commits synchronously through one shared Editor, so each write is on disk before it returns.
 * Campaign JSON is kept per id under keys with an "appcampaign_" prefix, which CampaignManager
 * writes while parsing and removes when a campaign goes stale.
 */
package com.cyveria.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed accessors over the private preference file "cyveria_userdetails". Keys are literal
 * strings, so renaming one loses any value already stored under it.
 */
public final class UserPrefs {

	private SharedPreferences prefs;
	/**
	 * Created once and reused; every helper commits right after its change, and commit's result is
	 * ignored.
	 */
	private SharedPreferences.Editor editor;
	
	public UserPrefs(Context context) {
		prefs = context.getSharedPreferences("cyveria_userdetails", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	/**
	 * Null when the key was never stored.
	 */
	private String getPref(String key){
		return prefs.getString(key, null);
	}
	
	private boolean getBoolPref(String key){
		return prefs.getBoolean(key, false);
	}
	/**
	 * Commits at once, so a later read no longer sees the key.
	 */
	private void removePref(String key){
		editor.remove(key);
		editor.commit();
	}

	private void putBoolPref(String key, boolean value){
		editor.putBoolean(key,value);
		editor.commit();
	}
	
	/**
	 * A null value removes the key, which is how CampaignManager clears the remind-later details
	 * and the campaign list.
	 */
	private void putStringPref(String key, String value){
		editor.putString(key, value);
		editor.commit();
	}
	
	protected final boolean isRiStatus() {
		return getBoolPref("ristatus");
	}
	
	protected final void setRiStatus(boolean riStatus) {
		putBoolPref("ristatus", riStatus);
	}
	
	/**
	 * Defaults to true, unlike the other flags, so details count as ready until set false.
	 */
	protected final boolean isCampaignDetailsReady() {
		return prefs.getBoolean("iscampaigndetailsready", true);
	}
	
	protected final void setCampaignDetailsReady(boolean campaignDetailsReady) {
		putBoolPref("iscampaigndetailsready", campaignDetailsReady);
	}
	
	/**
	 * Zero before the first write.
	 */
	protected final int getLaunchesCount() {
		return prefs.getInt("launchescount", 0);
	}
	
	protected final void setLaunchesCount(int launchesCount) {
		editor.putInt("launchescount", launchesCount);
		editor.commit();
	}
	
	protected final String getRemindLaterCampaignDetails() {
		return getPref("remindlatercampaigndetails");
	}
	
	protected final void setRemindLaterCampaignDetails(String remindLaterCampaignDetails) {
		putStringPref("remindlatercampaigndetails", remindLaterCampaignDetails);
	}
	
	
	protected final String getCampaignsPrevious() {
		return getPref("campaignsprevious");
	}
	
	protected final void setCampaignsPrevious(String campaignsPrevious) {
		putStringPref("campaignsprevious", campaignsPrevious);
	}
	
	/**
	 * One key per campaign; id 42 uses "appcampaign_42".
	 */
	protected final String getAppCampaign(String campaignId) {
		return getPref("appcampaign_" + campaignId);
	}
	
	protected final void setAppCampaign(String campaignId, String campaign) {
		putStringPref("appcampaign_" + campaignId, campaign);
	}
	
	/**
	 * Called by deleteOldCampaigns for each stale campaign.
	 */
	protected final void removeAppCampaign(String campaignId) {
		removePref("appcampaign_" + campaignId);
	}
	
	/**
	 * Also used by saveUserKey as the name of the file that holds the user key.
	 */
	protected final String getApiKey() {
		return getPref("apikey");
	}
	
	protected final void setApiKey(String apiKey) {
		putStringPref("apikey", apiKey);
	}

	protected final String getUserKey() {
		return getPref("userkey");
	}
	
	protected final void setUserKey(String userKey) {
		putStringPref("userkey", userKey);
	}

	protected final String getCouponsDistributed() {
		return getPref("couponsdistributed");
	}
	
	protected final String getStatsId() {
		return getPref("statsid");
	}
	
	protected final void setStatsId(String statsId) {
		putStringPref("statsid", statsId);
	}
	
	/**
	 * Removes only "statsid"; "campaignstatsidwom" is stored separately and is kept.
	 */
	protected final void clearStatsId() {
		removePref("statsid");
	}
	
	protected final String getFirstLaunchDate() {
		return getPref("firstlaunchdate");
	}
	
	protected final void setFirstLaunchDate(String firstLaunchDate) {
		putStringPref("firstlaunchdate", firstLaunchDate);
	}
	
	protected final String getLastLaunchDate() {
		return getPref("lastlaunchdate");
	}
	
	protected final void setLastLaunchDate(String lastLaunchDate) {
		putStringPref("lastlaunchdate", lastLaunchDate);
	}
	
	protected final String getLastCampaignCheckedDate() {
		return getPref("lastcampaigncheckeddate");
	}
	
	protected final void setLastCampaignCheckedDate(String lastCampaignCheckedDate) {
		putStringPref("lastcampaigncheckeddate", lastCampaignCheckedDate);
	}
	
	protected final String getLocationDate() {
		return getPref("locationdate");
	}
	
	protected final void setLocationDate(String locationDate) {
		putStringPref("locationdate", locationDate);
	}

	protected final boolean isExistingUser() {
		return getBoolPref("isexistinguser");
	}
	
	protected final void setExistingUser(boolean isExistingUser) {
		putBoolPref("isexistinguser", isExistingUser);
	}
	
	protected final void setCampaignStatsIdWom(String campaignStatsId) {
		putStringPref("campaignstatsidwom", campaignStatsId);
	}
	
	protected final String getCampaignStatsIdWom() {
		return getPref("campaignstatsidwom");
	}
	
	/**
	 * Holds the current campaigns JSON array as text, written by parseCampaigns.
	 */
	protected final String getListOfCampaigns() {
		return getPref("listofcampaigns");
	}
	
	/**
	 * Null clears it, as saveRiStatus does when the status turns false.
	 */
	protected final void setListOfCampaigns(String listOfCampaigns) {
		putStringPref("listofcampaigns", listOfCampaigns);
	}
	
	public final String getAdverId() {
		return getPref("adverid");
	}
	
	protected final void setAdverId(String adverId) {
		putStringPref("adverid", adverId);
	}
	
	public final String getOldSocialActions() {
		return getPref("oldsocialactions");
	}
	
	protected final void setOldSocialActions(String oldSocialActions) {
		putStringPref("oldsocialactions", oldSocialActions);
	}

	public final String getReferrerTitle() {
		return getPref("referrertitle");
	}
	
	protected final void setReferrerTitle(String referrerTitle) {
		putStringPref("referrertitle", referrerTitle);
	}
	
	public final String getOfferTitleColor() {
		return getPref("offertitlecolor");
	}
	
	protected final void setOfferTitleColor(String offerTitleColor) {
		putStringPref("offertitlecolor", offerTitleColor);
	}
	
	public final String getOfferDescriptionColor() {
		return getPref("offerdescriptioncolor");
	}
	
	protected final void setOfferDescriptionColor(String offerDescriptionColor) {
		putStringPref("offerdescriptioncolor", offerDescriptionColor);
	}
	
	public final String getCampaignBgColor() {
		return getPref("campaignbgcolor");
	}
	
	protected final void setCampaignBgColor(String campaignBgColor) {
		putStringPref("campaignbgcolor", campaignBgColor);
	}
	
	protected final void setReferrerDesc(String referrerDesc) {
		putStringPref("referrerdesc", referrerDesc);
	}

	protected final void setReferrerImageUrl(String referrerImageUrl) {
		putStringPref("referrerimageurl", referrerImageUrl);
	}

	public final String getRewardType() {
		return getPref("rewardtype");
	}
	
	public final void setRewardType(String rewardType) {
		putStringPref("rewardtype", rewardType);
	}
	
	/**
	 * Written by parseCampaigns: true when the server's "whitelabel" is "False".
	 */
	public final boolean isImage() {
		return getBoolPref("image");
	}
	
	public final void setImage(boolean image) {
		putBoolPref("image", image);
	}
	
	public final String getFriendReward() {
		return getPref("friendreward");
	}
	
	protected final void setFriendReward(String friendReward) {
		putStringPref("friendreward", friendReward);
	}
	
	public final String getFriendRewardUnit() {
		return getPref("friendrewardunit");
	}
	
	protected final void setFriendRewardUnit(String friendRewardUnit) {
		putStringPref("friendrewardunit", friendRewardUnit);
	}

	/**
	 * The stored key is spelled "isreferrereduser"; reads and writes must keep that exact text.
	 */
	public final void setReferrerReducedUser(boolean isReferrerReducedUser) {
		putBoolPref("isreferrereduser", isReferrerReducedUser);
	}
	
	public final boolean isReferrerReducedUser() {
		return getBoolPref("isreferrereduser");
	}

	public final String getFriendRewardEvent() {
		return getPref("friendrewardevent");
	}
	
	protected final void setFriendRewardEvent(String friendRewardEvent) {
		putStringPref("friendrewardevent", friendRewardEvent);
	}
	
	protected final void setFriendIncentiveDesc(String friendIncentiveDesc) {
		putStringPref("friendincentivedesc", friendIncentiveDesc);
	}
	
	public final String getReferrerCode() {
		return getPref("referrercode");
	}
	
	protected final void setReferrerCode(String referrerCode) {
		putStringPref("referrercode", referrerCode);
	}
	
	public final String getAppCustomShareUrl() {
		return getPref("appcustomshareurl");
	}
	
	protected final void setAppCustomShareUrl(String appCustomShareUrl) {
		putStringPref("appcustomshareurl", appCustomShareUrl);
	}
	
	public final String getWelcomeMessage() {
		return getPref("welcomemessage");
	}
	
	protected final void setWelcomeMessage(String welcomeMessage) {
		putStringPref("welcomemessage", welcomeMessage);
	}

	/**
	 * A separate key from "userkey"; setting one leaves the other untouched.
	 */
	protected final String getTempUserKey() {
		return getPref("tempuserkey");
	}
	
	protected final void setTempUserKey(String tempUserKey) {
		putStringPref("tempuserkey", tempUserKey);
	}
	
	protected final void setClaimOnInstall(String claimOnInstall) {
		putStringPref("claimoninstall", claimOnInstall);
	}
	
	protected final String getClaimOnInstall() {
		return getPref("claimoninstall");
	}
}
