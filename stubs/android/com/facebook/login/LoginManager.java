// Stand-in for the Facebook SDK's login manager: Facebook sign-in can't be had here. Instead of Facebook's
// screen it shows a dialog holding the access token of this device's Facebook account (made on the device;
// the user may type another account's token) for the user to confirm; the token goes to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final LoginManager INSTANCE = new LoginManager();

    private final String deviceToken = "fb-local-" + UUID.randomUUID();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> target = callback;
        final EditText tokenEdit = new EditText(activity);
        tokenEdit.setText(deviceToken);
        new AlertDialog.Builder(activity)
                .setTitle("Facebook")
                .setMessage("Continue with the Facebook account of this access token? (asked for: " + permissions + ")")
                .setView(tokenEdit)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.onSuccess(new LoginResult(new AccessToken(tokenEdit.getText().toString().trim())));
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        target.onCancel();
                    }
                })
                .setCancelable(false)
                .show();
    }
}
