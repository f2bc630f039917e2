/*
 * Returns true for a null or zero-length sequence, otherwise false.
 */
package com.gallabex.translate;

public class TextUtils {
    public static boolean isEmpty(CharSequence str) {
        boolean flag = true;
        if ((str == null) || (str.length() == 0))

            return flag;
        flag = false;
        return flag;
    }
}
