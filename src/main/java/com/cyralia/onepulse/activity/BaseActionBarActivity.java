package com.cyralia.onepulse.activity;

import android.os.Bundle;
import android.view.MenuItem;

/**
 * A BaseActivity whose action bar shows the screen title and an Up button that goes back.
 */
public class BaseActionBarActivity extends BaseActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        showBackButton(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
