/*
 * Loads the signed-in user's demographic answers, shows them as a list, and sends the user's
 * changed choices back to the server. On resume with an empty container it fetches demographics;
 * the activity itself receives that response, and the parsed list, with a language entry added,
 * goes into a ProfileInfoFragment. An OpenOptionEvent from the EventBus stacks an OptionsFragment
 * on top, and the "done" item sends that fragment's selection. A language change updates the user
 * and relaunches this screen in a fresh task. Other changes post a sticky UpdateAccountInformation
 * event and go back.
 */
package com.cyralia.onepulse.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Response;
import com.cyralia.onepulse.OnePulseApp;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.events.OpenOptionEvent;
import com.cyralia.onepulse.events.UpdateAccountInformation;
import com.cyralia.onepulse.fragment.BaseFragment;
import com.cyralia.onepulse.fragment.OptionsFragment;
import com.cyralia.onepulse.fragment.ProfileInfoFragment;
import com.cyralia.onepulse.model.Demographics;
import com.cyralia.onepulse.model.Option;
import com.cyralia.onepulse.model.User;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileInformationActivity extends BaseActivity implements Response.Listener<JSONObject> {
	/**
	 * Intent extra key that marks a launch made after a language change; onBackPressed reads it to
	 * decide where to go on exit.
	 */
	private static final String LOCALE_CHANGED = "LOCALE_CHANGED";
	@BindView(R.id.toolbar)
	Toolbar toolbar;

	@BindView(R.id.progressBar)
	ProgressBar progressBar;

	/**
	 * Set by processResponse from the "demographics" object of each response and sent with
	 * demographic updates, so an update needs a prior successful fetch.
	 */
	private String data_token;

	public static Intent createIntent(Context context){
		return new Intent(context, ProfileInformationActivity.class);
	}

	/**
	 * The new-task and clear-task flags leave this activity alone in its task, which is why
	 * onBackPressed must open SectionsActivity itself when the extra is set.
	 */
	public static Intent createIntentFromScratch(Context context){
		Intent intent = createIntent(context);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.putExtra(LOCALE_CHANGED, true);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_information);
		ButterKnife.bind(this);

		TAG = ProfileInformationActivity.class.getSimpleName();

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		setProgressBarColorForPreLollipop(progressBar, R.color.purple);

		setTitleForActionBar(getString(R.string.profile_information));
	}

    @Override
    protected void onResume() {
        super.onResume();

        // Fetching only when the container is empty stops a return to this screen from stacking a
        // second list fragment over the existing one.
        if (getFragmentManager().findFragmentById(R.id.fragmentContainer) == null){
           getDemographics();
        }
    }

    private void getDemographics() {
        progressBar.setVisibility(View.VISIBLE);

        OnePulseApi.getDemographics(TAG,
                this,
                getDefaultErrorListener()
        );
    }

    /**
     * A null event selects the list fragment built from demographics; otherwise demographics is
     * ignored. Each call adds a fragment on top and pushes one back-stack entry, which
     * onBackPressed pops.
     */
    private void showOption(OpenOptionEvent openOptionEvent, ArrayList<Demographics> demographics){
        BaseFragment fragment;

        if (openOptionEvent == null)
            fragment = ProfileInfoFragment.newInstance(demographics);
        else
            fragment = OptionsFragment.newInstance(openOptionEvent, true);

        getFragmentManager().beginTransaction()
                .add(R.id.fragmentContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The call still falls through to super for every item, including the two handled here.
		if (id == android.R.id.home)
			onBackPressed();
		else if (id == R.id.done)
			updateDemographics();

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Language selections are wrapped as {"language":{"options":[option]}} and sent as a user
	 * update with the user's own data token. Any other selections become
	 * [{"values":{"options":[...]}}] and are sent with the stored data_token. When nothing is
	 * sent, the method ends in onBackPressed, which also dismisses the dialog shown here.
	 */
	private void updateDemographics(){
		showProgressDialog();

        JSONArray jsonArray = null;

        OptionsFragment optionsFragment = (OptionsFragment)getFragmentManager().findFragmentById(R.id.fragmentContainer);
        if (optionsFragment.isLanguageUpdate()){
            Option selected = optionsFragment.getSelectedOption();
            if (selected != null){
                JSONObject update = null;
                JSONArray options = new JSONArray();
                try {
                    options.put(0, selected.getInJSON());

                    JSONObject language = new JSONObject();
                    language.put("options", options);

                    update = new JSONObject();
                    update.put("language", language);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (update != null){
                    OnePulseApi.updateUser(TAG,
                            update.toString(),
                            getCurrentUser().getDataToken(),
                            userUpdateResponseListener,
                            getDefaultErrorListener()
                    );

                    // Returning keeps the progress dialog up until the response listener or an
                    // error handles it.
                    return;
                }
            }
        }else {
            JSONArray options = new JSONArray();

            // An option whose JSON fails is skipped; the rest are still sent.
            for (Option option : optionsFragment.getSelectedOptions()){
                try {
                    options.put(option.getInJSON());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // With no selected options nothing is sent and the screen just goes back.
            if (options.length() > 0){
                try {
                    JSONObject values = new JSONObject();
                    values.put("options", options);

                    JSONObject responses = new JSONObject();
                    responses.put("values", values);

                    jsonArray = new JSONArray();
                    jsonArray.put(0, responses);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonArray != null){
                    OnePulseApi.updateDemographics(TAG,
                            jsonArray.toString(),
                            data_token,
                            responseListener,
                            getDefaultErrorListener()
                    );

                    return;
                }
            }
        }

        onBackPressed();
	}

	@Override
	public void onBackPressed() {
		dismissProgressDialog();

		// With at most one entry only the base list fragment is left, and popping it would leave
		// an empty container, so the activity finishes. Example: list plus options gives 2
		// entries, so only the options fragment is popped.
		if (getFragmentManager().getBackStackEntryCount() <= 1) {
			if (getIntent().getBooleanExtra(LOCALE_CHANGED, false))
				startActivity(SectionsActivity.createIntent(ProfileInformationActivity.this, 3));
			finish();
		}else
			getFragmentManager().popBackStack();
	}

    /**
     * Demographics is passed as null because showOption uses it only for the list fragment.
     */
    @Subscribe
    public void onEvent(OpenOptionEvent openOptionEvent){
        showOption(openOptionEvent, null);
    }

    /**
     * Receives only the initial demographics fetch; updates use the separate listener fields
     * below.
     */
    @Override
    public void onResponse(JSONObject response) {
        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);

        dismissProgressDialog();

        showOption(null, processResponse(response));
    }

    /**
     * Parses the list, refreshes data_token, and appends the current user's language entry
     * relabelled with the pulse_language string. If the user or language is null, the
     * NullPointerException is caught and the list is returned without that entry.
     */
    private ArrayList<Demographics> processResponse(JSONObject response) {
        ArrayList<Demographics> demographics = new Demographics().parseList(response);
        data_token = response.optJSONObject("demographics").optString("data_token");

        try {
            Demographics demographics1 = getCurrentUser().getLanguage();
            demographics1.setText(getString(R.string.pulse_language));
            demographics1.setQuestion(getString(R.string.pulse_language));
            demographics.add(demographics1);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return demographics;
    }

    @Override
    protected void onErrorReceived() {
        super.onErrorReceived();

        if (progressBar != null)
            progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * On a demographics update it flags the pulse feed for refresh and re-parses the response,
     * which also refreshes data_token. The event is posted sticky, so a subscriber that registers
     * later still receives the new list.
     */
    Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            PreferencesHelper.setNeedToUpdatePulseFeed(true);
            EventBus.getDefault().postSticky(new UpdateAccountInformation(processResponse(response)));
            onBackPressed();
        }
    };

    /**
     * Stores the returned user on the application, then relaunches this screen through
     * createIntentFromScratch, which clears the task and sets LOCALE_CHANGED, and finishes the
     * current instance.
     */
    Response.Listener<User> userUpdateResponseListener = new Response.Listener<User>() {
        @Override
        public void onResponse(User response) {
            if (debug())
                logd(TAG, "Updated user: " + response.getUserJSON());

            ((OnePulseApp)getApplication()).setUser(response);
            startActivity(createIntentFromScratch(ProfileInformationActivity.this));
            finish();
        }
    };
}
