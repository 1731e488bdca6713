/*
 * Reads the screen size class and the platform version. The size checks need the Context given to
 * the constructor, while getExStoragePath is static and is what CommonUtils.init builds its image
 * folders on.
 */
package com.ralmeto.tosguide.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;

public class DeviceUtils {

    private final Context context;

    public DeviceUtils(Context context) {
        this.context = context;
    }

    private int screenSize() {
        // Masking keeps only the size bits, which hold SMALL, NORMAL, LARGE, XLARGE or UNDEFINED;
        // isTablet relies on LARGE being numerically below XLARGE.
        return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    /**
     * Large and extra-large screens count as tablets.
     */
    public boolean isTablet() {
        return screenSize() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public boolean isXlargeScreen() {
        return screenSize() == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    public boolean isKitkat() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT;
    }

    public boolean isLollipopAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * The external storage root, without a trailing separator.
     */
    public static String getExStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
