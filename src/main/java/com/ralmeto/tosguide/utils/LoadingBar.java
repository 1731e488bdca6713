/*
 * Keeps one progress dialog for the activity given to init, reachable through the static instance;
 * init must run before instance is used. Each dialogShow dismisses the previous dialog first, so
 * only one is on screen.
 */
package com.ralmeto.tosguide.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * One progress dialog per activity. dialogShow may run on any thread that has a Looper.
 */
public class LoadingBar {

    public static LoadingBar instance;

    private final Activity activity;
    private ProgressDialog dialog;

    private LoadingBar(Activity activity) {
        this.activity = activity;
    }

    public static void init(Activity activity) {
        instance = new LoadingBar(activity);
    }

    public void dialogShow(String msg) {
        dismissDialog();
        dialog = ProgressDialog.show(activity, null, msg, true);
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
