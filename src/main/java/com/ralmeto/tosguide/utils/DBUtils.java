/*
 * Overwrites a file with the bytes of a raw resource, streamed in 8 KB chunks; both streams close
 * even when a read or write throws, and the IOException passes on to the caller.
 */
package com.ralmeto.tosguide.utils;

import android.content.res.Resources;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DBUtils {

    /**
     * Copies the raw resource over the file at destFullPath.
     */
    public static void updateDBFromAPP(Resources res, int rawId, String destFullPath) throws IOException {
        try (InputStream in = res.openRawResource(rawId);
             OutputStream out = new FileOutputStream(destFullPath)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
    }
}
