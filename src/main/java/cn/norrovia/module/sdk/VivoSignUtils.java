package cn.norrovia.module.sdk;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Order signature for vivo payments (the published vivo signing rule).
 */
public class VivoSignUtils {

    /**
     * Sorts the non-empty values by key, joins them as k=v with '&', appends '&' + md5(appKey)
     * and returns the lower-case md5 of the whole string.
     */
    public static String getVivoSign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // TreeMap orders keys by String.compareTo, so for {b=2, a=1, c=""} the text is "a=1&b=2&"
        // plus md5(appKey). Every value must be non-null.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!entry.getValue().isEmpty()) {
                sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        // The trailing '&' from the last pair separates it from the key hash.
        return md5Hex(sb.append(md5Hex(appKey)).toString());
    }

    // Lower-case hex MD5 of the UTF-8 bytes
    private static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // The signum 1 keeps the digest positive, and %032x keeps leading zeros so the result
            // is always 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // MD5 is always present on Android and the JDK
            throw new IllegalStateException(e);
        }
    }
}
