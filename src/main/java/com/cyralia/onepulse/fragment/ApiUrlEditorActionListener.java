/*
 * Handles the Done key of the API URL field. When the field holds text, the URL is saved to
 * preferences, passed to OnePulseApi, and set on the stored Region if one can be restored. The
 * keyboard is hidden on Done even when the field is empty.
 */
package com.cyralia.onepulse.fragment;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.cyralia.onepulse.api.OnePulseApi;
import com.cyralia.onepulse.api.PreferencesHelper;
import com.cyralia.onepulse.model.Region;

class ApiUrlEditorActionListener implements TextView.OnEditorActionListener {

    /**
     * The owning fragment, kept only so the keyboard can be hidden through it.
     */
    final EditAccountFragment fragment;

    ApiUrlEditorActionListener(EditAccountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            fragment.hideActiveKeyboard();
            if (!TextUtils.isEmpty(v.getText())) {
                String url = v.getText().toString();
                PreferencesHelper.saveBaseUrl(url);
                OnePulseApi.setApiUrl(url);
                Region region = PreferencesHelper.restoreRegion();
                if (region != null) {
                    region.setBaseUrl(url);
                }
            }
        }
        // Returning false leaves the editor's own handling of the action in place.
        return false;
    }
}
