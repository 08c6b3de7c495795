/*
 * Builds time-limited request signatures. Each call takes the current time in whole seconds, the
 * configured AUTH_TIMEOUT and a random 16-character nonce. It passes them to
 * ACSigner.genSignString and signs the resulting string with ACSigner.genSignature. All four
 * values come back together in an ACSignature.
 */
package com.bradalin.common;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;

import java.security.SecureRandom;
import java.util.Random;

public class ACHelper {
    private static final String TAG = "ACHelper";

    /**
     * The 62 letters and digits from which each nonce character is drawn.
     */
    private static String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    /**
     * A SecureRandom, shared by every nonce this helper makes, picks the characters.
     */
    private Random random = new SecureRandom();

    public ACSignature genSignature() {
        // Milliseconds are divided down to whole seconds, so 12345 ms becomes 12.
        long timestamp = System.currentTimeMillis() / 1000;
        LogUtil.d(TAG, String.valueOf(timestamp));
        long timeout = ACConfiguration.AUTH_TIMEOUT;

        String nonce = genNonce(timestamp, 16);
        String stringToSign = ACSigner.genSignString(timestamp, timeout, nonce);
        LogUtil.d(TAG, "stringToSign:" + stringToSign);

        String signature = ACSigner.genSignature(stringToSign);
        LogUtil.d(TAG, "signature:" + signature);
        return new ACSignature(timestamp, timeout, signature, nonce);
    }

    /**
     * Like genSignature, but keyed by the refresh token.
     */
    public ACSignature genRefreshSignature() {
        long timestamp = System.currentTimeMillis() / 1000;
        long timeout = ACConfiguration.AUTH_TIMEOUT;
        String nonce = genNonce(timestamp, 16);
        String stringToSign = ACSigner.genSignString(timestamp, timeout, nonce);
        // Signs with the refresh token stored in preferences, or with an empty string when none is
        // saved.
        String signature = ACSigner.genSignature(stringToSign,
                PreferencesUtils.getString(AC.context, ACConfiguration.KEY_REFRESH_TOKEN, ""));
        return new ACSignature(timestamp, timeout, signature, nonce);
    }

    /**
     * Appends length characters, each drawn uniformly from base, so a 16-character nonce has 62^16
     * possible values.
     */
    private String genNonce(long seed, int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; ++i) {
            // nextInt(62) returns 0 to 61, so the index always falls inside base.
            sb.append(base.charAt(random.nextInt(base.length())));
        }
        return sb.toString();
    }
}
