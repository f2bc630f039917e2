package com.my.other;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES of the app and its server: AES/ECB/PKCS5Padding, the text as URL-safe Base64 on one line, so that it can go
 * into a URL or a socket line as it is. The key literals of the callers stand for one app secret; only the chat
 * socket keeps a key of its own.
 */
public class EncryptionUtil {

    private static final String SOCKET_KEY = "SOCKET_AES_KEY_PLACEHOLDER";
    private static final String APP_KEY = "YOUR_AES_KEY_16B";
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encryptByAES(String content, String key) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE, key).doFinal(content.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, FLAGS);
    }

    public static String decryptByAES(String content, String key) throws Exception {
        byte[] bytes = Base64.decode(content.trim(), FLAGS);
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(bytes), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode, String key) throws Exception {
        String secret = SOCKET_KEY.equals(key) ? SOCKET_KEY : APP_KEY;
        byte[] keyBytes = MessageDigest.getInstance("MD5").digest(secret.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher;
    }
}
