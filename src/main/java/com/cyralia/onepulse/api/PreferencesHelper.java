/*
 * Persists the app's session and settings in the default SharedPreferences through static methods.
 * The auth token and the user JSON are stored Base64-encoded under their encoded keys, while
 * region, features, base URL, push token, deep-link codes, flags, a tracking UUID, a push-id
 * counter and a set of pulse tokens are stored as plain values. Restoring the token or the user
 * also moves an older plain value to the encoded key and deletes the old entry. The shared prefs
 * field is assigned only by the constructor, so an instance must be created with a Context before
 * the static methods that read prefs are called.
 */
package com.cyralia.onepulse.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.cyralia.onepulse.events.UpdateUserPushTokenEvent;
import com.cyralia.onepulse.model.Feature;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.model.User;
import com.cyralia.onepulse.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contains SharedPreferences fields and methods to save and get data from it.
 */

public class PreferencesHelper {

    private static final String TAG = PreferencesHelper.class.getSimpleName();
    /**
     * Static and shared by all callers; each new instance replaces it with the default preferences
     * of the Context it was given.
     */
    private static SharedPreferences prefs;
    /**
     * Holds the older plain form of the token; ACCESS_TOKEN_B holds the Base64 form. The methods
     * below delete this key whenever the encoded form is present.
     */
    private static final String ACCESS_TOKEN = "auth_token";
    private static final String ACCESS_TOKEN_B = "auth_token_b";
    public static final String USER_B = "USER_B";
    public static final String DEEP_LINK_DATA_GROUP = "DEEP_LINK_DATA_GROUP";
    public static final String DEEP_LINK_DATA_PULSE = "DEEP_LINK_DATA_PULSE";
    public static final String UPDATE_USER = "UPDATE_USER";
    public static final String UPDATE_PULSE_FEED = "UPDATE_PULSE_FEED";
    public static final String BASE_URL = "base_url_3";
    public static final String GCM_REG_ID = "gcm_reg_id";
    private static final String PULSE_TOKENS = "PULSE_TOKENS";

