/*
 * Turns server JSON replies into stored SDK state: user key, success flag, stats id, referrer
 * details, rewards and the campaign list. parseCampaigns stores each current campaign's JSON in
 * UserPrefs, downloads its images through fetchBitmap and saveBitmap into an external-storage
 * folder, then drops stored campaigns that are no longer current through deleteOldCampaigns and
 * prunes remind-later entries. The static appContext is set by the constructor and read by the
 * static download helpers, so an instance must be built with a non-null context before any
 * download runs. Word of Mouth and referrer bitmaps are also kept in static fields of CyveriaAPI,
 * and the two notify methods fire their listener once and then clear it.
 */
package com.cyveria.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CampaignManager {
	/**
	 * Static and shared by all instances; each construction with a non-null context replaces it.
	 */
	private static Context appContext;
	/**
	 * Fixed when the class loads; deleteOldCampaigns rebuilds the same path on its own, so both
	 * must change together.
	 */
	protected static String storageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/androidlav";
	protected static boolean isInitialized = false;
	private UserPrefs userPrefs;

	public CampaignManager(Context context) {
		
		// With a null context userPrefs stays null, and instance methods that reach it fail.
		if(context!=null){
			appContext = context;
			userPrefs=new UserPrefs(appContext);
		}
	}
	
	/**
	 * Builds one ReferredUser per array element. Any missing key makes getString throw, so the
	 * whole list is lost and null is returned; a null array also ends in the catch and returns
	 * null.
	 */
	private static List parseReferredUsers(JSONArray jsonArrayReferredUsers) {
		
		try {
			List referredUsers = new ArrayList();
			if (!jsonArrayReferredUsers.equals(null)) {
				ReferredUser referredUser;
				for (int i = 0; i < jsonArrayReferredUsers.length(); i++) {
					JSONObject joReferredUser = jsonArrayReferredUsers.getJSONObject(i);
					referredUser = new ReferredUser();
					// Name and email are set only when non-empty and not the literal text "null";
					// otherwise the fields keep their defaults.
					if (!TextUtils.isEmpty(joReferredUser.getString("name")) && !joReferredUser.getString("name").equals("null")) {
						referredUser.UserName = CampaignParser.decodeText(joReferredUser.getString("name"));
					}
					
					if (!TextUtils.isEmpty(joReferredUser.getString("emailid")) && !joReferredUser.getString("emailid").equals("null")) {
						referredUser.UserEmailID = joReferredUser.getString("emailid");
					}
					
					// Copied as they are, so these can hold the literal text "null".
					referredUser.ProfileImage = joReferredUser.getString("profileimage");
					referredUser.RegDate = joReferredUser.getString("regdate");
					
					referredUsers.add(referredUser);
				}
				return referredUsers;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Passes CyveriaCore.campaignType to the listener, then clears it so the callback fires at
	 * most once per registration.
	 */
	public static void notifyCampaignReady(){
		if (CyveriaCore.launchListener !=null){
			CyveriaCore.launchListener.onCampaignReady(CyveriaCore.campaignType);
			CyveriaCore.launchListener = null;
		}
	}
	
	/**
	 * Writes the bitmap as a JPEG at quality 100, but only with storage permission and a non-null
	 * name. Every exception is swallowed, so callers cannot tell whether the file was written.
	 */
	private static void saveBitmap(Bitmap bitmap, String fileName) {
		try {
			if (AppUtils.hasStoragePermission(appContext)) {
				FileOutputStream out = null;
				File dir = new File(storageDir);
				if (!dir.exists())
					dir.mkdirs();

				if (fileName != null) {
					File file = new File(dir, fileName);
					// Keeps the file inside storageDir; a name such as "../x.jpg" resolves outside
					// and nothing is written.
					if (isInsideDir(dir, file)) {
						out = new FileOutputStream(file);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
					}
				}
				if (out != null) {
					out.flush();
					out.close();
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Compares canonical paths. The trailing separator means a sibling such as
	 * "/sdcard/androidlavX/a.jpg" does not pass as being inside "/sdcard/androidlav".
	 */
	private static boolean isInsideDir(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath() + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * Finds campaigns in the previous list that are absent from activecamps, deletes their image
	 * files and stored JSON, and clears the stored campaign list only when flag is true.
	 */
	private static void deleteOldCampaigns(String previousCampaigns, List activecamps, UserPrefs prefs, boolean flag) {
		List list = CampaignParser.parseCampaignRefs(previousCampaigns, null);
		// removeAll matches elements through their equals method, so whatever remains counts as
		// stale.
		list.removeAll(activecamps);
		try 
		{
			// Two slots per campaign: campaign image and background image
			String picLinks[] = new String[list.size() << 1];
			for (int l = 0; l < list.size(); l++) 
			{
				// A campaign whose stored JSON does not parse leaves both of its slots null, and
				// they are skipped below.
				CampaignDetails cd=CampaignParser.parseCampaignDetails(prefs.getAppCampaign(((CampaignRef) list.get(l)).campaignId), null, null, null, false);
				if(cd!=null){
					// These names match the "<CampaignId>-<url>" names that parseCampaigns uses
					// when saving.
					if(cd.CampaignImageUrl!=null){picLinks[l << 1] = cd.CampaignId+"-"+cd.CampaignImageUrl;}
					if(cd.CampaignBGImageUrl!=null){picLinks[(l << 1) + 1] = cd.CampaignId+"-"+cd.CampaignBGImageUrl;}
				}
			}

			for (int k = 0; k < picLinks.length; k++) {
				if (picLinks[k] != null) 
				{
					String temp = picLinks[k];
					String file = (new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory()))).append("/androidlav/").append(temp).toString();
					File storagefile = new File(file);
					File baseDir = new File(String.valueOf(Environment.getExternalStorageDirectory()) + "/androidlav");
					// A file is deleted only if it exists and resolves inside the base folder.
					if (storagefile.exists() && isInsideDir(baseDir, storagefile))
						storagefile.delete();
				}
			}
		} catch (Exception exception) {}

		// Outside the try, so the stored JSON is removed even when deleting an image threw.
		for (int j = 0; j < list.size(); j++)
			prefs.removeAppCampaign(((CampaignRef) list.get(j)).campaignId);
		if (flag) {
			prefs.setListOfCampaigns(null);
			return;
		} 
		else {
			return;
		}
	}

	/**
	 * Returns true once a bitmap is decoded, whether or not saveBitmap managed to write it.
	 */
	protected static boolean downloadImage(String imageUrl, String fileName) {
		Bitmap bitmap = fetchBitmap(imageUrl);
		if (bitmap != null) 
		{
			saveBitmap(bitmap, fileName);
			return true;
		} 	
		else {
			return false;
		}
	}

	protected static boolean downloadCampaignImage(String imageUrl, String fileName, String campaignType) {
		// imageUrl is relative and is appended to AppUtils.campaignImageBaseUrl. campaignType must
		// be non-null because equals is called on it.
		Bitmap bitmap = fetchBitmap((new StringBuilder(String.valueOf(AppUtils.campaignImageBaseUrl))).append(imageUrl).toString());
		if (bitmap != null) {
			saveBitmap(bitmap, fileName);
			if (campaignType.equals(AVEnums.GH.Word_of_Mouth.name())) {
				CyveriaAPI.WOM_CampaignImage = bitmap;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Same one-shot pattern, passing CyveriaCore.selectedCampaign to fallbackListener.
	 */
	public static void notifyCampaignBgReady(){

		if (CyveriaCore.fallbackListener !=null){
			CyveriaCore.fallbackListener.onCampaignReady(CyveriaCore.selectedCampaign);
			CyveriaCore.fallbackListener = null;
		}
	}
	/**
	 * Mirrors downloadCampaignImage, but uses the background base URL and fills
	 * WOM_CampaignBGImage.
	 */
	protected static boolean downloadCampaignBgImage(String imageUrl, String fileName, String campaignType) {
		Bitmap bitmap = fetchBitmap((new StringBuilder(String.valueOf(AppUtils.campaignBgImageBaseUrl))).append(imageUrl).toString());
		if (bitmap != null) 
		{
			saveBitmap(bitmap, fileName);
			if (campaignType.equals(AVEnums.GH.Word_of_Mouth.name()))
			{
				CyveriaAPI.WOM_CampaignBGImage = bitmap;
			}
			return true;
		} 	
		else {
			return false;
		}
	}
	
	// Entries are "id&days&date", separated by ';'
	private void removeExpiredCampaigns() {
		// Two passes: the first collects the ids of entries whose whole days elapsed exceed their
		// remind days, and the second rebuilds the string without those ids. A malformed entry
		// throws, and the stored string is then left unchanged.
		try 
		{
			String remCamps = userPrefs.getRemindLaterCampaignDetails();
			if (remCamps != null) 
			{
				String[] remindLaterCampaigns = remCamps.split(";");
				
				String[] forgottenCampaigns = new String[remindLaterCampaigns.length];
				int z = 0;
				for (String campaign : remindLaterCampaigns) 
				{
					String[] campaignDetails = campaign.split("&");
					String remindDays = campaignDetails[1];
					
					long rem_date = AppUtils.parseTimestamp(campaignDetails[2]);
					// Integer division truncates, so 2.9 days counts as 2.
					long daysPassed = (AppUtils.nowMillis() - rem_date) / AppUtils.DAY_MILLIS;
					
					// With remind days 3, an entry is dropped after 4 elapsed days and kept at
					// exactly 3.
					if (daysPassed > Integer.parseInt(remindDays)) 
					{
						forgottenCampaigns[z] = campaignDetails[0];
						z++;
					}
				}
				String new_remCamps = null;
				for (int k = 0; k < remindLaterCampaigns.length; k++) 
				{
					String[] campaignDetails = remindLaterCampaigns[k].split("&");
					// Matches by id alone, so if one entry for an id expires, every entry with
					// that id is removed. The unused null slots of the array are harmless here.
					if (!Arrays.asList(forgottenCampaigns).contains(campaignDetails[0])) 
					{
						if (new_remCamps == null) {
							new_remCamps = remindLaterCampaigns[k];
						}
						else{
							new_remCamps = new StringBuilder(String.valueOf(new_remCamps)).append(";").append(remindLaterCampaigns[k]).toString();
						}
					}
				}
				// If every entry expired, null is stored.
				userPrefs.setRemindLaterCampaignDetails(new_remCamps);
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the "message" value, or null on bad JSON or a missing key.
	 */
	protected static String parseMessage(String json) {
		
		String message = null;
		try {
			JSONObject jsonRiData = new JSONObject(json);
			message = jsonRiData.getString("message");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return message;
	}
	
	// Up to three attempts; only a connect timeout leads to a retry
	private static Bitmap fetchBitmap(String imageUrl) {
		Bitmap bitmap = null;
		boolean success = false;
		// Also stops as soon as AppUtils.isOnline reports offline, and returns null without
		// trying.
		for (int i = 0; (AppUtils.isOnline(appContext) && i < 3 && !success); i++) 
		{
			try 
			{
				URL url = new URL(imageUrl);
				InputStream in = url.openStream();
				// decodeStream yields null for data it cannot decode; that still counts as
				// success, so there is no retry.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
				success = true;
			} catch (ConnectTimeoutException ctex) {
				new StringBuilder().append(ctex.getMessage());
			} catch (Exception ex) {
				// Any other failure ends the loop with bitmap still null.
				new StringBuilder().append(ex.getMessage());
				success = true;
			}
		}
		return bitmap;
	}

	/**
	 * Returns the stored user key, or null when it is empty, the literal "null", or the JSON is
	 * bad.
	 */
	protected final String saveUserKey(String jsonPlainText) {
		try {
			JSONObject jsonSplashReleasePoolData = new JSONObject(jsonPlainText);
			String userKey = jsonSplashReleasePoolData.getString("userkey");
			if (!TextUtils.isEmpty(userKey) && !userKey.equals("null")) 
			{
				userPrefs.setUserKey(userKey);
				// A new user key invalidates the old stats id and restarts the location date.
				userPrefs.clearStatsId();
				userPrefs.setLocationDate(AppUtils.formatDate(new Date()));

				// The flag is true only when "hasReferrer" is "False" in any case. If the key is
				// missing this throws after the user key is already stored, and the method returns
				// null. Only JSONException is caught, so other failures propagate.
				userPrefs.setReferrerReducedUser(jsonSplashReleasePoolData.getString("hasReferrer").equalsIgnoreCase("False"));

				// The key is also written to a file named by the API key, in the app's private
				// files, which other apps cannot read. A null API key throws here, and the inner
				// catch skips the file.
				try (OutputStreamWriter opw = new OutputStreamWriter(new FileOutputStream(new File(appContext.getFilesDir(), userPrefs.getApiKey())))) {
					opw.write(userKey);
				} catch (Exception e) {

				}
			} else {
				userKey = null;
			}
			return userKey;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * With update false, returns the parsed "success" value. With update true, it only records the
	 * location date on success and always returns false.
	 */
	protected final boolean checkSuccessResponse(String inputValue, boolean update) {
		try 
		{
			if (!TextUtils.isEmpty(inputValue)) 
			{
				JSONObject jsonSplashReleasePoolData = new JSONObject(inputValue);
				if (!update) 
				{
					// parseBoolean accepts "true" in any case; any other text gives false.
					return Boolean.parseBoolean(jsonSplashReleasePoolData.getString("success"));
				}
				if (Boolean.parseBoolean(jsonSplashReleasePoolData.getString("success"))) {
					userPrefs.setLocationDate(AppUtils.formatDate(new Date()));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * type must be non-null, since only JSONException is caught. A missing "statsid" returns null
	 * and stores nothing.
	 */
	protected final String parseStatsId(String jsonStatsData, String type) {
		String statsId = null;
		try {
			JSONObject jsonSplashReleasePoolData = new JSONObject(jsonStatsData);
			statsId = jsonSplashReleasePoolData.getString("statsid");
			if (type.equals(AVEnums.GH.Word_of_Mouth.name())) {
				userPrefs.setCampaignStatsIdWom(statsId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return statsId;
	}
	
	protected final boolean saveRiStatus(String value) {
		boolean riStatus;
		if (!TextUtils.isEmpty(value)) 
		{
			// Removes newline characters and surrounding spaces, so "true\n" gives true.
			riStatus = Boolean.parseBoolean(value.replaceAll("\\n", "").trim());
			userPrefs.setRiStatus(riStatus);
			if (!riStatus) 
			{
				CampaignHolder.setCampaign(null);
				// Passing an empty active list marks every stored campaign as stale, and flag true
				// also clears the stored list.
				deleteOldCampaigns(userPrefs.getListOfCampaigns(), new ArrayList(), userPrefs, true);
			}
		} 
		else {
			// A null or empty value changes nothing and returns the last stored status.
			riStatus = userPrefs.isRiStatus();
		}
		return riStatus;
	}
	
	protected final boolean parseReferrerDetails(String jsonReferrerData) {

		try {

			boolean isNewUser = false;
			JSONObject jsonReferrerDetail = new JSONObject(jsonReferrerData);

			// The custom URL is saved before the referrer-code check, so it is kept even when
			// there is no referrer.
			String customurl = jsonReferrerDetail.getString("customurl");
			if (!TextUtils.isEmpty(customurl) && !customurl.equals("null")) {
				userPrefs.setAppCustomShareUrl(customurl);
			}
			// The referrer fields are written only for a real referrer code. A missing key throws
			// part-way and returns false, leaving the fields already written in place.
			if (!TextUtils.isEmpty(jsonReferrerDetail.getString("ReferrerCode")) && !jsonReferrerDetail.getString("ReferrerCode").equals("null")) 
			{
				String profileImage = jsonReferrerDetail.getString("ProfileImage");
				if (!TextUtils.isEmpty(jsonReferrerDetail.getString("ReferrerName")) && !jsonReferrerDetail.getString("ReferrerName").equals("null")) {
					userPrefs.setReferrerTitle(CampaignParser.decodeText(jsonReferrerDetail.getString("ReferrerName")));
				}
				userPrefs.setReferrerDesc(CampaignParser.decodeText(jsonReferrerDetail.getString("UserMessage")));
				userPrefs.setRewardType(jsonReferrerDetail.getString("RewardType"));
				userPrefs.setFriendReward(jsonReferrerDetail.getString("FriendReward"));
				userPrefs.setFriendRewardUnit(jsonReferrerDetail.getString("FriendRewardUnit"));
				userPrefs.setFriendIncentiveDesc(CampaignParser.decodeText(jsonReferrerDetail.getString("FriendIncentiveDesc")));
				userPrefs.setReferrerCode(jsonReferrerDetail.getString("ReferrerCode"));
				userPrefs.setFriendRewardEvent((jsonReferrerDetail.getString("FriendRewardEvent")));
				userPrefs.setWelcomeMessage(CampaignParser.decodeText(jsonReferrerDetail.getString("WelcomeMessage")));
				
				String offerTitleColor = jsonReferrerDetail.getString("OfferTitleColor");
				if(!TextUtils.isEmpty(offerTitleColor) && !offerTitleColor.equals("null")){
					userPrefs.setOfferTitleColor(offerTitleColor);
				}
				String offerDescriptionColor = jsonReferrerDetail.getString("OfferDescriptionColor");
				if(!TextUtils.isEmpty(offerDescriptionColor) && !offerDescriptionColor.equals("null")){
					userPrefs.setOfferDescriptionColor(offerDescriptionColor);
				}
				String campaignBGColor = jsonReferrerDetail.getString("CampaignBGColor");
				if(!TextUtils.isEmpty(campaignBGColor) && !campaignBGColor.equals("null")){
					userPrefs.setCampaignBgColor(campaignBGColor);
				}
				userPrefs.setExistingUser(jsonReferrerDetail.getString("isExistingUser").equalsIgnoreCase("true"));
				
				if ((!TextUtils.isEmpty(profileImage) && !profileImage.equals("null"))) 
				{
					userPrefs.setReferrerImageUrl(profileImage);
					// Downloads in this call, blocking for up to three attempts.
					CyveriaAPI.ReferrerImage = fetchBitmap(profileImage);
				}

				// True only when "isExistingUser" is not "true" in any case; with no referrer code
				// the result stays false.
				isNewUser = (jsonReferrerDetail.getString("isExistingUser").equalsIgnoreCase("true") ? false : true);
				}
			return isNewUser;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}	

	/**
	 * Always returns a non-null object; fields that could not be read keep their defaults.
	 */
	protected final UserRewardDetails parseUserRewards(String previousToClaim) {
		UserRewardDetails oUserRewardDetails = new UserRewardDetails();

		try 
		{
			JSONObject jsonSplashReleasePoolData = new JSONObject(previousToClaim);

			// org.json's null marker equals null, so a JSON null value skips the block. A missing
			// key throws and skips the referred users as well.
			if (!jsonSplashReleasePoolData.get("userpoints").equals(null)) 
			{
				JSONArray jsonUsetPoints = jsonSplashReleasePoolData .getJSONArray("userpoints");
				if (jsonUsetPoints.length() > 0) 
				{
					// Only the first element of "userpoints" is read.
					oUserRewardDetails.TotalRewarded = jsonUsetPoints.getJSONObject(0).getString("total");
					oUserRewardDetails.TotalPending = jsonUsetPoints.getJSONObject(0).getString("pending");
					oUserRewardDetails.TotalClaimed = jsonUsetPoints.getJSONObject(0).getString("claimed");
					oUserRewardDetails.PendingToRedeem = jsonUsetPoints.getJSONObject(0).getString("toredeem");
					if (!jsonUsetPoints.getJSONObject(0).get("rewardtype").equals(null)) {
						oUserRewardDetails.RewardType = CampaignParser .decodeText(jsonUsetPoints.getJSONObject(0).getString("rewardtype"));
					}
				}
			}

			if (!jsonSplashReleasePoolData.get("referredusers").equals(null)) 
			{
				JSONArray jsonArrayReferredUsers = jsonSplashReleasePoolData.getJSONArray("referredusers");
				oUserRewardDetails.ReferredUsers = parseReferredUsers(jsonArrayReferredUsers);
			}
			if (oUserRewardDetails.ReferredUsers != null)
				oUserRewardDetails.ReferredUsers.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return oUserRewardDetails;
	}
	
	// Returns the image state of the last processed campaign: true when it needs no image
	// or its last download succeeded, or when only the stored campaign refs were synced
	protected final boolean parseCampaigns(String jsonPlainText) {
		String storedCampaigns;
		List currentCampaignsRefs;
		JSONArray joCurrentCampaigns, jaCurrentCampaigns;
		boolean writeImage = false;
		JSONObject joCampaignDetails;
		try 
		{
			JSONObject jsonCampaigns = new JSONObject(jsonPlainText);
			joCurrentCampaigns = jsonCampaigns.getJSONArray("currentcampaigns");
			// Read before the new list is saved, so deleteOldCampaigns can compare the old list
			// with the new one.
			storedCampaigns = CampaignStore.getStoredCampaigns();
			currentCampaignsRefs = CampaignParser.parseCampaignRefs(null, joCurrentCampaigns);
			if (joCurrentCampaigns.length() > 0) 
			{
				// A JSON null "campaigndata" goes to the else-if branch, which only syncs the refs
				// and reports true.
				if ((currentCampaignsRefs.size() > 0)&& !jsonCampaigns.get("campaigndata").equals(null)) 
				{
					jaCurrentCampaigns = jsonCampaigns.getJSONArray("campaigndata");
					
					for (int i = 0; i < currentCampaignsRefs.size(); i++) 
					{
						// A ref with no matching data (-1) is skipped, and its old JSON stays.
						int campaignIndex = CampaignParser.findCampaignIndex(((CampaignRef) currentCampaignsRefs.get(i)).campaignId, jaCurrentCampaigns);
						if (campaignIndex != -1) 
						{
							userPrefs.setAppCampaign(((CampaignRef) currentCampaignsRefs.get(i)).campaignId, jaCurrentCampaigns.getJSONObject(campaignIndex).toString());
							joCampaignDetails = jaCurrentCampaigns.getJSONObject(campaignIndex);
							if (joCampaignDetails != null) 
							{
								CampaignDetails oCampaignDetails = CampaignParser.parseCampaignDetails(null,joCampaignDetails,null,null,false);
								if (oCampaignDetails != null) 
								{
									oCampaignDetails.campaignType = ((CampaignRef) currentCampaignsRefs.get(i)).campaignType;

									// Cleared before downloading, so a failed download leaves them
									// null rather than holding the previous campaign's bitmaps.
									if (oCampaignDetails.campaignType.equals(AVEnums.GH.Word_of_Mouth.name())) 
									{
										CyveriaAPI.WOM_CampaignBGImage = null;
										CyveriaAPI.WOM_CampaignImage = null;
									}

									// A custom template skips this step, so writeImage keeps the
									// previous campaign's value.
									if (!oCampaignDetails.isCustomTemplete) 
									{
										if (!TextUtils.isEmpty(oCampaignDetails.CampaignImageUrl)|| !TextUtils.isEmpty(oCampaignDetails.CampaignBGImageUrl)) 
										{
											// The background result overwrites the main one: main
											// failing and background succeeding gives true. Both
											// set to "No-Image.png" gives false.
											writeImage = false;
											if (!TextUtils.isEmpty(oCampaignDetails.CampaignImageUrl)&& !oCampaignDetails.CampaignImageUrl.equalsIgnoreCase("No-Image.png")) 
											{
												writeImage = downloadCampaignImage(oCampaignDetails.CampaignImageUrl,(new StringBuilder(String.valueOf(oCampaignDetails.CampaignId))).append("-").append(oCampaignDetails.CampaignImageUrl).toString(),oCampaignDetails.campaignType);
											}
											if (!TextUtils.isEmpty(oCampaignDetails.CampaignBGImageUrl)&& !oCampaignDetails.CampaignBGImageUrl.equalsIgnoreCase("No-Image.png")) 
											{
												writeImage = downloadCampaignBgImage(oCampaignDetails.CampaignBGImageUrl,(new StringBuilder(String.valueOf(oCampaignDetails.CampaignId))).append("-").append(oCampaignDetails.CampaignBGImageUrl).toString(),oCampaignDetails.campaignType);
											}
										} 
										else 
										{
											writeImage = true;
										}
									}

									// Social images are saved as "<id>-instagram" and
									// "<id>-pinterest"; their results do not affect writeImage.
									if (AppUtils.hasStoragePermission(appContext))  
									{
										if (!TextUtils.isEmpty(oCampaignDetails.instagramImageUrl)) 
										{
											downloadImage(oCampaignDetails.instagramImageUrl, (new StringBuilder(String.valueOf(oCampaignDetails.CampaignId))).append("-").append("instagram").toString());
										}
										if (!TextUtils.isEmpty(oCampaignDetails.pinterestImageUrl)) 
										{
											downloadImage(oCampaignDetails.pinterestImageUrl, (new StringBuilder(String.valueOf(oCampaignDetails.CampaignId))).append("-").append("pinterest").toString());
										}
									}
								}
							}
						}
					}

					// Runs after all downloads, keeping every ref in the new list.
					if (storedCampaigns != null && !storedCampaigns.equals("[]")) 
					{
						CampaignHolder.setCampaign(null);
						deleteOldCampaigns(storedCampaigns,currentCampaignsRefs, userPrefs, false);
					}	
					
					userPrefs.setListOfCampaigns(joCurrentCampaigns.toString());
					removeExpiredCampaigns();
				} 
				else if (currentCampaignsRefs.size() > 0) 
				{
					writeImage = true;
					CampaignParser.syncCampaignRefs(userPrefs, appContext);
				}
			} 
			else 
			{
				// An empty campaign list deletes everything stored and returns early, without
				// updating the check date or the image flag.
				if (storedCampaigns != null && !storedCampaigns.equals("[]")) 
				{
					CampaignHolder.setCampaign(null);
					deleteOldCampaigns(storedCampaigns,currentCampaignsRefs, userPrefs, false);
					AppUtils.logMessage("CyveriaSDK", "you don't have any active campaigns.");
				}
				return writeImage;
			}

			userPrefs.setLastCampaignCheckedDate(AppUtils.formatDate(new Date()));
			// The flag is true when "whitelabel" is "False". A missing key throws after the list
			// is already saved.
			userPrefs.setImage(jsonCampaigns.getString("whitelabel").equalsIgnoreCase("False"));
			return writeImage;
		} 
		catch (Exception e) 
		{
			// Any failure clears the held campaign and returns writeImage as computed so far.
			CampaignHolder.setCampaign(null);
			AppUtils.logMessage("CyveriaSDK","Sorry, problem occured while getting campaigns.");
		}
		return writeImage;
	}
}
