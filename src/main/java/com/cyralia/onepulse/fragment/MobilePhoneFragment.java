/*
 * Lets the user pick a country and type a mobile number, then sends the combined number to the
 * server. When the view is created it reads a bundled country list, fills a spinner with each
 * country's common name and preselects the entry whose two-letter code matches the device locale.
 * Each spinner selection writes that country's first calling code, prefixed with "+", into the
 * code field. The keyboard Done action or the DoneExtended callback runs onDoneClicked, which
 * posts an event to open mobile verification once the server replies.
 */
package com.cyralia.onepulse.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.volley.Response;
import com.cyralia.onepulse.R;
import com.cyralia.onepulse.activity.AccountActivity;
import com.cyralia.onepulse.adapter.CountryDialCodesAdapter;
import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.events.AccountOptionEvent;
import com.cyralia.onepulse.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobilePhoneFragment extends BaseFragment implements AccountActivity.DoneExtended {

    @BindView(R.id.countrySpinner)
    AppCompatSpinner countrySpinner;
    @BindView(R.id.countryCodeInput)
    EditText countryCodeInput;
    @BindView(R.id.mobileNumberInput)
    EditText mobileNumberInput;

    private Unbinder unbinder;

    /**
     * Parsed country list, kept so the spinner listener can look up calling codes by position;
     * positions line up with the spinner because names are added in array order.
     */
    private JSONArray countriesDetailsArray;

    // Fragment open result IDs
    public static final int OPEN_MOBILE_VERIFICATION = 199;

    public static MobilePhoneFragment newInstance() {
        return new MobilePhoneFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the inherited tag used for logging and passed as the request tag to
        // OnePulseApi.updateMobile.
        TAG = MobilePhoneFragment.class.getSimpleName();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mobile_phone, container, false);
        // Binding must happen before initFields, which uses the bound views; the returned Unbinder
        // is released in onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);

        setTitle(R.string.your_phone);

        initFields();

        return rootView;
    }

    private void initFields() {
        final List<String> countriesNamesList = new ArrayList<>();
        // Stays at the first country when no entry matches the locale or parsing fails.
        int defaultSelection = 0;

        try {
            countriesDetailsArray = new JSONArray(loadJSONFromAsset(activity));

            // For example, a device locale of en_GB gives "GB", which is compared with each
            // entry's "cca2" value.
            String countryISO = getResources().getConfiguration().locale.getCountry();

            for (int i = 0; i < countriesDetailsArray.length(); i++) {
                JSONObject country = countriesDetailsArray.optJSONObject(i);

                String countryName = country.optJSONObject("name").optString("common");

                // No break, so if several entries shared a code the last match would be selected.
                if (country.optString("cca2").equals(countryISO))
                    defaultSelection = i;

                countriesNamesList.add(countryName);
            }
        } catch (JSONException e) {
            // After a parse error the spinner gets only the names collected before the failure,
            // possibly none.
            e.printStackTrace();
        }

        CountryDialCodesAdapter countriesAdapter = new CountryDialCodesAdapter(activity, R.layout.item_spinner, countriesNamesList);
        countriesAdapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
        countrySpinner.setAdapter(countriesAdapter);

        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, an entry with callingCode ["44"] puts "+44" in the code field; only
                // the first code of a multi-code country is used.
                JSONArray code = countriesDetailsArray.optJSONObject(position).optJSONArray("callingCode");

                String countryCode = "+" + code.optString(0);
                countryCodeInput.setText(countryCode);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Set after the listener is attached so the preselected country's code also reaches the
        // code field.
        countrySpinner.setSelection(defaultSelection);

        mobileNumberInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only Done is consumed; returning false for other actions leaves them to default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onDoneClicked();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Reads the whole countries.json asset as a UTF-8 string, sizing the buffer from available()
     * and doing a single read; returns null if the asset cannot be opened or read.
     */
    public String loadJSONFromAsset(Context context) {
        String json = null;

        try {
            InputStream is = context.getAssets().open("countries.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }

        return json;
    }

    /**
     * Reached from the keyboard Done action and through AccountActivity.DoneExtended.
     */
    @Override
    public void onDoneClicked() {
        hideActiveKeyboard();

        // Returns silently when either field is empty; the keyboard has already been hidden.
        if (TextUtils.isEmpty(mobileNumberInput.getText()) || TextUtils.isEmpty(countryCodeInput.getText()))
            return;

        // For example, "+44" and "7700900123" become "+447700900123"; both parts are joined
        // exactly as typed.
        final String newPhone = countryCodeInput.getText().toString() + mobileNumberInput.getText().toString();

        // The dialog is dismissed in the success listener; failures go to the base class's default
        // error listener.
        showProgressDialog();
        OnePulseApi.updateMobile(TAG, newPhone, getUser().getDataToken(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                dismissProgressDialog();

                if (response != null) {
                    Utils.logd(TAG, response.toString());
                    // The event carries the request ID, the submitted number and the reply's
                    // data_token, which optString turns into an empty string when absent.
                    EventBus.getDefault().post(new AccountOptionEvent(OPEN_MOBILE_VERIFICATION, newPhone, response.optString("data_token")));
                } else
                    Utils.logd(TAG, "null response");

            }
        }, getDefaultErrorListener());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references set by the binding; a second unbind would throw.
        unbinder.unbind();
    }
}
