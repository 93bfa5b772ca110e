// Stand-in for the Firebase core SDK, which can't be had here: starting it starts the Crashlytics stand-in, whose
// crash handler then catches what no one else catches.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class FirebaseApp {

    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        Log.d("FirebaseApp", "initializeApp");
        FirebaseCrashlytics.getInstance().start();
        return new FirebaseApp();
    }
}
