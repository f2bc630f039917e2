package com.my.other;

import android.graphics.Bitmap;

import com.community.other.MD5Utils;

import java.nio.charset.StandardCharsets;

/**
 * Request keys of the app (hex digests that the server recomputes from the plain phone) and the reversible
 * encoding of phone numbers that goes into URLs and file names.
 */
public class MyAppSecurityUtil {

    private static final String SECRET = "memory-app-secret";

    public static String createSecurityKey(String phone) {
        return getStringMD5(phone + SECRET);
    }

    public static String createSecurityKey(String phone, int type, String extra) {
        return getStringMD5(phone + type + extra + SECRET);
    }

    public static String createResetInfoSecurityKey(String phone) {
        return getStringMD5("reset" + phone + SECRET);
    }

    public static String createOrderSecurityKey(String tradeNo) {
        return getStringMD5("order" + tradeNo + SECRET);
    }

    public static String createHandshakeAnswer(String phone, int random) {
        return getStringMD5(phone + random + SECRET);
    }

    /** Two lowercase hex digits a character, each character masked; decodePhone undoes it. */
    public static String encodePhone(String phone) {
        StringBuilder sb = new StringBuilder("e");
        for (byte b : phone.getBytes(StandardCharsets.UTF_8)) {
            sb.append(String.format("%02x", (b ^ 0x5a) & 0xff));
        }
        return sb.toString();
    }

    public static String decodePhone(String encoded) {
        if (encoded == null || !encoded.startsWith("e") || encoded.length() % 2 == 0) {
            return encoded;
        }
        byte[] bytes = new byte[(encoded.length() - 1) / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (Integer.parseInt(encoded.substring(1 + 2 * i, 3 + 2 * i), 16) ^ 0x5a);
        }
        return new String(bytes, StandardCharsets.UTF_8);
    }

    public static String encodeIdNum(String idNum) {
        return encodePhone(idNum);
    }

    public static String getStringMD5(String s) {
        return MD5Utils.getByteMD5(s.getBytes(StandardCharsets.UTF_8));
    }

    public static String getBmpMD5(Bitmap b) {
        return MD5Utils.getBmpMD5(b, Bitmap.CompressFormat.PNG, 100);
    }
}
