/*
 * Hashes the address with MD5 and writes the 16 digest bytes as 32 lowercase hex digits; if the
 * digest fails, it falls back to the non-negative String hash in decimal.
 */
package unnamed;

import java.security.MessageDigest;

/**
 * Turns an image address into a key that is safe as a file name: the hex MD5 of the address.
 */
public class CacheKeyUtil {

    public static String makeKey(String url) {
        // A null url becomes the text "null", so it still gets a key.
        String text = String.valueOf(url);
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return String.valueOf(text.hashCode() & 0x7fffffff);
        }
    }
}
