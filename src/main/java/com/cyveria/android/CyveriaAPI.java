/*
 * Static entry point for host apps. Most public methods either forward to CyveriaCore,
 * CampaignHolder, AppUtils, ShareHelper or ApiClient, or store a listener in a static field and
 * then start the matching request. Results come back through the protected notify methods, which
 * call the stored listener only when one is set. The campaign-ready, growth-hack-ready and
 * custom-link listeners are cleared after one call; the others stay until replaced. All state is
 * static, so a new registration replaces the earlier listener for the whole process.
 */
package com.cyveria.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.PopupWindow;

import com.cyveria.wom.ReferrerDetails;
import com.cyveria.wom.ShareHelper;

import org.json.JSONObject;

public class CyveriaAPI extends AVEnums {

    public static String productID = null;
    public static String productName = null;
    public static String productURL = null;
    public static String productImageURL = null;
    public static String storeName = null;
    /**
     * Starts as Premium.No until a caller assigns another value.
     */
    public static Premium isPremiumUser = Premium.No;


    public static Bitmap CR_CampaignImage = null;
    public static Bitmap CR_CampaignBGImage = null;
    public static Bitmap WOM_CampaignImage = null;
    public static Bitmap WOM_CampaignBGImage = null;
    public static Bitmap ReferrerImage = null;

    protected static String instagramImagePath = null;

    private static String campaignKey = null;
    public static long Campaign_Launch_Delay=100;

    /**
     * Listener slots shared process-wide: each register method overwrites its slot, and the notify
     * methods read it.
     */
    private static UserEarningsListner userEarningsListner;
    public static CampaignReadyListner campaignReadyListner;
    public static CampaignReadyListner growthHackReadyListner;
    protected static ReferrerRewardListner referrerRewardListner;
    private static FriendRewardListner friendRewardListner;
    private static ReferrerDetailsListner referrerDetailsListner;
    private static ConversionEventListner conversionEventListner;
    private static CustomLinkListner customLinkListner;
    public static CampaignTermsListner CampaignTermsListner;
    private static RewardedDetailsListner rewardedDetailsListner;
    private static RewardClaimed rewardClaimedListner;
    private static String storedKey=null;
    /**
     * Only the popups are dismissed; registered listeners and stored images are left in place.
     */
    public static void onStop() {
        CyveriaCore.dismissPopups();
    }

    public static void setLaunchBarPopup(PopupWindow launchbardPopup) {
        CampaignHolder.setLaunchBarPopup(launchbardPopup);
    }

    public static void setLaunchBarDialog(Dialog finalDialog) {
        CampaignHolder.setLaunchBarDialog(finalDialog);
    }

    public interface UserEarningsListner {
        void showUserEarnings(String campaignEarnings);
    }

    public interface RewardedDetailsListner {
        void setUserReawardDetails(UserRewardDetails details);
    }

    public interface ReferrerRewardListner {
        void onReferrerReward(JSONObject referrerreward);
    }

    public interface ReferrerDetailsListner {
        void onReferrerDetailsReady(ReferrerDetails referrerDetails);
    }

    public interface CampaignTermsListner {
        void onSuccess(boolean isSuccess, String terms);
    }

    public interface CustomLinkListner {
        void onCustomLinkSaved(boolean isSuccess);
    }

    public interface CampaignReadyListner {
        void onCampaignReady(CampaignDetails campaigndetails);
    }

    public interface FriendRewardListner {
        void onFriendReward(JSONObject friendReward);
    }

    public interface RewardClaimed {
        void OnResponse(boolean isSuccess, String message);
    }
    public interface CampaignReadyListnerSDK {
        void onCampaignReady(String CampaignID);
    }

    public static void acceptReward(JSONObject reward){
        CyveriaCore.updateRewardStatus(reward);
    }

    public static int getScreenOrientation(Activity activity){
        return AppUtils.screenOrientation(activity);
    }

    /**
     * Passes a null campaign key to CyveriaCore.initialize.
     */
    public static void init(Context con) {
        CyveriaCore.initialize(con, null);
    }
    public static void init(Context con, String campaignKey) {
        CyveriaCore.initialize(con, campaignKey);
    }

    /**
     * No request is sent here; the listener is only stored, and notifyFriendReward delivers to it
     * whenever that is called.
     */
    public static void checkFriendReward(Context con, FriendRewardListner friendRewardListener) {
        friendRewardListner=friendRewardListener;
    }

    public static void remindLater(CampaignDetails campaignDetails){
        CyveriaCore.recordCampaignLaunch(campaignDetails);
    }

    /**
     * The listener is nulled after one call, so a later ready event is dropped unless
     * setCampaignHandler registers again.
     */
    protected static void notifyCampaignReady(CampaignDetails campaignDetails) {
        if (campaignReadyListner != null) {
            campaignReadyListner.onCampaignReady(campaignDetails);
            campaignReadyListner = null;
        }
    }

