/*
 * Static core of the SDK, working on shared state: appContext, currentActivity and a lazily built
 * UserPrefs store. initialize reads the API key and restores or requests the user, then asks the
 * server for the user's campaigns and counts the launch. loadCampaign and startCampaignForActivity
 * both go through loadCampaignDetails, which resolves the campaign's API name from the stored
 * campaign list and either reuses the held Word_of_Mouth campaign or starts a CampaignLoadTask.
 * That task parses the stored campaign off the main thread, then checks launch conditions and
 * notifies CyveriaAPI. The launch conditions read per-campaign counters, remind-later entries,
 * coupon timestamps and launch dates, which the record and increment methods keep in UserPrefs as
 * delimited strings.
 */
package com.cyveria.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.PopupWindow;

import com.cyveria.wom.Items;
import com.cyveria.wom.ShareHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static except the inner CampaignLoadTask, which needs an enclosing instance to
 * be created.
 */
public final class CyveriaCore {
	private static final String LOGTAG = "CyveriaSDK";

	/**
	 * Shared context used by every ApiClient and by UserPrefs; initialize, initLaunchBar and
	 * startCampaignForActivity set it, so it must be set before any network or prefs call.
	 */
	public static Context appContext;
	/**
	 * loadCampaignDetails refuses to load and notifies null while this is null.
	 */
	public static Activity currentActivity;

	protected static String campaignType;
	/**
	 * Trimmed key from initialize; while it is null, loadAppKeyFromProperties logs its read
	 * failures.
	 */
	private static String appKey;
	/**
	 * Read directly by incrementCounter, checkImpressionLimits and recordCampaignLaunch, so it
	 * stays null (and those calls throw and are caught) until getSessionPrefs has run once.
	 */
	private static UserPrefs sessionStore;
	protected static String selectedCampaign;

	/**
	 * loadCampaign clears this before starting the display path.
	 */
	protected static CyveriaAPI.CampaignReadyListnerSDK launchListener;
	/**
	 * Cleared each time a null growth-hack result is reported.
	 */
	protected static CyveriaAPI.CampaignReadyListnerSDK fallbackListener;
	protected static CyveriaAPI.CampaignReadyListnerSDK onReadyListener = new ReadyListener();
	protected static CyveriaAPI.CampaignReadyListnerSDK onFailListener = new FailListener();

	static {
		// Runs once, when the class is first loaded; the instance is not kept.
		new CoreInitializer();
	}

	/**
	 * Linear scan comparing names without regard to case; the first match wins and null means no
	 * match. socialActionName must not be null, since equalsIgnoreCase is called on it.
	 */
	public static SocialActions findSocialAction(List<SocialActions> socialActionsTemp, String socialActionName) {

		int index, length = socialActionsTemp.size();
		for (index = 0; index < length; index++) {
			if (socialActionName.equalsIgnoreCase(socialActionsTemp.get(index).socialActionName)) {
				return socialActionsTemp.get(index);
			}
		}
		return null;
	}

	/**
	 * Reads assets/cyveria.properties; as side effects it fills the Twitter and Facebook fields of
	 * AppUtils, and it returns the trimmed cyveria.appkey value or null. Keys read before a
	 * failure keep their values.
	 */
	private static String loadAppKeyFromProperties(Context context) {
		String appKey = null;
		try {

			Properties properties = new Properties();
			AssetManager assetManager = context.getResources().getAssets();
			String propFileName = "cyveria.properties";
			InputStream inputStream = assetManager.open(propFileName);

			properties.load(inputStream);
			inputStream.close();

			for (Object key : properties.keySet()) {
				String keyset = (String) key;
				String value = properties.getProperty(keyset);

				if (keyset.equals("twitter.com.consumer_key"))
					AppUtils.twitterConsumerKey = value.trim();
				if (keyset.equals("twitter.com.consumer_secret"))
					AppUtils.twitterConsumerSecret = value.trim();
				if (keyset.equals("graph.facebook.com.consumer_key"))
					AppUtils.facebookConsumerKey = value.trim();
				if (keyset.equals("cyveria.appkey"))
					appKey = value.trim();
			}

		} catch (Exception e) {
			// This checks the static field, not the local appKey that shadows it.
			if (CyveriaCore.appKey == null)
				AppUtils.log(LOGTAG, "problem in getting details from cyveria.properties.");
		}

		return appKey;
	}

	/**
	 * Parses the stored campaign list into label/value pairs. With returnApiName true, a ref
	 * matching a label yields its value; in either mode, a ref matching a value yields its label.
	 * Null means the list is empty or nothing matched.
	 */
	protected static String resolveSocialName(String ref, boolean returnApiName) {
		String availableCampaigns = CyveriaCore.getSessionPrefs().getListOfCampaigns();

		if (android.text.TextUtils.isEmpty(availableCampaigns)) {
			return null;
		}

		List<CampaignRef> campaignRefs = CampaignParser.parseCampaignRefs(availableCampaigns, null);
		if (campaignRefs != null) {
			int i;
			for (i = 0; i < campaignRefs.size(); i++) {
				if (returnApiName && ref.equalsIgnoreCase(campaignRefs.get(i).label)) {
					return campaignRefs.get(i).value;
				}
				if (ref.equalsIgnoreCase(campaignRefs.get(i).value)) {
					return campaignRefs.get(i).label;
				}
			}
		}

		return null;
	}

