/*
 * Keeps one shared instance whose ads belong to whichever activity was passed to getInstance last.
 * The card and story screens call a flow method to load a full-screen ad, then a display method
 * when it may appear; every display method shows the same loaded ad and starts loading the next.
 * The guide's remove-ads button starts the rewarded flow, hears when it is loaded and when it pays
 * out, and then shows it.
 */
package com.ralmeto.tosguide.manager;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.RewardedVideoAd;
import com.google.android.gms.ads.RewardedVideoAdListener;
import com.ralmeto.tosguide.tab.TabTos;
import com.ralmeto.tosguide.utils.PreferenceUtil;

/**
 * The app's full-screen ads (card screen and stories) and the rewarded ad that removes ads for the
 * day. One instance for the app; the screen that last asked for it is the one the ads show over.
 * No ad loads or shows while ads are removed, for good ("remove_ads") or for today
 * ("remove_ads_tmp").
 */
public class AdManager {
    private static AdManager instance;
    private Activity activity;
    private InterstitialAd interstitialAd;
    private RewardedVideoAd rewardedVideoAd;

    public static synchronized AdManager getInstance(Activity activity) {
        if (instance == null) {
            // The new instance holds no activity yet; the line below fills it in on every call.
            instance = new AdManager();
        }
        instance.activity = activity;
        return instance;
    }

    public static boolean isAdRemoved() {
        return PreferenceUtil.getBoolean("remove_ads") || PreferenceUtil.getBoolean("remove_ads_tmp");
    }

    /**
     * Loads the rewarded ad and reports it to the guide's remove-ads button. While ads are removed
     * there is none to offer.
     */
    public void rewardAdFlow(Activity activity, final TabTos.MyRewardBtnClickListener listener) {
        // Reported as a failed load, so the button treats removed ads like an ad that could not
        // load.
        if (isAdRemoved()) {
            listener.onRewardedVideoAdFailedToLoad();
            return;
        }
        // Each call builds a new rewarded ad, replacing any earlier one and its listener.
        rewardedVideoAd = new RewardedVideoAd(activity);
        // Only the loaded and rewarded events are passed on to the button.
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                listener.onRewardedVideoAdLoaded();
            }

            @Override
            public void onRewarded() {
                listener.onRewarded();
            }
        });
        rewardedVideoAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * False before the first rewardAdFlow, when there is no rewarded ad yet.
     */
    public boolean isRewardAdLoaded() {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }

    /**
     * Call only after isRewardAdLoaded is true: before any rewardAdFlow the field is null.
     */
    public void showRewardAd() {
        rewardedVideoAd.show();
    }

    /**
     * Both flows do the same thing: a fresh full-screen ad for the current activity, replacing any
     * earlier one even if it had loaded.
     */
    public void cardAdFlow() {
        loadFullScreenAd();
    }

    public void storyAdFlow() {
        loadFullScreenAd();
    }

    /**
     * All the display and show methods below share showFullScreenAd and the one loaded ad, so
     * whichever is called first uses it.
     */
    public void displaySublimationAd() {
        showFullScreenAd();
    }

    public void displayLiberationAd() {
        showFullScreenAd();
    }

    public void displayHellAd() {
        showFullScreenAd();
    }

    public void displayReincarnationAd() {
        showFullScreenAd();
    }

    public void showAdStory() {
        showFullScreenAd();
    }

    public void showAdSub1() {
        showFullScreenAd();
    }

    public void showAdSub2() {
        showFullScreenAd();
    }

    public void showAdSub3() {
        showFullScreenAd();
    }

    public void showAdSub4() {
        showFullScreenAd();
    }

    public void showAdStoryLiberation() {
        showFullScreenAd();
    }

    /**
     * The card screen is closing: its full-screen ad goes with it.
     */
    public void onDestroy() {
        // From here until the next flow call, every display method does nothing.
        interstitialAd = null;
    }

    private void loadFullScreenAd() {
        if (isAdRemoved()) {
            return;
        }
        // Built for the activity last passed to getInstance.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the loaded full-screen ad, if any, and loads the next one.
     */
    private void showFullScreenAd() {
        // Does nothing if ads are removed, none has been loaded, or the last one has not finished
        // loading.
        if (isAdRemoved() || interstitialAd == null || !interstitialAd.isLoaded()) {
            return;
        }
        interstitialAd.show();
        // Loading straight after showing gives the next display call a fresh ad once that load
        // completes.
        loadFullScreenAd();
    }
}
