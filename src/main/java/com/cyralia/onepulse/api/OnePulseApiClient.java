/*
 * Wraps the app's server endpoints as asynchronous OkHttp calls that share one client and one
 * request recipe. Every endpoint method builds its request through builder, which adds the API
 * base URL, a caller tag, a JSON Accept header and a bearer token. It then hands the request to
 * enqueue, which logs it and queues it so the caller's Callback runs later off the main thread.
 * Path tokens are URI-encoded, and null bodies or form values are replaced before use.
 * apiResponseErrorHandling turns a failed response's body into a NetworkError for display.
 */
package com.cyralia.onepulse.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.model.PulseEnrol;
import com.cyralia.onepulse.model.PulseRating;
import com.cyralia.onepulse.network.NetworkError;
import com.cyralia.onepulse.utils.Utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's OkHttp server calls (OnePulseApp.onePulseApiClient()). Each call is asynchronous and
 * answers on the given okhttp3.Callback, off the main thread. Same base URL, paths and
 * Authorization header as OnePulseApi.
 */
public class OnePulseApiClient {

    private static final String TAG = OnePulseApiClient.class.getSimpleName();
    /**
     * Content type for every body built by json(); form posts use FormBody's own type instead.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Shared by every call, so all requests use the same OkHttp dispatcher and connection pool.
     */
    private final OkHttpClient client;

    public OnePulseApiClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * The tag is attached to the request, so calls sharing it can be found later through OkHttp's
     * dispatcher.
     */
    private Request.Builder builder(String tag, String path) {
        // Sent as the token until the user is authorized.
        String authToken = "YOUR_APP_ACCESS_TOKEN";
        // Preferences are read on every request, so a login between calls takes effect on the next
        // one without rebuilding this client.
        if (PreferencesHelper.isUserAuthorized()) {
            authToken = PreferencesHelper.restoreAccessToken();
        }
        return new Request.Builder()
                .url(OnePulseApi.getApiUri(true) + path)
                .tag(tag)
                .header("Accept", "application/json")
                .header("Authorization", "Bearer " + authToken);
    }

    private void enqueue(Request request, Callback callback) {
        // Logs before queuing, so the log shows the request even if the call fails at once.
        Utils.logd(TAG, "Request " + request.method() + " " + request.url());
        client.newCall(request).enqueue(callback);
    }

    private static RequestBody json(String body) {
        // A null body becomes an empty JSON object, so sendPulseAnswers with null answers still
        // posts "{}".
        return RequestBody.create(JSON, body == null ? "{}" : body);
    }

    /**
     * ------------------------------------------------------------
     * Launch
     * ------------------------------------------------------------
     */

    /**
     * The region of this device; its base_url is the API base from then on.
     */
    public void getRegion(String tag, Callback callback) {
        enqueue(builder(tag, "/region").get().build(), callback);
    }

    /**
     * {"min_version", "app_store_url"}
     */
    public void getVersion(String tag, Callback callback) {
        enqueue(builder(tag, "/version").get().build(), callback);
    }

    /**
     * {"user": {...}}
     */
    public void getUser(String tag, Callback callback) {
        enqueue(builder(tag, "/user").get().build(), callback);
    }

    /**
     * Sends a diagnostic message to the server's log; the answer is not used.
     */
    public void hook(String message) {
        JSONObject body = new JSONObject();
        try {
            body.put("message", message);
        } catch (JSONException e) {
            // No request is sent when the message can't be put into the JSON body.
            return;
        }
        // Tagged with TAG rather than a caller tag, since no caller waits on the answer.
        enqueue(builder(TAG, "/hook").post(json(body.toString())).build(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Utils.logd(TAG, "hook failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The answer is ignored, but the response is closed so its connection is released
                // back to the pool.
                response.close();
            }
        });
    }