	/**
	 * First package name that matches without regard to case gives the app name; null if none
	 * does.
	 */
	public static String getAppNameForPackage(ArrayList<Items> relatedApps, String pkgName) {
		String appName = null;
		for (int i = 0; i < relatedApps.size(); i++) {
			if (pkgName.equalsIgnoreCase(relatedApps.get(i).packagename)) {
				appName = relatedApps.get(i).appname;
				break;
			}
		}
		return appName;
	}

	/**
	 * Only socialActionId, campaignId, shortCode and shareMessage are passed on; every other
	 * argument of buildActionJsonFull goes as null.
	 */
	public static JSONObject buildActionJson(String socialActionId, String emailId, String userName, String campaignId, String shortCode, String shareMessage) {
		return buildActionJsonFull(socialActionId, null, null, campaignId, shortCode, shareMessage, null, null, null, null, null, null, null, null);
	}

	/**
	 * With org.json, putting a null value removes the key, so every field set to null here is
	 * absent from the returned object. Errors are printed, and the partly filled object is still
	 * returned.
	 */
	private static JSONObject buildActionJsonFull(String socialActionId, String emailId, String userName, String campaignId, String shortCode, String shareMessage, String facebookAccessToken,
			String facebookUserId, String twitterHandle, String twitterAccessToken, String twitterSecretAccessToken, String twitterFriendsCount, String twitterFollowersCount, String twitterPicture) {
		JSONObject actionJson = new JSONObject();
		try {
			actionJson.put("apikey", CampaignStore.getApiKey());
			actionJson.put("userkey", CampaignStore.getUserKey());
			actionJson.put("campaignid", campaignId);
			actionJson.put("shortcode", shortCode);

			actionJson.put("socialActionId", socialActionId);
			actionJson.put("FBAccessToken", null);
			actionJson.put("emailid", emailId);
			actionJson.put("username", CampaignParser.encodeValue(userName));
			actionJson.put("TwitterHandle", null);
			actionJson.put("TwitterAccessToken", null);
			actionJson.put("TwitterSecret", null);
			actionJson.put("TwitterFriends", null);
			actionJson.put("TwitterFollowers", null);
			actionJson.put("TwitterProfilePicture", null);
			actionJson.put("shareMessage", CampaignParser.encodeValue(shareMessage));
			actionJson.put("productdetails", CampaignParser.encodeValue(null));

		} catch (Exception e) {
			e.printStackTrace();
		}
		return actionJson;
	}

	protected static void sendLocationStats() {
		// Without either location permission the stats go out at once; otherwise LocationFinder is
		// left to find a location first.
		if (!(AppUtils.hasPermission(appContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) || AppUtils.hasPermission(appContext, android.Manifest.permission.ACCESS_FINE_LOCATION))) {
			new ApiClient(appContext).execute2(AppUtils.ActionType.RecordAppUserStats, null);
		} else {
			new LocationFinder(appContext).findLocation();
		}
	}

	/**
	 * Only non-premium users get here past the null check. The properties file is read again to
	 * refresh the social keys in AppUtils, and its return value is dropped. Within the check
	 * interval the display path runs; once the interval has passed, campaigns are re-requested
	 * instead if a user key exists.
	 */
	protected static void initLaunchBar(Activity activity, AVEnums.GH growhackType) {
		try {
			if (activity == null) {
				AppUtils.log(LOGTAG, "activity should not be null");
				return;
			}
			currentActivity = activity;
			appContext = activity;

			if (CyveriaAPI.isPremiumUser.equals(AVEnums.Premium.No)) {
				loadAppKeyFromProperties(appContext);
				if (canShowLaunchBar(false))
					loadCampaign(growhackType.name());
				else {
					if (!TextUtils.isEmpty(CampaignStore.getUserKey()))
						new ApiClient(appContext).execute2(AppUtils.ActionType.GetUserCampaigns, null);
				}
			}
		} catch (Exception e) {
			AppUtils.log(LOGTAG, "Error in displaying lauch bar deatils " + e.getMessage());
		}
	}

	/**
	 * Starts the load-only (growth-hack) path, which reports through notifyGrowthHackReady and
	 * skips launch conditions.
	 */
	protected static void startCampaignForActivity(Activity hostActivity, String growthHackType) {
		currentActivity = hostActivity;
		appContext = currentActivity;
		loadCampaignDetails(growthHackType, true);
	}

