/*
 * Measures the system navigation bar height in pixels. It subtracts the app-usable display height
 * from the real display height. One entry point first tries the platform's own dimension resource,
 * and another clamps the measured value against the screen width per device vendor. When nothing
 * can be measured, the results are 0.
 */
package com.my.other;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.InvocationTargetException;

public class NavigationUtil {
    /**
     * The system dimension is used only when the device reports no permanent menu key. Any
     * failure, or a 0 result, falls through to the measured difference.
     */
    public static int getNavigationBarHeight(Context mContext) {
        int h=0;
        try {
            boolean hasPermanentMenuKey=ViewConfiguration.get(mContext).hasPermanentMenuKey();
            int resourceId = mContext.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            if (resourceId > 0&&!hasPermanentMenuKey) {
                h = mContext.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }
        // Fallback example: a real height of 2340 and a usable height of 2214 give 126.
        if(h==0)
        {
            h=NavigationUtil.getNavigationBarSize(mContext).y;
        }
        return h;
    }


    /**
     * 获取虚拟按键高度
     */
    public static int getRealNavigationBarSize(Activity context) {
        return NavigationUtil.getNavigationBarSize(context).y;
    }

    private static boolean isGesture(Activity context) {
        return true;
    }

    /**
     * 获取虚拟按键高度 限定不大于screenWidth*0.12f
     */
    public static int getNavigationBarSize(Activity context, int screenWidth) {
        // Bars taller than 0.118 of the width are capped at 0.12 of it, and shorter ones are cut
        // to at most 0.04 of it. At width 1080, limits 127 and 129 turn a measured 150 into 129
        // and a measured 126 into 43, while 0 stays 0.
        int h = NavigationUtil.getNavigationBarSize(context).y;
        if(PhoneSystemUtil.isHuawei()) {
            if(h>(int)(screenWidth*0.118f)) {
                h = Math.min(h, (int) (screenWidth * 0.12f));
            }
            else{
                h = Math.min((int) (screenWidth * 0.04f), h);
            }
        }
        else if(PhoneSystemUtil.isXiaomi())
        {
            // A stored global setting of 0, or a missing setting, forces the full 0.12 width value
            // (129 at width 1080) even when nothing was measured.
            int hideXiaomiBar = Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0);
            if (hideXiaomiBar == 0) {
                h = (int) (screenWidth * 0.12f);
            } else {
                h = Math.min((int) (screenWidth * 0.04f), h);
            }

        }

        else {
            if(PhoneSystemUtil.getSystem() == 4 || PhoneSystemUtil.getSystem() == 5) {
                if(h>(int)(screenWidth*0.118f)) {
                    h = Math.min(h, (int) (screenWidth * 0.12f));
                }
                else {
                    h = Math.min((int) (screenWidth * 0.04f), h);
                }
            }
            else {
                if(h>(int)(screenWidth*0.118f)) {
                    h = Math.min(h, (int) (screenWidth * 0.12f));
                }
                else{
                    h = Math.min((int) (screenWidth * 0.04f), h);
                }
            }
        }
        // Final clamp applied after every branch, so the result always lies between 0 and 0.12 of
        // the width.
        h = Math.min((int) (screenWidth * 0.12f), h);
        return Math.max(0,h);
    }

    /**
     * 获取虚拟按键高度
     */
    public static int getOriNavigationBarSize(Context context) {
        return NavigationUtil.getNavigationBarSize(context).y;
    }

    /**
     * 获取虚拟按键高度
     */
    private static Point getNavigationBarSize(Context context) {
        // Returns (usable width, missing height) only when the usable height is smaller than the
        // real height. Otherwise, or on any exception, it returns (0, 0).
        try {
            Point appUsableSize = NavigationUtil.getAppUsableScreenSize(context);
            Point realScreenSize =NavigationUtil.getRealScreenSize(context);
            if (appUsableSize.y < realScreenSize.y) {
                return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
            }
        } catch (Exception e) {
        }
        return new Point();
    }
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // getSize reports the area left after system decorations, which is why it is smaller than
        // the real size when a navigation bar is present.
        display.getSize(size);
        return size;
    }
    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // API 17+ uses the public real-size call. API 14–16 calls the raw width and height methods
        // by reflection, and any reflection failure leaves those fields at 0. Older versions
        // return (0, 0).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            display.getRealSize(size);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                size.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                size.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            } catch (NoSuchMethodException e) {
            }
        }
        return size;
    }
}