    /**
     * Reads an error body {"title", "message", "cta"}; what is missing falls back to the generic
     * error title, the raw body and "OK".
     */
    public NetworkError apiResponseErrorHandling(String body, Context context) {
        // Each field starts at its fallback and is replaced only by a non-empty JSON value,
        // because optString returns "" for a missing key.
        String title = context.getString(R.string.error);
        // For example, the body {"title":"Oops"} gives title "Oops", keeps the raw body text as
        // the message, and keeps the ok string as the cta.
        String message = body;
        String cta = context.getString(R.string.ok);
        try {
            JSONObject jsonObject = new JSONObject(body);
            if (!TextUtils.isEmpty(jsonObject.optString("title"))) {
                title = jsonObject.optString("title");
            }
            if (!TextUtils.isEmpty(jsonObject.optString("message"))) {
                message = jsonObject.optString("message");
            }
            if (!TextUtils.isEmpty(jsonObject.optString("cta"))) {
                cta = jsonObject.optString("cta");
            }
        } catch (JSONException | NullPointerException e) {
            Utils.logd(TAG, "Error body is not JSON: " + body);
        }
        return new NetworkError(title, message, cta);
    }

    /**
     * ------------------------------------------------------------
     * Terms
     * ------------------------------------------------------------
     */

    /**
     * {"display": true} when the user has not accepted the current terms.
     */
    public void getUserTerms(String tag, Callback callback) {
        enqueue(builder(tag, "/user/terms").get().build(), callback);
    }

    public void putUserTerms(String tag, Callback callback) {
        enqueue(builder(tag, "/user/terms").put(json("{}")).build(), callback);
    }

    /**
     * ------------------------------------------------------------
     * Pulses
     * ------------------------------------------------------------
     */

    /**
     * Unlocks the pulse of a code (typed or from a deep link): {"pulse": {...}}.
     */
    public void pulseLink(String tag, String pulseCode, Callback callback) {
        // A null code is sent as an empty "code" field instead of being passed to the form
        // builder.
        RequestBody body = new FormBody.Builder().add("code", pulseCode == null ? "" : pulseCode).build();
        enqueue(builder(tag, "/pulses/unlock").post(body).build(), callback);
    }

    public void sendPulseAnswers(String tag, PulseEnrol pulseEnrol, String answers, Callback callback) {
        // Uri.encode escapes "/" and other reserved characters, so a token such as "a/b" stays one
        // path segment: "a%2Fb".
        enqueue(builder(tag, "/answers/" + Uri.encode(pulseEnrol.getQuestionsDataToken())).post(json(answers)).build(),
                callback);
    }

    public void sendPulseRating(String tag, PulseRating rating, Callback callback) {
        String body;
        try {
            // Any JSONException while serializing the rating still lets the request go out, with
            // an empty "{}" body.
            body = rating.toJSONObject().toString();
        } catch (JSONException e) {
            body = "{}";
        }
        enqueue(builder(tag, "/ratings/" + Uri.encode(rating.getDataToken())).post(json(body)).build(), callback);
    }

    /**
     * {"results": [...]}
     */
    public void getPulseResults(String tag, String questionsDataToken, Callback callback) {
        enqueue(builder(tag, "/results/" + Uri.encode(questionsDataToken)).get().build(), callback);
    }

    /**
     * ------------------------------------------------------------
     * Withdrawals
     * ------------------------------------------------------------
     */

    /**
     * @param account "paypal" or "mobile". Answer {"status_code": 202, "amount": ...}.
     */
    public void withdrawCash(String tag, String account, String userDataToken, Callback callback) {
        // Null arguments become empty form fields, so both keys are always present in the post.
        RequestBody body = new FormBody.Builder()
                .add("account", account == null ? "" : account)
                .add("data_token", userDataToken == null ? "" : userDataToken)
                .build();
        enqueue(builder(tag, "/user/withdrawals").post(body).build(), callback);
    }

    /**
     * {"rates": {"<CODE>": "<rate per USD>"}}
     */
    public void getXeConversionRate(String tag, String currencyCode, Callback callback) {
        // A null currency is sent as an empty query value, "currency=".
        enqueue(builder(tag, "/rates?currency=" + Uri.encode(currencyCode == null ? "" : currencyCode)).get().build(),
                callback);
    }
}
