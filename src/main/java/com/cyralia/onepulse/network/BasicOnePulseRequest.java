/*
 * A Volley request that yields a JSONObject and adds bearer authorization to every call. The
 * constructors set the default retry policy and turn caching off. getHeaders chooses the stored
 * user token or the application token. parseNetworkResponse decodes the body into a JSONObject,
 * and deliverResponse passes it to the listener until onFinish clears it.
 */
package com.cyralia.onepulse.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicOnePulseRequest extends Request<JSONObject> {
	
	private static final String TAG = "BasicOnePulseRequest";
	protected static final String PROTOCOL_CHARSET = "utf-8";

	private Response.Listener<JSONObject> mListener;
	private Map<String, String> params;
	
	/**
	 * When true, the application token is sent even if a user is authorised; the four-argument
	 * constructor leaves it false.
	 */
	private boolean useLocalAccessToken;

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	public BasicOnePulseRequest(int method, String url,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// Delegates with null params, which getParams then returns unchanged.
		this(method, url, null, listener, errorListener);
	}

	public BasicOnePulseRequest(int method, String url, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		setRetryPolicy(OnePulseApi.getDefaultRetryPolicy());
		setShouldCache(false);
		mListener = listener;
		this.params = params;
		
		OnePulseApi.getApiUri(true);
	}

	public BasicOnePulseRequest(int method, String url, Map<String, String> params, boolean useLocalAccessToken, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		setRetryPolicy(OnePulseApi.getDefaultRetryPolicy());
		setShouldCache(false);
		mListener = listener;
		this.params = params;

		this.useLocalAccessToken = useLocalAccessToken;
		
		OnePulseApi.getApiUri(true);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		String authorizationToken = "Bearer ";
		// For example, with useLocalAccessToken false and an authorised user, the header is
		// "Bearer " followed by the stored token. In every other case the application token
		// follows "Bearer ".
		if (!useLocalAccessToken && PreferencesHelper.isUserAuthorized()) {
			authorizationToken += PreferencesHelper.restoreAccessToken();
		} else {
			// application token used before the user is authorised
			authorizationToken += "YOUR_APP_ACCESS_TOKEN";
		}
		headers.put("Authorization", authorizationToken);
		headers.put("User-agent", "volley/0");
		// Only the header names are logged, not their values.
		Utils.logd(TAG, "Request Headers: " + headers.keySet().toString());
		return headers;
	}
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the response's Content-Type header, with utf-8 when none is
			// given. An unknown charset, or text that is not a JSON object, ends as a ParseError
			// result rather than a thrown exception.
			String jsonString = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
			return Response.success(new JSONObject(jsonString),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException je) {
			return Response.error(new ParseError(je));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}

	/**
	 * After the listener is dropped, deliverResponse skips any later response.
	 */
	protected void onFinish() {
		mListener = null;
	}
}
