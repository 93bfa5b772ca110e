/*
 * Handles a JSON reply carrying a user. It stores any access token, maps the "user" object to a
 * User and gives it to the user listener; a failure goes to the error listener instead.
 */
package com.cyralia.onepulse.network;

import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.User;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrolResponseListener implements Response.Listener<JSONObject> {

	private Response.Listener<User> userListener;
	private Response.ErrorListener errorListener;
	
	public EnrolResponseListener(Response.Listener<User> userListener,
            Response.ErrorListener errorListener) {
		this.userListener = userListener;
		this.errorListener = errorListener;
	}
	
	@Override
	public void onResponse(JSONObject jsonObject) {
		try {
			// save access token
			if(jsonObject.has("access_token")){
				PreferencesHelper.saveAccessToken(jsonObject.getString("access_token"));
			}
			User user = (User) OnePulseApi.parseItem(User.class, jsonObject.getJSONObject("user"));
			
			// A null result from parseItem is reported as a VolleyError, and the return keeps
			// userListener from being called.
			if (user == null) {
				errorListener.onErrorResponse(new VolleyError("User structure not allowed"));
				return;
			}
			userListener.onResponse(user);
		} catch (JSONException e) {
			errorListener.onErrorResponse(new ParseError(e));
		}
	}

}
