/*
 * Hashes a file with MD5 while streaming it in 8 KB pieces, so a large image is never held whole
 * in memory, then writes the 16-byte digest as 32 hex characters.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The "sign" field of a style request: the lowercase hex MD5 of the uploaded file, so the server
 * can check that the image arrived whole.
 */
public class RequestSigner {

    public static String sign(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            // Wrapped so callers handle one exception type for both a missing algorithm and a read
            // failure.
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            // Masking with 0xff keeps a negative byte positive: -1 becomes ff and 10 becomes 0a.
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
