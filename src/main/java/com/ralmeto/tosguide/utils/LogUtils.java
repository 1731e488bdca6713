/*
 * Debug logging with printf-style formatting.
 */
package com.ralmeto.tosguide.utils;

import android.util.Log;

public class LogUtils {

    /**
     * The tag is a String or the calling object, whose class name is used. The message is
     * formatted with String.format when args are given.
     */
    public static void d(Object tag, String format, Object... args) {
        String tagName = tag instanceof String ? (String) tag : tag.getClass().getName();
        String msg = format;
        try {
            if (args != null && args.length > 0) {
                // A format that does not fit its arguments is swallowed and the raw format text is
                // logged instead; e.g. "%1$s / %2$s" with "a", "b" logs "a / b".
                msg = String.format(format, args);
            }
        } catch (Exception ignore) {
        }
        Log.d(tagName, String.valueOf(msg));
    }
}
