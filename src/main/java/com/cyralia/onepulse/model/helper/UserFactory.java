/*
 * Turns JSON into a User. create expects the user under a "user" key and unwraps it, while
 * createFromUserProperty takes the bare user object and maps it through OnePulseApi.parseItem.
 */
package com.cyralia.onepulse.model.helper;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class UserFactory {
	public static User create(String userJson) throws JSONException {
		JSONObject userObj = new JSONObject(userJson);
		// getJSONObject throws JSONException when "user" is absent or is not an object.
		String newUserJson = userObj.getJSONObject("user").toString();
        return createFromUserProperty(newUserJson);
    }

    public static User createFromUserProperty(String userJson) throws JSONException {
        JSONObject userObj = new JSONObject(userJson);
        return (User) OnePulseApi.parseItem(User.class, userObj);
    }
}
