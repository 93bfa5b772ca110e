package com.cyralia.onepulse.activity;

import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

/**
 * A BaseActivity shown full screen: no action bar and no status bar.
 */
public class BaseFullScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
