/* Stand-in for the ad service (Google Mobile Ads API): it reaches no network and serves no ads. */
package com.google.android.gms.ads;

/**
 * Lacks the library's onAdClicked and onAdImpression callbacks.
 */
public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
