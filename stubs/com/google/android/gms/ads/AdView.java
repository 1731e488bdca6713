package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK's banner view (that SDK is not served on Maven): loading
 * an ad fills the view with a plain labelled block of the set size.
 */
public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Unlike the SDK, loading here ignores the request, makes no network call and shows a labelled
     * block at once; there is no ad listener to notify.
     */
    public void loadAd(AdRequest request) {
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        TextView ad = new TextView(getContext());
        ad.setText("AD " + adUnitId);
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.BLACK);
        ad.setBackgroundColor(0xFFFFE082);
        int width = adSize.width < 0 ? LayoutParams.MATCH_PARENT : Math.round(adSize.width * density);
        addView(ad, new LayoutParams(width, Math.round(adSize.height * density), Gravity.CENTER));
    }
}
