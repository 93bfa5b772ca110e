/*
 * Holds a user's profile as read from a server JSON response, and carries it between Android
 * components as a Parcel. parse reads `data_token` from the outer object. It then reads a nested
 * "data" object whose entries are mostly objects holding a "value" string, and fills a fresh User
 * through the setters. The raw outer JSON is kept in userJSON and returned by toString. A few
 * answers are worked out from the stored strings: guest status, the display name shown to guests,
 * a payout threshold check, and the text of the selected push and language options.
 */
package com.cyralia.onepulse.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cyralia.onepulse.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Most fields keep the exact strings the server sent, even counts and money amounts. Only
 * notificationCount, pulseCount and the two booleans are typed, and the three Demographics fields
 * hold option lists.
 */
public class User implements IParsable<User> {

    private String displayName;
    private String email;
    private String payPalEmail;
    private String primaryMobile;
    /**
     * Drives isGuest: a null status or exactly "Guest" marks the user as a guest.
     */
    private String status;
    private Avatar avatar;
    private String friendCount;
    private String communitiesCount;
    /**
     * This and cashMinimum are parsed as floats only inside canWithdrawByPayPal; everywhere else
     * they stay as text.
     */
    private String cashBalance;
    private String cashMinimum;
    private String payoutPeriodDays;
    private String expPoints;
    private String currentLevel;
    private String currentLevelPoints;
    private String nextLevel;
    private String nextLevelPoints;
    private String profileComplete;
    private String leaderboardPosition;
    private String rewardValue;
    private String inviteCode;
    private String inviterReward;
    private String inviteeReward;
    private String inviterPercentageReward;
    private String inviterMaxReward;
    private String rewardedFromInvites;
    /**
     * pushSetting and language share this type and are searched for their selected option by the
     * two getSelected methods.
     */
    private Demographics deviceType;
    private String deviceModel;
    private String pushToken;
    private Demographics pushSetting;
    private Demographics language;
    private String currencyString;
    private String currencyCode;
    private String region;
    /**
     * Set true by parse only when the is_social value is the exact string "1".
     */
    private boolean isSocial;
    /**
     * This and pulseCount are read as plain numbers straight from the data object, not from a
     * nested value object, and are 0 when absent.
     */
    private int notificationCount;
    private int pulseCount;
    /**
     * Filled from the ably_realtime_channel key, and becomes an empty string, not null, when parse
     * finds no such key.
     */
    private String realtimeChannel;
    /**
     * Read from the top-level object beside data, not from inside it.
     */
    private String dataToken;
    private String locale;
    private String osVersion;
    private String appVersion;
    private String deviceLocale;
    private String deviceTz;
    private String minAppVersion;
    private String appStoreUrl;
    private String id;
    private String deviceId;
    private boolean isDeviceUnlocked;

    /**
     * Text of the whole top-level JSON object given to parse, including data_token. It is also
     * what toString returns.
     */
    private String userJSON;

