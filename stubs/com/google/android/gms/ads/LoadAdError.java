/* Stand-in for the ad service (Google Mobile Ads API): it reaches no network and serves no ads. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The only answer a load gets here: no fill, as there is no ad network. */
    public static LoadAdError noAd() {
        return new LoadAdError(3, "No ad: the stand-in ad service reaches no network");
    }

    /**
     * The library's constructor also takes a domain, a cause and response info.
     */
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
