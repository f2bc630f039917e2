/*
 * Computes an MD5 string for a file or a string through DigestEngine, printing any exception and
 * returning an empty string instead.
 */
package com.gallabex.translate;

import java.io.File;

public class FileUtil {
    public static String md5(File file) {
        String res = "";
        try {
            res = DigestEngine.md5().digestString(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    public static String md5(String data) {
        String res = "";
        try {
            res = DigestEngine.md5().digestString(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }
}