    public PreferencesHelper(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Save accessToken in SharedPreferences.
     *
     * @param token raw auth token from server.
     */
    public static void saveAccessToken(String token) {
        Utils.logd(TAG, "Saved accessToken");
        saveEncodedAccessToken(token);
    }

    /**
     * Writes the encoded token first and only then deletes the plain key, so at each step the
     * token is stored under at least one of the two keys. The catch branch stores the raw token
     * under the old key, which restoreAccessToken reads as its fallback.
     */
    public static void saveEncodedAccessToken(String accessToken) {
        try {
            String encodedToken = Base64.encodeToString(accessToken.getBytes("UTF-8"), Base64.DEFAULT);
            prefs.edit().putString(ACCESS_TOKEN_B, encodedToken).commit();
            if(prefs.getString(ACCESS_TOKEN, null) != null) {
                prefs.edit().remove(ACCESS_TOKEN).commit();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            prefs.edit().putString(ACCESS_TOKEN, accessToken).commit();
        }
    }

    public static void saveUser(User user) {
        saveEncodedUser(user);
    }

    /**
     * Uses the same scheme as the token. The JSON from User.getUserJSON() is stored Base64-encoded
     * under USER_B, and the plain "user" entry is removed. On an encoding failure, the plain JSON
     * goes to "user" instead.
     */
    public static void saveEncodedUser(User user) {
        Utils.logd(TAG, "User saved");

        try {
            String encodedUser = Base64.encodeToString(user.getUserJSON().getBytes("UTF-8"), Base64.DEFAULT);
            prefs.edit().putString(USER_B, encodedUser).commit();
            if(prefs.getString("user", null) != null) {
                prefs.edit().remove("user").commit();
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            prefs.edit().putString("user", user.getUserJSON()).commit();
        }
    }

    /**
     * Region, base URL and features are stored as plain strings with no encoded variant; the
     * matching restore methods parse them back.
     */
    public static void saveRegion(Region region) {
        log("Region saved");
        prefs.edit().putString("region", region.getRegionJSON()).commit();
    }

    public static void saveBaseUrl(String newBaseUrl) {
        log("Saved base url : " + newBaseUrl);
        prefs.edit().putString(BASE_URL, newBaseUrl).commit();
    }

    public static void saveFeatures(Feature features) {
        log("Features saved");
        prefs.edit().putString("features", features.getFeatureJSON().toString()).commit();
    }

    public static String restoreBaseUrl() {
        return prefs.getString(BASE_URL, null);
    }

    /**
     * Parse JSON user from prefs to User model.
     */
    public static User restoreUser() {
        return restoreEncodedUser();
    }

    /**
     * Handles three cases. An encoded user is decoded and parsed, and a leftover "user" entry is
     * dropped. If decoding fails, the plain entry is parsed instead. If no encoded user exists,
     * the plain entry is parsed and re-saved through saveUser, which writes USER_B and removes
     * "user", so the next call takes the first branch. getString returns null for a missing key,
     * and the resulting JSONException or NullPointerException becomes a null result.
     */
    static User restoreEncodedUser() {
        User thisUser;

        String encodedUser = prefs.getString(USER_B, null);
        if (encodedUser != null) {
            byte[] decodedString = Base64.decode(encodedUser, Base64.DEFAULT);
            try {
                String jsonString = new String(decodedString, "UTF-8");
                Utils.logd("Base64", jsonString);
                try {
                    thisUser = new User().parse(new JSONObject(jsonString));
                    if (prefs.getString("user", null) != null) {
                        prefs.edit().remove("user").commit();
                    }
                    return thisUser;
                } catch (JSONException | NullPointerException e1) {
                    return null;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                try {
                    thisUser = new User().parse(new JSONObject(prefs.getString("user", null)));
                    return thisUser;
                } catch (JSONException | NullPointerException e1) {
                    return null;
                }
            }

        } else {
            //check old variable for old user saved
            try {
                thisUser = new User()
                        .parse(new JSONObject(prefs.getString("user", null)));

                if(thisUser != null) {
                    //if we found old user - it will be saved by new method
                    saveUser(thisUser);
                }
                return thisUser;
            } catch (JSONException | NullPointerException e1) {
                return null;
            }
        }
    }

    /**
     * Parse JSON region from prefs to Region model.
     */
    public static Region restoreRegion() {
        // Returns null when no region was saved or its JSON fails to parse; restoreFeature below
        // behaves the same way for features.
        try {
            return new Region().parse(new JSONObject(prefs.getString("region", null)));
        } catch (JSONException | NullPointerException e1) {
            return null;
        }
    }

    /**
     * Parse JSON features from prefs to Feature model
     */
    public static Feature restoreFeature() {
        try {
            return new Feature().parse(new JSONObject(prefs.getString("features", null)));
        } catch (JSONException | NullPointerException e1) {
            return null;
        }
    }

    /**
     * Check if accessToken is not null.
     *
     * @return True if accessToken is available.
     */
    public static boolean isUserAuthorized() {
        // Goes through restoreAccessToken, so checking authorization can also move a plain token
        // to the encoded key as a side effect.
        return restoreAccessToken() != null;
    }

    /**
     * Restore accessToken from SharedPreferences
     */
    public static String restoreAccessToken() {
        String accessToken;

        // Mirrors restoreEncodedUser. The encoded key wins and clears the plain one. Without it, a
        // plain token is returned and re-saved through saveAccessToken, so later reads find the
        // encoded form. Null means neither key is set.
        String encodedToken = prefs.getString(ACCESS_TOKEN_B, null);
        if (encodedToken != null) {
            byte[] decodedString = Base64.decode(encodedToken, Base64.DEFAULT);
            try {
                accessToken = new String(decodedString, "UTF-8");
                Utils.logd("Base64", "Access token restored");
                if(prefs.getString(ACCESS_TOKEN, null) != null) {
                    prefs.edit().remove(ACCESS_TOKEN).commit();
                }
                return accessToken;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return prefs.getString(ACCESS_TOKEN, null);
            }

        } else {
            //check old variable for old token saved
            accessToken = prefs.getString(ACCESS_TOKEN, null);
            if (accessToken != null) Utils.logd("NonBase64", "Access token restored");
            if(accessToken != null) {
                //if we found old token - it will be saved by new method
                saveAccessToken(accessToken);
            }
            return accessToken;
        }

    }

    /**
     * Clear auth, user and GDPR data from SharedPreferences.
     */
    public static void clearPrefs() {
        // Removes both forms of the token and of the user, plus the GDPR flag. Other keys, such as
        // region, features, base URL, push token, deep-link codes, tracking id, the push-id
        // counter and the pulse tokens, stay.
        prefs.edit()
                .remove(ACCESS_TOKEN)//accessToken
                .remove(ACCESS_TOKEN_B)//accessToken
                .remove("user")
                .remove(USER_B)
                .remove("gdpr_show_flag")
                .commit();
    }

    private static void log(String message) {
    }

    /**
     * Stores the token with apply(), which updates the in-memory value at once and writes to disk
     * asynchronously. It then posts UpdateUserPushTokenEvent on the default EventBus, so
     * restoreInstanceIdToken already returns the new token when subscribers handle the event.
     */
    public static void saveInstanceIdToken(String token) {
        log("Saving gcm regId: " + token);
        prefs.edit().putString(GCM_REG_ID, token).apply();

        EventBus.getDefault().post(new UpdateUserPushTokenEvent(token));
    }

    /**
     * The counter starts from 0 when the key is absent, so the first call returns 1 and the next
     * returns 2. Because each increment is stored, the sequence continues across restarts.
     */
    public static int generatePushNotificationId() {
        int id = prefs.getInt("push_id", 0);
        id++;
        prefs.edit().putInt("push_id", id).apply();
        return id;
    }

    public static boolean gdprShownFlag() {
        return prefs.getBoolean("gdpr_show_flag", false);
    }

    public static void setGDPRShownFlag() {
        prefs.edit().putBoolean("gdpr_show_flag", true).commit();
    }

    public static String restoreInstanceIdToken() {
        return prefs.getString(GCM_REG_ID, null);
    }

    public static boolean isInstanceIdTokenEmpty() {
        return restoreInstanceIdToken() == null;
    }

    public static void saveDeepLinkDataGroupCode(String code) {
        log("Saved deep link data : " + code);
        prefs.edit().putString(DEEP_LINK_DATA_GROUP, code).commit();
    }

    public static String getDeepLinkDataGroupCode() {
        return prefs.getString(DEEP_LINK_DATA_GROUP, null);
    }

    public static void saveDeepLinkDataPulseCode(String code) {
        log("Saved deep link data : " + code);
        prefs.edit().putString(DEEP_LINK_DATA_PULSE, code).commit();
    }

    public static String getDeepLinkDataPulseCode() {
        return prefs.getString(DEEP_LINK_DATA_PULSE, null);
    }

    public static void clearDeepLinkData() {
        prefs.edit()
                .remove(DEEP_LINK_DATA_GROUP)//group deep link data
                .remove(DEEP_LINK_DATA_PULSE)//pulse deep link data
                .commit();
    }


    /**
     * Creates a random UUID on the first call and stores it, so later calls return the same id for
     * as long as the key exists; clearPrefs does not remove it.
     */
    public static String getTrackingId() {

        String trackingId = prefs.getString("tracking_id", null);
        if(trackingId == null) {

            trackingId = UUID.randomUUID().toString();
            prefs.edit().putString("tracking_id", trackingId).commit();
        }

        return trackingId;
    }

    public static boolean isNeedToUpdateUser() {
        return prefs.getBoolean(UPDATE_USER, false);
    }

    public static void setNeedToUpdateUser(boolean isNeedToUser) {
        prefs.edit().putBoolean(UPDATE_USER, isNeedToUser).commit();
    }

    public static boolean isNeedToUpdatePulseFeed() {
        return prefs.getBoolean(UPDATE_PULSE_FEED, false);
    }

    public static void setNeedToUpdatePulseFeed(boolean isNeedToUser) {
        prefs.edit().putBoolean(UPDATE_PULSE_FEED, isNeedToUser).commit();
    }

    /**
     * Performs a read-modify-write on the token set. The synchronized static methods share the
     * class lock, so two concurrent addToken calls cannot interleave and lose one addition. Adding
     * a token that is already present leaves the set unchanged.
     */
    public synchronized static void addToken(String newToken) {

        Set<String> tokens = getTokens();
        tokens.add(newToken);
        prefs.edit().putStringSet(PULSE_TOKENS, tokens).commit();

    }

    /**
     * Replaces the stored set with newTokens rather than merging into it; passing an empty set
     * clears it.
     */
    public synchronized static void addTokens(Set<String> newTokens) {

        prefs.edit().putStringSet(PULSE_TOKENS, newTokens).commit();

    }

    public synchronized static Set<String> getTokens() {

        // Copies the stored set because the instance returned by getStringSet must not be
        // modified, and addToken mutates this copy before writing it back. A missing key yields an
        // empty set.
        Set<String> tempTokens = new HashSet<>(prefs.getStringSet(PULSE_TOKENS, new HashSet<String>()));
        return tempTokens;

    }

}