	/**
	 * The order matters: appContext is set before the first getSessionPrefs call, since UserPrefs
	 * is built once on that context. Campaign details are marked not ready, so the display path
	 * notifies null until they are ready again. An explicit key takes precedence over the
	 * properties file.
	 */
	public static void initialize(Context context, String inputApiKey) {
		if (context == null) {
			AppUtils.log(LOGTAG, "context should not be null");
			return;
		}
		try {
			appContext = context;
			getSessionPrefs().setCampaignDetailsReady(false);
			if (AppUtils.isSdkReady(context)) {
				if (inputApiKey == null) inputApiKey = loadAppKeyFromProperties(context);

				if (!TextUtils.isEmpty(inputApiKey)) {
					appKey = inputApiKey.trim();
					String previousApiKey = getSessionPrefs().getApiKey();
					// A changed API key wipes the stored user details; the new key is written
					// after the clear, so it survives.
					if ((previousApiKey != null) && ((appKey != null) && !appKey.equals(previousApiKey))) {
						getSessionPrefs();
						SharedPreferences.Editor userPrefsEditor = appContext.getSharedPreferences("cyveria_userdetails", Context.MODE_PRIVATE).edit();
						userPrefsEditor.clear();
						userPrefsEditor.commit();
					}
					getSessionPrefs().setApiKey(appKey);

					// The store is initialised before its user key is read below.
					CampaignStore.init(appContext);

					// With no user key in the store, the copy cached in the app's private files
					// under a file named after the API key is tried.
					if (CampaignStore.getUserKey() == null) {
						String cachedUserKey = readCachedUserKey();
						if (!TextUtils.isEmpty(cachedUserKey)) {
							CampaignStore.setUserKey(cachedUserKey);
							getSessionPrefs().setUserKey(cachedUserKey);
						}
					}

					ApiClient apiClient = new ApiClient(appContext);
					try {
						// No user key yet means asking the server for a user first; with both
						// keys, the campaigns are fetched.
						if (TextUtils.isEmpty(CampaignStore.getUserKey()) && !TextUtils.isEmpty(CampaignStore.getApiKey()))
							apiClient.execute2(AppUtils.ActionType.GetUser, null);
						else if (!TextUtils.isEmpty(CampaignStore.getApiKey()) && !TextUtils.isEmpty(CampaignStore.getUserKey()))
							apiClient.execute2(AppUtils.ActionType.GetUserCampaigns, null);
						// The launch is counted only when a non-empty key was found, and is
						// skipped if a request above throws.
						incrementLaunchCount();
					} catch (Exception e) {
					}
				}
				// This runs even without an API key; claimReferrerReward itself sends nothing
				// until a user key exists.
				if (CyveriaAPI.referrerRewardListner != null)
					claimReferrerReward();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Display path: launch conditions are checked before the campaign is handed to
	 * notifyCampaignReady.
	 */
	protected static void loadCampaign(String growthHackType) {
		try {
			launchListener = null;
			loadCampaignDetails(growthHackType, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Values are written into CampaignStore as given: userKey as user id, userName as phone and
	 * userFacebookId as email. The update request is then sent.
	 */
	protected static void updateAppUserInfo(String userKey, String userFacebookId, String userDisplayName, String userName, String platformKey, String countryCode, String cityName) {
		CampaignStore.setUserName(userDisplayName);
		CampaignStore.setUserId(userKey);
		CampaignStore.setUserPhone(userName);
		CampaignStore.setEmail(userFacebookId);
		CampaignStore.saveAppUserDetails(null, platformKey, countryCode, cityName, null);
		new ApiClient(appContext).execute2(AppUtils.ActionType.UpdateAppUserInfo, null);
	}

	/**
	 * Accepts either a "rewards" array or a single top-level rewardid. JSONObject.NULL equals
	 * null, so a JSON null counts as absent. A missing reward_type throws, and nothing is sent.
	 * The request is made only with a user key and at least one reward.
	 */
	protected static void updateRewardStatus(JSONObject rewardObject) {
		try {
			JSONArray rewardsToUpdate = new JSONArray();
			JSONObject rewardItem = null;
			if (rewardObject.has("rewards") && !rewardObject.get("rewards").equals(null)) {
				JSONArray rewards = rewardObject.getJSONArray("rewards");
				for (int i = 0; i < rewards.length(); i++) {
					rewardItem = new JSONObject();
					rewardItem.put("rewardid", rewards.getJSONObject(i).getString("rewardid"));
					rewardItem.put("reward_type", rewards.getJSONObject(i).getString("reward_type"));
					rewardsToUpdate.put(rewardItem);
				}
			} else if (rewardObject.has("rewardid") && !rewardObject.get("rewardid").equals(null)) {
				rewardItem = new JSONObject();
				rewardItem.put("rewardid", rewardObject.getString("rewardid"));
				rewardItem.put("reward_type", rewardObject.getString("reward_type"));
				rewardsToUpdate.put(rewardItem);
			}

			if (!TextUtils.isEmpty(CampaignStore.getUserKey())) if (rewardsToUpdate.length() > 0) {
				ApiClient apiClient = new ApiClient(appContext);
				apiClient.execute2(AppUtils.ActionType.UpdateRewardStatus, new String[] { rewardsToUpdate.toString() });
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in a fixed order, and the first failure returns false. A campaign with no rules
	 * passes, since checkImpressionLimits treats empty limits as no limit.
	 */
	public static boolean isLaunchConditionMet(CampaignDetails campaignSlabDetails) {
		// value returned if a check throws; it depends on how far the checks got
		boolean resultOnError = false;
		try {
			if (campaignSlabDetails.daysAfterLaunch != null) {
				if (!checkDaysAfterLaunch(campaignSlabDetails.daysAfterLaunch)) {
					AppUtils.log(LOGTAG, "DaysAfterlaunch condition failed");
					return false;
				}
				// An exception from here on returns true; a null campaignSlabDetails throws at the
				// first check and so yields false.
				resultOnError = true;
			}
			if (campaignSlabDetails.numberOfLaunches != null) {
				if (!checkNumberOfLaunches(campaignSlabDetails.numberOfLaunches)) {
					AppUtils.log(LOGTAG, "NumberofLaunches condition failed");
					return false;
				}
				resultOnError = true;
			}
			if (campaignSlabDetails.everyNDays != null) {
				if (!checkEveryNDays(campaignSlabDetails.everyNDays)) {
					AppUtils.log(LOGTAG, "ForEveryNDays condition failed");
					return false;
				}
				resultOnError = true;
			}
			if (campaignSlabDetails.remindLater != null) {
				if (!isSocialActionEligible(campaignSlabDetails.remindLater, campaignSlabDetails.CampaignId)) {
					AppUtils.log(LOGTAG, "OnRemindMeLater condition failed");
					return false;
				}
			}
			// From here every error counts as a pass, whether or not remindLater was set.
			resultOnError = true;
			if (campaignSlabDetails.couponsPerUser != null) {
				if (!checkCouponLimit(campaignSlabDetails.couponsPerUser, campaignSlabDetails.CampaignId)) {
					AppUtils.log(LOGTAG, "CouponsperUser condition failed");
					return false;
				}
			}
			if (!checkImpressionLimits(campaignSlabDetails.maxImpressions, campaignSlabDetails.maxRemindLaterClicks, campaignSlabDetails.CampaignId)) {
				AppUtils.log(LOGTAG, "Failed max impressions or max remind later clicks");
				return false;
			}
		} catch (Exception e) {
			new StringBuilder("Error in launchdetails setting method ").append(e.getMessage());
			return resultOnError;
		}
		return true;
	}

	/**
	 * Finds this campaign's remind-later entry ("id&action&date", ';'-separated) and compares the
	 * whole days since its date with the rule "number-method". For example, "3-m" compares the
	 * days with 3 using Comparison code m. With no entry, no stored data or any error, the
	 * campaign is eligible.
	 */
	private static boolean isSocialActionEligible(String details, String CampaignId) {
		boolean isEligible = true;

		try {
			if (details != null) {
				String remindLaterCampaigndetails = getSessionPrefs().getRemindLaterCampaignDetails();
				if (remindLaterCampaigndetails != null) {
					String campaigns[] = remindLaterCampaigndetails.split(";");
					for (int index = 0, length = campaigns.length; index < length; index++)
						if (campaigns[index].split("&")[0].equals(CampaignId)) {

							String conditionValue[] = details.split("-");
							String lastClickedTimestamp = campaigns[index].split("&")[2];
							String comparisonNumber = conditionValue[0];
							isEligible = parseAndCheckRange(lastClickedTimestamp, false, comparisonNumber, -1, Integer.parseInt(conditionValue[1]));
							return isEligible;
						}
				}
			}
		} catch (Exception e) {
		}

		return isEligible;
	}

	/**
	 * Limits are the number before the first '-'; empty or 0 means no limit. In the campaign's
	 * "id-a-b" entry, field a is compared with maxImpressions and field b with
	 * maxRemindLaterclicks. For example, a limit of 3 with entry "c1-3-0" gives 3 < 3, so not
	 * eligible. With both limits set, reaching either one fails. A campaign without an entry is
	 * eligible.
	 */
	private static boolean checkImpressionLimits(String maxImpressions, String maxRemindLaterclicks, String campaignId) {
		boolean eligible = true;
		try {

			String campaignPreviosDetails = sessionStore.getCampaignsPrevious();
			int maxImpressionsCount = 0, maxClickCount = 0;

			if (TextUtils.isEmpty(maxImpressions)) maxImpressionsCount = 0;
			else maxImpressionsCount = Integer.parseInt((maxImpressions.split("-"))[0]);

			if (TextUtils.isEmpty(maxRemindLaterclicks)) maxClickCount = 0;
			else maxClickCount = Integer.parseInt((maxRemindLaterclicks.split("-"))[0]);

			if (campaignPreviosDetails != null) {
				String[] campaigns = campaignPreviosDetails.split(":");
				for (String campaign : campaigns) {
					String[] campaignDetails = campaign.split("-");
					if (campaignDetails[0] != null && campaignDetails[0].equals(campaignId)) {
							if (maxImpressionsCount == 0 && maxClickCount == 0) {
							return eligible;
							} else if (maxImpressionsCount == 0 && maxClickCount != 0) {
							if(Integer.parseInt(campaignDetails[2]) < maxClickCount){
								return eligible;
							}
							else return false;
							} else if (maxImpressionsCount != 0 && maxClickCount == 0) {
							if (Integer.parseInt(campaignDetails[1]) < maxImpressionsCount) {
									return eligible;
							}
							else return false;
						} else {
							if (Integer.parseInt(campaignDetails[1]) >= maxImpressionsCount || Integer.parseInt(campaignDetails[2]) >= maxClickCount) {
									return false;
							}
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eligible;
	}

	/**
	 * Compares a value with the limits. In date mode the value is the whole days since dateStr,
	 * truncated by integer division. Lessthan needs value < limit1, greaterthan needs value >
	 * limit1, equalto needs value >= limit1, and inbetween needs limit1 < value < limit2. For
	 * example, inbetween 2,5 passes 3 and fails 5. An unmatched method or any error returns true.
	 */
	private static boolean isWithinRange(String dateStr, boolean useCount, int rangeLimit1, int rangeLimit2, int compareMethod) {
		boolean isEligible = true;
		try {
			AppUtils.Comparison method = AppUtils.Comparison.fromCode(compareMethod);
			long dateDifferenceInDays = 0;
			if (!useCount)
				{dateDifferenceInDays= (AppUtils.nowMillis() - AppUtils.parseTimestamp(dateStr)) / AppUtils.DAY_MILLIS;}
			else   {
				// Here rangeLimit2 holds the launch count passed by checkNumberOfLaunches, so this
				// passes when count >= rangeLimit1.
				if (method == AppUtils.Comparison.equalto) {
					if (rangeLimit2 < rangeLimit1)
						isEligible = false;
					return isEligible;
				}
				// The other methods compare the launch count; for inbetween, rangeLimit2 is the
				// upper limit.
				dateDifferenceInDays = getSessionPrefs().getLaunchesCount();
			}

			if (method == AppUtils.Comparison.lessthan) {
				if (dateDifferenceInDays >= rangeLimit1)
					isEligible = false;

			}

			else if (method == AppUtils.Comparison.greaterthan) {
				if (dateDifferenceInDays <= rangeLimit1)
					isEligible = false;
			}

			else if (method == AppUtils.Comparison.equalto) {
				if (dateDifferenceInDays < rangeLimit1)
					isEligible = false;
			}

			else if (method == AppUtils.Comparison.inbetween) {
				if (dateDifferenceInDays <= rangeLimit1 || dateDifferenceInDays >= rangeLimit2)
					isEligible = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isEligible;
	}

	/**
	 * "a,b" supplies both limits; a single number is paired with comparisonNumberInt as the second
	 * limit. A parse failure returns true.
	 */
	private static boolean parseAndCheckRange(String dateStr, boolean useCount, String comparisonNumber, int comparisonNumberInt, int compareMethod) {
		boolean isEligible = true;
		try {
			if (comparisonNumber.contains(",")) {
				String conditionParam1[] = comparisonNumber.split(",");
				isEligible = isWithinRange(dateStr, useCount, Integer.parseInt(conditionParam1[0]), Integer.parseInt(conditionParam1[1]), compareMethod);
			} else {
				isEligible = isWithinRange(dateStr, useCount, Integer.parseInt(comparisonNumber), comparisonNumberInt, compareMethod);
			}
		} catch (Exception e) {
		}
		return isEligible;
	}

	/**
	 * True when no date is stored, or when less than one interval has passed (a week for location,
	 * CAMPAIGN_CHECK_MILLIS otherwise), because the quotient is then 0. A date in the future gives
	 * a negative quotient and also returns true. A parse error returns false.
	 */
	public static boolean canShowLaunchBar(boolean isLocationCheck) {
		boolean canShow = false;
		try {
			String lastDate;

			if (isLocationCheck)
				lastDate = getSessionPrefs().getLocationDate();
			else
				lastDate = getSessionPrefs().getLastCampaignCheckedDate();

			if (TextUtils.isEmpty(lastDate))
				return true;

			long checkInterval = isLocationCheck ? AppUtils.WEEK_MILLIS : AppUtils.CAMPAIGN_CHECK_MILLIS;
			long timeSinceLastCheck = AppUtils.nowMillis() - AppUtils.parseTimestamp(lastDate);

			if (timeSinceLastCheck / checkInterval <= 0)
				canShow = true;

		} catch (Exception e) {
			e.printStackTrace();
		}
		return canShow;
	}

	protected static void claimReferrerReward() {
		if (!TextUtils.isEmpty(CampaignStore.getUserKey())) {
			new ApiClient(appContext).execute2(AppUtils.ActionType.ClaimReferrerReward, null);
		}
	}

	/**
	 * Counts a shown campaign in field 2 of its counter entry and stamps its remind-later entry
	 * with the current date, which isSocialActionEligible later measures days from.
	 */
	public static void recordCampaignLaunch(CampaignDetails details) {
		try {
			if (details != null) {
				String campaignId = details.CampaignId;
				String socialActionName = details.remindLater;

				try {
					// A null remindLater throws here, before the launch counter is bumped,
					// so nothing is recorded for this launch.
					String actionConfig[] = socialActionName.split("-");
					String socialAction = actionConfig[0];
					incrementCounter(campaignId, true);

					String campaignDetails = sessionStore.getRemindLaterCampaignDetails();
					if (campaignDetails != null) {
						// Remind-later entries are written as "id&action&formattedDate" and joined
						// by ';'. socialAction is the text before the first '-'. The campaign's
						// entry is replaced in place; a campaign without one gets it appended.
						String[] campaigns = campaignDetails.split(";");
						String entry = campaignId + "&" + socialAction + "&" + AppUtils.formatDate(new Date());
						String updated = campaignDetails + ";" + entry;
						// For example, "c1&share&D1;c2&rate&D2" recorded for c2 with action
						// "share" becomes "c1&share&D1;c2&share&now".
						for (int index = 0; index < campaigns.length; index++) {
							String[] eachCampaignDate = campaigns[index].split("&");
							if (eachCampaignDate[0] != null && eachCampaignDate[0].equals(campaignId)) {
								campaigns[index] = entry;
								updated = TextUtils.join(";", campaigns);
								break;
							}
						}
						sessionStore.setRemindLaterCampaignDetails(updated);
					} else {
						sessionStore.setRemindLaterCampaignDetails(campaignId + "&" + socialAction + "&" + AppUtils.formatDate(new Date()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Bumps field 1 of the local counter, and leaves the pending id and flag for ApiClient before
	 * sending the click with flags "true","false".
	 */
	protected static void recordClick(String ruleId) {
		incrementCounter(ruleId, false);
		CampaignStore.pendingCampaignId = ruleId;
		CampaignStore.pendingIsView = false;
		new ApiClient(appContext).execute2(AppUtils.ActionType.RecordImpressionsClicks, new String[] { ruleId, "true", "false" });
	}

	/**
	 * The boolean picks the path: true reports through notifyGrowthHackReady without launch
	 * checks, and false reports through notifyCampaignReady after them. Each early exit still
	 * reports null on the matching path.
	 */
	private static void loadCampaignDetails(String socialMediaName, boolean growthhackTypeForAnalytics) {
		try {
			if (currentActivity == null) {
				AppUtils.log(LOGTAG, "activity should not be null");
				if (growthhackTypeForAnalytics) {
					fallbackListener = null;
					CyveriaAPI.notifyGrowthHackReady(null);
				} else
					CyveriaAPI.notifyCampaignReady(null);
				return;
			}

			CampaignParser.prepareLoad(socialMediaName, growthhackTypeForAnalytics);

			// The display path waits for campaign details flagged ready, which initialize resets
			// to false.
			if (growthhackTypeForAnalytics || getSessionPrefs().isCampaignDetailsReady()) {
				String campaignTypeApiName = resolveSocialName(socialMediaName, true);

				// The literal "null" is treated like a missing mapping, since the stored list may
				// hold that text.
				if (campaignTypeApiName == null || campaignTypeApiName.equals("null")) {
					if (!CampaignManager.isInitialized) {
						if (growthhackTypeForAnalytics) {
							fallbackListener = null;
							CyveriaAPI.notifyGrowthHackReady(null);
						} else
							CyveriaAPI.notifyCampaignReady(null);

						AppUtils.log(LOGTAG, "you don't have any active campaigns for " + socialMediaName);
					}
					return;
				}
				// Cleared before loading, so the isInitialized guards elsewhere fall through to
				// null notifications.
				CampaignManager.isInitialized = false;

				// A Word_of_Mouth campaign already held is reused, with no background parse.
				if (socialMediaName.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.toString()) && CampaignHolder.campaign != null) {
					if (growthhackTypeForAnalytics) {
						CyveriaAPI.notifyGrowthHackReady(CampaignHolder.campaign);
					} else {
						boolean isLaunchConditionMet = isLaunchConditionMet(CampaignHolder.campaign);
						if (isLaunchConditionMet)
							CyveriaAPI.notifyCampaignReady(CampaignHolder.campaign);
						else
							CyveriaAPI.notifyCampaignReady(null);
					}
				} else {
					// A throwaway instance exists only because the inner task class needs an
					// enclosing object.
					CyveriaCore invoker = new CyveriaCore();
					invoker.new CampaignLoadTask(campaignTypeApiName, socialMediaName, growthhackTypeForAnalytics).execute();
				}
			} else {
				if (!CampaignManager.isInitialized) CyveriaAPI.notifyCampaignReady(null);
			}

		} catch (Exception e) {
			// Any error reports null through notifyCampaignReady, even on the growth-hack path.
			CyveriaAPI.notifyCampaignReady(null);
		}
	}

	/**
	 * A limit of 0 means no limit. Entries are "id%timestamp", ';'-separated, and the campaign is
	 * eligible once the whole days since its timestamp reach the limit. For example, limit "7"
	 * with a coupon 3 days ago gives 3 < 7, so false. Non-numeric limits or other errors give
	 * true.
	 */
	private static boolean checkCouponLimit(String details, String campaignId) {
		boolean isEligible = true;
		try {
			if (Integer.parseInt(details) == 0) return isEligible;

			String couponsDistributed = getSessionPrefs().getCouponsDistributed();
			if (couponsDistributed != null && !TextUtils.isEmpty(details)) {
				String couponsPerCampaigns[] = couponsDistributed.split(";");
				for (String couponsPerCampaign : couponsPerCampaigns) {
					String timestampsPerCampaign[] = couponsPerCampaign.split("%");
					if (timestampsPerCampaign[0] != null && timestampsPerCampaign[0].equals(campaignId)) {
						if (!TextUtils.isEmpty(timestampsPerCampaign[1])) {
							// The value is in days, since the divisor is DAY_MILLIS.
							long differenceInSeconds = (AppUtils.nowMillis() - AppUtils.parseTimestamp(timestampsPerCampaign[1])) / AppUtils.DAY_MILLIS;
							if (differenceInSeconds < Integer.parseInt(details))
								return false;
							else
								return true;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return isEligible;
	}

	public static void showWelcomeScreen() {
		if (CampaignHolder.getReferrerDetails() != null) {
			CyveriaAPI.InvokeWelcomeScreen(CampaignHolder.getReferrerDetails());
		}
	}

	protected static void fetchUserPoints(CampaignDetails details) {
		// details must not be null; its CampaignId is the only value sent.
		new ApiClient(appContext).execute2(AppUtils.ActionType.GetUserPoints, new String[] { details.CampaignId });
	}

	/**
	 * Unlike recordClick, no local counter is changed; the flags are "false","true".
	 */
	protected static void recordView(String ruleId) {
		CampaignStore.pendingCampaignId = ruleId;
		CampaignStore.pendingIsView = true;
		new ApiClient(appContext).execute2(AppUtils.ActionType.RecordImpressionsClicks, new String[] { ruleId, "false", "true" });
	}

	/**
	 * For example, "c1-2-5:c2-0-1" with a click on c1 becomes "c1-3-5:c2-0-1", and a launch of new
	 * c3 appends ":c3-0-1".
	 */
	private static void incrementCounter(String ruleId, boolean isImpression) {
		try {
			String campaignDetails = sessionStore.getCampaignsPrevious();
			if (campaignDetails != null) {
				String[] campaigns = campaignDetails.split(":");
				for (int index = 0; index < campaigns.length; index++) {
					String[] eachCampaignDetails = campaigns[index].split("-");
					if (eachCampaignDetails[0] != null && eachCampaignDetails[0].equals(ruleId)) {

						// A click (isImpression false) bumps field 1 and a launch bumps field 2 of
						// the "id-n-n" entry.
						if (!isImpression)
							eachCampaignDetails[1] = String.valueOf(Integer.parseInt(eachCampaignDetails[1]) + 1);
						else
							eachCampaignDetails[2] = String.valueOf(Integer.parseInt(eachCampaignDetails[2]) + 1);

						// Only this entry is replaced; the others stay as they are.
						campaigns[index] = eachCampaignDetails[0] + "-" + eachCampaignDetails[1] + "-" + eachCampaignDetails[2];
						sessionStore.setCampaignsPrevious(TextUtils.join(":", campaigns));
						return;
					}
				}
				// A campaign without an entry yet gets one, counting this event.
				sessionStore.setCampaignsPrevious(campaignDetails + ":" + ruleId + (isImpression ? "-0-1" : "-1-0"));
			} else {
				// The first entry ever stored counts the event that created it.
				sessionStore.setCampaignsPrevious(ruleId + (isImpression ? "-0-1" : "-1-0"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each is dismissed only if present and showing; errors are ignored.
	 */
	protected static void dismissPopups() {
		try {
			PopupWindow popup = CampaignHolder.getLaunchBarPopup();
			if (popup != null) {
				if (popup.isShowing()) {
					popup.dismiss();
				}
			}
			Dialog dialog = CampaignHolder.getLaunchBarDialog();
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Thin wrapper: sends the URL as the only request argument.
	 */
	protected static void setCustomUrl(String customUrl) {
		ApiClient apiClient = new ApiClient(appContext);
		apiClient.execute2(AppUtils.ActionType.SetCustomurl, new String[] { customUrl });
	}

	protected static void fetchCampaignTerms(String lang) {
		ApiClient apiClient = new ApiClient(appContext);
		apiClient.execute2(AppUtils.ActionType.GetCampaignTerms, new String[] { lang });
	}

	/**
	 * Built once on whatever appContext is set at first call; later context changes do not replace
	 * it.
	 */
	private static UserPrefs getSessionPrefs() {

		if (sessionStore == null)
			sessionStore = new UserPrefs(appContext);
		return sessionStore;
	}

	protected static void fetchUserData(String socialIdName) {
		ApiClient apiClient = new ApiClient(appContext);
		apiClient.execute2(AppUtils.ActionType.GetUserData, new String[] { socialIdName });
	}

	private static String readCachedUserKey() {
		String userKey = null;
		// The file is named after the API key, in the app's private files (CampaignManager's
		// saveUserKey). Its lines are joined without separators, and any error yields null.
		File cachedUserFile = new File(appContext.getFilesDir(), CampaignStore.getApiKey());
		try {
			if (!cachedUserFile.exists())
				return null;

			BufferedReader bufferedReader = new BufferedReader(new FileReader(cachedUserFile));
			String headLine = null;
			StringBuilder stringBuilder = new StringBuilder();

			while ((headLine = bufferedReader.readLine()) != null) {
				stringBuilder.append(headLine);
			}
			bufferedReader.close();
			userKey = stringBuilder.toString();
			return userKey;
		} catch (Exception e) {
		}
		return userKey;
	}

	/**
	 * The "n,unit" form tests the unit after the comma; otherwise a nonzero number before '-'
	 * tests days. An unrecognised unit falls back to days in checkTimeUnitElapsed.
	 */
	private static boolean checkEveryNDays(String details) {
		boolean isEligible = true;
		try {
			if (details.contains(",")) {
				String dayUnit = details.split(",")[1];
				isEligible = checkTimeUnitElapsed(dayUnit);
			} else {
				String countPerDay = details.split("-")[0];
				if (Integer.parseInt(countPerDay) != 0)
					isEligible = checkTimeUnitElapsed("days");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isEligible;
	}

	/**
	 * The first launch date is set only once, and every call adds one to the count; errors are
	 * ignored.
	 */
	private static void incrementLaunchCount() {
		try {
			if (getSessionPrefs().getFirstLaunchDate() == null) getSessionPrefs().setFirstLaunchDate(AppUtils.formatDate(new Date()));
			getSessionPrefs().setLaunchesCount(getSessionPrefs().getLaunchesCount() + 1);
		} catch (Exception e) {}
	}

	/**
	 * True when no last launch date is stored or at least one whole unit has passed. For example,
	 * "hours" with the last launch 90 minutes ago gives 1 > 0, so true. The date is written after
	 * a campaign is shown, so the interval runs from the last display.
	 */
	private static boolean checkTimeUnitElapsed(String timeUnitName) {
		boolean isDifferenceSatisfied = true;
		try {
			String lastLaunchTime = getSessionPrefs().getLastLaunchDate();
			if (!TextUtils.isEmpty(lastLaunchTime) && timeUnitName != null) {

				long divisor = AppUtils.DAY_MILLIS;

				if (timeUnitName.equalsIgnoreCase("hours")) divisor = AppUtils.HOUR_MILLIS; 
				if (timeUnitName.equalsIgnoreCase("days")) divisor = AppUtils.DAY_MILLIS;
				if (timeUnitName.equalsIgnoreCase("weeks")) divisor = AppUtils.WEEK_MILLIS;
				if (timeUnitName.equalsIgnoreCase("months")) divisor = AppUtils.MONTH_MILLIS;

				long differenceInTimeUnits = (AppUtils.nowMillis() - AppUtils.parseTimestamp(lastLaunchTime)) / divisor;
				isDifferenceSatisfied = differenceInTimeUnits > 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDifferenceSatisfied;
	}

	/**
	 * Rule "n-method": the whole days since the first launch are compared with n. It passes when n
	 * <= 0, when no first-launch date is stored, or on error.
	 */
	private static boolean checkDaysAfterLaunch(String details) {
		boolean isEligible = true;
		try {
			String firstLaunchDate = getSessionPrefs().getFirstLaunchDate();
			String[] params = details.split("-");

			if (firstLaunchDate != null && Integer.parseInt(params[0]) > 0)
				isEligible = parseAndCheckRange(firstLaunchDate, false, params[0], -1, Integer.parseInt(params[1]));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isEligible;
	}

	/**
	 * Rule "n-method" or "a,b-method"; the method code is read before the limits, and a bad rule
	 * returns true.
	 */
	private static boolean checkNumberOfLaunches(String details) {
		boolean isEligible = true;
		try {
			String detailsBreakup[] = details.split("-");
			int comparisonMethod = Integer.parseInt(detailsBreakup[1]);

			// Launch-count rules below 2 are skipped; for "a,b" the lower limit a counts. The
			// current launch count goes in as the second limit for isWithinRange's count mode.
			if (Integer.parseInt(detailsBreakup[0].split(",")[0]) >= 2) isEligible = parseAndCheckRange(null, true, detailsBreakup[0], getSessionPrefs().getLaunchesCount(), comparisonMethod);

		} catch (Exception e) {}
		return isEligible;
	}

	/**
	 * Parses the stored campaign off the main thread in doInBackground; onPostExecute then
	 * finishes it and notifies on the main thread.
	 */
	final class CampaignLoadTask extends AsyncTask<String, Void, Boolean> {
		private String campaignKey;
		private String growthType;
		private boolean isLoadOnly;
		private CampaignDetails campaign;
		private List<CampaignRef> socialActions;

		public CampaignLoadTask(String campaignTypeApiName, String socialMediaName, boolean growthhackTypeForAnalytics) {
			this.campaignKey = campaignTypeApiName;
			this.growthType = socialMediaName;
			this.isLoadOnly = growthhackTypeForAnalytics;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean success = false;
			try {
				// Both reads come from UserPrefs; the campaign JSON is stored under its API name.
				socialActions = CampaignParser.parseCampaignRefs(getSessionPrefs().getListOfCampaigns(), null);
				String availableCampaigns = getSessionPrefs().getAppCampaign(campaignKey);
				campaign = CampaignParser.parseCampaignDetails(availableCampaigns, null, growthType, appContext, true);
				success = true;
			} catch (Exception e) {
			}
			return success;
		}

		@Override
		protected void onPostExecute(Boolean isSuccess) {
			try {
				// A successful parse that yields null is handled like a failure.
				if (isSuccess && campaign != null) {
					campaign.campaignType = growthType;
					// valueOf matches case exactly, so a name that matched only without regard to
					// case throws and ends in notifyCampaignReady(null).
					campaign.growthHackType = AVEnums.GH.valueOf(AVEnums.GH.class, growthType);
					if (!isLoadOnly) {
						boolean isLaunchConditionMet = isLaunchConditionMet(campaign);
						if (isLaunchConditionMet) {
							// Campaigns other than Word_of_Mouth pass on only the names of their
							// social actions.
							if (!growthType.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.name())) {
								ArrayList<String> crSocialActions = new ArrayList<>();
								for (int count = 0; count < campaign.CampaignSocialActions.size(); count++) {
									crSocialActions.add(((SocialActions) campaign.CampaignSocialActions.get(count)).socialActionName);
								}
								campaign.CR_SocialActions = crSocialActions;
							} else if (growthType.equalsIgnoreCase(AVEnums.GH.Word_of_Mouth.name())) {
								// Color.parseColor throws on a malformed colour, which also ends
								// in a null notification.
								campaign.AllSocialActions = ShareHelper.buildShareTargets(campaign.CampaignSocialActions, campaign.CampaignId, CampaignManager.storageDir,
										CyveriaAPI.instagramImagePath, Color.parseColor(campaign.OfferDescriptionColor), appContext, campaign.showCustomLink);
								campaign.TopSocialActions = ShareHelper.limitToFive(campaign.AllSocialActions);
								CampaignHolder.setCampaign(campaign);

								if (campaign.AllSocialActions.size() == 0) {
									campaign.NoSocialActionsFound = true;
									campaign.NoSocialActionsMessage = AppUtils.NO_SOCIAL_ACTIONS_MESSAGE;
								}
								campaign.UserCustomLink = CyveriaCore.getSessionPrefs().getAppCustomShareUrl();
								CampaignHolder.setCampaign(campaign);
							}
							CyveriaAPI.notifyCampaignReady(campaign);
							// This date feeds checkTimeUnitElapsed, so the every-N-units rules
							// count from this display.
							CyveriaCore.getSessionPrefs().setLastLaunchDate(AppUtils.formatDate(new Date()));
						} else CyveriaAPI.notifyCampaignReady(null);
					} else {
						// The load-only path builds the same share targets but skips the launch
						// conditions.
						campaign.AllSocialActions = ShareHelper.buildShareTargets(campaign.CampaignSocialActions, campaign.CampaignId, CampaignManager.storageDir, CyveriaAPI.instagramImagePath,
								Color.parseColor(campaign.OfferDescriptionColor), appContext, campaign.showCustomLink);
						campaign.TopSocialActions = ShareHelper.limitToFive(campaign.AllSocialActions);
						CampaignHolder.setCampaign(campaign);
						if (campaign.AllSocialActions.size() == 0) {
							campaign.NoSocialActionsFound = true;
							campaign.NoSocialActionsMessage = AppUtils.NO_SOCIAL_ACTIONS_MESSAGE;
						}
						campaign.UserCustomLink = CyveriaCore.getSessionPrefs().getAppCustomShareUrl();
						CyveriaAPI.notifyGrowthHackReady(campaign);

					}
				} else {
					// Failures are reported only while CampaignManager is not initialised.
					if (!CampaignManager.isInitialized) {
						if (isLoadOnly) {
							fallbackListener = null;
							CyveriaAPI.notifyGrowthHackReady(null);
						} else CyveriaAPI.notifyCampaignReady(null);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Errors report null through notifyCampaignReady, even for load-only tasks.
				CyveriaAPI.notifyCampaignReady(null);
			}
		}

	}
}
