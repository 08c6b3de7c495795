/*
 * Runs AES in CBC mode with PKCS5 padding over byte arrays, and each call builds its own Cipher.
 */
package com.bradalin.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static byte[] encrypt(byte[] content, byte[] key) throws GeneralSecurityException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key also serves as the IV
        IvParameterSpec iv = new IvParameterSpec(key);
        // AES needs a 16-byte IV here, so only 16-byte keys get past init. Other lengths throw a
        // GeneralSecurityException.
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        // Padding always adds 1 to 16 bytes, so 5 bytes of content give 16 bytes out and 16 give
        // 32.
        return cipher.doFinal(content);
    }

    public static byte[] decrypt(byte[] content, byte[] key) throws GeneralSecurityException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        IvParameterSpec iv = new IvParameterSpec(key);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
        // Input length must be a multiple of 16, or doFinal throws.
        return cipher.doFinal(content);
    }
}