    /**
     * One-shot like notifyCampaignReady; setGrowthhackHandler must be called again for another
     * event.
     */
    protected static void notifyGrowthHackReady(CampaignDetails campaignDetails) {
        if (growthHackReadyListner != null) {
            growthHackReadyListner.onCampaignReady(campaignDetails);
            growthHackReadyListner = null;
        }
    }

    /**
     * Not cleared, so every later reward-details result reaches the same listener.
     */
    protected static void notifyRewardDetails(UserRewardDetails details) {
        if (rewardedDetailsListner != null) {
            rewardedDetailsListner.setUserReawardDetails(details);
        }
    }

    protected static void notifyUserEarnings(String campaignEarnings) {
        if (userEarningsListner != null) {
            userEarningsListner.showUserEarnings(campaignEarnings);
        }
    }

    protected static void notifyReferrerReward(JSONObject referrerReward) {
        if (referrerRewardListner != null) {
            referrerRewardListner.onReferrerReward(referrerReward);
        }
    }

    /**
     * One-shot: setCustomLink must register again before the next save result is delivered.
     */
    protected static void notifyCustomLinkSaved(boolean isSuccess) {
        if (customLinkListner != null) {
            customLinkListner.onCustomLinkSaved(isSuccess);
            customLinkListner = null;
        }
    }

    /**
     * The static field shares its name with the interface; in this expression Java resolves the
     * name to the field, not the type.
     */
    protected static void notifyCampaignTerms(boolean isSuccess, String terms) {
        if (CampaignTermsListner != null) {
            CampaignTermsListner.onSuccess(isSuccess, terms);
        }
    }

    protected static void notifyRewardClaimed(boolean isSuccess, String message) {
        if (rewardClaimedListner != null) {
            rewardClaimedListner.OnResponse(isSuccess, message);
        }
    }

    protected static void notifyFriendReward(JSONObject friendReward) {
        if (friendRewardListner != null) {
            friendRewardListner.onFriendReward(friendReward);
        }
    }

    public static void enableLogs(boolean logs){
        AppUtils.logsEnabled  = logs;
    }

    /**
     * The context and listener are set before claimReferrerReward starts, so any result it
     * produces finds both in place.
     */
    public static void checkReferrerReward(Context con, ReferrerRewardListner referrerRewardListener) {
        CyveriaCore.appContext=con;
        referrerRewardListner=referrerRewardListener;
        CyveriaCore.claimReferrerReward();
    }

    /**
     * The listener is stored before showWelcomeScreen, so a callback raised by that call reaches
     * it.
     */
    public static void setReferrerDetailsHandler(ReferrerDetailsListner refferalListnere){
        referrerDetailsListner=refferalListnere;
        CyveriaCore.showWelcomeScreen();
    }

    public static void ClickedCampaign(String CampaignID){
        CyveriaCore.recordClick(CampaignID);
    }

    public static void ViewedCampaign(String CampaignID){
        CyveriaCore.recordView(CampaignID);
    }

