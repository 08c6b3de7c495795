package com.bradalin.common;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a request: HMAC-SHA1, as lower-case hex, of timeout + timestamp + nonce + user id, keyed by
 * the signed-in user's token.
 */
public class ACSigner {

    public static String genSignString(long timestamp, long timeout, String nonce) {
        // With no stored user id, the preference default makes the last part "0".
        long userId = PreferencesUtils.getLong(AC.context, ACConfiguration.KEY_USERID, 0L);
        // Plain concatenation with no separators, so the order must match the verifier's: timeout
        // 60, timestamp 100, nonce "ab", user 7 gives "60100ab7".
        return String.valueOf(timeout) + timestamp + nonce + userId;
    }

    public static String genSignature(String stringToSign) {
        // The token is read from preferences on every call, so a token stored after login is used
        // at once.
        return genSignature(stringToSign, PreferencesUtils.getString(AC.context, ACConfiguration.KEY_TOKEN, ""));
    }

    public static String genSignature(String stringToSign, String key) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((key == null ? "" : key).getBytes("UTF-8"), "HmacSHA1"));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(stringToSign.getBytes("UTF-8"))) {
                // Masking to 0..255 with %02x keeps leading zeros, so the 20 MAC bytes always give
                // 40 hex characters.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure, including a null stringToSign, returns null instead of throwing.
            return null;
        }
    }
}
