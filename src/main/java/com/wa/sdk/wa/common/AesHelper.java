package com.wa.sdk.wa.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) over Base64 text, as the backend sends secrets such as the initial
 * user-center password. The key is the MD5 of the key text; the IV is set by init (16 zero bytes
 * when null).
 */
public final class AesHelper {

    private static byte[] mIv = new byte[16];

    public static void init(String iv) {
        mIv = new byte[16];
        if (iv != null) {
            byte[] bytes = iv.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(bytes, 0, mIv, 0, Math.min(bytes.length, 16));
        }
    }

    public static String decrypt(String key, String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(mIv));
        byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}
