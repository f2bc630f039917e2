/*
 * Holds one static helper that reads the platform SDK level inside a try block and does nothing
 * further with it or with its arguments.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;

/**
 * 适应系统
 *
 */

public class MyFitSysUtil {


    /**
     * 只读取系统版本，当前不修改导航栏颜色
     *
     * @param activity
     * @param col      color
     */

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setNavigationBarColor(Activity activity,
                                             int col) {
        try {
            int sdkInt = Build.VERSION.SDK_INT;
        } catch (Exception ex) {
        }

    }

}
