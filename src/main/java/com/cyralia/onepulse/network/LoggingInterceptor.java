/*
 * An OkHttp interceptor that times each call and builds one log message for the request and its
 * response. Successful responses are logged at info level. Failed ones are logged as errors, sent
 * to Timber and Crashlytics with the current user's details, and a 403 also opens
 * ForcedLogoutActivity.
 */
package com.cyralia.onepulse.network;

import android.content.Intent;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.activity.ForcedLogoutActivity;
import com.cyralia.onepulse.utils.StopClock;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.ResponseBody;

import okio.Buffer;

import timber.log.Timber;

public class LoggingInterceptor implements Interceptor
{
	private final static String TAG = "LoggingInterceptor";

	@Override
	public okhttp3.Response intercept(final Chain chain) throws IOException
	{
		Request request = chain.request();
		final StopClock mStopClock = new StopClock(StopClock.Unit.seconds);
		mStopClock.startClock();

		StringBuilder logMessage = new StringBuilder();
		// Authorization is removed only from a copy of the headers used for the log; the request
		// passed to proceed still carries it.
		logMessage.append(String.format("Sending request %s %n%s", request.url(),
				request.headers().newBuilder().removeAll("Authorization").build()));

		logMessage.append(System.getProperty("line.separator"));
		logMessage.append(System.getProperty("line.separator"));
		logMessage.append("METHOD=").append(request.method());
		logMessage.append(System.getProperty("line.separator"));
		logMessage.append("Request Body").append(System.getProperty("line.separator")).append(bodyToString(request));
		logMessage.append(System.getProperty("line.separator"));
		logMessage.append(System.getProperty("line.separator"));

		okhttp3.Response response = chain.proceed(request);
		mStopClock.stopClock();
		logMessage.append(String.format("Received response for %s in %s %n%s", response.request().url(),
				mStopClock.toString(), response.headers()));
		logMessage.append(System.getProperty("line.separator"));

		// the body can only be read once, so it is rebuilt for the caller
		final ResponseBody body = response.body();
		String bodyString = response.body().string();

		// The new body keeps the original content type, so later readers see the same media type
		// and charset. getBytes encodes the text with the default charset.
		ResponseBody responseBody = ResponseBody.create(body.contentType(), bodyString.getBytes());
		response = response.newBuilder().body(responseBody).build();

		logMessage.append("Response Code=").append(response.code());
		logMessage.append(System.getProperty("line.separator"));
		logMessage.append("Response Body:").append(System.getProperty("line.separator")).append(bodyString);

		if (!response.isSuccessful()) {
			StringBuilder errorStringBuilder = new StringBuilder("ERROR:");
			errorStringBuilder.append(System.getProperty("line.separator"));
			errorStringBuilder.append(logMessage.toString());
			Log.e(TAG, errorStringBuilder.toString());

			// The application context is cast to OnePulseApp, which supplies the current user and
			// the user error text.
			OnePulseApp ctx = (OnePulseApp) FacebookSdk.getApplicationContext();
			String message = ctx.userError(ctx.getCurrentUser(), errorStringBuilder.toString());
			Timber.e(message);

			// The user id and display name are set on Crashlytics only when they are non-null,
			// before the Throwable is recorded.
			if (ctx.getCurrentUser() != null) {
				FirebaseCrashlytics mFirebaseCrashlytics = FirebaseCrashlytics.getInstance();
				if (ctx.getCurrentUser().getId() != null) {
					mFirebaseCrashlytics.setUserId(ctx.getCurrentUser().getId());
				}
				if (ctx.getCurrentUser().getDisplayName(FacebookSdk.getApplicationContext()) != null) {
					mFirebaseCrashlytics.setCustomKey("displayName", ctx.getCurrentUser().getDisplayName(FacebookSdk.getApplicationContext()));
				}
			}

			FirebaseCrashlytics.getInstance().recordException(new Throwable(message));

			if (response.code() == 403) {
				// NEW_TASK is needed because the activity is started from an application context
				// rather than an activity. CLEAR_TASK drops the existing stack so the user lands
				// only on the logout screen.
				Intent intent = new Intent(FacebookSdk.getApplicationContext(), ForcedLogoutActivity.class)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
				ctx.startActivity(intent);
			}

		} else {
			Log.i(TAG, logMessage.toString());
		}

		return response;
	}

	private static String bodyToString(final Request request)
	{
		// Only POST, PUT and PATCH bodies are measured, and only their size in bytes is logged,
		// never their content. Other methods give an empty string.
		if (request.method().equals("POST") || request.method().equals("PUT") || request.method().equals("PATCH")) {
            try {
                // The body is written into an in-memory Buffer only to count its bytes. An
                // IOException yields the text "did not work" instead of failing the call.
                final Request copy = request.newBuilder().build();
                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                return buffer.size() + " bytes";
            } catch (final IOException e) {
                return "did not work";
            }
        }

		return "";
	}

}
