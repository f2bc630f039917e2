/*
 * Holds one mutable static flag, true from class load and shared process-wide.
 */
package com.my.other;

public class MyOtherUtil {

    public static Boolean showChangeNameDialog = true;//可更改用户名的弹框
}
