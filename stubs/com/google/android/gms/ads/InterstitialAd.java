package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK's full-screen ad (that SDK is not served on Maven): it
 * loads at once (on the main thread's next turn) and shows as a plain full-screen dialog that a
 * tap closes.
 */
public class InterstitialAd {
    private final Context context;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * Unlike the SDK, loading here always succeeds on the next main-looper turn, with no network
     * call and no ad unit id, which the SDK requires.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        showFullScreen(context, null);
    }

    static void showFullScreen(Context context, DialogInterface.OnDismissListener onDismiss) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        TextView ad = new TextView(context);
        ad.setText("AD");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.WHITE);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(ad);
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }
}
