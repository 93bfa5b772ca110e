/*
 * Saves the token that doInBackground produces. onPostExecute receives that result on the UI
 * thread and stores a non-null token through PreferencesHelper.saveInstanceIdToken. A null result
 * is logged as an error under TAG.
 */
package com.cyralia.onepulse.instance_id;

import android.content.Context;
import android.os.AsyncTask;

import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.utils.Utils;

public class InstanceIdRegisterTask extends AsyncTask<Void, Void, String>
{
    private static final String TAG = "InstanceIdRegisterTask";
    private static final String WORLD_SENDER_ID = "WORLD_SENDER_ID_PLACEHOLDER";
    private static final String ALGERIAN_SENDER_ID = "ALGERIAN_SENDER_ID_PLACEHOLDER";

    private Context context;

    public InstanceIdRegisterTask(Context context)
    {
        this.context = context;
    }

    @Override
    protected String doInBackground(Void... params)
    {
        return null;
    }

    @Override
    protected void onPostExecute(String token)
    {
        super.onPostExecute(token);

        // Only null counts as failure here, so an empty string would still be saved as the token.
        if (token != null)
        {
            PreferencesHelper.saveInstanceIdToken(token);
        } else
        {
            Utils.loge(TAG, "InstanceId token is empty");
        }
    }
}
