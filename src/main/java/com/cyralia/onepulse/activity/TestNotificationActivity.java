/*
 * Extends AppCompatActivity directly rather than BaseActivity, the base class of the other screens
 * shown here.
 */
package com.cyralia.onepulse.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyralia.onepulse.R;

/**
 * Asks the user to tap agree, then opens the sections screen.
 */

public class TestNotificationActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_test_notification);

        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Calling finish after starting the sections screen removes this screen from the
                // back stack, so back from the sections screen does not return here.
                v.getContext().startActivity(SectionsActivity.createIntent(v.getContext()));
                finish();
            }
        });
    }
}
