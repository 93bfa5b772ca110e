/*
 * Shows a terms prompt whose message links to the terms and privacy pages. It uses the stored
 * region's URLs where they are set and fixed defaults otherwise. Both buttons finish the activity
 * with different result codes, and the back key is ignored, so one of the two buttons has to be
 * used to leave.
 */
package com.cyralia.onepulse.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.utils.Utils;

public class TermsConditionsDialogActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_terms_conditions_dialog);

        TextView txtTitle = (TextView) findViewById(R.id.txt_title);
        TextView txtMessage = (TextView) findViewById(R.id.txt_message);
        TextView btnAgree = (TextView) findViewById(R.id.btn_agree);
        TextView btnDisagree = (TextView) findViewById(R.id.btn_disagree);

        txtTitle.setText(getString(R.string.one_last_thing));
        btnAgree.setText(getString(R.string.agree_terms_service));
        btnDisagree.setText(getString(R.string.reject_terms_service));

        String terms = "https://www.pollapp.example/terms";
        String privacyPolicy = "https://www.pollapp.example/privacy";

        Region region = PreferencesHelper.restoreRegion();
        if (region != null)
        {
            // A region terms value replaces the default only when non-empty, as does the
            // privacy link.
            if (region.getTerms() != null && region.getTerms().length() > 0)
            {
                terms = region.getTerms();
            }

            if (region.getPrivacyPolicyUrl() != null && region.getPrivacyPolicyUrl().length() > 0)
            {
                privacyPolicy = region.getPrivacyPolicyUrl();
            }
        }

        // Each URL is wrapped in an anchor whose text is a localized label, and the two anchors
        // fill the placeholders of the agreement sentence.
        String linkTerms = String.format("<a href=\"%s\">%s</a>", terms, getString(R.string.terms_of_service));
        String linkPrivacy = String.format("<a href=\"%s\">%s</a>", privacyPolicy, getString(R.string.privacy_policy));

        String text =  getString(R.string.registering_agree_terms_service_and_privacy_policy, linkTerms, linkPrivacy);

        // Rendering the text as HTML and setting LinkMovementMethod is what makes the anchors
        // tappable. Without the movement method they still show but do not open.
        txtMessage.setText(Utils.fromHtml(text));
        txtMessage.setMovementMethod(LinkMovementMethod.getInstance());

        btnAgree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Agreement is reported as result code 44, so the caller has to check for that
                // exact value rather than RESULT_OK.
                setResult(44);
                finish();
            }
        });

        // A final copy lets the click listener capture the terms URL as it was chosen above.
        final String finalTerms = terms;
        btnDisagree.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Disagreeing still opens the terms page, then returns RESULT_CANCELED.
                Utils.openLink(TermsConditionsDialogActivity.this, finalTerms);
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Left empty without calling super, so the back key does not close the prompt.
     */
    @Override
    public void onBackPressed()
    {

    }
}
