package com.bradalin.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesUtil {

    public static byte[] encrypt(byte[] content, byte[] key) throws GeneralSecurityException {
        byte byteEncontent[] = null;
        byte temKey[] = key;

        SecretKeySpec skeySpec = new SecretKeySpec(temKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key also serves as the IV
        IvParameterSpec iv = new IvParameterSpec(temKey);
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byteEncontent = cipher.doFinal(content);

        return byteEncontent;
    }

    public static byte[] decrypt(byte[] content, byte[] key) throws GeneralSecurityException {
        byte[] original = null;
        byte temKey[] = key;

        SecretKeySpec skeySpec = new SecretKeySpec(temKey, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        IvParameterSpec iv = new IvParameterSpec(temKey);
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);

        original = cipher.doFinal(content);

        return original;
    }
}
