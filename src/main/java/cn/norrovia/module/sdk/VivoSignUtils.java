package cn.norrovia.module.sdk;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Order signature for vivo payments (the published vivo signing rule).
 */
public class VivoSignUtils {
    private static final String SIGNATURE = "signature";
    private static final String SIGN_METHOD = "signMethod";

    /**
     * Drops empty values and the signature keys, sorts by key, joins as k=v with '&',
     * appends '&' + md5(appKey) and returns the lower-case md5 of the whole string.
     */
    public static String getVivoSign(Map<String, String> params, String appKey) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key == null || value == null || value.isEmpty()) {
                    continue;
                }
                if (SIGNATURE.equalsIgnoreCase(key) || SIGN_METHOD.equalsIgnoreCase(key)) {
                    continue;
                }
                sorted.put(key, value);
            }
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append('&').append(md5Hex(appKey == null ? "" : appKey));
        return md5Hex(sb.toString());
    }

    // Lower-case hex MD5 of the UTF-8 bytes
    private static String md5Hex(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                int v = b & 0xff;
                if (v < 0x10) {
                    hex.append('0');
                }
                hex.append(Integer.toHexString(v));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is always present on Android and the JDK
            throw new IllegalStateException(e);
        }
    }
}
