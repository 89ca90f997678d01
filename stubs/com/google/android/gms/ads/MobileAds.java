/* Stand-in for the ad service (Google Mobile Ads API): it reaches no network and serves no ads. */
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /**
     * Does nothing, whereas the library's call starts the ad SDK.
     */
    public static void initialize(Context context) {
    }

    /** There is nothing to set up, so the listener is not called. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
