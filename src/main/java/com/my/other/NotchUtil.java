/*
 * Detects whether the display has a notch or cutout. It branches on Build.MANUFACTURER, compared
 * without case, to vendor-specific probes. These are hidden classes, system properties or
 * package-manager features, all reached by reflection or feature lookup. Failures in every probe
 * resolve to false instead of throwing. Devices not matched by name fall back to the API 28
 * DisplayCutout only in hasNotchInScreen.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;

import java.lang.reflect.Method;

public class NotchUtil {

    /**
     * Reaches getRootWindowInsets and getDisplayCutout by reflection. The result is true only when
     * a cutout object is returned; a missing method or null insets leave false.
     */
    private  static boolean reflect28(Activity activity) {
        boolean ret = false;
        try {
            View view = activity.getWindow().getDecorView();
            Class<?> vClass = view.getClass();
            Method method = vClass.getMethod("getRootWindowInsets");
            method.setAccessible(true);
            if (method != null) {
                Object windowInsetsObj = method.invoke(view);
                if (windowInsetsObj != null) {
                    Class<?> wiClass = windowInsetsObj.getClass();
                    Method md = wiClass.getMethod("getDisplayCutout");
                    if (md != null) {
                        md.setAccessible(true);
                        Object displayCutoutObj = md.invoke(windowInsetsObj);
                        if (displayCutoutObj != null) {
                            ret = true;
                        }else {
                            ret = false;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    /**
     * Only two manufacturer strings are probed here, and every other device returns false without
     * any cutout fallback.
     */
    public static boolean hasNotchInScreenAndAutoMoveDown(Activity activity) {
        Boolean r=false;
        try
        {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.equalsIgnoreCase("huawei")) {
                r=hasNotchHw(activity);
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                r=hasNotchVIVO(activity);
            }
        }
        catch (Exception e)
        {
            r=false;
        }
        return r;
    }

    /**
     * Four manufacturer strings are checked first; otherwise, on API 28+, a non-null DisplayCutout
     * means a notch. Below 28 an unmatched device returns false.
     */
    @TargetApi(Build.VERSION_CODES.P)
    public static boolean hasNotchInScreen(Activity activity) {
        Boolean r=false;
        try
        {
            String manufacturer = Build.MANUFACTURER;
            if (manufacturer.equalsIgnoreCase("huawei")) {
                r=hasNotchHw(activity);
            } else if (manufacturer.equalsIgnoreCase("xiaomi")) {
                r=hasNotchXiaoMi(activity);
            } else if (manufacturer.equalsIgnoreCase("oppo")) {
                r=hasNotchOPPO(activity);
            } else if (manufacturer.equalsIgnoreCase("vivo")) {
                r=hasNotchVIVO(activity);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // Root insets are null until the decor view is attached, so calling this too early
                // throws, and the catch turns that into false.
                DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
                if (displayCutout != null) {
                    r= true;
                }
            }
        }
        catch (Exception e)
        {
            r=false;
        }
        return r;
    }
    /**
     * Calls a static feature query on a class loaded by name with a fixed flag. A missing class or
     * method prints the stack trace and yields false.
     */
    private static boolean hasNotchVIVO(Activity activity){
        boolean booleanValue=false;
        try {
            Class<?> c = Class.forName("android.util.FtFeature");
            Method get = c.getMethod("isFeatureSupport", int.class);
            booleanValue=(Boolean)get.invoke(c, 0x00000020);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return booleanValue;
    }

    /**
     * A package-manager feature lookup, which returns false on devices that do not declare the
     * feature.
     */
    private static boolean hasNotchOPPO(Activity activity) {
        return activity.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * Reads an integer system property through the hidden SystemProperties class with default 0,
     * and only the value 1 counts as a notch.
     */
    private static boolean hasNotchXiaoMi(Activity activity) {
        boolean hasNotch=false;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("getInt", String.class,int.class);
            hasNotch= (Integer) get.invoke(c, "ro.miui.notch",0) == 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotch;
    }

    /**
     * Loads the helper class through the activity's class loader and calls its static no-argument
     * method. Any failure leaves false silently.
     */
    private static boolean hasNotchHw(Activity activity) {
        boolean hasNotch=false;
        try {
                Class HwNotchSizeUtil = activity.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                hasNotch = (Boolean) get.invoke(HwNotchSizeUtil);
        } catch (Exception e) {
        }
        return hasNotch;
    }

}