    /**
     * If the listener throws, the catch is reached before the listener and CampaignHolder's
     * referrer details are cleared, so both stay set; otherwise a second call does nothing.
     */
    public static void InvokeWelcomeScreen(ReferrerDetails details){
        try {
            if(referrerDetailsListner!=null) {
                referrerDetailsListner.onReferrerDetailsReady(details);
                referrerDetailsListner = null;
                CampaignHolder.setReferrerDetails((ReferrerDetails) null);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * The listener is not cleared, so each conversion response is delivered to it.
     */
    public static void InvokeSaveConversionEvent(JSONObject jnResponse){
        if(conversionEventListner !=null){
            conversionEventListner.onConversionEventSuccess(jnResponse);
        }
    }

    /**
     * The listener is stored before initLaunchBar starts, and notifyCampaignReady releases it
     * after the first campaign.
     */
    public static void setCampaignHandler(Activity activity, GH ghTtpe, final CampaignReadyListner campaignReadyListnere) {
        campaignReadyListner = campaignReadyListnere;
        CyveriaCore.initLaunchBar(activity,ghTtpe);
    }

    public static void saveConversionEvent(String campaignKey,String ActionType,String Value ){
        // Takes its context from CyveriaCore.appContext, so an earlier call such as init or
        // onSuccessfullConversion must have set it.
        new ApiClient(CyveriaCore.appContext).execute2(AppUtils.ActionType.SaveConversionEvent, new String[]{campaignKey,ActionType,Value});
    }
    /**
     * Every share through startActvity passes this path, which is null until it is set here.
     */
    public static void setInstagramImagePath(String imageLocation){
        instagramImagePath = imageLocation;
    }

    /**
     * The last argument to ShareHelper.shareToApp is always null here.
     */
    public static void startActvity(String SocialPlatform,ComponentName component,Context con){
      ShareHelper.shareToApp(SocialPlatform, component, con ,instagramImagePath,null);
    }

    /**
     * The listener stays registered; user_key goes unchanged to CyveriaCore.fetchUserData.
     */
    public static void GetUserRewardDetails(RewardedDetailsListner listerner,String user_key) {
        rewardedDetailsListner=listerner;
        CyveriaCore.fetchUserData(user_key);
    }
    /**
     * Assigns the public static field of the same name, which notifyCampaignTerms reads without
     * clearing.
     */
    public static void getCampaignTerms(String campaignKey,CampaignTermsListner campaignTermsListner){
        CampaignTermsListner = campaignTermsListner;
        CyveriaCore.fetchCampaignTerms(campaignKey);
    }
    public static String getLaunchMessage(){
        return null;
    }

    public static void setCustomLink(String CampaignID,CustomLinkListner customlinklistner) {
        customLinkListner = customlinklistner;
        CyveriaCore.setCustomUrl(CampaignID);
    }

    public static boolean isNetworkAvailable(Context con) {
        return AppUtils.isOnline(con);
    }

    public static String getEmailIdFromAccounts(Context applicationContext) {
        return AppUtils.getEmailId(applicationContext);
    }

    public static boolean hasGetAccountsPermission(Context applicationContext) {
        return AppUtils.hasPermission(applicationContext, android.Manifest.permission.GET_ACCOUNTS);
    }

    /**
     * Sets GrowthHackConfig.growthHackEnabled to true; nothing in this class resets it. The GH
     * value is passed as its enum constant name.
     */
    public static void setGrowthhackHandler(Activity activity, GH ghType, final CampaignReadyListner campaignReadyListnere  ) {
        growthHackReadyListner = campaignReadyListnere;
        GrowthHackConfig.growthHackEnabled = true;
        CyveriaCore.startCampaignForActivity(activity,ghType.name());
    }

    /**
     * Reuses the share path with "copyclicked" as the platform and no component, so
     * instagramImagePath is still passed along.
     */
    public static void copiedToClipBoard(Context con) {
                startActvity("copyclicked",null,con);
    }

    /**
     * The class name qualifies the field because the parameter has the same name.
     */
    public static void getUserEarnings(CampaignDetails details,UserEarningsListner userEarningsListner) {
        CyveriaAPI.userEarningsListner=userEarningsListner;
        CyveriaCore.fetchUserPoints(details);
    }

    /**
     * Returns false for a null context or for any exception from UserPrefs.
     */
    public static boolean hasReferrer(Context con) {
        try {
            if (con != null) {
                return new UserPrefs(con).isReferrerReducedUser();
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null until CyveriaCore.appContext has been set, for example by checkReferrerReward
     * or onSuccessfullConversion, and also when UserPrefs throws.
     */
    public static String getUserKey(){
        String userKey=null;
        try {
            if(CyveriaCore.appContext!=null) {
                userKey = new UserPrefs(CyveriaCore.appContext).getUserKey();
            }
        }catch (Exception e){

        }
        return userKey;
    }


    /**
     * The listener is stored before anything that can throw; any exception is swallowed, so on
     * failure the listener may never be called.
     */
    public static void claimRewardOnInstall(Context c,String action,RewardClaimed claimReward){
        try {
            rewardClaimedListner=claimReward;
            CampaignStore.setClaimAction(action);
            ShareHelper.claimInstallReward(c);
        }catch (Exception e){

        }
    }

    /**
     * Only stores the context and listener; InvokeSaveConversionEvent later passes responses to
     * the listener.
     */
    public static void onSuccessfullConversion(Context con, ConversionEventListner conversionEventListner1) {
        CyveriaCore.appContext=con;
        conversionEventListner=conversionEventListner1;
    }

    /**
     * All seven values sit in static fields behind one shared instance. Each setter writes a field
     * and returns that instance for chaining, and values persist between calls, so a later Update
     * resends earlier values too.
     */
    public static class UserDetails {
        private static String email=null;
        private static String name=null;
        private static String storeId=null;
        private static String pfImage=null;
        private static String usercountry=null;
        private static String userstate=null;
        private static String usercity=null;
        static UserDetails userDetails=new UserDetails();

        /**
         * The context is ignored; the same instance is returned every time.
         */
        public static UserDetails setInstance(Context con){
            return userDetails;
        }

        /**
         * Sends all seven values, passing null for any that was never set.
         */
        public void Update(){
            CyveriaCore.updateAppUserInfo(storeId,email,name,pfImage,usercity,userstate,usercountry);
        }

        public UserDetails setUserEmail(String email) {
            UserDetails.email = email;
            return userDetails;
        }

        public UserDetails setUserName(String name) {
            UserDetails.name = name;
            return userDetails;
        }

        public UserDetails setUseridInStore(String storeId) {
            UserDetails.storeId = storeId;
            return userDetails;
        }

        public UserDetails setProfileImage(String pfImage) {
            UserDetails.pfImage = pfImage;
            return userDetails;
        }

        public UserDetails setCountry(String country) {
            UserDetails.usercountry = country;
            return userDetails;
        }

        public UserDetails setState(String state) {
            UserDetails.userstate = state;
            return userDetails;
        }

        public UserDetails setCity(String city) {
            UserDetails.usercity = city;
            return userDetails;
        }

    }

}
