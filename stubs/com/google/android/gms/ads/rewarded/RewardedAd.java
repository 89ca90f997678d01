/* Stand-in for the ad service (Google Mobile Ads API): it reaches no network and serves no ads. */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

/**
 * load() answers at once through the callback: a failure, unless a test has called
 * setNextForTest, in which case that one load delivers an ad granting the given reward.
 */
public class RewardedAd {
    private static RewardItem nextForTest;

    private final RewardItem reward;
    private FullScreenContentCallback fullScreenContentCallback;

    private RewardedAd(RewardItem reward) {
        this.reward = reward;
    }

    /** Test hook: the next load() delivers an ad with this reward (null: back to failing). */
    public static void setNextForTest(RewardItem reward) {
        nextForTest = reward;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        // Answers synchronously, whereas the library calls back later.
        RewardItem reward = nextForTest;
        nextForTest = null;
        if (reward == null) {
            callback.onAdFailedToLoad(LoadAdError.noAd());
        } else {
            callback.onAdLoaded(new RewardedAd(reward));
        }
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /** Grants the reward, then reports the ad dismissed. */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Ignores the activity and never reports the ad shown, whereas the library displays the ad
        // in that activity and calls onAdShowedFullScreenContent first.
        listener.onUserEarnedReward(reward);
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdDismissedFullScreenContent();
        }
    }
}
