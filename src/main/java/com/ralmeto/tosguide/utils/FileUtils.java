/*
 * Compares two input streams byte by byte.
 */
package com.ralmeto.tosguide.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {

    /**
     * Whether both streams hold the same bytes to their end.
     */
    public static boolean isSame(InputStream a, InputStream b) throws IOException {
        InputStream in1 = new BufferedInputStream(a);
        InputStream in2 = new BufferedInputStream(b);
        int c;
        do {
            c = in1.read();
            // One byte is read from each per pass; a shorter stream gives -1 against a real byte
            // and fails, and the loop ends with true only when both reach -1 together.
            if (c != in2.read()) {
                return false;
            }
        } while (c != -1);
        return true;
    }
}
