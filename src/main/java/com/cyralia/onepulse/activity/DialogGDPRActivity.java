/*
 * Asks the user to review the terms. Review opens, through Utils.openLink, either the stored
 * region's terms link or a default one, then closes the dialog. Not now just closes it.
 */
package com.cyralia.onepulse.activity;

import android.os.Bundle;
import android.view.View;

import com.cyralia.onepulse.R;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.Region;
import com.cyralia.onepulse.utils.Utils;
import com.cyralia.onepulse.view.FontTextView;

public class DialogGDPRActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_gdpr);

        FontTextView btnReview = findViewById(R.id.btn_review);
        FontTextView btnNotNow = findViewById(R.id.btn_not_now);

        Region r = PreferencesHelper.restoreRegion();
        // The default terms link applies when no region is stored or the region's terms are null
        // or empty.
        String termsUrl = "https://www.surveyco.example/terms";
        if (r != null) {
            if (r.getTerms() != null && r.getTerms().length() > 0) {
                termsUrl = r.getTerms();
            }
            if (r.getPrivacyPolicyUrl() != null && r.getPrivacyPolicyUrl().length() > 0) {
                r.getPrivacyPolicyUrl();
            }
        }

        // A final copy is needed because the click listener below captures the URL.
        final String finalTermsUrl = termsUrl;
        btnReview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog finishes right after opening the link, so nothing of it remains when
                // the user comes back.
                Utils.openLink(DialogGDPRActivity.this, finalTermsUrl);
                finish();
            }
        });

        btnNotNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
