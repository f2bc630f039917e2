/*
 * Stores small per-user flags in private SharedPreferences. Verification status goes into one
 * shared file keyed by the mobile string, while sex info lives in a file whose name includes the
 * phone and can be wiped. Writes use commit, which blocks until the data is written.
 */
package com.my.other;

import android.content.Context;
import android.content.SharedPreferences;

public class MyLocalInfo {

    ////////////////////////////////////////////////
    // auth info
    ////////////////////////////////////////////////
    // 存储是否认证通过的信息

    public static synchronized void setVerifyInfo(Context mContext, String mobile,
                                                  boolean verifyStatus) {
        SharedPreferences sharedPre = mContext.getSharedPreferences(
                "SpVerifiedInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.putBoolean(mobile, verifyStatus);
        editor.commit();
    }

    public static synchronized Boolean getVerifyInfo(Context mContext, String mobile) {
        SharedPreferences sharedPre = mContext.getSharedPreferences("SpVerifiedInfo", Context.MODE_PRIVATE);
        // A mobile with no stored entry reads as false.
        return sharedPre.getBoolean(mobile, false);
    }

    ////////////////////////////////////////////////
    // sex info text
    ////////////////////////////////////////////////
    public static void clearSexInfo(Context mContext, String phone) {
        // Each phone gets its own file. Clearing removes every key in it.
        SharedPreferences sharedPre = mContext.getSharedPreferences("SpSetSex" + phone, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPre.edit();
        editor.clear();
        editor.commit();
    }

}
