package app.util;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs cloud requests with the app's credentials from the manifest.
 */
public class SignatureGenerator {

    /**
     * HMAC-SHA256, keyed with the app secret, over uuid + key + time, as lowercase hex, rotated
     * left by moveCard places.
     */
    public static String generate(String uuid, String appKey, String appSecret, String time, int moveCard) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(appSecret).getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            byte[] digest = mac.doFinal((uuid + appKey + time).getBytes(StandardCharsets.UTF_8));
            String hex = toHex(digest);
            int shift = Math.floorMod(moveCard, hex.length());
            return hex.substring(shift) + hex.substring(0, shift);
        } catch (Exception e) {
            throw new IllegalStateException("cannot sign", e);
        }
    }


    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