    /**
     * Leaves every field null, zero or false. parse builds its own instance and does not fill the
     * one it is called on.
     */
    public User() {
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    /**
     * Guests get the localized guest_user_name string instead of displayName, so callers must pass
     * a Context even for named users. A non-guest whose data had no display_name entry gets null.
     */
    public String getDisplayName(Context context) {

        if(!isGuest()) {
            return displayName;
        }else {
            return context.getString(R.string.guest_user_name);
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPayPalEmail() {
        return payPalEmail;
    }

    public void setPayPalEmail(String payPalEmail) {
        this.payPalEmail = payPalEmail;
    }

    public String getPrimaryMobile() {
        return primaryMobile;
    }

    public void setPrimaryMobile(String primaryMobile) {
        this.primaryMobile = primaryMobile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    public void setAvatar(Avatar avatar) {
        this.avatar = avatar;
    }

    public String getFriendCount() {
        return friendCount;
    }

    public void setFriendCount(String friendCount) {
        this.friendCount = friendCount;
    }

    public String getCommunitiesCount() {
        return communitiesCount;
    }

    public void setCommunitiesCount(String communitiesCount) {
        this.communitiesCount = communitiesCount;
    }

    public String getCashBalance() {
        return cashBalance;
    }

    public void setCashBalance(String cashBalance) {
        this.cashBalance = cashBalance;
    }

    public String getCashMinimum() {
        return cashMinimum;
    }

    /**
     * Compares balance to minimum as floats. A value that fails to parse, including null (which
     * makes parseFloat throw), counts as 0. For example, balance "12.50" with minimum "10" gives
     * 12.5 >= 10, true. Balance "abc" with minimum "5" gives 0 >= 5, false. When both are missing
     * the result is 0 >= 0, true.
     */
    public boolean canWithdrawByPayPal(){
        float cashMinimumDouble = 0;
        float cashBalanceDouble = 0;
        // Each parse has its own try, so a bad minimum does not stop the balance from being read.
        try {
            cashMinimumDouble = Float.parseFloat(cashMinimum);
        }catch (Exception e){

        }
        try {
            cashBalanceDouble = Float.parseFloat(cashBalance);
        }catch (Exception e){

        }
        return (cashBalanceDouble >= cashMinimumDouble);
    }

    public void setCashMinimum(String cashMinimum) {
        this.cashMinimum = cashMinimum;
    }

    public String getPayoutPeriodDays() {
        return payoutPeriodDays;
    }

    public void setPayoutPeriodDays(String payoutPeriodDays) {
        this.payoutPeriodDays = payoutPeriodDays;
    }

    public String getExpPoints() {
        return expPoints;
    }

    public void setExpPoints(String expPoints) {
        this.expPoints = expPoints;
    }

    public String getCurrentLevel() {
        return currentLevel;
    }

    public void setCurrentLevel(String currentLevel) {
        this.currentLevel = currentLevel;
    }

    public String getCurrentLevelPoints() {
        return currentLevelPoints;
    }

    public void setCurrentLevelPoints(String currentLevelPoints) {
        this.currentLevelPoints = currentLevelPoints;
    }

    public String getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(String nextLevel) {
        this.nextLevel = nextLevel;
    }

    public String getNextLevelPoints() {
        return nextLevelPoints;
    }

    public void setNextLevelPoints(String nextLevelPoints) {
        this.nextLevelPoints = nextLevelPoints;
    }

    public String getProfileComplete() {
        return profileComplete;
    }

    public void setProfileComplete(String profileComplete) {
        this.profileComplete = profileComplete;
    }

    public String getLeaderboardPosition() {
        return leaderboardPosition;
    }

    public void setLeaderboardPosition(String leaderboardPosition) {
        this.leaderboardPosition = leaderboardPosition;
    }

    public String getRewardValue() {
        return rewardValue;
    }

    public void setRewardValue(String rewardValue) {
        this.rewardValue = rewardValue;
    }

    public String getInviteCode() {
        return inviteCode;
    }

    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
    }

    public String getInviterReward() {
        return inviterReward;
    }

    public void setInviterReward(String inviterReward) {
        this.inviterReward = inviterReward;
    }

    public String getInviteeReward() {
        return inviteeReward;
    }

    public void setInviteeReward(String inviteeReward) {
        this.inviteeReward = inviteeReward;
    }

    public String getInviterPercentageReward() {
        return inviterPercentageReward;
    }

    public void setInviterPercentageReward(String inviterPercentageReward) {
        this.inviterPercentageReward = inviterPercentageReward;
    }

    public String getInviterMaxReward() {
        return inviterMaxReward;
    }

    public void setInviterMaxReward(String inviterMaxReward) {
        this.inviterMaxReward = inviterMaxReward;
    }

    public String getRewardedFromInvites() {
        return rewardedFromInvites;
    }

    public void setRewardedFromInvites(String rewardedFromInvites) {
        this.rewardedFromInvites = rewardedFromInvites;
    }

    public Demographics getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Demographics deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public Demographics getPushSetting() {
        return pushSetting;
    }

    public void setPushSetting(Demographics pushSetting) {
        this.pushSetting = pushSetting;
    }

    public Demographics getLanguage() {
        return language;
    }

    public void setLanguage(Demographics language) {
        this.language = language;
    }

    public String getCurrencyString() {
        return currencyString;
    }

    public void setCurrencyString(String currencyString) {
        this.currencyString = currencyString;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public boolean isSocial() {
        return isSocial;
    }

    public void setSocial(boolean social) {
        isSocial = social;
    }

    public int getNotificationCount() {
        return notificationCount;
    }

    public void setNotificationCount(int notificationCount) {
        this.notificationCount = notificationCount;
    }

    public int getPulseCount() {
        return pulseCount;
    }

    public void setPulseCount(int pulseCount) {
        this.pulseCount = pulseCount;
    }

    public String getRealtimeChannel() {
        return realtimeChannel;
    }

    public void setRealtimeChannel(String realtimeChannel) {
        this.realtimeChannel = realtimeChannel;
    }

    public String getDataToken() {
        return dataToken;
    }

    public void setDataToken(String dataToken) {
        this.dataToken = dataToken;
    }

    /**
     * Counts as a guest when status was never set, which covers data with no status entry and a
     * User not built by parse. It also counts as a guest when status equals "Guest" in exactly
     * that case.
     */
    public boolean isGuest(){
        if(status == null)
            return true;
        return status.equals("Guest");
    }

    public String getUserJSON() {
        return userJSON;
    }

    public void setUserJSON(String userJSON) {
            this.userJSON = userJSON;
    }

    /**
     * Returns the stored JSON text rather than a field summary, so it is null for a User whose
     * userJSON was never set.
     */
    public String toString(){
        return userJSON;
    }

    /**
     * Returns the text of the first option marked selected in pushSetting, or an empty string when
     * none is. If several are selected, only the earliest counts. pushSetting must be non-null,
     * which holds after parse only when the data had a push_setting object.
     */
    public String getSelectedPushNotification(){
        for(Option option : pushSetting.getValues()){
            if(option.isSelected()){
                return option.getText();
            }
        }
        return "";
    }

    /**
     * Same lookup as getSelectedPushNotification, but over the language options. It likewise needs
     * language to have been set.
     */
    public String getSelectedLanguage(){
        for(Option option : language.getValues()){
            if(option.isSelected()){
                return option.getText();
            }
        }
        return "";
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceLocale() {
        return deviceLocale;
    }

    public void setDeviceLocale(String deviceLocale) {
        this.deviceLocale = deviceLocale;
    }

    public String getDeviceTz() {
        return deviceTz;
    }

    public void setDeviceTz(String deviceTz) {
        this.deviceTz = deviceTz;
    }

    public String getMinAppVersion() {
        return minAppVersion;
    }

    /**
     * This and the other private setters below are reached only from parse, so outside code cannot
     * change these values once parsed.
     */
    private void setMinAppVersion(String minAppVersion) {
        this.minAppVersion = minAppVersion;
    }

    public String getAppStoreUrl() {
        return appStoreUrl;
    }

    private void setAppStoreUrl(String appStoreUrl) {
        this.appStoreUrl = appStoreUrl;
    }

    public String getId() {
        return id;
    }

    private void setId(String id) {
        this.id = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    private void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public boolean getIsDeviceUnlocked() {
        return isDeviceUnlocked;
    }

    private void setIsDeviceUnlocked(boolean deviceUnlocked) {
        isDeviceUnlocked = deviceUnlocked;
    }

    /******************************* Parse *******************************/
    @Override
    public User parse(JSONObject object) {
        // Ignores the fields of the instance it is called on and builds a new User. It returns
        // null when object is null or has no "data" object, so callers must check the result.
        if(object == null)
            return null;

        User user = new User();
        // Saved before descending into data, so userJSON keeps the outer wrapper along with
        // data_token.
        user.setUserJSON(object.toString());

        // has() is checked first, so a missing key leaves dataToken null instead of the empty
        // string optString would give.
        if(object.has("data_token")){
            user.setDataToken(object.optString("data_token"));
        }
        JSONObject object1 = object.optJSONObject("data");

        if(object1 == null)
            return null;

        // From here on, object is the inner data object. Every later lookup, including the three
        // plain keys at the end, reads from data.
        object = object1;
        object1 = object.optJSONObject("display_name");
        if(object1 != null){
            user.setDisplayName(object1.optString("value"));
        }

        object1 = object.optJSONObject("email");
        if(object1 != null){
            user.setEmail(object1.optString("value"));
        }

        object1 = object.optJSONObject("paypal_email");
        if(object1 != null){
            user.setPayPalEmail(object1.optString("value"));
        }

        object1 = object.optJSONObject("primary_mobile");
        if(object1 != null){
            user.setPrimaryMobile(object1.optString("value"));
        }

        object1 = object.optJSONObject("status");
        if(object1 != null){
            user.setStatus(object1.optString("value"));
        }

        // Avatar and the Demographics entries below are handed whole to their own parse methods. A
        // throwaway instance is created only to call parse and is replaced by what parse returns.
        object1 = object.optJSONObject("avatar");
        if(object1 != null){
            Avatar avatar = new Avatar();
            avatar = avatar.parse(object1);
            user.setAvatar(avatar);
        }

        object1 = object.optJSONObject("friend_count");
        if(object1 != null){
            user.setFriendCount(object1.optString("value"));
        }

        object1 = object.optJSONObject("communities_count");
        if(object1 != null){
            user.setCommunitiesCount(object1.optString("value"));
        }

        object1 = object.optJSONObject("cash_balance");
        if(object1 != null){
            user.setCashBalance(object1.optString("value"));
        }

        object1 = object.optJSONObject("cash_minimum");
        if(object1 != null){
            user.setCashMinimum(object1.optString("value"));
        }

        object1 = object.optJSONObject("payout_period_days");
        if(object1 != null){
            user.setPayoutPeriodDays(object1.optString("value"));
        }

        object1 = object.optJSONObject("exp_points");
        if(object1 != null){
            user.setExpPoints(object1.optString("value"));
        }

        object1 = object.optJSONObject("current_level");
        if(object1 != null){
            user.setCurrentLevel(object1.optString("value"));
        }

        object1 = object.optJSONObject("current_level_points");
        if(object1 != null){
            user.setCurrentLevelPoints(object1.optString("value"));
        }

        object1 = object.optJSONObject("next_level");
        if(object1 != null){
            user.setNextLevel(object1.optString("value"));
        }

        object1 = object.optJSONObject("next_level_points");
        if(object1 != null){
            user.setNextLevelPoints(object1.optString("value"));
        }

        object1 = object.optJSONObject("profile_complete");
        if(object1 != null){
            user.setProfileComplete(object1.optString("value"));
        }

        object1 = object.optJSONObject("leaderboard_position");
        if(object1 != null){
            user.setLeaderboardPosition(object1.optString("value"));
        }

        object1 = object.optJSONObject("reward_value");
        if(object1 != null){
            user.setRewardValue(object1.optString("value"));
        }

        object1 = object.optJSONObject("invite_code");
        if(object1 != null){
            user.setInviteCode(object1.optString("value"));
        }

        object1 = object.optJSONObject("inviter_reward");
        if(object1 != null){
            user.setInviterReward(object1.optString("value"));
        }

        object1 = object.optJSONObject("invitee_reward");
        if(object1 != null){
            user.setInviteeReward(object1.optString("value"));
        }

        object1 = object.optJSONObject("inviter_percentage_reward");
        if(object1 != null){
            user.setInviterPercentageReward(object1.optString("value"));
        }

        object1 = object.optJSONObject("inviter_max_reward");
        if(object1 != null){
            user.setInviterMaxReward(object1.optString("value"));
        }

        object1 = object.optJSONObject("rewarded_from_invites");
        if(object1 != null){
            user.setRewardedFromInvites(object1.optString("value"));
        }

        object1 = object.optJSONObject("device_type");
        if(object1 != null){
            Demographics deviceType = new Demographics();
            deviceType = deviceType.parse(object1);
            user.setDeviceType(deviceType);
        }

        object1 = object.optJSONObject("device_model");
        if(object1 != null){
            user.setDeviceModel(object1.optString("value"));
        }

        object1 = object.optJSONObject("push_token");
        if(object1 != null){
            user.setPushToken(object1.optString("value"));
        }

        object1 = object.optJSONObject("push_setting");
        if(object1 != null){
            Demographics pushSetting = new Demographics();
            pushSetting = pushSetting.parse(object1);
            user.setPushSetting(pushSetting);
        }

        object1 = object.optJSONObject("language");
        if(object1 != null){
            Demographics language = new Demographics();
            language = language.parse(object1);
            user.setLanguage(language);
        }

        object1 = object.optJSONObject("region");
        if(object1 != null){
            user.setRegion(object1.optString("value"));
        }

        // Only the exact string "1" means true; "true", "yes" or a missing value all give false.
        object1 = object.optJSONObject("is_social");
        if(object1 != null){
            user.setSocial(object1.optString("value").equals("1"));
        }

        object1 = object.optJSONObject("locale");
        if(object1 != null){
            user.setLocale(object1.optString("value"));
        }

        object1 = object.optJSONObject("currency_string");
        if(object1 != null){
            user.setCurrencyString(object1.optString("value"));
        }

        object1 = object.optJSONObject("currency_code");
        if(object1 != null){
            user.setCurrencyCode(object1.optString("value"));
        }

        object1 = object.optJSONObject("os_version");
        if(object1 != null){
            user.setOsVersion(object1.optString("value"));
        }

        object1 = object.optJSONObject("app_version");
        if(object1 != null){
            user.setAppVersion(object1.optString("value"));
        }


        object1 = object.optJSONObject("device_locale");
        if(object1 != null){
            user.setDeviceLocale(object1.optString("value"));
        }

        object1 = object.optJSONObject("device_tz");
        if(object1 != null){
            user.setDeviceTz(object1.optString("value"));
        }

        object1 = object.optJSONObject("min_app_version");
        if(object1 != null){
            user.setMinAppVersion(object1.optString("value"));
        }

        object1 = object.optJSONObject("app_store_url");
        if(object1 != null){
            user.setAppStoreUrl(object1.optString("value"));
        }

        object1 = object.optJSONObject("id");
        if(object1 != null){
            user.setId(object1.optString("value"));
        }

        object1 = object.optJSONObject("device_id");
        if(object1 != null){
            user.setDeviceId(object1.optString("value"));
        }

        // Uses the same exact "1" test as is_social.
        object1 = object.optJSONObject("is_device_unlocked");
        if(object1 != null){
            user.setIsDeviceUnlocked(object1.optString("value").equals("1"));
        }

        // These three keys are plain values on data, not value objects. optInt gives 0 and
        // optString gives an empty string for a missing key, so these fields are always assigned.
        user.setNotificationCount(object.optInt("notification_count"));
        user.setPulseCount(object.optInt("pulse_count"));
        user.setRealtimeChannel(object.optString("ably_realtime_channel"));

        return user;
    }

    /**
     * Always returns null; no list form is built for users.
     */
    public ArrayList<User> parseList(JSONObject object) {
        return null;
    }

    /******************************* Parcelable *******************************/
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the parcel layout. The Parcel constructor reads the same fields in the
        // same sequence, so adding, removing or moving a field must change both, or every later
        // field reads the wrong data.
        dest.writeString(this.displayName);
        dest.writeString(this.email);
        dest.writeString(this.payPalEmail);
        dest.writeString(this.primaryMobile);
        dest.writeString(this.status);
        // Nested parcelables are written with the same flags and read back using their own class
        // loader.
        dest.writeParcelable(this.avatar, flags);
        dest.writeString(this.friendCount);
        dest.writeString(this.communitiesCount);
        dest.writeString(this.cashBalance);
        dest.writeString(this.cashMinimum);
        dest.writeString(this.payoutPeriodDays);
        dest.writeString(this.expPoints);
        dest.writeString(this.currentLevel);
        dest.writeString(this.currentLevelPoints);
        dest.writeString(this.nextLevel);
        dest.writeString(this.nextLevelPoints);
        dest.writeString(this.profileComplete);
        dest.writeString(this.leaderboardPosition);
        dest.writeString(this.rewardValue);
        dest.writeString(this.inviteCode);
        dest.writeString(this.inviterReward);
        dest.writeString(this.inviteeReward);
        dest.writeString(this.inviterPercentageReward);
        dest.writeString(this.inviterMaxReward);
        dest.writeString(this.rewardedFromInvites);
        dest.writeParcelable(this.deviceType, flags);
        dest.writeString(this.deviceModel);
        dest.writeString(this.pushToken);
        dest.writeParcelable(this.pushSetting, flags);
        dest.writeParcelable(this.language, flags);
        dest.writeString(this.currencyString);
        dest.writeString(this.currencyCode);
        dest.writeString(this.region);
        // Booleans are written as one byte, 1 or 0, and read back as byte != 0.
        dest.writeByte(this.isSocial ? (byte) 1 : (byte) 0);
        dest.writeInt(this.notificationCount);
        dest.writeInt(this.pulseCount);
        dest.writeString(this.realtimeChannel);
        dest.writeString(this.dataToken);
        dest.writeString(this.locale);
        dest.writeString(this.osVersion);
        dest.writeString(this.appVersion);
        dest.writeString(this.deviceLocale);
        dest.writeString(this.deviceTz);
        dest.writeString(this.minAppVersion);
        dest.writeString(this.appStoreUrl);
        dest.writeString(this.id);
        dest.writeString(this.deviceId);
        dest.writeByte(this.isDeviceUnlocked ? (byte) 1 : (byte) 0);
        dest.writeString(this.userJSON);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. It is reached through CREATOR.
     */
    protected User(Parcel in) {
        this.displayName = in.readString();
        this.email = in.readString();
        this.payPalEmail = in.readString();
        this.primaryMobile = in.readString();
        this.status = in.readString();
        this.avatar = in.readParcelable(Avatar.class.getClassLoader());
        this.friendCount = in.readString();
        this.communitiesCount = in.readString();
        this.cashBalance = in.readString();
        this.cashMinimum = in.readString();
        this.payoutPeriodDays = in.readString();
        this.expPoints = in.readString();
        this.currentLevel = in.readString();
        this.currentLevelPoints = in.readString();
        this.nextLevel = in.readString();
        this.nextLevelPoints = in.readString();
        this.profileComplete = in.readString();
        this.leaderboardPosition = in.readString();
        this.rewardValue = in.readString();
        this.inviteCode = in.readString();
        this.inviterReward = in.readString();
        this.inviteeReward = in.readString();
        this.inviterPercentageReward = in.readString();
        this.inviterMaxReward = in.readString();
        this.rewardedFromInvites = in.readString();
        this.deviceType = in.readParcelable(Demographics.class.getClassLoader());
        this.deviceModel = in.readString();
        this.pushToken = in.readString();
        this.pushSetting = in.readParcelable(Demographics.class.getClassLoader());
        this.language = in.readParcelable(Demographics.class.getClassLoader());
        this.currencyString = in.readString();
        this.currencyCode = in.readString();
        this.region = in.readString();
        this.isSocial = in.readByte() != 0;
        this.notificationCount = in.readInt();
        this.pulseCount = in.readInt();
        this.realtimeChannel = in.readString();
        this.dataToken = in.readString();
        this.locale = in.readString();
        this.osVersion = in.readString();
        this.appVersion = in.readString();
        this.deviceLocale = in.readString();
        this.deviceTz = in.readString();
        this.minAppVersion = in.readString();
        this.appStoreUrl = in.readString();
        this.id = in.readString();
        this.deviceId = in.readString();
        this.isDeviceUnlocked = in.readByte() != 0;
        this.userJSON = in.readString();
    }

    /**
     * Lets Android rebuild User objects and arrays from parcels. createFromParcel hands off to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }
}
