package com.google.analytics.tracking.android;

/**
 * Stand-in for the old analytics SDK's Log (its jar is not on Maven): writes the message to the
 * platform log under that SDK's tag.
 */
public class Log {
    private static final String TAG = "GAV2";

    public static int i(String msg) {
        return android.util.Log.i(TAG, msg);
    }
}
