/*
 * Declares only two of the SDK listener's callbacks, and onRewarded here takes no RewardItem.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads SDK's rewarded video listener (that SDK is not served on
 * Maven), with the two events its stand-in ad reports.
 */
public interface RewardedVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewarded();
}
