package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for StartApp's ad SDK, which is not served here: showAd shows nothing and only logs.
 */
public class StartAppAd {

    public static void showAd(Context context) {
        Log.i("StartAppAd", "ad shown");
    }
}
