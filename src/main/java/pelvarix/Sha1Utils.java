/*
 * Hashes a string's bytes with SHA-1 and renders the 20-byte digest as 40 lowercase hex
 * characters, returning an empty string when the algorithm is unavailable or the text is null.
 */
package pelvarix;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Utils {

    public static String sha1(String text) {
        StringBuffer hexString;
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA-1");
            // getBytes encodes with the platform default charset.
            mdTemp.update(text.getBytes());


            byte[] sha1buffer = mdTemp.digest();

            hexString = new StringBuffer();

            for (int i = 0; i < sha1buffer.length; i++) {
                // OR-ing in 0x100 forces three hex digits and substring(1) drops the first, so
                // byte 0x0A becomes "10a" then "0a", keeping the leading zero.
                hexString.append(Integer.toHexString(0xFF & sha1buffer[i]
                        | 0x100).substring(1));
            }
        } catch (NoSuchAlgorithmException e) {
            Logger.d("Utils", "sha1 throw NoSuchAlgorithmException", e);
            return "";
        } catch (NullPointerException e) {
            Logger.d("Utils", "sha1 throw NullPointerException", e);
            return "";
        }
        return hexString.toString();
    }

}
