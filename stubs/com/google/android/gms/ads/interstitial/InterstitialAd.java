/* Stand-in for the ad service (Google Mobile Ads API): it reaches no network and serves no ads. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

/** Every load fails, so no instance is ever made. */
public class InterstitialAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // Fails synchronously inside load, whereas the library calls back later.
        callback.onAdFailedToLoad(LoadAdError.noAd());
    }

    public void show(Activity activity) {
    }
}
