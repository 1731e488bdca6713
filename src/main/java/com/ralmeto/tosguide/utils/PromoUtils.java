/*
 * Tells whether a package is installed: getPackageInfo throws NameNotFoundException for an unknown
 * name, which becomes false.
 */
package com.ralmeto.tosguide.utils;

import android.content.pm.PackageManager;

public class PromoUtils {

    public static boolean haveThisApp(PackageManager pm, String packageName) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
