/*
 * Two file helpers that log and return a fallback instead of throwing: one makes sure a directory
 * path exists, the other reads a file's length as an int.
 */
package pelvarix;

import java.io.File;

public class FileUtils2 {

    public static File createDirectory(String absolutePath) {
        if (absolutePath == null) {
            Logger.e("Files", "createDirectory: absolutePath IS NULL");
            return null;
        }
        File dirFile = new File(absolutePath);
        // An existing directory is reused; otherwise mkdirs also creates missing parents, and a
        // path already taken by a plain file yields null.
        if ((dirFile.exists() && dirFile.isDirectory()) || (dirFile.mkdirs() && dirFile.isDirectory())) {
            return dirFile;
        } else {
            Logger.e("Files", "createDirectory: create directory failed");
            return null;
        }
    }

    public static int getIntLength(File file) {
        if (file == null) {
            Logger.e("Files", "intLength: file == null");
            return 0;
        }
        // Lengths at or above Integer.MAX_VALUE clamp to it; a file that does not exist reports
        // length 0.
        long length = file.length();
        if (length < Integer.MAX_VALUE)
            return (int) length;
        else {
            Logger.e("Files", "intLength: length > Integer.MAX_VALUE");
            return Integer.MAX_VALUE;
        }
    }
}
