/*
 * Sends the SDK's JSON requests to a campaign and referral backend and turns the replies into
 * local state and callbacks. Every call goes through executeRequest. It GETs the gateway URL to
 * capture an auth token and POSTs JSON with that token for every other URL, so POSTs carry
 * whatever token the last gateway GET left, which is null before registerInstall has run. The
 * per-endpoint methods build payloads from createBaseParams plus stored user and device data, then
 * hand replies to CampaignManager for parsing. ApiTask runs these methods off the main thread,
 * chains follow-up tasks and reports results through the static notify callbacks, with the static
 * authToken and campaignsFetched shared by all tasks.
 */
package com.cyveria.android;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.cyveria.wom.ShareHelper;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient {

    /**
     * Token from the last gateway GET, sent as the auth header on every POST. It is set to null
     * when a gateway reply lacks the header.
     */
    private static String authToken;
    /**
     * Set by registerInstall to whether CampaignManager accepted the reply. Until it is true,
     * executeAction skips location, stats and user-info updates, and GetUserCampaigns started with
     * params.
     */
    protected static boolean campaignsFetched = false;
    private Context context;

    public ApiClient(Context context) {
        this.context = context;
    }

    /**
     * Sends one request and returns the body, or null. A URL containing the gateway host gets a
     * plain GET, with postdata unused and allowed to be null; any other URL gets a JSON POST.
     * There are up to three attempts, but only an EOFException leads to another one, and a reply
     * with an unaccepted status ends the loop with null. The GET branch never reads the status, so
     * statusCode stays 0 there, which passes the non-campaign rule below.
     */
    protected static String executeRequest(String posturl, JSONObject postdata) {
        int statusCode = 0;
        boolean retry = true;
        int i = 0;
        while (i < 3 && retry) {
            retry = false;
            i++;
            try {
                HttpClient httpclient = new DefaultHttpClient();
                // Connect and read timeouts are both 40 seconds. Hitting either is logged and
                // returns null without another attempt.
                HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 40000);
                HttpConnectionParams.setSoTimeout(httpclient.getParams(), 40000);
                HttpResponse httpResponse;
                try {
                    if (!posturl.contains(AppUtils.gatewayHost)) {
                        StringEntity strentity = new StringEntity(postdata.toString(), "utf-8");
                        HttpPost httppost = new HttpPost(posturl);
                        httppost.addHeader(AppUtils.authHeader, authToken);
                        strentity.setContentType(new BasicHeader("Content-Type", "application/json"));
                        httppost.setEntity(strentity);
                        httpResponse = httpclient.execute(httppost);
                        statusCode = httpResponse.getStatusLine().getStatusCode();
                    } else {
                        httpResponse = httpclient.execute(new HttpGet(posturl));
                        // A failure while reading the header is swallowed, leaving the previous
                        // token in place.
                        try {
                            if (httpResponse.containsHeader(AppUtils.authHeader)) {
                                authToken = httpResponse.getFirstHeader(AppUtils.authHeader).getValue();
                            } else {
                                authToken = null;
                            }
                        } catch (Exception ex) {
                        }
                    }
                } catch (EOFException e3) {
                    // the connection closed before a response arrived, so the request is sent again
                    retry = true;
                    continue;
                }
                if (httpResponse != null) {
                    InputStream inputStream = httpResponse.getEntity().getContent();
                    // The body is decoded as ISO-8859-1 and read line by line, each line getting a
                    // newline back. A one-line body "{}" therefore comes back as "{}\n", and an
                    // empty body as the empty string that callers treat as failure.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "iso-8859-1"), 8);
                    StringBuilder stringBuilder = new StringBuilder();
                    while (true) {
                        String result = reader.readLine();
                        if (result == null) {
                            break;
                        }
                        stringBuilder.append(result + "\n");
                    }
                    inputStream.close();
                    String response = stringBuilder.toString();
                    // campaign requests need a 200, every other request only fails on a 401
                    if (posturl.indexOf("getcampaign") != -1 ? statusCode == 200 : statusCode != 401) {
                        // For example, a 500 reply to /getuserdata is still returned here, while
                        // the same status on /getcampaign ends in null.
                        return response;
                    }
                }
            } catch (ConnectTimeoutException e) {
                AppUtils.log("CyveriaSDK", e.getMessage());
                return null;
            } catch (SocketTimeoutException e2) {
                AppUtils.log("CyveriaSDK", e2.getMessage());
                return null;
            } catch (MalformedURLException e4) {
                // Malformed URLs, other I/O failures and running out of memory while reading all
                // end the attempts silently with null.
                break;
            } catch (IOException e5) {
                break;
            } catch (OutOfMemoryError outofmemory) {
                break;
            } catch (Exception ex2) {
                // Any other exception, such as a null posturl, or a null postdata on the POST
                // path, is printed and ends the attempts.
                ex2.printStackTrace();
                break;
            }
        }
        return null;
    }

    /**
     * Starts every authenticated payload with the API key and user key. A failure is printed and
     * the possibly partial object is still returned.
     */
    private static JSONObject createBaseParams() {
        JSONObject postdata = new JSONObject();
        try {
            postdata.put("apikey", CampaignStore.getApiKey());
            postdata.put("userkey", CampaignStore.getUserKey());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return postdata;
    }

    /**
     * Reads the stored remind-later string as ';'-separated entries whose first '&'-separated
     * field is a campaign id, keeping ids above zero as strings. For "12&3;0&5" the result is
     * ["12"]. A null stored string, or any id that doesn't parse as an integer, gives null for the
     * whole list, and putting that null into the getCampaigns payload leaves the key out.
     */
    private JSONArray getRemindLaterCampaignIds() {
        JSONArray raCampaignIds = new JSONArray();
        try {
            UserPrefs userPrefs = new UserPrefs(context);
            String raCampaignDetails = userPrefs.getRemindLaterCampaignDetails();
            if (raCampaignDetails != null) {
                String[] array = raCampaignDetails.split(";");
                for (int i = 0; i < array.length; i++) {
                    String[] sharesArray = array[i].split("&");
                    if (sharesArray[0] != null && Integer.parseInt(sharesArray[0]) > 0) {
                        raCampaignIds.put(sharesArray[0]);
                    }
                }
                return raCampaignIds;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Posts the campaign id to /getuserpoints and decodes the whole reply with CampaignParser
     * before the empty check. It returns the message parsed from the reply, or null on an empty
     * reply or any exception.
     */
    public final String getUserPoints(String campaignId) {
        JSONObject postdata = createBaseParams();
        try {
            postdata.put("campaignid", campaignId);
            String posturl = AppUtils.baseUrl + "/getuserpoints";
            String response = executeRequest(posturl, postdata);
            response = CampaignParser.decodeValue(response);
            if (!TextUtils.isEmpty(response)) {
                new CampaignManager(context);
                String userPoints = CampaignManager.parseMessage(response);
                return userPoints;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return null;
    }

    /**
     * Sends a conversion event and returns the raw reply only when CampaignManager accepts it as
     * success. When the device is offline or the reply is empty, the payload plus the stored email
     * is written to UserPrefs as the pending install claim that GetUserCampaigns later replays.
     * Every path except success returns null.
     */
    public final String saveConversionEvent(String eventName, String transactionValue, String transactionUnit) {
        boolean saveOffline = false;
        try {
            String response;
            JSONObject postdata = createBaseParams();
            postdata.put("eventName", eventName);
            postdata.put("transactionValue", transactionValue);
            // The unit is stored encoded, which is why the replay in onPostExecute decodes it
            // before sending it back through here.
            postdata.put("transactionUnit", CampaignParser.encodeValue(transactionUnit));
            try {
                // An Install event whose value is "onlyref" in any letter case, as sent by
                // onPostExecute after getUser returns "true", is flagged with onlyref=1.
                if (eventName != null && eventName.equals(AppUtils.EventType.Install.toString()) && transactionValue != null && transactionValue.equalsIgnoreCase("onlyref")) {
                    postdata.put("onlyref", "1");
                }
            } catch (Exception ex) {
            }
            if (!AppUtils.isOnline(context)) {
                saveOffline = true;
            }
            if (!saveOffline) {
                String posturl = AppUtils.baseUrl + "/saveconversionevent";
                response = executeRequest(posturl, postdata);
                if (!TextUtils.isEmpty(response)) {
                    return new CampaignManager(context).checkSuccessResponse(response, false) ? response : null;
                } else {
                    saveOffline = true;
                }
            }
            if (!saveOffline) {
                return null;
            }
            // useremail goes only into the stored copy. onPostExecute strips it out and restores
            // it to CampaignStore before replaying.
            postdata.put("useremail", CampaignStore.getEmail());
            new UserPrefs(context).setClaimOnInstall(postdata.toString());
            return null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Starts an ApiTask for the action. params may be null, which GetUserCampaigns reads as
     * "register the install first".
     */
    public final void execute2(AppUtils.ActionType actionType, String[] params) {
        new ApiTask(actionType).execute(params);
    }

    /**
     * GETs the gateway install URL for the API key, which also refreshes authToken. Whether
     * CampaignManager accepted the reply is stored in campaignsFetched and returned.
     */
    public final boolean registerInstall() {
        String posturl = AppUtils.gatewayHost + "/RI/" + CampaignStore.getApiKey();
        return campaignsFetched = new CampaignManager(context).saveRiStatus(executeRequest(posturl, null));
    }

    /**
     * Returns the parsed reward details for a campaign. An empty reply or any exception returns an
     * empty UserRewardDetails rather than null.
     */
    public final UserRewardDetails getUserData(String campaignId) {
        JSONObject postdata = createBaseParams();
        try {
            postdata.put("campaignid", campaignId);
            String posturl = AppUtils.baseUrl + "/getuserdata";
            String response = executeRequest(posturl, postdata);
            if (!TextUtils.isEmpty(response)) {
                return new CampaignManager(context).parseUserRewards(response);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return new UserRewardDetails();
        }
        return new UserRewardDetails();
    }

    /**
     * Registers or looks up the user with a temporary key plus device, contact and location
     * details, and puts the user key saved from the reply into CampaignStore. It returns the
     * string form of the referrer-details parse, where "true" triggers the referral install event
     * in onPostExecute. It returns "false" when the reply is empty, tracking is disabled or
     * anything throws.
     */
    public final String getUser() {
        JSONObject postdata = new JSONObject();
        try {
            UserPrefs userPrefs = new UserPrefs(context);
            String tempUserKey = userPrefs.getTempUserKey();
            if (TextUtils.isEmpty(tempUserKey)) {
                // A missing temporary key is created once as a random UUID with its hyphens
                // removed, which is 32 hex characters. It is persisted so later calls reuse it.
                tempUserKey = UUID.randomUUID().toString().replaceAll("-", "");
                userPrefs.setTempUserKey(tempUserKey);
            }

            postdata.put("apikey", CampaignStore.getApiKey());
            postdata.put("userkey", tempUserKey);
            postdata.put("TwitterHandler", AppUtils.getTwitterHandler(context));
            postdata.put("deviceId", AppUtils.getDeviceId(context));
            postdata.put("hrdId", AppUtils.getHardwareId(context));
            postdata.put("EmailId", AppUtils.getEmailId(context));
            postdata.put("extrainfo", AppUtils.getExtraInfo(context, true, true));
            postdata.put("DeviceModel", AppUtils.getDeviceModel());
            postdata.put("OSVersion", AppUtils.getOsVersion());
            postdata.put("DeviceOSName", AppUtils.getDeviceOsName());
            postdata.put("UserAgent", AppUtils.getUserAgent());
            postdata.put("ReferrerKey", CampaignStore.getReferrerKey());
            // A location request is started only when either location permission is held. The
            // address fields below are read from CampaignStore whether or not it ran.
            if (AppUtils.hasPermission(context, "android.permission.ACCESS_FINE_LOCATION") || AppUtils.hasPermission(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                new LocationFinder(context).requestLocation(null);
            }
            postdata.put("address", CampaignStore.getAddress());
            postdata.put("city", CampaignStore.getCity());
            postdata.put("state", CampaignStore.getState());
            postdata.put("country", CampaignStore.getCountry());
            postdata.put("street", CampaignStore.getStreet());
            String response = executeRequest(AppUtils.baseUrl + "/getuser", postdata);
            if (!TextUtils.isEmpty(response)) {
                CampaignManager campaignManager = new CampaignManager(context);
                CampaignStore.setUserKey(campaignManager.saveUserKey(response));
                if (!AppUtils.isTrackingDisabled(context)) {
                    return String.valueOf(campaignManager.parseReferrerDetails(response));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "false";
    }

    /**
     * Reports an impression and/or a click for a campaign, each passed as a "true"/"false" string.
     * An impression reply yields a stats id. If a click was queued for this same campaign in the
     * meantime, it is sent right away as a click-only call, and that call's impression "false"
     * stops further recursion. clickPending is cleared after every call that doesn't throw. Only
     * JSONException is caught here; other exceptions reach the caller.
     */
    public final void recordImpressionsClicks(String campaignId, String impression, String click) {
        try {
            String campaignStatsId;
            String socialName = CyveriaCore.resolveSocialName(campaignId, false);
            JSONObject postdata = createBaseParams();
            postdata.put("CampaignId", campaignId);
            postdata.put("impression", impression);
            if (Boolean.parseBoolean(click)) {
                UserPrefs userPrefs = new UserPrefs(context);
                // Only Word_of_Mouth campaigns send the stored stats id. For others the null value
                // leaves CampaignStatsId out of the payload.
                campaignStatsId = socialName.equals(AVEnums.GH.Word_of_Mouth.name()) ? userPrefs.getCampaignStatsIdWom() : null;
                postdata.put("CampaignStatsId", campaignStatsId);
            }
            postdata.put("click", click);
            String response = executeRequest(AppUtils.baseUrl + "/recordimpressionsclicks", postdata);
            if (!TextUtils.isEmpty(response) && Boolean.parseBoolean(impression)) {
                campaignStatsId = new CampaignManager(context).parseStatsId(response, socialName);
                if (campaignStatsId != null && !campaignStatsId.equals("null") && CampaignStore.clickPending && campaignId.equals(CampaignStore.pendingCampaignId)) {
                    recordImpressionsClicks(campaignId, "false", "true");
                }
            }
            CampaignStore.clickPending = false;
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Saves a custom share link tag and, on a success reply, writes it into the held campaign and
     * into UserPrefs. It returns "true" or "false" as strings because onPostExecute parses the
     * task result with Boolean.parseBoolean for notifyCustomLinkSaved.
     */
    public final String setCustomUrl(String customUrl) {
        JSONObject postdata = createBaseParams();
        try {
            postdata.put("customUrlTag", customUrl);
            String response = executeRequest(AppUtils.baseUrl + "/setcustomurl", postdata);
            if (!TextUtils.isEmpty(response) && new CampaignManager(context).checkSuccessResponse(response, false)) {
                CampaignDetails campaignDetails = CampaignHolder.getCampaign();
                campaignDetails.UserCustomLink = customUrl;
                CampaignHolder.setCampaign(campaignDetails);
                new UserPrefs(context).setAppCustomShareUrl(customUrl);
                return "true";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "false";
    }

    /**
     * Sends the stored address fields. The reply is only passed to checkSuccessResponse with true
     * as its second argument, and nothing is returned.
     */
    public final void updateUserLocationInfo() {
        JSONObject postdata = createBaseParams();
        try {
            postdata.put("address", CampaignStore.getAddress());
            postdata.put("city", CampaignStore.getCity());
            postdata.put("state", CampaignStore.getState());
            postdata.put("country", CampaignStore.getCountry());
            postdata.put("street", CampaignStore.getStreet());
            String response = executeRequest(AppUtils.baseUrl + "/updateuserlocationinfo", postdata);
            if (!TextUtils.isEmpty(response)) {
                new CampaignManager(context).checkSuccessResponse(response, true);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * rewardsList must be JSON array text. If it doesn't parse, the exception is printed and no
     * request goes out. The reply is ignored and an empty UserRewardDetails is always returned.
     */
    public final UserRewardDetails updateRewardStatus(String rewardsList) {
        JSONObject postdata = createBaseParams();
        try {
            postdata.put("rewards", new JSONArray(rewardsList));
            executeRequest(AppUtils.baseUrl + "/updaterewardstate", postdata);
        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return new UserRewardDetails();
    }

    /**
     * Posts device, app, screen, network and location stats with a UTC timestamp made of the year,
     * abbreviated month name, day and 24-hour time. The month name follows the default locale used
     * by SimpleDateFormat.
     */
    public final void recordAppUserStats() {
        JSONObject postdata = createBaseParams();
        try {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss");
            fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
            String sendingDateTimeUTC = fmt.format(new Date());
            postdata.put("devicename", AppUtils.getDeviceModel());
            postdata.put("osversion", AppUtils.getOsVersion());
            postdata.put("applicationversion", AppUtils.getAppVersion(context));
            postdata.put("address", CampaignStore.getAddress());
            postdata.put("city", CampaignStore.getCity());
            postdata.put("state", CampaignStore.getState());
            postdata.put("country", CampaignStore.getCountry());
            postdata.put("devicewidth", AppUtils.getScreenWidth(context));
            postdata.put("deviceheight", AppUtils.getScreenHeight(context));
            postdata.put("networktype", AppUtils.getNetworkType(context));
            postdata.put("recordeddatetime", sendingDateTimeUTC);
            postdata.put("maskedipaddress", AppUtils.getMaskedIpAddress());
            UserPrefs userPrefs = new UserPrefs(context);
            String advid = userPrefs.getAdverId();
            // The advertising id is looked up and sent only while none is stored. It is then
            // stored after the request whatever the reply, so later calls omit advid once a
            // non-null id has been kept.
            if (advid == null) {
                advid = AppUtils.getAdvertisingId(context);
                postdata.put("advid", advid);
            }
            String hrdid = AppUtils.getHardwareId(context);
            postdata.put("hrdid", hrdid);
            executeRequest(AppUtils.baseUrl + "/recordappuserstats", postdata);
            userPrefs.setAdverId(advid);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the decoded terms text, or "networkfailure" when the reply is empty so onPostExecute
     * can report failure. It returns null when the message is empty or the literal "null", or when
     * anything throws.
     */
    public final String getCampaignTerms(String campaignId) {
        JSONObject postdata = createBaseParams();
        try {
            postdata.put("campaignid", campaignId);
            String response = executeRequest(AppUtils.baseUrl + "/campaignterms", postdata);
            if (!TextUtils.isEmpty(response)) {
                new CampaignManager(context);
                String message = CampaignManager.parseMessage(response);
                if (!TextUtils.isEmpty(message) && !message.equals("null")) {
                    return CampaignParser.decodeValue(message);
                }
            } else {
                return "networkfailure";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Pushes the stored profile fields, with the user name encoded. It returns true only for a
     * success reply; empty replies and exceptions give false.
     */
    public final boolean updateAppUserInfo() {
        boolean updateAppUserInfo = false;
        JSONObject postdata = createBaseParams();
        try {
            postdata.put("EmailId", CampaignStore.getEmail());
            postdata.put("AppUserName", CampaignParser.encodeValue(CampaignStore.getAppUserName()));
            postdata.put("ProfileImage", CampaignStore.getProfileImage());
            postdata.put("UserIdInstore", CampaignStore.getUserIdInStore());
            postdata.put("city", CampaignStore.getCity());
            postdata.put("state", CampaignStore.getState());
            postdata.put("country", CampaignStore.getCountry());
            String response = executeRequest(AppUtils.baseUrl + "/updateappuserinfo", postdata);
            if (!TextUtils.isEmpty(response)) {
                updateAppUserInfo = new CampaignManager(context).checkSuccessResponse(response, false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return updateAppUserInfo;
    }

    /**
     * Posts just the base keys and returns the raw reply on success, which onPostExecute parses
     * for the reward fields; otherwise it returns null.
     */
    public final String claimReferrerReward() {
        JSONObject postdata = createBaseParams();
        try {
            String response = executeRequest(AppUtils.baseUrl + "/claimreferrerreward", postdata);
            if (!TextUtils.isEmpty(response) && new CampaignManager(context).checkSuccessResponse(response, false)) {
                return response;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Asks for the user's campaigns, sending the current campaign list and the remind-later ids.
     * It returns the string form of parseCampaigns, or "false" on an empty reply or an exception.
     * Because this URL contains getcampaign, executeRequest accepts only a 200 reply.
     */
    public final String getCampaigns() {
        String getCampaigns = "false";
        try {
            String response;
            JSONObject postdata = createBaseParams();

            // A current-campaigns string that isn't a JSON array is printed and skipped; the
            // request still goes out.
            if (CampaignStore.getCurrentCampaigns() != null) {
                try {
                    postdata.put("currentcampaigns", new JSONArray(CampaignStore.getCurrentCampaigns()));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
            }

            postdata.put("remindlatercampaigns", getRemindLaterCampaignIds());
            response = executeRequest(AppUtils.baseUrl + "/getcampaign", postdata);

            if (!TextUtils.isEmpty(response)) {
                // The ready flag is set for any non-empty reply, before parsing decides the
                // result.
                new UserPrefs(context).setCampaignDetailsReady(true);
                return String.valueOf(new CampaignManager(context).parseCampaigns(response));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return getCampaigns;
    }

    /**
     * Runs one action off the main thread. Results go to the CyveriaAPI callbacks in
     * onPostExecute. GetUserData keeps its result in a field, because its task result is always
     * null.
     */
    final class ApiTask extends AsyncTask {

        private AppUtils.ActionType action;
        /**
         * Holds the GetUserData result for onPostExecute, since executeAction returns null for
         * that action.
         */
        private UserRewardDetails userRewardDetails;

        public ApiTask(AppUtils.ActionType actionType) {
            action = actionType;
        }

        /**
         * Runs the network work for the action on the background thread. The first checks are
         * separate ifs rather than an else chain, so an action that matches none of them falls
         * through to the else-if chain at the end. GetUser after a failed registerInstall, for
         * instance, ends in return null. Returns the string each method produces, or null for
         * actions whose outcome is kept in a field or not reported.
         */
        private String executeAction(String... params) {
            try {
                String response;
                if (action.equals(AppUtils.ActionType.GetUser)) {
                    // isInitialized stays true while the GetUser to GetUserCampaigns chain runs,
                    // so onPostExecute holds back the null ready callbacks until that chain ends.
                    CampaignManager.isInitialized = true;
                    if (registerInstall()) {
                        return getUser();
                    }
                    CampaignManager.isInitialized = false;
                    AppUtils.log("CyveriaSDK", "you have no active campaigns at this moment.");
                }
                if (action.equals(AppUtils.ActionType.GetUserCampaigns)) {
                    CampaignManager.isInitialized = true;
                    // Without params, as on a direct start, the install is registered first. With
                    // params, as when chained from GetUser, the earlier registration result is
                    // reused. If neither holds, the task returns null and onPostExecute reports no
                    // campaigns.
                    if (params == null ? registerInstall() : campaignsFetched) {
                        return getCampaigns();
                    }
                }
                if (action.equals(AppUtils.ActionType.UpdateUserLocationInfo) && campaignsFetched) {
                    updateUserLocationInfo();
                }
                if (action.equals(AppUtils.ActionType.RecordAppUserStats) && campaignsFetched) {
                    recordAppUserStats();
                }
                if (action.equals(AppUtils.ActionType.RecordImpressionsClicks)) {
                    recordImpressionsClicks(params[0], params[1], params[2]);
                }
                if (action.equals(AppUtils.ActionType.UpdateAppUserInfo) && campaignsFetched) {
                    updateAppUserInfo();
                }
                if (action.equals(AppUtils.ActionType.RecordSocialActions) && CampaignHolder.getSocialActions() != null) {
                    if (AppUtils.isOnline(context)) {
                        // When online, the reply is returned so onPostExecute can clear the held
                        // actions. When offline, they are saved for PostOldSocialActions and the
                        // task returns null, so the held actions stay.
                        response = executeRequest(AppUtils.baseUrl + "/recordsocialactions", CampaignHolder.getSocialActions());
                        return response;
                    }
                    CampaignParser.saveSocialActions(CampaignHolder.getSocialActions(), context);
                }
                if (action.equals(AppUtils.ActionType.ClaimRewardOnInstall)) {
                    // The stored email, restored from the replayed claim in onPostExecute, is
                    // pushed first when present. saveConversionEvent stores the claim again if the
                    // device is offline or the reply is empty.
                    if (!TextUtils.isEmpty(CampaignStore.getEmail())) {
                        updateAppUserInfo();
                    }
                    return saveConversionEvent(params[0], params[1], params[2]);
                } else if (action.equals(AppUtils.ActionType.GetUserPoints)) {
                    return getUserPoints(params[0]);
                } else if (action.equals(AppUtils.ActionType.SetCustomurl)) {
                    return setCustomUrl(params[0]);
                } else if (action.equals(AppUtils.ActionType.SaveConversionEvent)) {
                    return saveConversionEvent(params[0], params[1], params[2]);
                } else if (action.equals(AppUtils.ActionType.ClaimReferrerReward)) {
                    return claimReferrerReward();
                } else if (!action.equals(AppUtils.ActionType.GetUserData) && !action.equals(AppUtils.ActionType.UpdateRewardStatus)) {
                    if (action.equals(AppUtils.ActionType.GetCampaignTerms)) {
                        return getCampaignTerms(params[0]);
                    }
                    if (action.equals(AppUtils.ActionType.PostOldSocialActions) && AppUtils.isOnline(context)) {
                        try {
                            UserPrefs userPrefs = new UserPrefs(context);
                            String oldSocialActions = userPrefs.getOldSocialActions();
                            if (oldSocialActions != null) {
                                int j;
                                // Each stored action is posted on its own with its local id
                                // removed. Those getting no reply are written back for a later
                                // run, and the store is cleared once all of them go through. With
                                // three actions where only the second fails, only the second stays
                                // stored. A JSON error returns null and leaves the store as it
                                // was.
                                JSONArray oldSocialActionsJa = new JSONArray(oldSocialActions);
                                JSONArray unpostedActions = new JSONArray();
                                for (j = 0; j < oldSocialActionsJa.length(); j++) {
                                    JSONObject postdata = oldSocialActionsJa.getJSONObject(j);
                                    if (postdata.has("id")) {
                                        postdata.remove("id");
                                    }
                                    response = executeRequest(AppUtils.baseUrl + "/recordsocialactions", postdata);
                                    if (response == null || response.equals("")) {
                                        unpostedActions.put(postdata);
                                    }
                                }
                                if (unpostedActions.length() > 0) {
                                    userPrefs.setOldSocialActions(unpostedActions.toString());
                                    return null;
                                } else if (unpostedActions.length() == 0) {
                                    userPrefs.setOldSocialActions(null);
                                    return null;
                                } else {
                                    return null;
                                }
                            }
                        } catch (Exception ex) {
                            return null;
                        }
                    }
                } else {
                    if (action.equals(AppUtils.ActionType.GetUserData)) {
                        userRewardDetails = getUserData(params[0]);
                    }
                    if (action.equals(AppUtils.ActionType.UpdateRewardStatus)) {
                        updateRewardStatus(params[0]);
                    }
                    return null;
                }
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
            return null;
        }

        @Override
        protected final Object doInBackground(Object... params) {
            // params is the array given to execute2, or null, and reaches executeAction unchanged.
            return executeAction((String[]) params);
        }

        @Override
        protected final void onPostExecute(Object paramResult) {
            // Runs on the main thread. executeAction only returns a String or null, so this cast
            // holds. Any exception in the handling below is dropped silently.
            String result = (String) paramResult;
            try {
                JSONObject obj;

                if (action.equals(AppUtils.ActionType.GetUser)) {
                    // A "true" from getUser sends the referral-only install event and stores the
                    // referrer details with the current email.
                    if (result != null && Boolean.parseBoolean(result)) {
                        CyveriaAPI.saveConversionEvent(AppUtils.EventType.Install.toString(), "onlyref", null);
                        ShareHelper.storeReferrerDetails(context, CampaignStore.getEmail());
                    }
                    if (!TextUtils.isEmpty(CampaignStore.getUserKey())) {
                        AppUtils.log("CyveriaSDK", "getting campaigns.");
                        // The {"true"} params tell GetUserCampaigns to reuse the registration made
                        // by this task rather than register again.
                        execute2(AppUtils.ActionType.GetUserCampaigns, new String[]{"true"});
                    } else {
                        CampaignManager.isInitialized = false;
                    }
                    // This is false when registerInstall failed in executeAction or when no user
                    // key came back. Both ready callbacks then get null.
                    if (!CampaignManager.isInitialized) {
                        CyveriaAPI.notifyGrowthHackReady(null);
                        CyveriaAPI.notifyCampaignReady(null);
                    }
                }
                if (action.equals(AppUtils.ActionType.GetUserCampaigns)) {
                    // A "true" parse result fires the campaign-ready callbacks; anything else,
                    // null included, notifies both with null. isInitialized is cleared either way,
                    // ending the start-up chain.
                    if (result != null && Boolean.parseBoolean(result)) {
                        CampaignManager.notifyCampaignReady();
                        CampaignManager.notifyCampaignBgReady();
                    } else {
                        CyveriaAPI.notifyGrowthHackReady(null);
                        CyveriaAPI.notifyCampaignReady(null);
                    }
                    CampaignManager.isInitialized = false;
                    // The saved social actions and any stored install claim are retried only while
                    // online.
                    if (AppUtils.isOnline(context)) {
                        execute2(AppUtils.ActionType.PostOldSocialActions, null);
                        try {
                            // The stored claim's email is restored to CampaignStore and removed
                            // before replay. A stored value that doesn't parse or lacks eventName
                            // is discarded.
                            String claimOnInstall = new UserPrefs(context).getClaimOnInstall();
                            if (claimOnInstall != null) {
                                obj = new JSONObject(claimOnInstall);
                                if (obj.has("useremail")) {
                                    CampaignStore.setEmail(obj.getString("useremail"));
                                    obj.remove("useremail");
                                }
                                // The claim is sent again with its value and unit (stored encoded), so a
                                // referral-only install keeps its "onlyref" marker.
                                execute2(AppUtils.ActionType.ClaimRewardOnInstall, new String[]{obj.getString("eventName"), obj.optString("transactionValue", null),
                                        CampaignParser.decodeValue(obj.optString("transactionUnit", null))});
                            }
                        } catch (Exception ex) {
                            new UserPrefs(context).setClaimOnInstall(null);
                        }
                    }
                    // Location stats are sent after every GetUserCampaigns completion, online or
                    // not.
                    CyveriaCore.sendLocationStats();
                }
                // The points text is decoded again before being reported. Empty and "null" results
                // are not reported.
                if (action.equals(AppUtils.ActionType.GetUserPoints) && !TextUtils.isEmpty(result) && !result.equals("null")) {
                    CyveriaAPI.notifyUserEarnings(CampaignParser.decodeValue(result));
                }
                if (action.equals(AppUtils.ActionType.SetCustomurl)) {
                    CyveriaAPI.notifyCustomLinkSaved(Boolean.parseBoolean(result));
                }
                JSONObject friend;
                if (action.equals(AppUtils.ActionType.SaveConversionEvent) || action.equals(AppUtils.ActionType.ClaimRewardOnInstall)) {
                    boolean claimFromStore = false;
                    if (action.equals(AppUtils.ActionType.ClaimRewardOnInstall)) {
                        // True when no claim is stored at this point. A null result is reported
                        // with noRewardMessage only when a claim is still stored, as
                        // saveConversionEvent leaves one after an offline attempt or an empty
                        // reply.
                        claimFromStore = new UserPrefs(context).getClaimOnInstall() == null;
                        ShareHelper.installRewardClaimed = false;
                    }

                    if (result != null) {
                        obj = new JSONObject(result);
                        CyveriaAPI.InvokeSaveConversionEvent(obj);
                        // There is no friend reward when the key is missing, holds JSON null, or
                        // has a JSON-null rewardid. These checks rely on
                        // JSONObject.NULL.equals(null) being true.
                        if (!obj.has("friend") || obj.get("friend").equals(null) || obj.getJSONObject("friend").get("rewardid").equals(null)) {
                            if (action.equals(AppUtils.ActionType.ClaimRewardOnInstall)) {
                                CyveriaAPI.notifyRewardClaimed(false, AppUtils.noFriendMessage);
                            }
                        } else {
                            friend = obj.getJSONObject("friend");
                            CyveriaAPI.notifyFriendReward(friend);
                            if (action.equals(AppUtils.ActionType.ClaimRewardOnInstall)) {
                                CyveriaAPI.notifyRewardClaimed(true, AppUtils.friendRewardMessage);
                            }
                        }
                        if (action.equals(AppUtils.ActionType.ClaimRewardOnInstall)) {
                            // A claim that got a success reply is removed from the store so it is
                            // not replayed again.
                            new UserPrefs(context).setClaimOnInstall(null);
                        }
                        return;
                    }

                    if (action.equals(AppUtils.ActionType.ClaimRewardOnInstall) && !claimFromStore) {
                        CyveriaAPI.notifyRewardClaimed(false, AppUtils.noRewardMessage);
                    }
                }
                // The three text fields arrive encoded, and a fresh copy of the reply gets their
                // decoded values before being passed on. A missing field throws, and the callback
                // is skipped.
                if (action.equals(AppUtils.ActionType.ClaimReferrerReward) && result != null) {
                    obj = new JSONObject(result);
                    String campaignName = CampaignParser.decodeValue(obj.getString("campaignname"));
                    String rewardDescription = CampaignParser.decodeValue(obj.getString("reward_description"));
                    String rewardUnit = CampaignParser.decodeValue(obj.getString("reward_unit"));
                    CyveriaAPI.notifyReferrerReward(new JSONObject(result).put("campaignname", campaignName).put("reward_description", rewardDescription).put("reward_unit", rewardUnit));
                }
                // Held social actions are cleared only after a non-null reply; an offline save or
                // a failed send leaves them held.
                if (action.equals(AppUtils.ActionType.RecordSocialActions) && result != null) {
                    CampaignHolder.setSocialActions(null);
                }
                // Empty or literal "null" totals become "0" and such a reward type becomes empty.
                // A pending-to-redeem value of "0" becomes null, so callbacks get defaults rather
                // than "null" strings.
                if (action.equals(AppUtils.ActionType.GetUserData) && userRewardDetails != null) {
                    if (TextUtils.isEmpty(userRewardDetails.TotalRewarded) || userRewardDetails.TotalRewarded.equals("null")) {
                        userRewardDetails.TotalRewarded = "0";
                    }
                    if (TextUtils.isEmpty(userRewardDetails.TotalPending) || userRewardDetails.TotalPending.equals("null")) {
                        userRewardDetails.TotalPending = "0";
                    }
                    if (TextUtils.isEmpty(userRewardDetails.TotalClaimed) || userRewardDetails.TotalClaimed.equals("null")) {
                        userRewardDetails.TotalClaimed = "0";
                    }
                    if (TextUtils.isEmpty(userRewardDetails.RewardType) || userRewardDetails.RewardType.equals("null")) {
                        userRewardDetails.RewardType = "";
                    }
                    if (TextUtils.isEmpty(userRewardDetails.PendingToRedeem) || userRewardDetails.PendingToRedeem.equals("null") || userRewardDetails.PendingToRedeem.equals("0")) {
                        userRewardDetails.PendingToRedeem = null;
                    }
                    CyveriaAPI.notifyRewardDetails(userRewardDetails);
                }
                if (action.equals(AppUtils.ActionType.GetCampaignTerms)) {
                    // The "networkfailure" value from getCampaignTerms is reported as false. Any
                    // other result, null included, is reported as true with that text.
                    if (!TextUtils.isEmpty(result) && result.equals("networkfailure")) {
                        CyveriaAPI.notifyCampaignTerms(false, result);
                    } else {
                        CyveriaAPI.notifyCampaignTerms(true, result);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
