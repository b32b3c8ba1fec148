/*
 * Returns lowercase hex digests of a string for SHA-256, SHA-512 or MD5 via MessageDigest; null or
 * empty input, or an unavailable algorithm, gives null.
 */
package org.jalsavik.sdk.internal;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Biubiux2SecurityUtil {

    public static String sha256(String str) {
        return hexDigest(str, "SHA-256");
    }

    public static String sha512(String str) {
        return hexDigest(str, "SHA-512");
    }

    public static String md5(String str) {
        return hexDigest(str, "MD5");
    }

    private static String hexDigest(String text, String algorithm) {
        String str = null;
        if (text != null && text.length() > 0) {
            try {
                MessageDigest digest = MessageDigest.getInstance(algorithm);
                // getBytes uses the platform default charset, so non-ASCII input can hash
                // differently on devices with different defaults.
                digest.update(text.getBytes());
                byte messageDigest[] = digest.digest();

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < messageDigest.length; i++) {
                    String hexString = Integer.toHexString(0xFF & messageDigest[i]);
                    // Pads single-digit bytes: 0x0a would otherwise print as "a", so each byte
                    // takes two characters and SHA-256 yields 64.
                    if (hexString.length() == 1) {
                        sb.append('0');
                    }
                    sb.append(hexString);
                }

                str = sb.toString();

            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
        }

        return str;
    }
}
