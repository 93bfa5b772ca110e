// Stand-in for the Adjust SDK, which can't be had here: records the deep links it is given; with no attribution
// service there is never an attribution (null, as the real SDK answers before one arrives).
package com.adjust.sdk;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Adjust {

    private static final List<Uri> OPENED_URLS = Collections.synchronizedList(new ArrayList<Uri>());

    private Adjust() {
    }

    public static void appWillOpenUrl(Uri url, Context context) {
        OPENED_URLS.add(url);
        Log.d("Adjust", "appWillOpenUrl " + url);
    }

    public static AdjustAttribution getAttribution() {
        return null;
    }
}
