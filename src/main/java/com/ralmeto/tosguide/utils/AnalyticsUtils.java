/*
 * Analytics calls that only write to the debug log under the tag "analytics"; nothing is sent, so
 * callers can invoke them at any time without setup.
 */
package com.ralmeto.tosguide.utils;

import android.content.Context;

/**
 * Stand-in for the analytics service, which is not rebuilt: events go to the log.
 */
public class AnalyticsUtils {

    public static void startGoogleAnalytics(Context context) {
        LogUtils.d("analytics", "start");
    }

    public static void trackEvent(String category, String action, String label, long value) {
        LogUtils.d("analytics", "event %1$s / %2$s / %3$s / %4$s", category, action, label, value);
    }
}
